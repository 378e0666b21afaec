package com.eldavan.thor.xml;

import com.eldavan.thor.resource.ClientInfo;
import com.eldavan.thor.xml.entity.Contact;
import com.eldavan.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Vector;

import org.kxml.parser.ParseEvent;
import org.kxml.parser.XmlParser;

/**
 * DATA CLASS holding a set of directory search results parsed from the server.
 */

public class Directory {
    /**
     * Fixed id used to look up directoryName; the reply never changes it.
     */
    private int directoryID = 2;

    /**
     * Count and start index of the first result of this set of response values.
     */
    protected int resultCount;
    /**
     * Where the next page begins: each StartIndex in a reply sets it.
     */
    protected int startIndex;

    // list of search number per page
    protected final int LIST_PER_PAGE = 50; 
    
    /**
     * Set to false at the start of every parse, and true only after a Complete tag reading "true".
     */
    protected boolean complete = false;  // if true the all searched has been loaded
    /**
     * Grows across parse calls: each page's entries are appended, and nothing here clears the
     * list.
     */
    protected Vector searchResult;
    protected int pageIndex = 0;               // current page of search results

    // result of last submission
    private int status = -1;

    // name of directory (computed from ID)
    private String directoryName;

    // error message
    private String errorMessage;
    
    
    /**
     * Constructor
     */
	public Directory() {
        searchResult = new Vector( 10 );
    }

    /**
     * This parses the XML input stream from the server and adds the contacts found to the search results.
     * 
     * @param inputData - InputStream containing data.
     * @throws IOException
     */
    public void parse( InputStream inputData ) throws IOException {
    	Logger.println( "Directory.parse()" );
        // Set up for XML reading 
    	Reader r = new InputStreamReader( inputData, "UTF-8" );        
        XmlParser parser = new XmlParser( r ); 
        ParseEvent pe = parser.read();
        String tagName = null;

        String strtag;

        // reset these flags for new data
        this.complete = false;
        
		int i = 0;

		try {
	        // Begin loop to read in XML document (8 = end of document)
			documentLoop:
			while( pe.getType() != 8 ) {
			    pe = parser.read();
	            tagName = pe.getName();
	
	            // Check for a start tag (64)
	            if( pe.getType() == 64 ) {
	                // See if this is a ResultCount
	                if( "Directory".equals( tagName ) ) {
	                    // Get the text value of the tag 
	                    pe = parser.read();
	                    // The Directory element's content is skipped: two events are consumed, and
	                    // the name comes from directoryID, not from the reply.
	                    pe = parser.read();
	                    // set our directory name
	                    this.directoryName = ClientInfo.getInstance().getDirectoryName( this.directoryID );
	                }
	                else if( "ReqStatusCode".equals( tagName ) ) {
	                    // Get the text value of the tag 
	                    pe = parser.read();
	                    Logger.println( "**** Directory.parse() STATUS: " +pe.getText() );
	                    // Unlike complete, status is not reset at the start of parse, so a reply
	                    // without ReqStatusCode keeps the previous value (initially -1).
	                    this.status = Integer.parseInt( pe.getText() );
	                }

	                else if( "ResultCount".equals( tagName ) ) {
	                    // Get the text value of the tag 
	                    pe = parser.read();
	                    resultCount = Integer.parseInt( pe.getText() );
	                    Logger.println( "Result count = " +resultCount );
	                }
	                else if( "StartIndex".equals( tagName ) ) {
	                    // Get the text value of the tag 
	                    pe = parser.read();
	                    // The reply's StartIndex is where its page began, so the next page begins
	                    // LIST_PER_PAGE later: StartIndex 0 gives 50, StartIndex 50 gives 100.
	                    this.startIndex = Integer.parseInt( pe.getText() ) + LIST_PER_PAGE;
	                    Logger.println( "index at " + ( startIndex ) );
	                }
	                else if( "Complete".equals( tagName ) ) {
	                    pe = parser.read();
	                    // Trimmed and lower-cased, so " TRUE " counts as true. Any other text
	                    // leaves complete at the false set at the start of parse.
	                    strtag = pe.getText().toLowerCase().trim();
	                    
	                    if (strtag.equals( "true" ) )
	                        complete = true;
	                    else
	                        if (strtag.equals( "false" ) )
	                            complete = false;
	
	                    Logger.println( "Complete = " +complete + " org.text = " +strtag );
	                }
	
	                else if( "StatusMessage".equals( tagName ) ) {
	                    // Get the text value of the tag 
	                    pe = parser.read();
	                    this.errorMessage = pe.getText();
	                }
					else if( "SearchResultEntry".equals( tagName ) ) {
						Contact contact = new Contact();
						
						// Reads events until this entry's end tag. Nested start tags other than
						// EntryId and Ents are passed over.
						while (true) {
						    pe = parser.read();
						    
						    switch(pe.getType()) {
							    case 64:
									if ( pe.getName().equals("EntryId" ) ) {
									    pe = parser.read();		
									    contact.setEntryId( pe.getText() );
									}
									else if ( pe.getName().equals("Ents" ) ) {
									    String tag;
	
										while (true) {
										    pe = parser.read();
										    
										    tag = pe.getName();
										    
										    // end tags (16): skip entity ends, stop at the end of Ents
										    if ((pe.getType() == 16)&&(tag.charAt(0)=='T'))
										        continue;
										    else
										        if ((pe.getType() == 16)&&(tag.equals("Ents")))
										            break;
										            
									        // Only start tags beginning with 'T' are read as
									        // entities; other tags inside Ents are passed over.
									        if ((pe.getType() == 64)&&(tag.charAt(0)=='T')) {
									        	// Entity tag, the next event holds its text.
									            pe = parser.read();
									            
									            // The tag name after 'T' is the entity index, so
									            // <T3>Smith</T3> calls setEntity(3, "Smith"). A
									            // non-numeric suffix throws and aborts the whole
									            // parse.
									            contact.setEntity( Integer.parseInt(tag.substring(1)) , pe.getText() );
									        }
										}
									}
									continue;
								
							    case 16:
							        if ( pe.getName().equals("SearchResultEntry" ) ) {
										Logger.println( "parsed contact, entry now " + i);
										
										// Add the contact to our searchList
							            searchResult.addElement( contact );

							            // A contact is added only when its end tag is seen.
							            // Jumping back to the outer loop resumes the scan for the
							            // next top-level tag.
							            continue documentLoop;
							        }
							        continue;
								
							    default:
							        continue;
							}
					    }
			        }
	            }
	        }
	    }
        catch( Exception e ) {
        	// Only the message survives. Contacts already added stay in searchResult.
        	throw( new IOException( e.getMessage() ) );
      	}
        finally {
         	tagName = null;
        	pe = null;
        	parser = null;
        	r = null;
        	
			// Runs on failure too, so the size includes entries added before the error.
			Logger.println("Current size:" + searchResult.size());
        }
    }

    /**
     * Returns true when a list of all results received. Returns false if not.
     * 
     * @return Returns true when a list of all results received. Returns false if not.
     */
    public boolean isComplete() {
        return( complete );
    }

    /**
     * Returns the status of this search operation.
     * 
     * @return Returns the status of this search operation.
     */
    public int getStatus() {
    	Logger.println( "Directory.getStatus: " + status );
        return( this.status );
    }
    
    /**
     * Returns the contact count.
     * 
     * @return Returns the contact count.
     */
    public int getContactCount() {
        return( searchResult.size() );
    }

    /**
     * Returns the error message text
     * 
     * @return Returns the error message text
     */
    public String getErrorMessage() {
        return( this.errorMessage );
    }

    /**
     * Returns a contact object located at a specific index.
     * 
     * @param index - index to retrieve contact.
     * @return Returns a contact object located at a specific index.
     */
    public Contact contactAt( int index ) {
        // The index runs over all accumulated pages. An index out of range makes Vector.elementAt
        // throw.
        return( (Contact)searchResult.elementAt( index ) );
    }

    /**
     * This gets directory ID that we assigned this contact list.
     * 
     * @return the directory ID
     */
	public int getID() {
		return(this.directoryID);	
	}

    /**
     * This gets directory start index.
     * 
     * @return the start index
     */
	public int getStartIndex() {
		return(this.startIndex);	
	}

    /**
     * This gets the directory name of this contact list.
     * 
     * @return the directory name
     */
	public String getName() {
		return(this.directoryName);	
	}
}
