/*
 * Checks how ResourceFile reads key=value lines from a named resource. It checks what happens to
 * lines without '=', lines with a second '=', and a last line with no line break. It also checks
 * that the Swedish texts hold every key in a fixed list of the keys the screens read.
 */
package com.eldavan.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ResourceFileTest {
    @Test
    public void readsKeyValueLines() {
        ResourceFile file = new ResourceFile("sample");
        assertEquals("Hej", file.read("plain"));
        // A line with no '=' defines no key, so it reads as null.
        assertNull(file.read("no equals sign here"));
        assertEquals("a second '=' starts a new key", "c", file.read("b"));
        assertEquals("utan radbrytning", file.read("last"));
    }

    /** The Swedish texts, as AdressbokenMobil loads them, hold every key that the screens read. */
    @Test
    public void swedishTextsHoldEveryKey() {
        ResourceFile sw = new ResourceFile("../thor/resource/sw");
        String keys = "AddressBook About Back Call Cancel ConfirmSendVCard ConfirmSendVCardInfo CountryDen"
                + " CountryNor CountrySwe Dial1881 Dial1881Number Exit Help MapNF NumberSearch No SelectLang"
                + " SendVCard SendVCardOK Searching Settings TextSearch Tof1 TipOffAFreind ViewMap Yes"
                + " addToContacts enterName enterPho fieldEmpty loadMap smsNo upMajor upMinor wait xErrorHeader"
                + " xErrorTryAgain xFetchSettingsYourself xNetworkProblem zIn zOut welc0 ht1 ht2 ht3 ht4 ht5"
                + " ht6 ht7 ht8 h1.1 h1.2 h2 h3 h4 h5.1 h5.2 h5.3 h5.4 h5.5 h6.1 h6.2 h6.3 h6.4 h7 h8.1";
        // The list is split on single spaces, and each key is also the assertion message, so a
        // missing key fails under its own name.
        for (String key : keys.split(" ")) {
            assertNotNull(key, sw.read(key));
        }
    }
}
