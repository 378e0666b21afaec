/*
 * Asks the user to confirm sending a contact's vCard. A form shows a localized prompt with Yes and
 * No commands and listens to its own commands. Yes starts the send request for the stored
 * directory and entry ids, then shows a Waiting screen bound to the request result and the
 * caller's menu. No returns straight to that menu.
 */
package com.eldavan.thor.ui;

import com.eldavan.thor.AdressbokenMobil;
import com.eldavan.thor.homelien.Glue;
import com.eldavan.thor.net.Services;
import com.eldavan.thor.xml.SendVCard;
import com.eldavan.ui.Menu;
import com.eldavan.util.Logger;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class ConfirmSendVCard extends Form implements CommandListener {

	AdressbokenMobil	midlet = null;
	Command			cmd_yes = null;
	Command     		cmd_no = null;
	Menu				m_menu = null;
	private int			m_directoryid = 0;
	private String 		m_entryid = null;
	
	public ConfirmSendVCard(AdressbokenMobil midlet, int id, String entryid, Menu menu) {
		super(midlet.read("ConfirmSendVCard"));
		Logger.println("confirmsendcard, menu "+menu);
		this.midlet = midlet;
		m_directoryid = id;
		m_entryid = entryid;
		m_menu = menu;
				
		Font plainFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL);
						
		StringItem info = new StringItem(null, midlet.read("ConfirmSendVCardInfo"));
		Glue.setFont(info, plainFont);							
		append(info);
				
		cmd_yes = new Command(midlet.read("Yes"), Command.OK, 1);
		addCommand(cmd_yes);
		cmd_no = new Command(midlet.read("No"), Command.CANCEL, 1);
		addCommand(cmd_no);
		
		setCommandListener(this);
	}

	
	/**
	 * Commands are told apart by type, not by identity. Any OK-type command starts the send, any
	 * CANCEL-type command goes back, and other types are ignored.
	 */
	public void commandAction(Command command, Displayable displayable) {
		Logger.println("commandAction: "+command+", "+displayable);
		switch (command.getCommandType()) {
			case (Command.OK) :
				Logger.println("YES");
				SendVCard result = Services.getInstance().sendVCard(m_directoryid, m_entryid);
				midlet.setCurrent(new Waiting(midlet, m_menu, result));
				break;
			case (Command.CANCEL) :
				midlet.setCurrent((Displayable)m_menu);
				break;
				
		}
	}
	
	
	

}
