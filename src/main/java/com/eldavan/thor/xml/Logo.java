package com.eldavan.thor.xml;

import com.eldavan.net.DataConnector;
import com.eldavan.thor.homelien.Glue;
import com.eldavan.thor.resource.ClientInfo;
import com.eldavan.util.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Requests the client logo. The reply is only logged, so this class keeps no data from it.
 */
public class Logo implements RequestService {
	private static Logo logo;

    /**
     * This holds the value of the last request operation call.
     */
    int operationStatus = OPERATION_NOOPT;

	/**
	 * If there was an error on the server this holds the message.
	 */
    String errorMessage;

    private DataConnector dataConnector;

    private Logo() {
        // The connector is bound to the server URL once, when the single instance is first built.
        dataConnector = new DataConnector( Glue.serverURL() );
    }

	/**
	 * Returns an instance of the object
	 * 
     * @return Returns an instance of the object.
	 */
	public static synchronized Logo getInstance() 
	{
		// Created lazily under the class lock, so all callers share one instance.
		if (logo == null )
			logo = new Logo();
			
		return (logo);
	}
	
    /**
     * Returns a string representing the client logo xml request packet
     * 
     * @return a string representing the client logo xml request packet
     */
    public String getPostXML() {
        ClientInfo clientInfo = ClientInfo.getInstance();
        StringBuffer outgoingXML = new StringBuffer( 80 );
        
        // Create XML Request
        outgoingXML.append( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" );
        outgoingXML.append( "<Request>\n" );
        outgoingXML.append( "<Action>GetLogo</Action>\n" );
        outgoingXML.append( "<ClientType>" ).append( clientInfo.getClientType() ).append( "</ClientType>\n" );
        outgoingXML.append( "<ClientID>" ).append( clientInfo.getClientID() ).append( "</ClientID>\n" );
        // ClientVersion is filled from getAppVersion, the value other requests send as AppVersion.
        outgoingXML.append( "<ClientVersion>" ).append( clientInfo.getAppVersion() ).append( "</ClientVersion>\n" );
        // Values are inserted without escaping. A null object is written as the text "null".
        outgoingXML.append( "<Language>" ).append( clientInfo.getLanguage() ).append( "</Language>\n" );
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
    	// The stream is handed to Logger.println as is and never read as XML.
    	Logger.println(inputData);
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
