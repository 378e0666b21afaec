/*
 * Registers once, then each test opens the tip screen from the kept main menu and checks what
 * follows OK. tip types a name and number, waits for the result screen, goes Back and returns the
 * result's text. Name order matters: c repeats the number that a tipped, so the server refuses it,
 * and d unregisters the client last.
 */
package com.eldavan.thor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.eldavan.thor.net.Services;
import com.eldavan.thor.resource.ClientInfo;
import com.eldavan.thor.ui.MainMenu;
import com.eldavan.thor.ui.TipOff;
import com.eldavan.thor.ui.TipOffResult;
import com.eldavan.thor.ui.Welcome;

/** Tip a friend from the main menu, and the server's answers that it shows. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TipAFriendTest {
    /**
     * Set current before each tip, so a test does not depend on where the previous one left the
     * display.
     */
    private static MainMenu menu;

    @BeforeClass
    public static void register() throws Exception {
        menu = Phone.startRegistered();
    }

    private static TipOff tipOff() throws Exception {
        Phone.midlet().setCurrent(menu);
        Phone.select(Phone.read("TipOffAFreind"));
        return Phone.waitFor(TipOff.class);
    }

    private static String tip(String name, String number) throws Exception {
        tipOff();
        Phone.type(name, number);
        Phone.command("OK");
        TipOffResult result = Phone.waitFor(TipOffResult.class);
        Phone.command(Phone.read("Back"));
        return Phone.text(result);
    }

    @Test
    public void a_tipShowsTheServersMessage() throws Exception {
        assertEquals("Tack! Din vän får ett SMS om tjänsten.", tip("Stina", "0709876543"));
    }

    @Test
    public void b_emptyFieldWarns() throws Exception {
        TipOff form = tipOff();
        // A name of a single space counts as empty.
        Phone.type(" ", "0709876543");
        Phone.command("OK");
        assertEquals(Phone.read("fieldEmpty"), Phone.alert());
        assertSame(form, Phone.waitFor(TipOff.class));
    }

    @Test
    public void c_refusedTipsShowWhy() throws Exception {
        assertEquals("Det numret har redan fått ett tips.", tip("Stina", "0709876543"));
        // A number of only two digits is refused with its own message.
        assertEquals("Numret saknas eller är felaktigt.", tip("Stina", "12"));
    }

    @Test
    public void d_unregisteredPhoneGoesBackToWelcome() throws Exception {
        // Reset unregisters the client on the server; it is not awaited, so the sleep lets it
        // finish.
        Services.getInstance().reset();
        Thread.sleep(500);
        tipOff();
        Phone.type("Stina", "0701112233");
        Phone.command("OK");
        assertEquals("Telefonen är inte registrerad. Registrera den igen.", Phone.alert());
        // After the alert the midlet goes back to Welcome and marks itself as not registered.
        Phone.waitFor(Welcome.class);
        assertEquals(ClientInfo.STATUS_NOT_REGISTERED, ClientInfo.getInstance().getClientRegisterStatus());
    }
}
