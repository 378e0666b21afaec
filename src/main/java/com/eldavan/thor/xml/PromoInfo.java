/*
 * Builds the GetPromoInfo request from the client type, ID, version and language held in
 * ClientInfo. The reply is not parsed, only handed to the logger, so no promotion data, status or
 * message from the server is kept.
 */
package com.eldavan.thor.xml;

import com.eldavan.net.DataConnector;
import com.eldavan.thor.homelien.Glue;
import com.eldavan.thor.resource.ClientInfo;
import com.eldavan.util.Logger;

import java.io.IOException;
import java.io.InputStream;

/**
 * Get promotion info from server
 * 
 */
public class PromoInfo implements RequestService {
    // Singleton
    private static PromoInfo promoInfo;

    private DataConnector dataConnector;

    int operationStatus = OPERATION_NOOPT;

    String errorMessage;

    private PromoInfo() {
        dataConnector = new DataConnector(Glue.serverURL());
    }

    public static synchronized PromoInfo getInstance() {
        if (promoInfo == null) {
            promoInfo = new PromoInfo();
        }

        return promoInfo;
    }

    public String getPostXML() {
        ClientInfo clientInfo = ClientInfo.getInstance();
        StringBuffer buffer = new StringBuffer(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

        buffer.append("<Request>\n");
        buffer.append("<Action>GetPromoInfo</Action>\n");
        // The element is named CilentType here, while Registration sends the same getClientType
        // value as ClientType.
        buffer.append("<CilentType>" + clientInfo.getClientType()
                + "</CilentType>\n");
        buffer.append("<ClientID>" + clientInfo.getClientID() + "</ClientID>\n");
        // The application version goes under the name ClientVersion in this request, not
        // AppVersion.
        buffer.append("<ClientVersion>" + clientInfo.getAppVersion()
                + "</ClientVersion>\n");
        buffer.append("<Language>" + clientInfo.getLanguage()
                + "</Language>\n");
        buffer.append("</Request>");

        return buffer.toString();
    }

    public int getOperationStatus() {
        return operationStatus;
    }

    /**
     * Reads nothing from the stream itself and sets no status or error message, so getErrorMessage
     * returns only what setErrorMessage stored.
     */
    public void parse(InputStream is) throws IOException {

        Logger.println(is);

    }

    public void setOperationStatus(int status) {
        operationStatus = status;
    }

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
