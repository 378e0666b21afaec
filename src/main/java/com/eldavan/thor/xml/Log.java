package com.eldavan.thor.xml;

import com.eldavan.net.DataConnector;
import com.eldavan.thor.homelien.Glue;
import com.eldavan.thor.resource.ClientInfo;
import com.eldavan.util.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sends one fixed log entry. Only the client fields vary; module, procedure, section and message
 * are always "TEST API", with severity Info.
 */
public class Log implements RequestService {
	private static Log log;

    /**
     * This holds the value of the last request operation call.
     */
    int operationStatus = OPERATION_NOOPT;

    /**
     * If there was an error on the server this holds the message.
     */
    String errorMessage;

    private DataConnector dataConnector;

    private Log() {
        // The connector is bound to the server URL once, when the single instance is first built.
        dataConnector = new DataConnector( Glue.serverURL() );
    }

	/**
	 * Returns an instance of the object
	 * 
     * @return Returns an instance of the object.
	 */
	public static synchronized Log getInstance() 
	{
		// Created lazily under the class lock, so all callers share one instance.
		if (log == null )
			log = new Log();
			
		return (log);
	}
	
    /**
     * Returns a string representing the XML post packet
     * 
     * @return String - a string representing the XML post data
     */
    public String getPostXML() {
        ClientInfo clientInfo = ClientInfo.getInstance();
        StringBuffer outgoingXML = new StringBuffer( 80 );
        
        // Create XML Request
        outgoingXML.append( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" );
        outgoingXML.append( "<Request>\n" );
        outgoingXML.append( "<Action>Log</Action>\n" );
        // Client values are inserted without escaping. A null object is written as the text
        // "null".
        outgoingXML.append( "<ClientID>" ).append( clientInfo.getClientID() ).append( "</ClientID>\n" );
        outgoingXML.append( "<OsFamily>" ).append( clientInfo.getOsFamily() ).append( "</OsFamily>\n" );
        outgoingXML.append( "<OsVersion>" ).append( clientInfo.getOsVersion() ).append( "</OsVersion>\n" );
        outgoingXML.append( "<AppFamily>" ).append( clientInfo.getAppFamily() ).append( "</AppFamily>\n" );
        outgoingXML.append( "<AppVersion>" ).append( clientInfo.getAppVersion() ).append( "</AppVersion>\n" );
        outgoingXML.append( "<ClientType>" ).append( clientInfo.getClientType() ).append( "</ClientType>\n" );
        outgoingXML.append( "<Application>" ).append( "MobileSearch" ).append( "</Application>\n" );
        outgoingXML.append( "<Module>" ).append( "TEST API" ).append( "</Module>\n" );
        outgoingXML.append( "<Procedure>" ).append( "TEST API" ).append( "</Procedure>\n" );
        outgoingXML.append( "<Section>" ).append( "TEST API" ).append( "</Section>\n" );
        outgoingXML.append( "<Message>" ).append( "TEST API" ).append( "</Message>\n" );
        outgoingXML.append( "<Severity>" ).append( "Info" ).append( "</Severity>\n" );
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
	 * This logs our input data for this object.
	 * 
	 *  @param inputData An input stream of data.
     */
    public void parse( InputStream inputData ) throws IOException {
    	// The reply is only passed to Logger.println, and no field changes.
    	Logger.println(inputData);
    }
    
    /**
     * Set the operations status
     * 
     * @param status The operations status value.
     */
    public void setOperationStatus( int status ) {
        this.operationStatus = status;
    }

    /**
     * Returns the DataConnector object attached to this object.
     * 
     * @return Returns the DataConnector object attached to this object.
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
