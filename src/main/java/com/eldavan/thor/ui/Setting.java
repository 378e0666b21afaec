/*
 * Shows a form with a multiple-choice list of three directories and keeps the user's picks in the
 * shared ClientInfo instance. The constructor ticks the boxes from ClientInfo's current flags.
 * Each later change of a box calls itemStateChanged, which copies the new flags and writes them
 * back only when at least one box is ticked. Back returns to the menu given at construction, and
 * Exit calls the midlet's exit.
 */
package com.eldavan.thor.ui;

import com.eldavan.thor.AdressbokenMobil;
import com.eldavan.thor.resource.ClientInfo;
import com.eldavan.ui.Menu;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

/**
 * Setting screen is here to set the
 * Language (directories) to use.
 */
public class Setting extends Form implements Menu, CommandListener,ItemStateListener {
    private AdressbokenMobil midlet;
    private Menu menu;
    private ChoiceGroup language;
    private Command backCmd, exitCmd;
    /**
     * Flags read from ClientInfo when the form is built. Afterwards only their length is used, to
     * size the copy in itemStateChanged.
     */
    private boolean[] selected;
    public Setting(AdressbokenMobil midlet,Menu menu) {
        super(midlet.read("Settings"));
        this.midlet = midlet;
        this.menu = menu;
        language = new ChoiceGroup(midlet.read("SelectLang"), Choice.MULTIPLE);
        language.append(midlet.read("CountryNor"),null);
        language.append(midlet.read("CountrySwe"),null);
        language.append(midlet.read("CountryDen"),null);
        selected = ClientInfo.getInstance().getDirectories();
        // In MIDP, setSelectedFlags throws IllegalArgumentException if the array is shorter than
        // the three appended entries.
        language.setSelectedFlags(selected);
        append(language);
        
        backCmd = new Command(midlet.read("Back"),Command.BACK,5);
        exitCmd = new Command(midlet.read("Exit"),Command.EXIT,20);
        
        addCommand(backCmd);
        addCommand(exitCmd);
        setCommandListener(this);
        setItemStateListener(this);
    }
    
    public void commandAction(Command cmd, Displayable disp) {
        if (cmd == exitCmd) {
            midlet.exit();
        }else if(cmd == backCmd){
            midlet.setCurrent((Displayable)menu);
        }
    }

	public void itemStateChanged(Item item) {
		// The cast holds because language is the only item appended to this form.
		ChoiceGroup directory = (ChoiceGroup)item;
		boolean[] newSelected = new boolean[selected.length];
		directory.getSelectedFlags(newSelected);
	    // whether any directory is selected; only then is the new selection stored
	    boolean anySelected = false;
	    // For example, flags {false,true,false} give anySelected true and are stored. All-false
	    // flags leave ClientInfo's earlier selection, although the boxes on screen stay cleared.
	    for (int i=0; i < newSelected.length; ++i) {
	        anySelected |= newSelected[i];
	    }
	    if (anySelected) {
	        ClientInfo.getInstance().setDirectories(newSelected);
	    }
	}
}
