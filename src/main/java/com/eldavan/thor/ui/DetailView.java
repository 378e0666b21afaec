/*
 * Shows one search result in full on a custom-drawn screen, and lets the user step through the
 * results of the first directory in the shared search state with the up and down keys. The
 * constructor fixes the directory, the starting index and the contact count. Paint draws whichever
 * contact is current, and each key press moves the index, fetches that contact again and repaints.
 * Commands hand off to the map, tip-off or vCard confirmation screens, with this view as the
 * return target, or dial the number where the platform allows it.
 */
package com.eldavan.thor.ui;

import com.eldavan.thor.AdressbokenMobil;
import com.eldavan.thor.homelien.Glue;
import com.eldavan.thor.net.Services;
import com.eldavan.thor.resource.ClientInfo;
import com.eldavan.thor.xml.Directory;
import com.eldavan.thor.xml.Map;
import com.eldavan.thor.xml.SearchDirectories;
import com.eldavan.thor.xml.entity.Contact;
import com.eldavan.ui.Menu;
import com.eldavan.util.Logger;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DetailView extends Canvas implements Menu, CommandListener {
	AdressbokenMobil midlet;
	Menu menu;

	Contact contact;
	ClientInfo clientInfo;
	Image entry;
	
	Command exitCmd;
	Command backCmd;
	Command viewmapCmd;
	Command tipOfCmd;
	Command addToContactsCmd;
	Command callCmd;
	Command smsCmd;
	
	Directory directory;
	int index;
	int contactCount;

	Font plainFont;
	Font boldFont;
	
	/**
	 * Directory count taken from the shared search state and passed to the phone number
	 * formatters.
	 */
	int m_directories = 0;
	
	
	public DetailView(AdressbokenMobil midlet, Menu menu, int ix) {
		this.midlet = midlet;
		this.menu = menu;

		directory = SearchDirectories.getInstance().getDirectory(0);
		m_directories = SearchDirectories.getInstance().getDirectories();
		
		index = ix; 
		contact = directory.contactAt(index);		
		contactCount = directory.getContactCount();
	
		clientInfo = ClientInfo.getInstance();
		
		try {
			entry = Image.createImage("/com/eldavan/thor/ui/results.png");
		} catch (IOException e) {
			Logger.println(e);
		}
		
		plainFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		boldFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL);

		backCmd = new Command(midlet.read("Back"), Command.BACK, 32);
		viewmapCmd = new Command(midlet.read("ViewMap"), Command.SCREEN, 31);
		exitCmd = new Command(midlet.read("Exit"), Command.EXIT, 128);
		// The tip-off command is created only when a text for it exists. While it stays null,
		// commandAction's comparison against it never matches.
		if((midlet.read("TipOffAFreind"))!=null) tipOfCmd = new Command(midlet.read("TipOffAFreind"), Command.SCREEN, 127);
		
		addCommand(exitCmd);
		addCommand(backCmd);
		if (tipOfCmd != null) addCommand(tipOfCmd);
		addCommand(viewmapCmd);
		
		callCmd = null;
		smsCmd = null;
		// Calling is offered only where Glue reports platform support; otherwise callCmd stays
		// null and its branch is never taken.
		if (Glue.canPlatform()) {
			callCmd = new Command(midlet.read("Call"), Command.SCREEN, 30);
			addCommand(callCmd);
		}
		addToContactsCmd = new Command(midlet.read("addToContacts"), Command.SCREEN, 32);
		Logger.println("Addtocontacts: "+addToContactsCmd);
		addCommand(addToContactsCmd);
		setCommandListener(this);
		
	}	

	public void paint(Graphics g) {
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.drawImage(entry, 0, 0, Graphics.TOP | Graphics.LEFT);
		
		g.setColor(0);
		g.setFont(boldFont);
		int nHeight = boldFont.getHeight();
		// The phone number is centred vertically beside the image and shifted down by 4 pixels.
		// For a 40-pixel image and a 14-pixel font it starts at y = 20 - 7 + 4 = 17.
		g.drawString(clientInfo.toLocalPhoneFormat(contact.getPhoneNumber(), m_directories),entry.getWidth()+5, entry.getHeight()/2 - nHeight/2+4, Graphics.TOP | Graphics.LEFT);
		
		g.setColor(49, 121, 163);
		g.fillRect(0, entry.getHeight(), getWidth(), 2);
		
		g.setColor(0);
		// Text begins half a plain line below the image and the 2-pixel rule. Each drawn line then
		// advances y by its font's height.
		int y = entry.getHeight()+plainFont.getHeight()/2;
		String s = null;
		// For a company the company name is shown above the person's name. For a person the
		// order is reversed.
		// Other types show a single name. Only non-null names take up a line.
		if( contact.getContactType() == Contact.TYPE_COMPANY) {	
			s = contact.getName(Contact.TYPE_COMPANY);
			if(s!=null) {
				g.drawString(s, 5, y, Graphics.TOP | Graphics.LEFT);
				y += boldFont.getHeight();
				s=null;
			}
			s = contact.getName(Contact.TYPE_PERSON);
			if(s!=null) {
				g.drawString(s, 5, y, Graphics.TOP | Graphics.LEFT);
				y += boldFont.getHeight();
				s=null;
			}
		} else if (contact.getContactType() == Contact.TYPE_PERSON) {
			s = contact.getName(Contact.TYPE_PERSON);
			if(s!=null) {
				g.drawString(s, 5, y, Graphics.TOP | Graphics.LEFT);
				y += boldFont.getHeight();
				s=null;
			}
			s = contact.getName(Contact.TYPE_COMPANY);
			if(s!=null) {
				g.drawString(s, 5, y, Graphics.TOP | Graphics.LEFT);
				y += boldFont.getHeight();
				s=null;
			}
		} else {
			s = contact.getName();
			if(s!=null) {
				g.drawString(s, 5, y, Graphics.TOP | Graphics.LEFT);
				y += boldFont.getHeight();
				s=null;
			}			
		}

		g.setFont(plainFont);
		if(contact.getAddress()!=null) {
			g.drawString(contact.getAddress(), 5, y, Graphics.TOP | Graphics.LEFT);
			y += plainFont.getHeight();
		}
		// pc is the x position of the area name. After a postcode it sits past the postcode's
		// width plus 2 + 5 pixels, so a 30-pixel postcode puts it at 37. With no postcode it stays
		// at 0.
		int pc = 0;
		boolean linemade = false;
		if(contact.getEntities(Contact.FIELD_ZIPCODE) != null) {
			String postCode = contact.getEntities(Contact.FIELD_ZIPCODE);
			g.drawString(postCode, 5, y, Graphics.TOP | Graphics.LEFT);
			pc = plainFont.stringWidth(contact.getEntities(Contact.FIELD_ZIPCODE))+2+5;
			linemade = true;
		}
		if(contact.getEntities(Contact.FIELD_AREANAME) != null) {
			String cityName = contact.getEntities(Contact.FIELD_AREANAME);
			g.drawString(cityName, pc, y, Graphics.TOP | Graphics.LEFT);
			linemade = true;
		}
		// Postcode and area name share one line, so y moves down only if either of them was drawn.
		y += linemade ? plainFont.getHeight() : 0;
		
		
		if(contact.getEntities(Contact.FIELD_EMAILADDRESS) != null) {
			String emailAddress = contact.getEntities(Contact.FIELD_EMAILADDRESS);
			g.drawString(emailAddress, 5, y, Graphics.TOP | Graphics.LEFT);
			y += plainFont.getHeight();
		}
		
	}
	

	/**
	 * UP and DOWN move the index by one, clamped to 0 and contactCount - 1. Any other key leaves
	 * the index unchanged but still reloads the same contact and repaints.
	 */
	protected void keyPressed(int keyCode) {
		switch (getGameAction(keyCode)) {
			case Canvas.UP:
				if (--index < 0) {
					index = 0;
				}
				break;
			case Canvas.DOWN:
				if (++index > contactCount-1) {
					index = contactCount-1;
				}
				break;
		}
		contact = directory.contactAt(index);
		repaint();
	}	
			

	/**
	 * Same stepping as keyPressed, so holding a key keeps scrolling through the results.
	 */
	protected void keyRepeated(int keyCode) {
		switch (getGameAction(keyCode)) {
			case Canvas.UP:
				if (--index < 0) {
					index = 0;
				}
				break;
			case Canvas.DOWN:
				if (++index > contactCount-1) {
					index = contactCount-1;
				}
				break;
		}
		contact = directory.contactAt(index);
		repaint();
	}			
	
	public void commandAction(Command c, Displayable s) {
		if (c == backCmd) {
			midlet.setCurrent((Displayable)menu);
		} else if (c == exitCmd) {
			midlet.exit();			
		} else if (c == viewmapCmd) {
			// The contact is stored on the shared Map instance before the request. The Waiting
			// screen gets this view as the screen to return to.
			Map.getInstance().setContactToMap(contact);
			Map result = Services.getInstance().getMap();
			midlet.setCurrent(new Waiting(midlet, this, result));
		} else if (c == tipOfCmd) {
			midlet.setCurrent(new TipOff(midlet,this,contact.getPhoneNumber()));
		} else if ( c == addToContactsCmd) {
			Logger.println("addtocontacts");
			// The vCard is identified by the directory's id and the contact's entry id. No on the
			// confirmation form comes back to this view.
			midlet.setCurrent(new ConfirmSendVCard(midlet, directory.getID(), contact.getEntryId(), this /* Menu */));
		} else if (c == callCmd) {
			// The number is converted to international form and given a leading plus sign before
			// it is dialled.
			String tmpPhone = "+" + clientInfo.toInternationalPhoneFormat(contact.getPhoneNumber(), false, m_directories);
			Logger.println("Dialing '" + tmpPhone + "'");
			Glue.dialNumber(midlet, tmpPhone);
		} else if (c == smsCmd) {
			String tmpPhone = "+" + clientInfo.toInternationalPhoneFormat(contact.getPhoneNumber(), false, m_directories);
			Logger.println("SMSing '" + tmpPhone + "'");
			Glue.platformRequest(midlet, "sms:" + tmpPhone);
		}
	}

}
