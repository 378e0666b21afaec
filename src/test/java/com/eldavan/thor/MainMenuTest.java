/*
 * Registers one phone and tests three things from its main menu. The Dial1881 entry must produce a
 * tel: platform request for the number under Dial1881Number. Help must show its sections, with 8.1
 * ahead of 7, and Back must return to the same menu. About must show an alert with the version and
 * then return to the menu.
 */
package com.eldavan.thor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.eldavan.thor.ui.Help;
import com.eldavan.thor.ui.MainMenu;

/** Dial 118, Help and About from the main menu. */
public class MainMenuTest {
    private static MainMenu menu;

    @BeforeClass
    public static void register() throws Exception {
        menu = Phone.startRegistered();
    }

    @Test
    public void dialCallsTheDirectoryEnquiries() throws Exception {
        Phone.select(Phone.read("Dial1881"));
        // Dialing changes no screen, so the test sleeps and then looks for the emulator's message
        // text for the tel: request.
        Thread.sleep(300);
        assertTrue(Phone.requests.toString(), Phone.requests.contains(
                "MIDlet requests that the device handle the following URL: tel:" + Phone.read("Dial1881Number")));
    }

    @Test
    public void helpShowsItsSectionsAndGoesBack() throws Exception {
        Phone.command(Phone.read("Help"));
        String text = Phone.text(Phone.waitFor(Help.class));
        assertTrue(text.startsWith(Phone.read("ht1")));
        // Compares the positions in the joined StringItem text of the sections read from the h8.1
        // and h7 keys.
        assertTrue("section 8 comes before 7 on MIDP 2.0",
                text.indexOf(Phone.read("h8.1")) < text.indexOf(Phone.read("h7")));
        Phone.command(Phone.read("Back"));
        assertEquals(menu, Phone.waitFor(MainMenu.class));
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        // The menu is put back on show because test order is not fixed.
        Phone.midlet().setCurrent(menu);
        Phone.command(Phone.read("About"));
        assertEquals("Version 2.1\n", Phone.alert());
        Phone.waitFor(MainMenu.class);
    }
}
