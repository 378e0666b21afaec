package com.eldavan.thor.xml;

import com.eldavan.net.DataConnector;
import com.eldavan.thor.homelien.Glue;
import com.eldavan.thor.resource.ClientInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.kxml.parser.ParseEvent;
import org.kxml.parser.XmlParser;

/**
 * Class used to request the status of this client from the server.
 */

public class ClientStatus implements RequestService {
    /**
     * Status codes
     */
    public static final int STATUS_OK = 0;
    /**
     * getStatus returns the raw StatusCode from the server. parse never compares it with these
     * constants; they only name values for callers.
     */
    public static final int STATUS_CLIENT_ID_INVALID = 1000;
    public static final int STATUS_CLIENT_NOT_FOUND = 1001;
    public static final int STATUS_CLIENT_NOT_REGISTERED = 1002;
        
    /**
     * The single instance of this class.
	 */
    private static ClientStatus clientStatus;

    /**
     * Subscription id returned by the server.
     */
    int subscriptionId;

    /**
     * This holds the value of the last request operation call.
     */
    int operationStatus = OPERATION_NOOPT;
    
    /**
     * This holds the value of the last status code.
     */
    int status = STATUS_UNKNOWN;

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
    private ClientStatus( ) {
        // The connector is bound to the server URL once, when the single instance is first built.
        // A later change to Glue.serverURL() does not reach it.
        dataConnector = new DataConnector( Glue.serverURL() );
    }

	/**
	 * Returns an instance of the object
	 * 
     * @return Returns an instance of the object.
	 */
	public static synchronized ClientStatus getInstance() 
	{
		// Created lazily under the class lock, so concurrent callers share one instance and one
		// connector.
		if (clientStatus == null )
			clientStatus = new ClientStatus();
			
		return (clientStatus);
	}
	
    /**
     * Returns a string representing the client status as an xml request packet
     * 
     * @return a string representing the client status as an xml request packet
     */
    public String getPostXML() {
        ClientInfo clientInfo = ClientInfo.getInstance();
        StringBuffer outgoingXML = new StringBuffer( 80 );
        
        // Create XML Request
        outgoingXML.append( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" );
        outgoingXML.append( "<Request>" );
        outgoingXML.append( "<Action>GetClientStatus</Action>" );
        // Values are inserted without escaping, so a value holding '<' or '&' would break the
        // packet. A null object is written as the text "null".
        outgoingXML.append( "<ClientID>" ).append( clientInfo.getClientID() ).append( "</ClientID>" );
        outgoingXML.append( "<AppFamily>" ).append( clientInfo.getAppFamily() ).append( "</AppFamily>" );
        outgoingXML.append( "<AppVersion>" ).append( clientInfo.getAppVersion() ).append( "</AppVersion>" );
            
        outgoingXML.append( "</Request>" );
        
        // This only drops the local reference; the shared ClientInfo instance is unaffected.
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
     * Returns the last status code returned by the server.
     * 
     * @return Returns the last status code returned by the server.
     */
    public int getStatus() {
        return( status );
    }

    /**
     * This parses the XML input stream from the server and reads the subscription id and status.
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
			    // The event read before the loop is never inspected. Each pass reads the next
			    // event first, and the loop ends after the end-of-document event has been read.
			    pe = parser.read();
	            tagName = pe.getName();
	
	            // Check for a start tag (64)
	            if( pe.getType() == 64 ) {
	                // See if this is a subscription id
	                if( "SubscriptionId".equals( tagName ) ) {
	                    // Get the text value of the tag 
	                    pe = parser.read();
	                    // Expects the text event directly after the start tag. A missing or
	                    // non-numeric value makes parseInt throw; fields set earlier in this reply
	                    // keep their new values.
	                    this.subscriptionId = Integer.parseInt( pe.getText() );
	                }
	                else if( "StatusCode".equals( tagName ) ) {
	                    // Get the text value of the tag 
	                    pe = parser.read();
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
        	// Only the message survives. The original exception type and stack are dropped, and
        	// the message may be null.
        	throw( new IOException( e.getMessage() ) );
      	}
        finally {
        	pe = null;
        	parser = null;
        	r = null;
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
