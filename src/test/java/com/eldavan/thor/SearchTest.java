/*
 * Drives the midlet through its number and text search screens after one registered start,
 * checking the result list, the contact detail view, stepping between contacts with the arrow
 * keys, the empty-field and no-hit alerts, and the directory choices in settings. The helpers form
 * and search share one path: wait for the main menu, select the search kind by its resource text,
 * wait for the form, then type and press OK and wait for the result list. Each test backs out with
 * Back commands so that the next one finds the main menu that form waits for.
 */
package com.eldavan.thor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;

import org.junit.BeforeClass;
import org.junit.Test;

import com.eldavan.thor.ui.DetailView;
import com.eldavan.thor.ui.MainMenu;
import com.eldavan.thor.ui.SearchForm;
import com.eldavan.thor.ui.SearchResult;
import com.eldavan.thor.ui.Setting;
import com.eldavan.thor.xml.SearchDirectories;
import com.eldavan.thor.xml.entity.Contact;

/** Number and text search, the result list, the contact view and the search form's settings. */
public class SearchTest {
    /**
     * Registration runs once for the whole class, so every test starts from the same registered
     * client.
     */
    @BeforeClass
    public static void register() throws Exception {
        Phone.startRegistered();
    }

    /**
     * Waits for the main menu before selecting, so the previous test must have backed all the way
     * out; kind is a resource key such as "NumberSearch".
     */
    private static SearchForm form(String kind) throws Exception {
        Phone.waitFor(MainMenu.class);
        Phone.select(Phone.read(kind));
        return Phone.waitFor(SearchForm.class);
    }

    /**
     * Only for phrases that give hits: when the search ends in an alert instead, no result list
     * appears for waitFor to find.
     */
    private static SearchResult search(String kind, String phrase) throws Exception {
        form(kind);
        Phone.type(phrase);
        Phone.command("OK");
        return Phone.waitFor(SearchResult.class);
    }

    @Test
    public void numberSearchListsTheContactAndShowsIt() throws Exception {
        SearchResult result = search("NumberSearch", "0317654321");
        // Exactly one hit is expected for this number, and its list text is the contact's full
        // name.
        assertEquals(1, result.size());
        assertEquals("Erik Johansson", result.getString(0));
        Phone.select("Erik Johansson");
        DetailView view = Phone.waitFor(DetailView.class);
        Phone.command(Phone.read("Back"));
        // The same result list object comes back, so it is kept while the detail view is open
        // rather than rebuilt.
        assertSame(result, Phone.waitFor(SearchResult.class));
        Phone.command(Phone.read("Back"));
        Phone.waitFor(SearchForm.class);
        // The third Back leaves the form for the main menu, where the next test's form call waits.
        Phone.command(Phone.read("Back"));
    }

    @Test
    public void textSearchStepsThroughTheContacts() throws Exception {
        SearchResult result = search("TextSearch", "lindqvist");
        assertEquals(3, result.size());
        Phone.select(result.getString(0));
        Phone.waitFor(DetailView.class);
        SearchDirectories search = SearchDirectories.getInstance();
        // The search singleton keeps the type of the last search after the result list appears.
        assertEquals(SearchDirectories.SEARCH_TEXT, search.getSearchOperationType());
        Contact[] seen = new Contact[4];
        // With three hits the four presses record the first, second, third and third contact
        // again, because DOWN on the last contact stays put; so seen[2] and seen[3] are the same
        // object.
        for (int i = 0; i < 4; i++) {
            seen[i] = contact();
            Phone.key(Canvas.DOWN);
        }
        // The second contact shown is the directory's stored contact at index 1, so the view steps
        // through the directory in its stored order.
        assertEquals(search.getDirectory(0).contactAt(1), seen[1]);
        assertSame("down stops at the last contact", seen[2], seen[3]);
        Phone.key(Canvas.UP);
        // UP from the last contact goes back one, to the same object seen second.
        assertSame(seen[1], contact());
        Phone.command(Phone.read("Back"));
        Phone.waitFor(SearchResult.class);
        Phone.command(Phone.read("Back"));
        // No wait comes between the last two Backs; the second leaves the form for the main menu.
        Phone.command(Phone.read("Back"));
    }

    @Test
    public void emptyFieldWarnsAndNoHitShowsTheServersMessage() throws Exception {
        SearchForm form = form("NumberSearch");
        Phone.command("OK");
        // OK on an empty field shows the fieldEmpty resource text as an alert and leaves the same
        // form open.
        assertEquals(Phone.read("fieldEmpty"), Phone.alert());
        assertSame(form, Phone.waitFor(SearchForm.class));
        Phone.type("99999999");
        Phone.command("OK");
        // A number with no hits shows the server's message word for word and again keeps the form.
        assertEquals("Inga träffar för 99999999.", Phone.alert());
        assertSame(form, Phone.waitFor(SearchForm.class));
        Phone.command(Phone.read("Back"));
    }

    @Test
    public void settingsOpenFromTheSearchForm() throws Exception {
        SearchForm form = form("TextSearch");
        Phone.command(Phone.read("Settings"));
        Setting setting = Phone.waitFor(Setting.class);
        ChoiceGroup dirs = (ChoiceGroup) setting.get(0);
        // The first item of the settings screen is the directory ChoiceGroup, and at first only
        // its first entry is ticked.
        assertTrue(dirs.isSelected(0));
        assertTrue(!dirs.isSelected(1));
        Phone.display().keyPressed(-1); // up, from Denmark to Sweden
        Phone.display().keyPressed(-5); // select ticks it
        Phone.command(Phone.read("Back"));
        assertSame(form, Phone.waitFor(SearchForm.class));
        Phone.command(Phone.read("Settings"));
        dirs = (ChoiceGroup) Phone.waitFor(Setting.class).get(0);
        // After Back and a fresh Settings command, both entries are still ticked, so the choice
        // outlives the screen.
        assertTrue("Sweden is kept", dirs.isSelected(0) && dirs.isSelected(1));
        Phone.command(Phone.read("Back"));
        Phone.waitFor(SearchForm.class);
        Phone.command(Phone.read("Back"));
    }

    /**
     * Reads DetailView's private field named contact by reflection, so renaming that field breaks
     * this test at run time rather than at compile time; the current screen must be a DetailView,
     * or Field.get throws IllegalArgumentException.
     */
    private static Contact contact() throws Exception {
        java.lang.reflect.Field f = DetailView.class.getDeclaredField("contact");
        f.setAccessible(true);
        return (Contact) f.get(Phone.current());
    }
}
