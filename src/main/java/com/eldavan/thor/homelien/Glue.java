package com.eldavan.thor.homelien;

import com.eldavan.thor.AdressbokenMobil;
import com.eldavan.thor.net.Services;
import com.eldavan.thor.resource.ClientInfo;
import com.eldavan.thor.ui.MainMenu;
import com.eldavan.thor.ui.Waiting;
import com.eldavan.util.Logger;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;

/**
 * Ties the screens to the MIDlet and to what only MIDP 2.0 offers: fonts on items, images from
 * streams and platform requests.
 */
public class Glue {
    private static AdressbokenMobil am;

    public static void setAM(AdressbokenMobil midlet) {
        am = midlet;
    }

    /**
     * The Thor server's address, from the JAD attribute Thor-Server-URL of the MIDlet given to
     * setAM.
     */
    public static String serverURL() {
        return am.getAppProperty("Thor-Server-URL");
    }

    public static boolean showMenuIcons() {
        return canPlatform();
    }

    public static boolean canPlatform() {
        return ClientInfo.getInstance().getMIDPVersion() == ClientInfo.MIDP2;
    }

    public static void setFont(StringItem item, Font font) {
        if (canPlatform()) {
            item.setFont(font);
        }
    }

    public static Image createImage(InputStream in) throws IOException {
        return Image.createImage(in);
    }

    public static void platformRequest(AdressbokenMobil midlet, String url) {
        try {
            midlet.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            Logger.println(e);
        }
    }

    public static void dialNumber(AdressbokenMobil midlet, String number) {
        platformRequest(midlet, "tel:" + number);
    }

    /**
     * Asks for the software info; Waiting then shows the update screen that the reply calls for.
     */
    public static void upgrade(AdressbokenMobil midlet) {
        midlet.setCurrent(new Waiting(midlet, new MainMenu(midlet), Services.getInstance().softwareUpdate()));
    }
}
