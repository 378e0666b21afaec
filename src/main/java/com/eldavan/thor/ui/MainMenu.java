/*
 * Main entry list of the application. It builds an implicit list of localized options, optionally
 * with icons, and routes selections and menu commands to the search forms, tip-off, dialling, help
 * or an about alert. Entries sit in a fixed five-slot array in which empty slots are skipped. A
 * selection is resolved by comparing the chosen entry's text with the same localized strings.
 */
package com.eldavan.thor.ui;

import com.eldavan.thor.AdressbokenMobil;
import com.eldavan.thor.homelien.Glue;
import com.eldavan.thor.resource.ClientInfo;
import com.eldavan.thor.xml.SearchDirectories;
import com.eldavan.ui.Menu;
import com.eldavan.util.Logger;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class MainMenu extends List implements CommandListener,Menu {

	private AdressbokenMobil midlet;
	
	private Command aboutCmd;
	private Command exitCmd;
	private Command upgradeCmd;
	private Command helpCmd;
	
	public MainMenu(AdressbokenMobil midlet) {
		super(midlet.read("AddressBook"), IMPLICIT);
		// Glue receives the midlet here, before the icon and platform checks below.
		Glue.setAM(midlet);
		this.midlet = midlet;

		exitCmd = new Command(midlet.read("Exit"), Command.EXIT, 128);
		aboutCmd = new Command(midlet.read("About"), Command.HELP, 32);
		helpCmd = new Command(midlet.read("Help"), Command.HELP, 31);
		addCommand(exitCmd);
		addCommand(aboutCmd);
		addCommand(helpCmd);

		boolean displayicon = Glue.showMenuIcons();
		
		// Icons start as all nulls, so when icons are off, append gets a null image for every
		// entry.
		Image[] icons = new Image[7];
		for (int i=0; i < icons.length; i++) {
			icons[i] = null;
		}
		
		try {
						
			// Slots 0 to 2 hold the two searches and the tip-off entry, slot 3 the dial entry and
			// slot 4 the debug upgrade entry. Icons use the same indices.
			String buttons[] = {
				midlet.read("NumberSearch"),	
				midlet.read("TextSearch"),
				midlet.read("TipOffAFreind"),
				null,
				null };
			
			String resource = midlet.read("TipOffAFreind");
			// A missing or empty tip-off text removes that entry from the list.
			if((resource==null) || (resource.equals(""))) buttons[2] = null;
			
			if (displayicon) {
				icons = new Image[]{
					Image.createImage("/com/eldavan/thor/resource/numbersearchicon.png"),
						Image.createImage("/com/eldavan/thor/resource/textsearchicon.png"),
						Image.createImage("/com/eldavan/thor/resource/mail_send.png"),
						null,
						null };
			}
			
			if (Glue.canPlatform()) {
				buttons[buttons.length-2] = midlet.read("Dial1881");
				if (displayicon) {
					icons[buttons.length-2] = Image.createImage("/com/eldavan/thor/resource/ring118.png");
				}
				if (midlet.debug > 0) {
					buttons[buttons.length-1] = "DEBUG: Upgrade";
				}
			}
			
			
			// Image loading happens before this loop, so if any image fails to load, the catch is
			// reached with no entries appended.
			for (int i=0; i < buttons.length; i++) {
				if (buttons[i] != null) {
					append(buttons[i], icons[i]);
				}
			}			
			
		} catch (Exception e) {
			Logger.println("exception, icon");
		}
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable s) {
		if (c == List.SELECT_COMMAND) {
			// If two entries had the same text, both would resolve to the first matching branch
			// below.
			String option = getString(getSelectedIndex());
			if (option.equals(midlet.read("NumberSearch"))) {
				new SearchForm(midlet, this, SearchDirectories.SEARCH_NUMBER).setCurrent();
			} else if (option.equals(midlet.read("TextSearch"))) {
				new SearchForm(midlet, this, SearchDirectories.SEARCH_TEXT).setCurrent();
			} else if (option.equals(midlet.read("TipOffAFreind"))) {
				midlet.setCurrent(new TipOff(midlet,this));
			} else if (option.equals(midlet.read("AddressBook"))) {
			} else if (option.equals(midlet.read("Help"))) {
				midlet.setCurrent(new Help(midlet, this));
			} else if (option.equals(midlet.read("Dial1881"))) {
				Glue.dialNumber(midlet, midlet.read("Dial1881Number"));
			} else if (option.equals("DEBUG: Upgrade")) {
				Glue.upgrade(midlet);
			} 
		} else if( c == helpCmd) {
			midlet.setCurrent(new Help(midlet,this));
		} else if (c == exitCmd) {
			midlet.exit();
		} else if (c == aboutCmd) {
			ClientInfo info = ClientInfo.getInstance();
			String version = info.getAppVersion();
            // The alert is shown over this list, and the display returns to the list when the
            // alert is dismissed.
            Alert alert = new Alert("Mobile Nordic AS", "Version " + version + "\n", null, AlertType.INFO);
            midlet.setCurrent(alert, this);
		} else if (c == upgradeCmd) {
			Logger.println("UPGRADE");
			Glue.upgrade(midlet);
		} 
	}
		
}
