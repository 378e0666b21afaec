package com.eldavan.thor.xml;

import com.eldavan.net.DataConnector;
import com.eldavan.thor.homelien.Glue;
import com.eldavan.thor.resource.ClientInfo;
import com.eldavan.util.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * This class handles all the request and parse functioning to inialize our client.
 *
 */
public class Initialize implements RequestService {
	/**
	 * The single instance of this class.
	 */
    private static Initialize initialize;

    /**
     * This holds the value of the last request operation call.
     */
    int operationStatus = OPERATION_NOOPT;


	/**
	 * Completion flag.
	 */
    boolean complete;

	/**
	 * If there was an error on the server this holds the message.
	 */
    String errorMessage;

    private DataConnector dataConnector;

    /**
     * Constructor setups up class
     *
     */
    private Initialize() {
        // The connector is bound to the server URL once, when the single instance is first built.
        dataConnector = new DataConnector( Glue.serverURL() );
    }

	/**
	 * Returns an instance of the object
	 * 
     * @return Returns an instance of the object.
	 */
	public static synchronized Initialize getInstance() 
	{
		// Created lazily under the class lock, so all callers share one instance.
		if (initialize == null )
			initialize = new Initialize();
			
		return (initialize);
	}
	
    /**
     * Returns a string representing the initialize xml request packet with the dynamic imei and phone number
     * 
     * @return a string representing the initialize xml request packet
     */
    public String getPostXML() {
        ClientInfo clientInfo = ClientInfo.getInstance();
        StringBuffer outgoingXML = new StringBuffer( 80 );
        
        // Create XML Request
        outgoingXML.append( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" );
        outgoingXML.append( "<Request>\n" );
        outgoingXML.append( "<Action>Initialize</Action>\n" );
        // The App value is fixed, and no ClientID is sent.
        outgoingXML.append( "<App>MobileSearch</App>\n" );
        // IMEI and phone number are read from ClientInfo when the packet is built, so whatever
        // sets them must run first. They are inserted without escaping.
        outgoingXML.append( "<IMEI>" ).append( clientInfo.getDynamicIMEI() ).append( "</IMEI>\n" );
        outgoingXML.append( "<PhoneNumber>" ).append( clientInfo.getClientPhoneNumber() ).append( "</PhoneNumber>\n" );
            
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
     * This logs the input stream from the server.
     * 
     * @param inputData - InputStream containing data.
     * @throws IOException
     */
    public void parse( InputStream inputData ) throws IOException {
    	// The stream is handed to Logger.println as is and never read as XML. Nothing in the reply
    	// updates complete or errorMessage.
    	Logger.println(inputData);
    }
    
    /**
     * Set the operations status
     * 
     * @param status - The number representing the request status.
     */
    public void setOperationStatus( int status ) {
        // Holds whatever the caller records. The initial OPERATION_NOOPT stays until the first call.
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
