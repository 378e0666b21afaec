/*
 * Collects a friend's name and phone number and sends a tip-off request through the Services
 * singleton. One constructor shows both fields. The other pre-fills the number and leaves that
 * field off the form, so only the name is typed. On OK, commandAction checks that both strings are
 * non-blank. It then hands the request object from tipAFriend to a Waiting screen, which polls it
 * and later builds TipOffResult. Back goes to the menu given at construction.
 */
package com.eldavan.thor.ui;

import com.eldavan.thor.AdressbokenMobil;
import com.eldavan.thor.homelien.Glue;
import com.eldavan.thor.net.Services;
import com.eldavan.thor.xml.TipAFriend;
import com.eldavan.ui.Menu;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Implements Menu so it can serve as the return screen, as it does when it passes itself to
 * Waiting.
 */
public class TipOff extends Form implements CommandListener,Menu {
    AdressbokenMobil midlet;
    Menu menu;
    Command backCmd;
    Command exitCmd;
    Command sendCmd;
    
    TextField name;
    TextField number;
    
    public TipOff(AdressbokenMobil midlet,Menu menu) {
        super(midlet.read("TipOffAFreind"));
        this.midlet = midlet;
        this.menu = menu;
        
        /* Show tip of a freind message */
        StringItem tipOffMsg = new StringItem(null, midlet.read("Tof1"));
        // Only this constructor sets the small font on the message; the pre-filled variant keeps
        // the default font.
        Glue.setFont(tipOffMsg, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        append(tipOffMsg);
        
        /* People's name input field */
        name   = new TextField(midlet.read("enterName"), null, 20, TextField.ANY);
        append(name);
        
        /* People's number input field */
        number = new TextField(midlet.read("enterPho"),null, 20, TextField.NUMERIC);
        // The NUMERIC constraint lets the device accept only numeric input, up to 20 characters.
        append(number);
        
        backCmd = new Command(midlet.read("Back"), Command.BACK, 5);
        exitCmd = new Command(midlet.read("Exit"), Command.EXIT, 20);
        // Priority 1 is the lowest value of the three commands, which marks OK as the most
        // important.
        sendCmd = new Command("OK", Command.SCREEN, 1);

        addCommand(backCmd);
        addCommand(exitCmd);
        addCommand(sendCmd);
        setCommandListener(this);
    }
    
    /**
     * Used when the number is already known. The field still holds it, so commandAction reads it
     * the same way, but it is never appended and the user cannot see or change it.
     */
    public TipOff(AdressbokenMobil midlet,Menu menu,String phoneNumber) {
        super(midlet.read("TipOffAFreind"));
        this.midlet = midlet;
        this.menu = menu;
        
        /* Show tip of a freind message */
        StringItem tipOffMsg = new StringItem(null, midlet.read("Tof1"));
        append(tipOffMsg);
        
        /* People's name input field */
        name   = new TextField(midlet.read("enterName"), null, 20, TextField.ANY);
        append(name);
        
        /* People's number, prefilled and not shown */
        number = new TextField(midlet.read("enterPho"),phoneNumber, 20, TextField.NUMERIC);
        
        backCmd = new Command(midlet.read("Back"), Command.BACK, 5);
        exitCmd = new Command(midlet.read("Exit"), Command.EXIT, 20);
        // Typed ITEM here rather than SCREEN. commandAction handles it the same way, since it
        // compares only the command object.
        sendCmd = new Command("OK", Command.ITEM, 1);

        addCommand(backCmd);
        addCommand(exitCmd);
        addCommand(sendCmd);
        setCommandListener(this);
    }
    
    public void commandAction(Command cmd, Displayable disp) {
        if (cmd == exitCmd) {
            midlet.exit();
        }else if(cmd == backCmd){
            midlet.setCurrent((Displayable)menu);
        }else if(cmd == sendCmd){
            
            // Both values come straight from the text fields. The trim checks make input of only
            // spaces count as empty as well.
            String phoneNumber = number.getString();
            String friendName = name.getString();
            if(phoneNumber == null || phoneNumber.trim().equals("") || friendName == null || friendName.trim().equals("")){
                // The alert is shown and then returns to this form, with the typed values kept.
                Alert alert = new Alert("Warning!", midlet.read("fieldEmpty"), null, AlertType.ALARM);
                midlet.setCurrent(alert, this);
            }else{
              // tipAFriend returns the request object that Waiting polls. Waiting recognises it as
              // a TipAFriend and builds TipOffResult once the status is no longer busy.
              TipAFriend waitObj = Services.getInstance().tipAFriend(friendName, phoneNumber);
              midlet.setCurrent(new Waiting(midlet, this, waitObj));
            }
            
            
        }
    }

}
