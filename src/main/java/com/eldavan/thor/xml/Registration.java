/*
 * Registers the client with the server. getPostXML describes the device and application and adds a
 * channel when one is set. parse reads back StatusCode and StatusMessage. The parsed status is
 * kept for getStatus, the message replaces errorMessage, and both are logged after every parse,
 * successful or not.
 */
package com.eldavan.thor.xml;

import com.eldavan.net.DataConnector;
import com.eldavan.thor.homelien.Glue;
import com.eldavan.thor.resource.ClientInfo;
import com.eldavan.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.kxml.parser.ParseEvent;
import org.kxml.parser.XmlParser;

public class Registration implements RequestService {
    /**
     * STATUS_UNKNOWN from RequestService is 8, which matches none of these codes.
     */
    public static final int STATUS_REGISTRATION_REJECTED = 0;
    public static final int STATUS_REGISTRATION_ACCEPTED = 1;
    public static final int STATUS_REGISTRATION_OK = 2000;
    public static final int STATUS_REGISTRATION_EXISTED = 2001;
    public static final int STATUS_REGISTRATION_NOT_INITIALIZED = 2002;
    public static final int STATUS_REGISTRATION_DATABASE_ERROR = 2003;
    public static final int STATUS_REGISTRATION_EXPIRED = 2004;
    public static final int STATUS_REGISTRATION_STOPPED = 2005;

    public static final int STATUS_UNREGISTER_OK = 2010;
    public static final int STATUS_UNREGISTER_NOTFOUND = 2011;

    // Singleton
    private static Registration registration;

    private DataConnector dataConnector;

    private int operationStatus = OPERATION_NOOPT;

    /**
     * Holds STATUS_UNKNOWN until a reply containing a StatusCode has been parsed.
     */
    private int status = STATUS_UNKNOWN;

    String errorMessage;

    private Registration() {

        dataConnector = new DataConnector(Glue.serverURL());
    }

    public static synchronized Registration getInstance() {
        if (registration == null) {
            registration = new Registration();
        }

        return registration;
    }

    /**
     * Override interface method
     * 
     */
    public String getPostXML() {
        ClientInfo clientInfo = ClientInfo.getInstance();
        StringBuffer buffer = new StringBuffer(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

        buffer.append("<Request>");
        buffer.append("<Action>Registration</Action>");
        buffer.append("<ClientID>" + clientInfo.getClientID()
                + "</ClientID>\n");
        buffer.append("<OsFamily>" + clientInfo.getOsFamily() + "</OsFamily>\n");
        buffer.append("<OsVersion>" + clientInfo.getOsVersion()
                + "</OsVersion>\n");
        buffer.append("<AppFamily>" + clientInfo.getAppFamily()
                + "</AppFamily>\n");
        buffer.append("<AppVersion>" + clientInfo.getAppVersion()
                + "</AppVersion>\n");
        buffer.append("<ClientType>" + clientInfo.getClientType()
                + "</ClientType>\n");

        // For support client to identify the footprint instance
        int channelID = clientInfo.get_footprint_channelid();
        // A channel ID of 0 means no Channel element is sent, so the request ends right after
        // ClientType.
        if (channelID != 0) {
            buffer.append("<Channel>" + channelID
                    + "</Channel>\n");
        }

        buffer.append("</Request>");

        return buffer.toString();

    }

    /**
     * 
     * Override interface method
     * 
     */
    public int getOperationStatus() {
        return operationStatus;
    }

    /**
     * Override interface method
     * 
     * @throws IOException
     * 
     */
    public void parse(InputStream is) throws IOException {
        XmlParser parser = new XmlParser(new InputStreamReader(is, "UTF-8"));
        ParseEvent event = parser.read();

        // Reset on each call, so an earlier status is not reported when the reply lacks
        // StatusCode.
        status = STATUS_UNKNOWN;

        try {
            // Reads one event per pass until one of type 8 arrives. For a matched name, the text
            // of the following event is the value.
            while (event.getType() != 8) {
                event = parser.read();
                String name = event.getName();

                if (event.getType() == 64) {
                    if ("StatusCode".equals(name)) {
                        event = parser.read();
                        // A non-numeric code throws before the assignment, so status stays
                        // STATUS_UNKNOWN and the error leaves as an IOException.
                        status = Integer.parseInt(event.getText());
                    } else if ("StatusMessage".equals(name)) {
                        event = parser.read();
                        errorMessage = event.getText();
                    }

                }
            }

        } catch (Exception e) { // Send out just IOException
            // Every failure, number-format errors included, leaves as an IOException with the
            // original message.
            throw new IOException(e.getMessage());
        } finally {
            parser = null;
            event = null;

            // Runs on success and on failure, logging the status and message as they stood when
            // parsing stopped.
            Logger.println(status + " message:" + errorMessage);
        }

    }

    /**
     * The last parsed code, or STATUS_UNKNOWN if no reply set one.
     */
    public int getStatus() {
        return status;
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
