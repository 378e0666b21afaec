/*
 * Builds a scrolling help page from localized texts. It holds eight headings, each with small-font
 * body text below it, plus Exit and Back commands. All content is appended once in the
 * constructor, with plain blank strings as spacing between sections. Back returns to the menu the
 * page was created with, and Exit closes the application.
 */
package com.eldavan.thor.ui;

import com.eldavan.thor.AdressbokenMobil;
import com.eldavan.thor.homelien.Glue;
import com.eldavan.ui.Menu;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class Help extends Form implements CommandListener {

	/**
	 * Cached page handed out by getInstance.
	 */
	private static Help help = null;
	
	AdressbokenMobil midlet;
	Menu menu;

	Font plainFont; 
	
	Command exitCmd, backCmd;

	
	/**
	 * Creates the page on the first call only. Later calls return that same page, with its
	 * original midlet and menu, and ignore the arguments passed.
	 */
	public static Help getInstance (AdressbokenMobil midlet, Menu menu) {
		if (help == null) {
			help = new Help(midlet, menu);
		}
		return help;
	}	
	
	
	public Help(AdressbokenMobil midlet, Menu menu) {
		super(midlet.read("Help"));
		this.midlet = midlet;
		this.menu = menu;

		plainFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);

		// Headings are read by the keys ht1 to ht8 and kept in that order, so indexitems[i] holds
		// heading i + 1.
		String[] index = { midlet.read("ht1"),midlet.read("ht2"), midlet.read("ht3"), midlet.read("ht4"),
				midlet.read("ht5"),midlet.read("ht6"),midlet.read("ht7"),midlet.read("ht8") };
		StringItem[] indexitems = new StringItem[index.length];
		for (int i=0; i<indexitems.length; i++) {
			indexitems[i] = new StringItem(null, index[i]);
			Glue.setFont(indexitems[i], plainFont);
		}
		
		append(indexitems[0]);
		append(" \n\n");
		// Section bodies use keys matching their heading number, some split over several keys such
		// as h5.1 to h5.5, each ending in a newline so the next item starts on a fresh line.
		StringItem cur = new StringItem(null, midlet.read("h1.1")+"\n");
		Glue.setFont(cur, plainFont);							
		append(cur);	
		cur = new StringItem(null, midlet.read("h1.2")+"\n");
		Glue.setFont(cur, plainFont);							
		append(cur);
		append(" \n");
		append(indexitems[1]);
		cur = new StringItem(null, "\n"+midlet.read("h2")+"\n");
		Glue.setFont(cur, plainFont);							
		append(cur);
		append(" \n");
		append(indexitems[2]);
		cur = new StringItem(null, "\n"+midlet.read("h3")+"\n");
		Glue.setFont(cur, plainFont);							
		append(cur);
		append(" \n");
		append(indexitems[3]);
		cur = new StringItem(null, "\n"+midlet.read("h4")+"\n");
		Glue.setFont(cur, plainFont);							
		append(cur);
		append(" \n");
		append(indexitems[4]);		
		cur = new StringItem(null, "\n"+midlet.read("h5.1")+"\n");
		Glue.setFont(cur, plainFont);							
		append(cur);
		append(" \n");
		cur = new StringItem(null, midlet.read("h5.2")+"\n");
		Glue.setFont(cur, plainFont);							
		append(cur);
		cur = new StringItem(null, midlet.read("h5.3")+"\n");
		Glue.setFont(cur, plainFont);							
		append(cur);
		cur = new StringItem(null, midlet.read("h5.4")+"\n");
		Glue.setFont(cur, plainFont);							
		append(cur);
		cur = new StringItem(null, midlet.read("h5.5")+"\n");
		Glue.setFont(cur, plainFont);							
		append(cur);
		append(" \n");		
		append(indexitems[5]);
		cur = new StringItem(null, "\n"+midlet.read("h6.1")+"\n");
		Glue.setFont(cur, plainFont);							
		append(cur);
		append(" \n");
		cur = new StringItem(null, midlet.read("h6.2")+"\n");
		Glue.setFont(cur, plainFont);							
		append(cur);
		append(" \n");
		cur = new StringItem(null, midlet.read("h6.3")+"\n");
		Glue.setFont(cur, plainFont);							
		append(cur);
		append(" \n");
		cur = new StringItem(null, midlet.read("h6.4")+"\n");
		Glue.setFont(cur, plainFont);							
		append(cur);
		append(" \n");

		// The eighth section appears only where Glue reports platform support. When it does, it
		// comes before the seventh, which is always last.
		if (Glue.canPlatform()) {
			append(indexitems[7]);
			cur = new StringItem(null, "\n"+midlet.read("h8.1"));
			Glue.setFont(cur, plainFont);							
			append(cur);
			append(" \n");
		}
																
		append(indexitems[6]);
		cur = new StringItem(null, "\n"+midlet.read("h7"));
		Glue.setFont(cur, plainFont);							
		append(cur);
		append(" \n");

		// Back has the smaller priority value, which in MIDP marks it as the more important of the
		// two commands.
		exitCmd = new Command(midlet.read("Exit"), Command.EXIT, 16);
		backCmd = new Command(midlet.read("Back"), Command.BACK, 8);
		addCommand(exitCmd);
		addCommand(backCmd);
		
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable s) {
		if (c == backCmd) {
			midlet.setCurrent((Displayable)menu);
		} else if (c == exitCmd) {
			midlet.exit();			
		}
	}
}
