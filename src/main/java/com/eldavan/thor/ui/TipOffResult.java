/*
 * Shows the outcome of a tip-off request held by the TipAFriend singleton, and makes itself
 * current from inside its constructor. For status 1001 or 1002 it instead resets registration and
 * sends the user to Welcome behind an info alert that carries the server's message.
 */
package com.eldavan.thor.ui;

import com.eldavan.thor.AdressbokenMobil;
import com.eldavan.thor.resource.ClientInfo;
import com.eldavan.thor.xml.TipAFriend;
import com.eldavan.ui.Menu;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class TipOffResult extends Form implements CommandListener {
    AdressbokenMobil midlet;
    Menu menu;
    Command backCmd;
    Command exitCmd;
    
    public TipOffResult(AdressbokenMobil midlet, Menu menu) {
        super(midlet.read("TipOffAFreind"));
        this.midlet = midlet;
        this.menu = menu;
        
        // The status is read once, at construction, from the singleton that holds the last
        // request's result.
        int errorCode = TipAFriend.getInstance().getStatus();
        // For statuses 1001 and 1002 this form is never shown. The register status goes to
        // STATUS_NOT_REGISTERED, the burned number is dropped and the server message leads into
        // Welcome.
        if (errorCode == 1002 ||
                errorCode == 1001        ) {
            
            ClientInfo.getInstance().setClientRegisterStatus(ClientInfo.STATUS_NOT_REGISTERED);
            Welcome  wc = new Welcome(midlet);//load the welcome info
            // Welcome's OK checks getBurnedTelno again, so this removal decides which path that OK
            // button takes.
            ClientInfo.getInstance().removeBurnedTelno();
            Alert alert = new Alert(null, TipAFriend.getInstance().getErrorMessage(),
                    null, AlertType.INFO);
            midlet.setCurrent(alert, wc);
        
        }else{
        
        // Commands are added only in this branch, because in the other branch the form is never
        // displayed.
        backCmd = new Command(midlet.read("Back"), Command.BACK, 10);
        exitCmd = new Command(midlet.read("Exit"), Command.EXIT, 50);
        
        addCommand(backCmd);
        addCommand(exitCmd);
        
        // The same getErrorMessage text is shown as the body here, whatever the status value.
        append(TipAFriend.getInstance().getErrorMessage());
        setCommandListener(this);
        
        // The constructor displays the form itself, so callers such as Waiting only need to
        // construct it.
        midlet.setCurrent(this);
        }
    }
    
    public void commandAction(Command cmd, Displayable disp) {
        if (cmd == exitCmd) {
            midlet.exit();
        }else if(cmd == backCmd){
            midlet.setCurrent((Displayable)menu);
        }
    }
}
