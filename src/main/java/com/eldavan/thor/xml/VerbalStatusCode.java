/*
 * Holds the shared state for a verbal status code request: one lazily created instance with its
 * own DataConnector to the configured server URL, an operation status starting at OPERATION_NOOPT,
 * and an error message changed only through its setter.
 */
package com.eldavan.thor.xml;

import com.eldavan.net.DataConnector;
import com.eldavan.thor.homelien.Glue;

import java.io.IOException;
import java.io.InputStream;

public class VerbalStatusCode implements RequestService
{
    private static VerbalStatusCode verbalStatusCode;

    private int operationStatus = OPERATION_NOOPT;
    private String errorMessage;
    private DataConnector dataConnector;
    
    private VerbalStatusCode()
    {
        dataConnector = new DataConnector(Glue.serverURL());
    }
    
    public static synchronized VerbalStatusCode getInstance()
    {
        if (verbalStatusCode == null)
        {
            verbalStatusCode = new VerbalStatusCode();
        }
        
        return verbalStatusCode;
    }
    
    /**
     * Returns null, so no request body is built here.
     */
    public String getPostXML()
    {
        return null;
    }
    
    /**
     * Ignores the stream, so no field changes when a reply is parsed.
     */
    public void parse(InputStream inputStream) throws IOException
    {
    }

    public int getOperationStatus()
    {
        return operationStatus;
    }
    
    public void setOperationStatus(int operationStatus)
    {
        this.operationStatus = operationStatus;
    }
    
    public DataConnector getDataConnector()
    {
         return dataConnector;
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
