package com.eldavan.thor.xml;

import com.eldavan.net.DataConnector;
import com.eldavan.thor.homelien.Glue;
import com.eldavan.thor.resource.ClientInfo;
import com.eldavan.util.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Class used to get all the services associated with a client.
 */

public class DirectoryServices implements RequestService {
    /**
     * The single instance of this class.
	 */
    private static DirectoryServices directoryServices;

    /**
     * This holds the value of the last request operation call.
     */
    private int operationStatus = OPERATION_NOOPT;

    /**
     * This holds the error message associated with the status.
     */
    private String errorMessage;
    
    /**
     * This holds the DataConnector attached to this object
     */
    private DataConnector dataConnector;
    
    
    /**
     * Constructor setups the class
     *
     */
    private DirectoryServices() {
        // The connector is bound to the server URL once, when the single instance is first built.
        dataConnector = new DataConnector( Glue.serverURL() );
    }

	/**
	 * Returns an instance of the object
	 * 
     * @return Returns an instance of the object.
	 */
	public static synchronized DirectoryServices getInstance() 
	{
		// Created lazily under the class lock, so all callers share one instance and one
		// connector.
		if (directoryServices == null )
			directoryServices = new DirectoryServices();
			
		return (directoryServices);
	}
	
    /**
     * Returns a string representing the directory services xml request packet
     * 
     * @return a string representing the directory services xml request packet
     */
    public String getPostXML() {
        ClientInfo clientInfo = ClientInfo.getInstance();
        StringBuffer outgoingXML = new StringBuffer( 80 );
        
        // Create XML Request
        outgoingXML.append( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" );
        outgoingXML.append( "<Request>" );
        outgoingXML.append( "<Action>GetDirectoryServices</Action>" );
        // The client id is inserted without escaping. A null object is written as the text "null".
        outgoingXML.append( "<ClientID>" ).append( clientInfo.getClientID() ).append( "</ClientID>" );
            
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
    	// The stream is handed to Logger.println as is and never read as XML. errorMessage is only
    	// ever set through setErrorMessage.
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
