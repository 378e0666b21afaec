/*
 * Runs one phone's life in name order, each test relying on the state the one before left: first
 * start shows Welcome and sends a ping SMS, OK registers and opens the main menu, a restart opens
 * the main menu with no second ping, pause and resume come back to the main menu, and Exit ends
 * the midlet. The console shows the SMS text and the server's lines.
 */
package com.eldavan.thor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import com.eldavan.thor.resource.ClientInfo;
import com.eldavan.thor.ui.MainMenu;
import com.eldavan.thor.ui.Welcome;

/** Start, first run and registration, then the next start of the same phone. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    /**
     * The console line printed when the ping SMS is sent.
     */
    private static final String PING = "SMS to 72550: <Action>Ping</Action>";

    @Test
    public void a_firstStartWelcomesAndSendsPing() throws Exception {
        Phone.start();
        Welcome welcome = Phone.waitFor(Welcome.class);
        String text = Phone.text(welcome);
        assertTrue(text, text.startsWith(Phone.read("welc0")) && text.contains(Phone.read("welc4")));
        // The pause gives the SMS time to be sent before the console is read.
        Thread.sleep(500);
        assertTrue(Phone.console().contains(PING));
    }

    @Test
    public void b_registrationLeadsToMainMenu() throws Exception {
        Phone.command("OK");
        Phone.waitFor(MainMenu.class);
        assertEquals(ClientInfo.STATUS_REGISTERED, ClientInfo.getInstance().getClientRegisterStatus());
        // The server records the client as "I" followed by the dynamic IMEI.
        assertTrue(Phone.console().contains("Thor: registered I" + ClientInfo.getInstance().getDynamicIMEI()));
    }

    @Test
    public void c_nextStartOpensMainMenuWithoutPing() throws Exception {
        AdressbokenMobil first = Phone.midlet();
        Phone.restart();
        Phone.waitFor(MainMenu.class);
        // A restart builds a new midlet instance.
        assertTrue(Phone.midlet() != first);
        Thread.sleep(500);
        String console = Phone.console();
        // Equal first and last positions mean the ping appears once in the whole console, the one
        // from the first start.
        assertEquals(console.indexOf(PING), console.lastIndexOf(PING));
    }

    @Test
    public void d_resumeShowsMainMenu() throws Exception {
        // Leaves the main menu first, so that reaching it after resume shows a change.
        Phone.select(Phone.read("TextSearch"));
        MIDletBridge.getMIDletAccess(Phone.midlet()).pauseApp();
        MIDletBridge.getMIDletAccess(Phone.midlet()).startApp();
        Phone.waitFor(MainMenu.class);
    }

    @Test
    public void e_exitEndsTheMidlet() throws Exception {
        AdressbokenMobil midlet = Phone.midlet();
        Phone.command(Phone.read("Exit"));
        // After Exit the emulator's current midlet is no longer this one.
        assertTrue(MIDletBridge.getCurrentMIDlet() != midlet);
    }
}
