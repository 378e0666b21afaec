package com.eldavan.thor;

import com.eldavan.midlet.AbstractMIDlet;
import com.eldavan.resource.PropertiesReader;
import com.eldavan.resource.ReadPropertyException;
import com.eldavan.resource.ResourceFile;
import com.eldavan.thor.homelien.Admin;
import com.eldavan.thor.homelien.Server;
import com.eldavan.thor.net.Services;
import com.eldavan.thor.resource.ClientInfo;
import com.eldavan.thor.ui.Help;
import com.eldavan.thor.ui.MainMenu;
import com.eldavan.thor.ui.Welcome;
import com.eldavan.thor.xml.RequestService;
import com.eldavan.util.Logger;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDletStateChangeException;

public class AdressbokenMobil extends
        AbstractMIDlet implements Runnable {

    boolean firstStart = true;
    /**
     * Same Display object as AbstractMIDlet.display, since getDisplay returns one instance per
     * MIDlet.
     */
    Display display;
    public int debug = 0;

    public Admin m_admin = null;
    protected Form m_pingform = null;

    /**
     * Static, so read() uses the table loaded by the most recently constructed instance.
     */
    private static PropertiesReader properties;

    private MainMenu mainMenu;

    public AdressbokenMobil() {
        super();
        m_admin = new Admin(this);
        String l = null;

        ClientInfo cinfo = ClientInfo.getInstance();
        cinfo.initVersion(
                getAppProperty("MIDlet-Version"),
                getAppProperty("Footprint-ChannelID"),
                getAppProperty("Burned-Telno")
                );
        System.out.println("CHANNELID: "+cinfo.get_footprint_channelid());
        // The LANGUAGE_ codes pick which resource file ResourceFile loads.
        switch (cinfo.getLanguage()) {
            case ClientInfo.LANGUAGE_ENGLISH:
                l = "en";
                break;
            case ClientInfo.LANGUAGE_NORWEIGIAN:
                l = "nw";
                break;
            case ClientInfo.LANGUAGE_SWEDISH:
                l = "sw";
                break;
            case ClientInfo.LANGUAGE_DENISH:
                l = "dn";
                break;
        }

        properties = new ResourceFile("../thor/resource/" + l);

        display = Display.getDisplay(this);
        try {
            // A missing or non-numeric property leaves debug at 0.
            debug = Integer.parseInt(getAppProperty("Adressboken-Debug"));
        }
        catch (Exception e) {
        }
        mainMenu = new MainMenu(this);
    }

    /**
     * Builds Help on a separate thread so startApp can return and show the first screen.
     */
    public void run() {
        Help.getInstance(this, new MainMenu(this));
    }

    public void startApp() throws MIDletStateChangeException {
        // startApp runs again after every pause; only the first call starts the thread and chooses
        // the initial screen, later calls go back to the main menu.
        if (firstStart) {
            firstStart = false;
            new Thread(this).start();
            // The Ping SMS goes out once: FirstRunThread stores "firstrun" after sending it.
            if (Server.dataRead("firstrun", 0) == null) {
                new FirstRunThread(this).start();
            }
            doMenuOrRegister();
        }
        else {
            display.setCurrent(mainMenu);
        }
    }

    /**
     * Not registered or waiting for activation shows Welcome, registered shows the main menu, any
     * other value leaves the current screen. FirstRunThread calls this again after its SMS.
     */
    protected void doMenuOrRegister() {
        ClientInfo cinfo = ClientInfo.getInstance();
        Services.getInstance();
        int status = cinfo.getClientRegisterStatus();
        Logger.println("in startApp(), status: "+status);
        if (status == ClientInfo.STATUS_NOT_REGISTERED) {
            display.setCurrent(new Welcome(this));
        }
        else if (status==ClientInfo.STATUS_WAIT_ACTIVATION) {
            display.setCurrent(new Welcome(this));
        }
	    else if (status == ClientInfo.STATUS_REGISTERED) {
            display.setCurrent(mainMenu);
        }
    }

    private void getSoftwareInfo() {
    }

    /**
     * Blocks the calling thread, checking every 200 ms, until the status leaves OPERATION_BUSY;
     * interruptions are logged and polling goes on. Overloads Object.wait by parameter type and
     * holds no monitor.
     */
    public void wait(RequestService rs) {
        while (true) {
            try {
                // poll until the operation status is no longer OPERATION_BUSY
                Thread.sleep(200);
                if (rs.getOperationStatus() != RequestService.OPERATION_BUSY)
                    break;
            }
            catch (InterruptedException e) {
                Logger.println(e);
            }
        }
    }


    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    }

    public void pauseApp() {
    }

    public String read(String key) {
        String value = null;
        try {
            value = properties.read(key);
        }
        catch (ReadPropertyException rpe) {
            Logger.println(rpe);
        }
        return value;
    }
}
