/*
 * Registers one phone and, through the screens, runs a number search for 0812345678. It then opens
 * the found contact's DetailView, which every test starts from. The tests cover the map canvas
 * (image size, scrolling and zooming), the vCard confirm screen, the Call command and the tip-off
 * form. Results are checked against the console lines printed by the server that Phone starts and
 * the platform requests that Phone records.
 */
package com.eldavan.thor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.eldavan.thor.resource.ClientInfo;
import com.eldavan.thor.ui.ConfirmSendVCard;
import com.eldavan.thor.ui.DetailView;
import com.eldavan.thor.ui.MainMenu;
import com.eldavan.thor.ui.MapCanvas;
import com.eldavan.thor.ui.SearchForm;
import com.eldavan.thor.ui.SearchResult;
import com.eldavan.thor.ui.TipOff;
import com.eldavan.thor.ui.TipOffResult;
import com.eldavan.thor.xml.Map;

/** What a contact offers: its map, its vCard, a call and a tip. */
public class DetailViewTest {
    private static DetailView view;

    @BeforeClass
    public static void showAnna() throws Exception {
        Phone.startRegistered();
        // Each step acts through a menu entry or a command as a user would. waitFor polls until
        // the next screen is on show.
        Phone.select(Phone.read("NumberSearch"));
        Phone.waitFor(SearchForm.class);
        Phone.type("0812345678");
        Phone.command("OK");
        Phone.waitFor(SearchResult.class);
        Phone.select("Anna Lindqvist");
        view = Phone.waitFor(DetailView.class);
    }

    @Before
    public void backToAnna() throws Exception {
        // Puts the saved view back on the display, so each test starts from it wherever the
        // previous one left off.
        Phone.midlet().setCurrent(view);
    }

    @Test
    public void mapShowsZoomsAndScrolls() throws Exception {
        ClientInfo info = ClientInfo.getInstance();
        // Reflection sets the private height field to the image width plus 60, so the screen is
        // taller than it is wide. The map image must still measure getImageWidth by
        // getImageHeight.
        java.lang.reflect.Field height = ClientInfo.class.getDeclaredField("height");
        height.setAccessible(true);
        height.setInt(info, info.getImageWidth() + 60); // a phone whose screen is taller than wide
        Phone.command(Phone.read("ViewMap"));
        MapCanvas canvas = Phone.waitFor(MapCanvas.class);
        Image first = Map.getInstance().getMapImage();
        assertEquals(info.getImageWidth(), first.getWidth());
        assertEquals(info.getImageHeight(), first.getHeight());
        // The first map is logged with its size, its coordinates, a 5 km zoom and "(Search)".
        assertTrue(Phone.console().contains("map " + first.getWidth() + "x" + first.getHeight() + " at 59.33650,18.07860 zoom 5 km (Search)"));

        // One RIGHT key press lowers xOffset by 10, so an offset of 0 becomes -10.
        int x = field(canvas, "xOffset");
        Phone.key(Canvas.RIGHT);
        assertEquals(x - 10, field(canvas, "xOffset"));

        // Zooming in keeps the same canvas, logs a 1 km GetMap request and replaces the map image.
        // Zooming out then logs 10 km.
        Phone.command(Phone.read("zIn"));
        assertSame(canvas, Phone.waitFor(MapCanvas.class));
        assertTrue(Phone.console().contains("zoom 1 km (GetMap)"));
        Image zoomed = Map.getInstance().getMapImage();
        assertNotSame(first, zoomed);

        Phone.command(Phone.read("zOut"));
        Phone.waitFor(MapCanvas.class);
        assertTrue(Phone.console().contains("zoom 10 km (GetMap)"));

        // Back must return the very same DetailView instance.
        Phone.command(Phone.read("Back"));
        assertSame(view, Phone.waitFor(DetailView.class));
    }

    @Test
    public void addToContactsSendsTheVCardOnYesOnly() throws Exception {
        Phone.command(Phone.read("addToContacts"));
        Phone.waitFor(ConfirmSendVCard.class);
        // No returns to the view without sending anything, so no FN line of the vCard appears on
        // the console.
        Phone.command(Phone.read("No"));
        assertSame(view, Phone.waitFor(DetailView.class));
        assertTrue(!Phone.console().contains("FN:Anna Lindqvist"));

        Phone.command(Phone.read("addToContacts"));
        Phone.waitFor(ConfirmSendVCard.class);
        // Yes shows the SendVCardOK alert and then returns to the view. The console shows the sent
        // vCard's FN, ADR;WORK and TEL;WORK lines separated by \n.
        Phone.command(Phone.read("Yes"));
        assertEquals(Phone.read("SendVCardOK"), Phone.alert());
        assertSame(view, Phone.waitFor(DetailView.class));
        assertTrue(Phone.console().contains("vCard of entry 1001 sent to"));
        assertTrue(Phone.console().contains("FN:Anna Lindqvist\nADR;WORK:;;Storgatan 12;Stockholm;;11455;Sverige\nTEL;WORK:0812345678"));
    }

    @Test
    public void callDialsTheInternationalNumber() throws Exception {
        Phone.command(Phone.read("Call"));
        // Calling changes no screen, so a short sleep gives the request time to be recorded. The
        // last request must end with the international form, +46812345678.
        Thread.sleep(300);
        assertTrue(Phone.requests.toString(), Phone.requests.get(Phone.requests.size() - 1).endsWith("tel:+46812345678"));
    }

    @Test
    public void tipOffSendsToTheContactsNumber() throws Exception {
        Phone.command(Phone.read("TipOffAFreind"));
        Phone.waitFor(TipOff.class);
        // The typed name and the contact's number both appear in the server's console line for the
        // tip SMS.
        Phone.type("Bosse");
        Phone.command("OK");
        TipOffResult result = Phone.waitFor(TipOffResult.class);
        assertEquals("Tack! Din vän får ett SMS om tjänsten.", Phone.text(result));
        assertTrue(Phone.console().contains("tip SMS from Bosse to 0812345678"));
        // Back from the result screen returns to TipOff.
        Phone.command(Phone.read("Back"));
        Phone.waitFor(TipOff.class);
    }

    /**
     * getDeclaredField searches only the object's own class, so the field must be declared there.
     */
    private static int field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(o);
    }
}
