/*
 * Starts the MIDlet once, with a burned-in number and version 1.3.7, then tests the shared
 * ClientInfo and three request parsers. It covers number conversion, version parsing, the choice
 * of client ID, stored directories and register status, and the IOException that Registration and
 * Map throw on bad replies. All tests share one ClientInfo and the phone's stored records, so
 * removing the burned number or setting directories changes what the other tests see.
 */
package com.eldavan.thor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

import com.eldavan.thor.resource.ClientInfo;
import com.eldavan.thor.xml.Map;
import com.eldavan.thor.xml.Registration;
import com.eldavan.thor.xml.SoftwareUpdate;

/** The phone's state and number formats, and what the requests make of a bad reply. */
public class ClientInfoTest {
    private static ClientInfo info;

    @BeforeClass
    public static void start() throws Exception {
        // These two lines replace the project's JAD values. Burned-Telno gives the T form of the
        // client ID, and MIDlet-Version feeds the version test.
        Phone.start("Burned-Telno: 0701234567", "MIDlet-Version: 1.3.7");
        info = ClientInfo.getInstance();
    }

    @Test
    public void numberFormatsForTheSwedishDirectory() {
        // "+46812345678" gives "0812345678", with the leading 0 taking the place of +46. A number
        // that is already local passes unchanged, and null gives "---".
        assertEquals("0812345678", info.toLocalPhoneFormat("+46812345678", 2));
        assertEquals("0812345678", info.toLocalPhoneFormat("0812345678", 2));
        assertEquals("---", info.toLocalPhoneFormat(null, 2));
        // Spaces are dropped and the leading 0 becomes 46, so "08 123 456 78" gives "46812345678".
        // A number with no leading 0 also gets 46 in front, true adds the '+', and false drops an
        // existing '+'.
        assertEquals("46812345678", info.toInternationalPhoneFormat("08 123 456 78", false, 2));
        assertEquals("+46812345678", info.toInternationalPhoneFormat("812345678", true, 2));
        assertEquals("46701234567", info.toInternationalPhoneFormat("+46701234567", false, 2));
    }

    @Test
    public void versionsSkipTheFirstOfThreeParts() throws IOException {
        // "1.3.7" gives major 3 and minor 7.
        assertEquals(3, info.getMajorVersion());
        assertEquals(7, info.getMinorVersion());
        SoftwareUpdate update = SoftwareUpdate.getInstance();
        // A two-part reply version such as "4.2" gives major 4 and minor 2, with no part skipped.
        update.parse(stream("<Reply><Version>4.2</Version><Link>http://x/a.jad</Link></Reply>"));
        assertEquals(4, update.getMajorVersion());
        assertEquals(2, update.getMinorVersion());
        assertEquals("http://x/a.jad", update.getLink());
    }

    @Test
    public void burnedNumberIsTheClientIdUntilRemoved() {
        // While a burned number is present, the client ID is "T" followed by that number.
        assertEquals("T0701234567", info.getClientID());
        info.setDynamicIMEI("350000000000001");
        // Once the burned number is removed and a dynamic IMEI is set, the ID becomes "I" followed
        // by the IMEI.
        info.removeBurnedTelno();
        assertEquals("I350000000000001", info.getClientID());
        // Calling initVersion again with the same burned number does not restore it.
        info.initVersion("1.3.7", "1", "0701234567");
        assertEquals("the removal is kept", "I350000000000001", info.getClientID());
    }

    @Test
    public void storedStateKeepsItsRecords() {
        assertEquals("Norway alone until set", true, info.getDirectories()[ClientInfo.DIRECTORY_NORWAY]);
        info.setDirectories(new boolean[] {false, true, true});
        assertArrayEquals(new boolean[] {false, true, true}, info.getDirectories());
        try {
            // Reaching the next line fails the test. The status is still STATUS_NOT_REGISTERED
            // because this class never registers the phone.
            info.setClientRegisterStatus(4);
            assertTrue("status 4 is refused", false);
        } catch (IllegalArgumentException refused) {
            assertEquals(ClientInfo.STATUS_NOT_REGISTERED, info.getClientRegisterStatus());
        }
    }

    @Test
    public void badRepliesFailTheirRequests() {
        try {
            // "OK" is not a number, so parse must throw IOException.
            Registration.getInstance().parse(stream("<Reply><Status><StatusCode>OK</StatusCode></Status></Reply>"));
            assertTrue("a status that is no number is refused", false);
        } catch (IOException expected) {
        }
        Map map = Map.getInstance();
        try {
            // Status code 3001 must make parse throw, with the StatusMessage as the exception text
            // and no map image kept.
            map.parse(stream("<Reply><Status><StatusCode>3001</StatusCode><StatusMessage>Ingen karta</StatusMessage>"
                    + "</Status><URL>http://x/map</URL></Reply>"));
            assertTrue("a map that the server refuses is no map", false);
        } catch (IOException expected) {
            assertEquals("Ingen karta", expected.getMessage());
            assertEquals(null, map.getMapImage());
        }
        // The map connector's URL is saved before the next parse, so it can be compared
        // afterwards.
        String thor = map.getDataConnector().getURL();
        try {
            // Status 0 with an image URL on localhost port 1, where nothing is expected to listen,
            // so fetching the image fails. After the failure, the connector must point at the
            // saved URL again.
            map.parse(stream("<Reply><Status><StatusCode>0</StatusCode></Status><URL>http://localhost:1/map</URL></Reply>"));
            assertTrue("a map image that can't be fetched is no map", false);
        } catch (IOException expected) {
            assertEquals("the next request goes to Thor again", thor, map.getDataConnector().getURL());
        }
    }

    /**
     * The XML is encoded as UTF-8 bytes to serve as parse input.
     */
    private static ByteArrayInputStream stream(String xml) {
        return new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
    }
}
