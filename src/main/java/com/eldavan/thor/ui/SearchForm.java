/*
 * Collects a phrase for a number search or a text search and starts that search. A blank phrase
 * gets an alarm alert and the form stays on show. Otherwise the search type is set on the shared
 * SearchDirectories instance, a search over that instance's directories is requested, and the
 * request goes to a Waiting screen together with this form. Back returns to the menu given to the
 * constructor, Settings opens Setting with this form, and Exit ends the MIDlet.
 */
package com.eldavan.thor.ui;

import com.eldavan.thor.AdressbokenMobil;
import com.eldavan.thor.net.Services;
import com.eldavan.thor.xml.SearchDirectories;
import com.eldavan.ui.Menu;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form for a number search (SearchDirectories.SEARCH_NUMBER) or a text search (SEARCH_TEXT). OK
 * sends the search and waits for the result list.
 */
public class SearchForm extends Form implements CommandListener,Menu {
    private AdressbokenMobil midlet;
    private Menu menu;
    /**
     * Only SEARCH_NUMBER is tested for; any other value gets the TextSearch title and an ANY
     * field.
     */
    private int type;
    private TextField phrase;
    private Command okCmd, backCmd, settingsCmd, exitCmd;

    public SearchForm(AdressbokenMobil midlet, Menu menu, int type) {
        super(midlet.read(type == SearchDirectories.SEARCH_NUMBER ? "NumberSearch" : "TextSearch"));
        this.midlet = midlet;
        this.menu = menu;
        this.type = type;

        // The field takes at most 40 characters, and NUMERIC limits a number search to integer
        // input.
        phrase = new TextField(null, null, 40,
                type == SearchDirectories.SEARCH_NUMBER ? TextField.NUMERIC : TextField.ANY);
        append(phrase);

        okCmd = new Command("OK", Command.OK, 1);
        backCmd = new Command(midlet.read("Back"), Command.BACK, 5);
        settingsCmd = new Command(midlet.read("Settings"), Command.SCREEN, 10);
        exitCmd = new Command(midlet.read("Exit"), Command.EXIT, 20);
        addCommand(okCmd);
        addCommand(backCmd);
        addCommand(settingsCmd);
        addCommand(exitCmd);
        setCommandListener(this);
    }

    /**
     * The Menu method that puts this form back on the display.
     */
    public void setCurrent() {
        midlet.setCurrent(this);
    }

    public void commandAction(Command cmd, Displayable disp) {
        if (cmd == exitCmd) {
            midlet.exit();
        } else if (cmd == backCmd) {
            // The menu is held as a Menu, so it must also be a Displayable or this cast throws
            // ClassCastException.
            midlet.setCurrent((Displayable)menu);
        } else if (cmd == settingsCmd) {
            midlet.setCurrent(new Setting(midlet, this));
        } else if (cmd == okCmd) {
            String text = phrase.getString();
            // A phrase of spaces only counts as empty, because "   " trims to "". The alert then
            // returns to this form with the text unchanged.
            if (text == null || text.trim().equals("")) {
                Alert alert = new Alert("Warning!", midlet.read("fieldEmpty"), null, AlertType.ALARM);
                midlet.setCurrent(alert, this);
            } else {
                // The type must be set before the search call, which takes its directories from
                // this same instance. The call's result then replaces the local reference and is
                // the request that Waiting gets.
                SearchDirectories search = SearchDirectories.getInstance();
                search.setSearchOperationType(type);
                search = Services.getInstance().searchDirectories(text, search.getDirectories());
                midlet.setCurrent(new Waiting(midlet, this, search));
            }
        }
    }
}
