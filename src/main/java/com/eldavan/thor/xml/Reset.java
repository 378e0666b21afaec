/*
 * Builds a Reset request that carries only the client ID, application family and version. parse
 * hands the reply stream to the logger without reading it, so no status or message from the server
 * is kept.
 */
package com.eldavan.thor.xml;

import com.eldavan.net.DataConnector;
import com.eldavan.thor.homelien.Glue;
import com.eldavan.thor.resource.ClientInfo;
import com.eldavan.util.Logger;

import java.io.IOException;
import java.io.InputStream;

public class Reset implements RequestService {

    // Singleton
    private static Reset reset;
    private int status = STATUS_UNKNOWN;

    private DataConnector dataConnector;

    boolean complete;

    int operationStatus = OPERATION_NOOPT;

    String errorMessage;

    private Reset() {
        dataConnector = new DataConnector(Glue.serverURL());
    }

    /**
     * Created on the first call; the method is synchronized so concurrent first calls share one
     * instance and one connector.
     */
    public static synchronized Reset getInstance() {
        if (reset == null) {
            reset = new Reset();
        }

        return reset;
    }

    public String getPostXML() {
        ClientInfo clientInfo = ClientInfo.getInstance();
        StringBuffer buffer = new StringBuffer(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

        buffer.append("<Request>");
        buffer.append("<Action>Reset</Action>");

        buffer.append("<ClientID>" + clientInfo.getClientID() + "</ClientID>\n");
        buffer.append("<AppFamily>" + clientInfo.getAppFamily()
                + "</AppFamily>\n");
        buffer.append("<AppVersion>" + clientInfo.getAppVersion()
                + "</AppVersion>\n");
        buffer.append("</Request>");

        return buffer.toString();
    }

    public int getOperationStatus() {
        return operationStatus;
    }

    /**
     * Sets neither status nor error message; only setErrorMessage changes what getErrorMessage
     * returns.
     */
    public void parse(InputStream is) throws IOException {

        Logger.println(is);
    }

    public void setOperationStatus(int status) {
        operationStatus = status;
    }

    /**
     * The connector is built from Glue.serverURL() when the singleton is created, and every call
     * returns that same object.
     */
    public DataConnector getDataConnector() {
        return dataConnector;
    }

    public void setErrorMessage(String messsage) {
        errorMessage = messsage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
