package com.eldavan.thor.xml;

import com.eldavan.net.DataConnector;
import com.eldavan.thor.homelien.Glue;
import com.eldavan.thor.resource.ClientInfo;
import com.eldavan.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.kxml.parser.ParseEvent;
import org.kxml.parser.XmlParser;

/**
 * Class used to get the dynamic IMEI value assigned to this client.
 */

public class GetDynamicIMEI implements RequestService {
    /**
     * Status codes
     */
    public static final int STATUS_OK = 0;
            
    /**
     * The single instance of this class.
	 */
    private static GetDynamicIMEI getDynamicIMEI;

    /**
     * The dynamic IMEI value.
     */
    private String dynamicIMEI;

    /**
     * This holds the value of the last request operation call.
     */
    private int operationStatus = OPERATION_NOOPT;
    
    /**
     * This holds the value of the last status code.
     */
    private int status = STATUS_UNKNOWN;

    /**
     * This holds the error message associated with the status.
     */
    String errorMessage;

    /**
     * This holds the DataConnector attached to this object
     */
    private DataConnector dataConnector;
    
    
    /**
     * Constructor setups the class
     *
     */
    private GetDynamicIMEI( ) {
        // The connector is bound to the server URL once, when the single instance is first built.
        dataConnector = new DataConnector( Glue.serverURL() );
    }

	/**
	 * Returns an instance of the object
	 * 
     * @return Returns an instance of the object.
	 */
	public static synchronized GetDynamicIMEI getInstance() 
	{
		// Created lazily under the class lock, so all callers share one instance.
		if (getDynamicIMEI == null )
			getDynamicIMEI = new GetDynamicIMEI();
			
		return (getDynamicIMEI);
	}
	
    /**
     * Returns a string representing the dynamic IMEI xml request packet
     * 
     * @return a string representing the dynamic IMEI xml request packet
     */
    public String getPostXML() {
        ClientInfo clientInfo = ClientInfo.getInstance();
        StringBuffer outgoingXML = new StringBuffer( 80 );
        
        // Create XML Request
        outgoingXML.append( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" );
        outgoingXML.append( "<Request>\n" );
        outgoingXML.append( "<Action>GetDynamicIMEI</Action>\n" );
        // No ClientID is sent. The request identifies the app only by family and version, inserted
        // without escaping.
        outgoingXML.append( "<AppFamily>" ).append( clientInfo.getAppFamily() ).append( "</AppFamily>\n" );
        outgoingXML.append( "<AppVersion>" ).append( clientInfo.getAppVersion() ).append( "</AppVersion>\n" );
            
        outgoingXML.append( "</Request>" );
        
        clientInfo = null;
        
        return( outgoingXML.toString() );
    }
    
    /**
     * Returns the last operation status
     * 
     * @return Returns the last operation status
     */
    public int getOperationStatus() {
        return( operationStatus );
    }

    /**
     * This parses the XML input stream from the server and stores the dynamic IMEI.
     * 
     * @param inputData - InputStream containing data.
     * @throws IOException
     */
    public void parse( InputStream inputData ) throws IOException {
        // Set up for XML reading 
        Reader r = new InputStreamReader( inputData, "UTF-8" );        
        XmlParser parser = new XmlParser( r ); 

        ParseEvent pe = parser.read();
        String tagName = null;
        // Reset before reading, so a reply without StatusCode reports the initial value instead of
        // the previous call's code.
        status = STATUS_UNKNOWN;

        try {
	        // Begin loop to read in XML document (8 = end of document)
			while( pe.getType() != 8 ) {
			    // The event read before the loop is never inspected; each pass reads the next
			    // event first.
			    pe = parser.read();
	            tagName = pe.getName();
	
	            // Check for a start tag (64)
	            if( pe.getType() == 64 ) {
	                // See if this is a dynamic IMEI value
	                if( "DynamicIMEI".equals( tagName ) ) {
	                    // Get the text value of the tag 
	                    pe = parser.read();
	                    // Kept exactly as the text event gives it, untrimmed and unparsed.
	                    this.dynamicIMEI = pe.getText();
	                }
	                else if( "StatusCode".equals( tagName ) ) {
	                    // Get the text value of the tag 
	                    pe = parser.read();
	                    // A missing or non-numeric value makes parseInt throw. This surfaces as an
	                    // IOException after the finally block has run.
	                    this.status = Integer.parseInt( pe.getText() );
	                }
	                else if( "StatusMessage".equals( tagName ) ) {
	                    // Get the text value of the tag 
	                    pe = parser.read();
	                    this.errorMessage = pe.getText();
	                }
	            }
	        }
	    }
        catch( Exception e ) {
        	// Only the message survives; the original exception type and stack are dropped.
        	throw( new IOException( e.getMessage() ) );
      	}
        finally {
        	pe = null;
        	parser = null;
        	r = null;
        	
        	// Runs even when parsing failed, so an IMEI read before the error is still stored.
        	// dynamicIMEI is never cleared at the start of parse, so a reply without DynamicIMEI
        	// stores the previous value again.
        	if (dynamicIMEI != null) {
	        	// Publishes the value to the shared ClientInfo; readers of ClientInfo see it only
	        	// after this.
	        	ClientInfo.getInstance().setDynamicIMEI(dynamicIMEI);
	        	
        		Logger.println("\n\nDynamic IMEI:" + dynamicIMEI);
        	}
        }
    }
    
    /**
     * Set the operations status
     * 
     * @param status - The number representing the request status.
     */
    public void setOperationStatus( int status ) {
        this.operationStatus = status;
    }

    /**
     * Returns the DataConnector attached to this object
     * 
     * @return Returns the DataConnector attached to this object.
     */
    public DataConnector getDataConnector() {
        return( dataConnector );
    }

	/**
	 * This holds the error message associated with this status
	 * 
	 * @param errorMessage
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * This returns the error message associated with this status
	 * 
	 * @return This holds the error message associated with this status
	 */
	public String getErrorMessage() {
		return (this.errorMessage);
	}
}
