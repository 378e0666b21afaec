/*
 * Shows up to ten localized welcome paragraphs and starts registration when the user presses OK.
 * With a burned-in phone number it opens Registration at once. Otherwise it requests a dynamic
 * IMEI and shows a Waiting screen, which opens Registration when that request succeeds.
 */
package com.eldavan.thor.ui;

import com.eldavan.thor.AdressbokenMobil;
import com.eldavan.thor.homelien.Glue;
import com.eldavan.thor.net.Services;
import com.eldavan.thor.resource.ClientInfo;
import com.eldavan.thor.xml.GetDynamicIMEI;
import com.eldavan.ui.Menu;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class Welcome extends Form implements CommandListener,Menu {
    private AdressbokenMobil midlet;
    private Command exitCmd;
    private Command okCmd;
    
    public Welcome(AdressbokenMobil midlet) {
        super("");
        this.midlet = midlet;
        
        /* Welcome message */
        Font subtleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        String text = null;
        // Reads keys welc0 to welc9. Keys that return null or blank text are skipped, so the
        // resources decide how many paragraphs appear.
        for(int i =0; i < 10; i++){
        	text = midlet.read("welc"+i);
        	if(text != null && !text.trim().equals("")){
        	// The newline, space, newline sequence leaves an empty line after each paragraph.
        	StringItem message = new StringItem(null, text + '\n' + " " + '\n');
            Glue.setFont(message, subtleFont);
            append(message);
        	}
        }
        
        exitCmd = new Command(midlet.read("Exit"), Command.EXIT, 128);
        // OK's priority 8 is a lower value than Exit's 128, which marks OK as the more important
        // command.
        okCmd = new Command("OK", Command.OK,8);
        
        addCommand(exitCmd);
        addCommand(okCmd);

        setCommandListener(this);
    }
    
        public void commandAction(Command cmd, Displayable disp) {
        if(cmd == exitCmd){
            midlet.exit();
        }else if(cmd == okCmd){
            //With a burned-in phone number register directly, otherwise fetch a dynamic IMEI first
            if(ClientInfo.getInstance().getBurnedTelno() != null){
            	midlet.setCurrent(new Registration(midlet,30));
            }else{
            	GetDynamicIMEI obj= Services.getInstance().getDynamicIMEI();
                // Passing this form as the menu means that Cancel, or a failed request in Waiting,
                // comes back here.
                midlet.setCurrent(new Waiting(midlet, this, obj));
            }
        }
    }

}
