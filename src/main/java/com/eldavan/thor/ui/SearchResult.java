/*
 * Lists the contacts of the first directory in the shared SearchDirectories result, titled with
 * the search phrase. The constructor itself chooses what goes on the display: an info alert with
 * the directory's message followed by the menu, or this list. Choosing an entry opens DetailView
 * with its index.
 */
package com.eldavan.thor.ui;

import com.eldavan.thor.AdressbokenMobil;
import com.eldavan.thor.xml.Directory;
import com.eldavan.thor.xml.SearchDirectories;
import com.eldavan.ui.Menu;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Lists the contacts that the search found; the constructor puts the list, or the directory's
 * message when nothing was found, on the display.
 */
public class SearchResult extends List implements CommandListener,Menu {
    private AdressbokenMobil midlet;
    private Menu menu;
    private Command backCmd, exitCmd;

    public SearchResult(AdressbokenMobil midlet, Menu menu) {
        super(SearchDirectories.getInstance().getSearchPhrase(), IMPLICIT);
        this.midlet = midlet;
        this.menu = menu;

        // Only directory 0 is read. If getDirectory(0) returns null, the loop throws
        // NullPointerException.
        Directory directory = SearchDirectories.getInstance().getDirectory(0);
        for (int i = 0; i < directory.getContactCount(); i++) {
            // Each entry is placed without an image. Entry i is contact i, so getSelectedIndex
            // later gives DetailView the contact's index.
            append(directory.contactAt(i).toString(), null);
        }

        backCmd = new Command(midlet.read("Back"), Command.BACK, 5);
        exitCmd = new Command(midlet.read("Exit"), Command.EXIT, 20);
        addCommand(backCmd);
        addCommand(exitCmd);
        setCommandListener(this);

        // A size of 0 means no contacts were appended. In that case the list is built but never
        // shown, and the alert returns to the menu.
        if (size() == 0) {
            midlet.setCurrent(new Alert(null, directory.getErrorMessage(), null, AlertType.INFO), (Displayable)menu);
        } else {
            midlet.setCurrent(this);
        }
    }

    public void commandAction(Command cmd, Displayable disp) {
        // An IMPLICIT list sends SELECT_COMMAND when an entry is chosen.
        if (cmd == List.SELECT_COMMAND) {
            midlet.setCurrent(new DetailView(midlet, this, getSelectedIndex()));
        } else if (cmd == backCmd) {
            midlet.setCurrent((Displayable)menu);
        } else if (cmd == exitCmd) {
            midlet.exit();
        }
    }
}
