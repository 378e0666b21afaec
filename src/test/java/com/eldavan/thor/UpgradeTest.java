/*
 * Starts registered with an extra attribute that puts the upgrade entry on the main menu, then for
 * each case restarts the server on the same port offering a version and a download link and
 * selects that entry. The same version stays on the menu, a minor step asks first, where Cancel
 * opens nothing and OK opens the link, and a major step shows its text and opens the link unasked.
 */
package com.eldavan.thor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.eldavan.thor.ui.MainMenu;
import com.eldavan.thor.ui.SoftwareUpdate;

import thor.ThorServer;

/** DEBUG: Upgrade: the version that the server offers decides the screen that follows. */
public class UpgradeTest {
    /**
     * The line recorded when the midlet asks the device to open the offered link.
     */
    private static final String OPENED = "MIDlet requests that the device handle the following URL: http://localhost/new.jad";

    @BeforeClass
    public static void register() throws Exception {
        Phone.startRegistered("Adressboken-Debug: 1");
    }

    /**
     * Keeps the port so the client still reaches the new server, and clears the recorded requests
     * so each check sees only this offer.
     */
    private static void offer(String version) throws Exception {
        int port = Phone.thor.getPort();
        Phone.thor.stop();
        Phone.thor = new ThorServer(port, version, "http://localhost/new.jad");
        Phone.requests.clear();
        Phone.midlet().setCurrent(new MainMenu(Phone.midlet()));
        Phone.select("DEBUG: Upgrade");
    }

    @Test
    public void sameVersionStaysOnTheMainMenu() throws Exception {
        offer("2.1");
        // No screen change follows, so a fixed wait comes before checking that the menu is still
        // shown.
        Thread.sleep(1000);
        assertTrue(Phone.current() instanceof MainMenu);
    }

    @Test
    public void minorVersionAsksAndOkOpensTheLink() throws Exception {
        offer("2.2");
        SoftwareUpdate update = Phone.waitFor(SoftwareUpdate.class);
        assertEquals(Phone.read("upMinor"), Phone.text(update));
        Phone.command(Phone.read("Cancel"));
        Phone.waitFor(MainMenu.class);
        // Cancel opened no link.
        assertTrue(Phone.requests.isEmpty());

        offer("2.2");
        Phone.waitFor(SoftwareUpdate.class);
        Phone.command("OK");
        Thread.sleep(300);
        assertTrue(Phone.requests.toString(), Phone.requests.contains(OPENED));
    }

    @Test
    public void majorVersionOpensTheLinkAtOnce() throws Exception {
        offer("3.1");
        assertEquals(Phone.read("upMajor"), Phone.text(Phone.waitFor(SoftwareUpdate.class)));
        Thread.sleep(300);
        assertTrue(Phone.requests.toString(), Phone.requests.contains(OPENED));
    }
}
