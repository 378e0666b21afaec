package com.eldavan.thor.homelien;

import com.eldavan.thor.AdressbokenMobil;
import com.eldavan.util.Logger;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Keeps what the MIDlet shows of its own, such as the logo on the waiting screen.
 */
public class Admin {

    public Admin(AdressbokenMobil midlet) {
    }

    /**
     * @return the stored logo, or null when it can't be read
     */
    public static Image getStoredLogo() {
        try {
            return Image.createImage("/com/eldavan/thor/resource/logo.png");
        } catch (IOException e) {
            Logger.println(e);
            return null;
        }
    }
}
