/*
 * Fetches the list of zoom levels from the server and steps through it on request. parse splits
 * the comma-separated ZoomLevels text into an array, moves the position back to the first entry
 * and marks the list complete. An InitialZoomLevel element is stored in ClientInfo rather than in
 * this class. getNextZoomLevel and getPreviousZoomLevel each move one step and stay within the
 * array's ends. Until a list has been parsed, both fall back to the client's initial level.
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

public class MapZoomLevels implements RequestService {
    // Singleton
    private static MapZoomLevels mapZoomLevels;
    private int status = STATUS_UNKNOWN;

    private DataConnector dataConnector;

    boolean complete;

    int operationStatus = OPERATION_NOOPT;

    /**
     * Null until a ZoomLevels element is parsed; the step methods test for that.
     */
    private String[] zoomLevel;

    /**
     * Index in zoomLevel of the level returned last; the step methods keep it between 0 and
     * zoomLevel.length - 1.
     */
    private int zoomIndex;

    String errorMessage;

    private MapZoomLevels() {
        dataConnector = new DataConnector(Glue.serverURL());
    }

    public static synchronized MapZoomLevels getInstance() {
        if (mapZoomLevels == null) {
            mapZoomLevels = new MapZoomLevels();
        }

        return mapZoomLevels;
    }

    public String getPostXML() {
        ClientInfo clientInfo = ClientInfo.getInstance();
        StringBuffer buffer = new StringBuffer(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

        buffer.append("<Request>");
        buffer.append("<Action>MapZoomLevels</Action>");

        buffer.append("<ClientID>" + clientInfo.getClientID() + "</ClientID>\n");
        buffer.append("<AppFamily>" + clientInfo.getAppFamily()
                + "</AppFamily>\n");
        buffer.append("<AppVersion>" + clientInfo.getAppVersion()
                + "</AppVersion>\n");

        // The Country value is fixed here, unlike Map, which takes the country from the contact.
        buffer.append("<Country>46</Country>\n");
        buffer.append("</Request>");

        return buffer.toString();
    }

    public int getOperationStatus() {
        return operationStatus;
    }

    public void parse(InputStream is) throws IOException {

        XmlParser parser = new XmlParser(new InputStreamReader(is, "UTF-8"));
        ParseEvent event = parser.read();

        // Reset so that a reply without StatusCode leaves STATUS_UNKNOWN rather than the previous
        // value.
        status = STATUS_UNKNOWN;

        try {
            while (event.getType() != 8) {
                event = parser.read();
                String name = event.getName();

                if (event.getType() == 64) {
                    if ("StatusCode".equals(name)) {
                        event = parser.read();
                        status = Integer.parseInt(event.getText());
                    } else if ("StatusMessage".equals(name)) {
                        event = parser.read();
                        errorMessage = event.getText();
                    } else if ("ZoomLevels".equals(name)) {
                        event = parser.read();

                        // comma separated zoom levels
                        String zoomLevels = event.getText();
                        int start = -1;
                        int count = 0;

                        // Counts the commas, since n commas give n + 1 entries. For example,
                        // "10,20,40" has 2 commas and yields 3 entries, and empty text gives one
                        // empty entry.
                        while ((start = zoomLevels.indexOf(',', start + 1)) != -1) {
                            count++;
                        }

                        start = 0;
                        int end = -1;

                        zoomLevel = new String[count + 1];
                        // A new list starts from its first entry, as the first list did.
                        zoomIndex = 0;

                        // Each pass cuts from start up to the next comma. The last entry has no
                        // comma after it, so it takes the rest of the text and the loop stops. For
                        // "10,20,40" this gives "10", then "20", then "40".
                        for (int i = 0; i < zoomLevel.length; i++) {
                            end = zoomLevels.indexOf(',', end + 1);

                            if (end == -1) {
                                zoomLevel[i] = zoomLevels.substring(start);
                                break;
                            }
                            zoomLevel[i] = zoomLevels.substring(start, end);
                            start = end + 1;
                        }
                        // Set once a list has been parsed; nothing in this class clears it again.
                        complete = true;
                    }  else if ("InitialZoomLevel".equals(name)) {
                        event = parser.read();

                        // zoom level
                        String initialZoomLevel = event.getText();
                        setInitialZoomLevel(initialZoomLevel);
                        
                        Logger.println("New initial zoom level:" + initialZoomLevel + "\n\n");
                    }
                }
            }

        } catch (Exception e) {
            // Any failure while reading or splitting leaves as an IOException with the original
            // message.
            throw new IOException(e.getMessage());
        } finally {
            parser = null;
            event = null;
        }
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

    public boolean isComplete() {
        return complete;
    }

    public String getNextZoomLevel() {
        String newZoomLevel = "";

        if (zoomLevel == null) {
            newZoomLevel = ClientInfo.getInstance().getInitialZoomLevel();
        } else {
            // The index moves one past the current entry, so right after a parse the first call
            // returns the second entry. At the end the last entry repeats: with 3 entries, index 2
            // becomes 3 and is clamped back to 2.
            zoomIndex++;

            if (zoomIndex > zoomLevel.length - 1) {
                zoomIndex = zoomLevel.length - 1;
            }
            newZoomLevel = zoomLevel[zoomIndex];
        }

        return newZoomLevel;
    }

    /**
     * Stores the value in ClientInfo, where Map reads it for its starting zoom and for zoom(0).
     */
    public void setInitialZoomLevel(String newZoomLevel) {
        ClientInfo.getInstance().setInitialZoomLevel(newZoomLevel);
    }

    public String getPreviousZoomLevel() {
        String newZoomLevel = "";

        if (zoomLevel == null) {
            newZoomLevel = ClientInfo.getInstance().getInitialZoomLevel();
        } else {
            // Mirrors getNextZoomLevel. At index 0 the step gives -1, which is clamped back to 0,
            // so the first entry repeats.
            zoomIndex--;

            if (zoomIndex < 0) {
                zoomIndex = 0;
            }

            newZoomLevel = zoomLevel[zoomIndex];
        }

        return newZoomLevel;
    }
}
