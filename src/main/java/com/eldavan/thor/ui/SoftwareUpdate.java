package com.eldavan.thor.ui;

import com.eldavan.thor.AdressbokenMobil;
import com.eldavan.thor.homelien.Glue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Receive an information for updating the software.
 * <br>Forced (major) update:<br>Show the message; on MIDP-2.0 the update is started at once.
 * <br>Minor update:<br>Ask the user, this gives alternatives: to update now, cancel or exit.
 */

public class SoftwareUpdate extends Form implements  CommandListener{
	    private Command exitCmd;
	    private Command okCmd;
	    private Command cancelCmd;
	    private AdressbokenMobil midlet;
	    private boolean force  = false;
	public SoftwareUpdate(AdressbokenMobil midlet,boolean force) {
		// The title is empty; the update message is the only content.
		super("");
		this.midlet = midlet;
		this.force = force;
		// Only an exact "MIDP-2.0" value triggers the automatic update. A value such as "MIDP-1.0
		// MIDP-2.0" does not match.
		String profiles = System.getProperty("microedition.profiles");
	    if (profiles == null) {
	      profiles = "";
	    }
	    // The forced branch adds no commands and no listener. Only the minor branch offers OK,
	    // Cancel and Exit.
	    if(force){
			append(midlet.read("upMajor"));
			// If MIDP-2.0 :: automatic update
	        if ("MIDP-2.0".equals(profiles)) {
	           updateSoftware();
	        }
		}else{
			append(midlet.read("upMinor"));
			exitCmd = new Command("Exit", Command.EXIT,128);
	        okCmd = new Command("OK", Command.OK, 16);
	        cancelCmd = new Command(midlet.read("Cancel"), Command.CANCEL, 32);
	        addCommand(okCmd);
	        addCommand(exitCmd);
	        addCommand(cancelCmd);
	        setCommandListener(this);
		}
		
	}
	
	private void updateSoftware(){
		Glue.platformRequest(midlet, com.eldavan.thor.xml.SoftwareUpdate.getInstance().getLink());
	}
	
	public void commandAction(Command cmd, Displayable disp) {
        if (cmd == exitCmd) {
            midlet.exit();
        } else if (cmd == okCmd) {
            updateSoftware();
        } else if (cmd == cancelCmd) {
            // Cancel opens a new MainMenu, because no previous screen is kept here.
            midlet.setCurrent(new MainMenu(midlet));
        }
    }

}
