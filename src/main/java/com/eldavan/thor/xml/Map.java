/*
 * Builds the GetMap request, parses the server's reply for an image URL, centre, zoom and status,
 * and then fetches the map image from that URL through the same connector. setContactToMap must
 * run before getPostXML, because the request reads the contact's country and mark coordinates. It
 * also sets the source to Search, which getPostXML sends once and then replaces with GetMap. parse
 * overwrites the centre and zoom with the server's values, so the next request continues from the
 * map the server returned. zoom only changes the level that the next request sends, and picks it
 * from MapZoomLevels.
 */
package com.eldavan.thor.xml;

import com.eldavan.net.DataConnector;
import com.eldavan.thor.homelien.Glue;
import com.eldavan.thor.resource.ClientInfo;
import com.eldavan.thor.xml.entity.Contact;
import com.eldavan.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Image;

import org.kxml.parser.ParseEvent;
import org.kxml.parser.XmlParser;

public class Map implements RequestService {
    // Singleton
    private static Map map;
    private int status = STATUS_UNKNOWN;
    private String source = "";

    private DataConnector dataConnector;

    // contact
    Contact contact;

    boolean complete;

    int operationStatus = OPERATION_NOOPT;

    String centerLatitude;
    String centerLongitude;
    String markLatitude;
    String markLongitude;

    short panLatitude;
    short panLongitude;

    String url;
    /**
     * Starts at the client's initial level as read when the singleton is created; parse and zoom
     * replace it later.
     */
    String zoom = ClientInfo.getInstance().getInitialZoomLevel();

    final int ZOOM_LEVEL = 100;

    String errorMessage;

    Image mapImage;

    private Map() {
        dataConnector = new DataConnector(Glue.serverURL());
    }

    public static synchronized Map getInstance() {
        if (map == null) {
            map = new Map();
        }

        return map;
    }

    /**
     * The contact must be set first, since the country and mark coordinates come from its
     * entities. The centre comes from the last setContactToMap or parse, whichever ran most
     * recently.
     */
    public String getPostXML() {
        ClientInfo clientInfo = ClientInfo.getInstance();
        StringBuffer buffer = new StringBuffer(
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");

        buffer.append("<Request>");
        buffer.append("<Action>GetMap</Action>");

        buffer.append("<ClientID>" + clientInfo.getClientID() + "</ClientID>\n");
        buffer.append("<AppFamily>" + clientInfo.getAppFamily()
                + "</AppFamily>\n");
        buffer.append("<AppVersion>" + clientInfo.getAppVersion()
                + "</AppVersion>\n");

        buffer.append("<ImageWidth>"
                + clientInfo.getImageWidth() + "</ImageWidth>\n");
        buffer.append("<ImageHeight>" + clientInfo.getImageHeight()
                + "</ImageHeight>\n");
        buffer.append("<Country>" + contact.getEntities(Contact.FIELD_COUNTRY)
                + "</Country>\n");
        buffer.append("<Source>" + this.source + "</Source>\n");
        buffer.append("<CenterLatitude>" + centerLatitude
                + "</CenterLatitude>\n");
        buffer.append("<CenterLongitude>" + centerLongitude
                + "</CenterLongitude>\n");

        // mark
        buffer.append("<MarkLatitude>"
                + contact.getEntities(Contact.FIELD_MAP_LATITUDAL)
                + "</MarkLatitude>\n");
        buffer.append("<MarkLongitude>"
                + contact.getEntities(Contact.FIELD_MAP_LONGITUDAL)
                + "</MarkLongitude>\n");

        buffer.append("<PanLatitude>" + panLatitude + "</PanLatitude>\n");
        buffer.append("<PanLongitude>" + panLongitude + "</PanLongitude>\n");
        buffer.append("<Zoom>" + zoom + "</Zoom>");
        buffer.append("</Request>");

        // The value is sent once as Search after setContactToMap, and every later request sends
        // GetMap until a new contact is set.
        source = "GetMap";

        return buffer.toString();
    }

    public int getOperationStatus() {
        return operationStatus;
    }

    public void setContactToMap(Contact contact) {
        this.contact = contact;

        // The same entities the request sends as the mark, so a new search centres the map on
        // the contact.
        centerLatitude = contact.getEntities(Contact.FIELD_MAP_LATITUDAL);
        centerLongitude = contact.getEntities(Contact.FIELD_MAP_LONGITUDAL);
        source = "Search";
    }

    public void parse(InputStream is) throws IOException {

        XmlParser parser = new XmlParser(new InputStreamReader(is, "UTF-8"));
        ParseEvent event = parser.read();

        // Both are cleared before each parse, so a reply without StatusCode or URL does not reuse
        // the previous call's values. A missing URL means no image is fetched.
        status = STATUS_UNKNOWN;

        url = null;

        try {
            // Each pass reads one event. When the name matches, one more event is read and its
            // text becomes the value. The loop ends when an event of type 8 is read.
            while (event.getType() != 8) {
                event = parser.read();
                String name = event.getName();

                if (event.getType() == 64) {

                    if ("URL".equals(name)) {
                        event = parser.read();
                        url = event.getText();
                    } else if ("CenterLatitude".equals(name)) {
                        event = parser.read();
                        centerLatitude = event.getText();
                        Logger.println("centerLatitude:" + centerLatitude);
                    } else if ("CenterLongitude".equals(name)) {
                        event = parser.read();
                        centerLongitude = event.getText();
                        Logger.println("centerLongitude:" + centerLongitude);
                    } else if ("Zoom".equals(name)) {
                        event = parser.read();
                        zoom = event.getText();
                        Logger.println("zoom:" + zoom);
                    } else if ("StatusCode".equals(name)) {
                        event = parser.read();
                        // Non-numeric text throws here and leaves parse as an IOException through
                        // the catch below.
                        status = Integer.parseInt(event.getText());
                        if (status != 0) {
                            // Any non-zero status drops the last image, so getMapImage returns
                            // null after a failed request.
                            mapImage = null;
                        }
                        Logger.println("status:" + status);
                    } else if ("StatusMessage".equals(name)) {
                        event = parser.read();
                        errorMessage = event.getText();
                        Logger.println("StatusMessage:" + errorMessage);

                        // This only throws when StatusCode came earlier in the reply. The
                        // exception is caught below and rethrown with the same message.
                        if (status != 0) {
                            throw new IOException(errorMessage);
                        }
                    }
                }
            }
            // With status 0 and a URL, the image is downloaded inside this same call, so parse
            // returns only after the download.
            if (status == 0 & url != null) {
                // The shared connector points at the image URL for one GET and is then set back,
                // even when the image fails, so later requests go to the server URL again.
                String tempUrl = dataConnector.getURL();
                dataConnector.setURL(url);

                try {
                    // Fetch the map image from the returned URL
                    mapImage = Glue.createImage(dataConnector.get().openInputStream());
                } finally {
                    // Restore the previous URL
                    dataConnector.setURL(tempUrl);
                }
            }
        } catch (Exception e) {
            // Parse errors, image-fetch failures and the status error above all leave as an
            // IOException that carries the original message.
            throw new IOException(e.getMessage());
        } finally {
            parser = null;
            event = null;
        }
    }

    public Image getMapImage() {
        return mapImage;
    }

    /**
     * Drops the image reference and asks the VM to collect it; the next successful parse sets a
     * new image.
     */
    public void resetMapImage() {
        mapImage = null;

        System.gc();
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

    /**
     * A negative direction takes the next entry of the server's zoom list, a positive one the
     * previous entry, and zero the client's initial level. The new value is only used by the next
     * getPostXML.
     */
    public void zoom(int direction) {
        MapZoomLevels zoom = MapZoomLevels.getInstance();

        if (direction < 0) {
            this.zoom = zoom.getNextZoomLevel();
        } else if (direction > 0) {
            this.zoom = zoom.getPreviousZoomLevel();
        } else if (direction == 0) {
            this.zoom = ClientInfo.getInstance().getInitialZoomLevel();
        }

    }
}
