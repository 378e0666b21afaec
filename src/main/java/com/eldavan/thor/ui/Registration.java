package com.eldavan.thor.ui;

import com.eldavan.thor.AdressbokenMobil;
import com.eldavan.thor.net.Services;
import com.eldavan.thor.resource.ClientInfo;
import com.eldavan.thor.xml.RequestService;
import com.eldavan.util.Logger;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Registers the phone with Thor after the given number of seconds, then shows the main menu, or
 * the server's message and Welcome when the registration fails.
 */
public class Registration extends Form implements Runnable, CommandListener {
    /**
     * Set by Waiting's Cancel; a cancelled registration leaves the screen to the next one.
     */
    public static boolean cancel = false;
    /**
     * The newest registration; one that a cancel has replaced leaves the reply to it.
     */
    private static Registration current;

    private AdressbokenMobil midlet;
    private int seconds;
    private Command exitCmd;

    public Registration(AdressbokenMobil midlet, int seconds) {
        super("");
        this.midlet = midlet;
        this.seconds = seconds;
        cancel = false;
        current = this;
        append(midlet.read("wait"));
        exitCmd = new Command(midlet.read("Exit"), Command.EXIT, 20);
        addCommand(exitCmd);
        setCommandListener(this);
        new Thread(this).start();
    }

    public void run() {
        try {
            Thread.sleep(seconds * 1000L);
        } catch (InterruptedException e) {
            Logger.println(e);
        }
        com.eldavan.thor.xml.Registration req = Services.getInstance().registration();
        midlet.setCurrent(new Waiting(midlet, null, req));
        midlet.wait(req);
        if (cancel || current != this) {
            return;
        }
        int status = req.getStatus();
        if (req.getOperationStatus() == RequestService.OPERATION_FINISH &&
                (status == com.eldavan.thor.xml.Registration.STATUS_REGISTRATION_OK ||
                 status == com.eldavan.thor.xml.Registration.STATUS_REGISTRATION_EXISTED)) {
            ClientInfo.getInstance().setClientRegisterStatus(ClientInfo.STATUS_REGISTERED);
            midlet.setCurrent(new MainMenu(midlet));
        } else {
            Alert alert = new Alert(null, req.getErrorMessage(), null, AlertType.ERROR);
            midlet.setCurrent(alert, new Welcome(midlet));
        }
    }

    public void commandAction(Command cmd, Displayable disp) {
        if (cmd == exitCmd) {
            midlet.exit();
        }
    }
}
