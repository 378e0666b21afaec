/*
 * Holds the shared state for a server version request: one lazily created instance with its own
 * DataConnector to the configured server URL, an operation status starting at OPERATION_NOOPT, and
 * an error message that only setErrorMessage changes.
 */
package com.eldavan.thor.xml;

import com.eldavan.net.DataConnector;
import com.eldavan.thor.homelien.Glue;

import java.io.IOException;
import java.io.InputStream;

public class ServerVersion implements RequestService
{
    private static ServerVersion serverVersion;
    
    private DataConnector dataConnector;
    
    private int operationStatus = OPERATION_NOOPT;
    private String errorMessage;
    
    private ServerVersion()
    {
        dataConnector = new DataConnector(Glue.serverURL());
    }
    
    public static synchronized ServerVersion getInstance()
    {
        if (serverVersion == null)
        {
            serverVersion = new ServerVersion();
        }
        
        return serverVersion;
    }
    
    /**
     * Returns null, so this service supplies no request body.
     */
    public String getPostXML()
    {
        return null;
    }

    /**
     * Reads nothing from the stream, so a reply leaves every field as it was.
     */
    public void parse(InputStream inputStream) throws IOException
    {
    }
    
    public int getOperationStatus()
    {
        return operationStatus;
    }
 
    public DataConnector getDataConnector()
    {
         return dataConnector;
    }
   
    public void setOperationStatus(int operationStatus)
    {
        this.operationStatus = operationStatus;
    }
    
    public void setErrorMessage(String s)
    {
        errorMessage = s;
    }
    public String getErrorMessage()
    {
        return errorMessage;
    }
}
