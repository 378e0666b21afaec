/*
 * Stand-in for the Thor directory server, which can't be had here. It answers the XML requests
 * that com.eldavan.thor.net.Services posts, one handler for each Action, from the directory in
 * thor/directory.txt and what it has been told since it started (issued IMEIs, registered clients,
 * tipped numbers). Map images are plain PNGs with the mark drawn on them; no real map is rendered.
 *
 * Start: java -cp CLASSPATH thor.ThorServer [port]   (port 8088 unless given)
 * Settings (system properties): thor.version, the software version offered by GetSoftwareInfo
 * (2.1 unless set), and thor.link, its download link.
 */
package thor;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ThorServer {
    /** Zoom levels, km across the map image, closest first. */
    static final String ZOOM_LEVELS = "1,10,25,50,100";
    static final String INITIAL_ZOOM_LEVEL = "5";

    private final HttpServer server;
    private final List<Map<String, String>> directory = new ArrayList<>();
    private final Set<String> issuedImeis = new HashSet<>();
    private final Set<String> registered = new HashSet<>();
    private final Map<String, String> phoneNumbers = new HashMap<>();
    private final Set<String> tipped = new HashSet<>();
    private final Random random = new Random();
    private final String version;
    private final String link;

    public ThorServer(int port, String version, String link) throws IOException {
        this.version = version;
        this.link = link;
        loadDirectory();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/thor", this::request);
        server.createContext("/map", this::mapImage);
        server.start();
        log("listening on port " + getPort());
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        new ThorServer(port, System.getProperty("thor.version", "2.1"),
                System.getProperty("thor.link", "http://localhost:" + port + "/AdressbokenMobil.jad"));
    }

    private void loadDirectory() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                ThorServer.class.getResourceAsStream("directory.txt"), StandardCharsets.UTF_8))) {
            String[] columns = null;
            for (String line; (line = in.readLine()) != null; ) {
                if (line.startsWith("#") || line.trim().isEmpty()) {
                    continue;
                }
                String[] values = line.split("\\|", -1);
                if (columns == null) {
                    columns = values;
                    continue;
                }
                Map<String, String> entry = new LinkedHashMap<>();
                for (int i = 0; i < columns.length; i++) {
                    if (!values[i].isEmpty()) {
                        entry.put(columns[i], values[i]);
                    }
                }
                directory.add(entry);
            }
        }
    }

    private static void log(String message) {
        System.out.println("Thor: " + message);
    }

    private void request(HttpExchange exchange) throws IOException {
        String reply;
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(exchange.getRequestBody());
            Request req = new Request(doc);
            String action = req.get("Action");
            log(action + " from " + req.get("ClientID"));
            reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Reply><Action>" + action + "</Action>"
                    + handle(action, req, exchange.getRequestHeaders().getFirst("Host")) + "</Reply>";
        } catch (Exception e) {
            log("bad request: " + e);
            send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, "text/xml; charset=UTF-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private synchronized String handle(String action, Request req, String host) {
        String client = req.get("ClientID");
        switch (action) {
            case "GetDynamicIMEI": {
                String imei;
                do {
                    imei = String.format("35%013d", Math.floorMod(random.nextLong(), 10_000_000_000_000L));
                } while (!issuedImeis.add(imei));
                log("issued IMEI " + imei);
                return status(0, "IMEI utfärdat") + element("DynamicIMEI", imei);
            }
            case "Registration": {
                if (client.startsWith("I") && !issuedImeis.contains(client.substring(1))) {
                    log("refused " + client + ": IMEI never issued");
                    return status(2002, "Okänd telefon, registreringen misslyckades.");
                }
                if (!registered.add(client)) {
                    log(client + " was registered already");
                    return status(2001, "Telefonen är redan registrerad.");
                }
                log("registered " + client);
                return status(2000, "Telefonen är registrerad.");
            }
            case "GetClientStatus": {
                if (registered.contains(client)) {
                    return status(0, "Registrerad") + element("SubscriptionId", String.valueOf(registered.size()));
                }
                if (client.startsWith("I") && !issuedImeis.contains(client.substring(1))) {
                    return status(1001, "Okänd telefon.");
                }
                return status(1002, "Telefonen är inte registrerad.");
            }
            case "Initialize": {
                String imei = req.get("IMEI");
                if (!issuedImeis.contains(imei)) {
                    log("initialize refused: IMEI " + imei + " never issued");
                    return status(1001, "Okänd telefon.");
                }
                phoneNumbers.put(imei, req.get("PhoneNumber"));
                log("IMEI " + imei + " has phone number '" + req.get("PhoneNumber") + "'");
                return status(0, registered.contains("I" + imei) ? "Registrerad" : "Inte registrerad");
            }
            case "SearchDirectories":
                return search(req);
            case "MapZoomLevels":
                return status(0, "OK") + element("ZoomLevels", ZOOM_LEVELS)
                        + element("InitialZoomLevel", INITIAL_ZOOM_LEVEL);
            case "GetMap":
                return map(req, host);
            case "SendVCard": {
                Map<String, String> entry = entry(req.get("EntryID"));
                if (entry == null) {
                    log("no entry " + req.get("EntryID") + " for a vCard");
                    return status(1001, "Posten finns inte.");
                }
                log("vCard of entry " + req.get("EntryID") + " sent to " + client + ":\n" + vCard(entry));
                return status(1000, "Visitkortet är skickat.");
            }
            case "TipAFriend": {
                if (!registered.contains(client)) {
                    log("tip refused: " + client + " is not registered");
                    return status(1002, "Telefonen är inte registrerad. Registrera den igen.");
                }
                String number = req.get("TipToMobile").replace(" ", "").replace("-", "");
                if (!number.matches("\\+?[0-9]{7,15}")) {
                    log("tip refused: malformed number '" + number + "'");
                    return status(4202, "Numret saknas eller är felaktigt.");
                }
                if (!tipped.add(number)) {
                    log(number + " was tipped before");
                    return status(4201, "Det numret har redan fått ett tips.");
                }
                log("tip SMS from " + req.get("TipFromName") + " to " + number);
                return status(4200, "Tack! Din vän får ett SMS om tjänsten.");
            }
            case "GetSoftwareInfo":
                log("software " + version + " offered to " + client + " (" + req.get("ClientVersion") + ")");
                return status(0, "OK") + element("Version", version) + element("FileType", "jad")
                        + element("Link", link);
            case "GetLogo":
                log("no logo for " + client + "; the stored one stays");
                return status(0, "Ingen ny logotyp.");
            case "Log":
                log("log entry " + req.get("Severity") + " " + req.get("Module") + ": " + req.get("Message"));
                return status(0, "Loggat.");
            case "GetPromoInfo":
                log("no promotion for " + client);
                return status(0, "Inga erbjudanden just nu.");
            case "Reset":
                if (!registered.remove(client)) {
                    log("reset: " + client + " was not registered");
                    return status(2011, "Telefonen var inte registrerad.");
                }
                log("unregistered " + client);
                return status(2010, "Registreringen är borttagen.");
            case "GetDirectoryServices":
                log("directory services listed for " + client);
                return status(0, "OK") + "<Directories><Directory><ID>2</ID><Name>Sverige</Name>"
                        + "<Entries>" + directory.size() + "</Entries></Directory></Directories>";
            default:
                log("unknown action " + action);
                return status(9999, "Okänd begäran.");
        }
    }

    private String search(Request req) {
        String phrase = req.get("SearchPhrase").trim();
        boolean byNumber = "2".equals(req.get("SearchOperation"));
        List<Map<String, String>> hits = new ArrayList<>();
        for (Map<String, String> entry : directory) {
            if (byNumber ? matchesNumber(entry, phrase) : matchesText(entry, phrase)) {
                hits.add(entry);
            }
        }
        int begin = Integer.parseInt(req.get("BeginIndex"));
        int end = Math.min(hits.size(), begin + Integer.parseInt(req.get("MaxResult")));
        StringBuilder sb = new StringBuilder();
        sb.append(element("ReqStatusCode", "0")).append(element("ResultCount", String.valueOf(hits.size())))
                .append(element("StartIndex", String.valueOf(begin)))
                .append(element("Complete", String.valueOf(end >= hits.size())))
                .append(element("StatusMessage", hits.isEmpty() ? "Inga träffar för " + phrase + "." : hits.size() + " träffar"));
        for (int i = begin; i < end; i++) {
            Map<String, String> entry = hits.get(i);
            sb.append("<SearchResultEntry>").append(element("EntryId", entry.get("EntryId"))).append("<Ents>");
            for (Map.Entry<String, String> field : entry.entrySet()) {
                if (!field.getKey().equals("EntryId")) {
                    sb.append(element("T" + field.getKey(), field.getValue()));
                }
            }
            sb.append("</Ents></SearchResultEntry>");
        }
        log((byNumber ? "number" : "text") + " search '" + phrase + "': " + hits.size() + " hits, sent "
                + Math.max(0, end - begin) + " from " + begin);
        return sb.toString();
    }

    private static boolean matchesNumber(Map<String, String> entry, String phrase) {
        String digits = phrase.replaceAll("[^0-9]", "");
        if (digits.startsWith("46")) {
            digits = "0" + digits.substring(2);
        }
        for (String field : new String[] {"20", "21"}) {
            String number = entry.get(field);
            if (!digits.isEmpty() && number != null && number.contains(digits)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchesText(Map<String, String> entry, String phrase) {
        String text = (entry.get("2") + " " + entry.get("4") + " " + entry.get("7") + " " + entry.get("10")
                + " " + entry.get("15")).toLowerCase(Locale.ROOT);
        for (String word : phrase.toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!text.contains(word)) {
                return false;
            }
        }
        return !phrase.isEmpty();
    }

    private Map<String, String> entry(String id) {
        for (Map<String, String> entry : directory) {
            if (entry.get("EntryId").equals(id)) {
                return entry;
            }
        }
        return null;
    }

    static String vCard(Map<String, String> entry) {
        StringBuilder sb = new StringBuilder("BEGIN:VCARD\nVERSION:2.1\n");
        if (entry.containsKey("7")) {
            sb.append("FN:").append(entry.get("7")).append("\nORG:").append(entry.get("7")).append('\n');
        } else {
            sb.append("N:").append(entry.get("4")).append(';').append(entry.get("2")).append('\n')
                    .append("FN:").append(entry.get("2")).append(' ').append(entry.get("4")).append('\n');
        }
        sb.append("ADR;WORK:;;").append(entry.get("10")).append(';').append(entry.get("15")).append(";;")
                .append(entry.get("14")).append(";Sverige\n");
        if (entry.containsKey("20")) {
            sb.append("TEL;WORK:").append(entry.get("20")).append('\n');
        }
        if (entry.containsKey("21")) {
            sb.append("TEL;CELL:").append(entry.get("21")).append('\n');
        }
        if (entry.containsKey("30")) {
            sb.append("EMAIL:").append(entry.get("30")).append('\n');
        }
        return sb.append("END:VCARD").toString();
    }

    /**
     * The map's centre moves by the pan, given in pixels of the image at the requested zoom (km
     * across the image).
     */
    private String map(Request req, String host) {
        try {
            int width = Integer.parseInt(req.get("ImageWidth"));
            int height = Integer.parseInt(req.get("ImageHeight"));
            double zoom = Double.parseDouble(req.get("Zoom"));
            double degreesPerPixel = zoom / 111.0 / width;
            double lat = Double.parseDouble(req.get("CenterLatitude"))
                    - Integer.parseInt(req.get("PanLatitude")) * degreesPerPixel;
            double lon = Double.parseDouble(req.get("CenterLongitude"))
                    + Integer.parseInt(req.get("PanLongitude")) * degreesPerPixel / Math.cos(Math.toRadians(lat));
            String clat = String.format(Locale.ROOT, "%.5f", lat);
            String clon = String.format(Locale.ROOT, "%.5f", lon);
            String url = "http://" + host + "/map?w=" + width + "&h=" + height + "&zoom=" + req.get("Zoom")
                    + "&clat=" + clat + "&clon=" + clon + "&mlat=" + req.get("MarkLatitude")
                    + "&mlon=" + req.get("MarkLongitude");
            log("map " + width + "x" + height + " at " + clat + "," + clon + " zoom " + req.get("Zoom") + " km ("
                    + req.get("Source") + ")");
            return status(0, "OK") + element("URL", url) + element("CenterLatitude", clat)
                    + element("CenterLongitude", clon) + element("Zoom", req.get("Zoom"));
        } catch (NumberFormatException e) {
            log("no map: " + e.getMessage());
            return status(3001, "Kartan finns inte för den här platsen.");
        }
    }

    /** The image behind a GetMap URL: its size, with the mark where it lies from the centre. */
    private void mapImage(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<>();
        for (String pair : exchange.getRequestURI().getRawQuery().split("&")) {
            int eq = pair.indexOf('=');
            q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        int width = Integer.parseInt(q.get("w"));
        int height = Integer.parseInt(q.get("h"));
        double pixelsPerDegree = width * 111.0 / Double.parseDouble(q.get("zoom"));
        double clat = Double.parseDouble(q.get("clat"));
        int x = width / 2 + (int) Math.round((Double.parseDouble(q.get("mlon")) - Double.parseDouble(q.get("clon")))
                * pixelsPerDegree * Math.cos(Math.toRadians(clat)));
        int y = height / 2 - (int) Math.round((Double.parseDouble(q.get("mlat")) - clat) * pixelsPerDegree);

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0xEEF2E6));
        g.fillRect(0, 0, width, height);
        g.setColor(Color.RED);
        g.fillOval(x - 5, y - 5, 11, 11);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        log("map image " + width + "x" + height + ", mark at " + x + "," + y);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static String status(int code, String message) {
        return "<Status>" + element("StatusCode", String.valueOf(code)) + element("StatusMessage", message) + "</Status>";
    }

    private static String element(String name, String text) {
        return "<" + name + ">" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                + "</" + name + ">";
    }

    /** The elements of a request by name; a missing one reads as "". */
    static class Request {
        private final Document doc;

        Request(Document doc) {
            this.doc = doc;
        }

        String get(String name) {
            NodeList nodes = doc.getElementsByTagName(name);
            return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
        }
    }
}
