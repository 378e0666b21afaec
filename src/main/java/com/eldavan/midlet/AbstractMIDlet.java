/*
 * Base MIDlet that fetches its Display once in the constructor and gives subclasses empty
 * lifecycle methods, screen-switching shortcuts and an exit path.
 */
package com.eldavan.midlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class AbstractMIDlet extends MIDlet {
    public Display display;

    public AbstractMIDlet() {
        super();
        this.display = Display.getDisplay(this);
    }

    public void destroyApp(boolean b) throws MIDletStateChangeException {
    }

    public void pauseApp() {
    }

    public void startApp() throws MIDletStateChangeException {
    }
    public void setCurrent(Alert a, Displayable screen) {
        display.setCurrent(a, screen);
    }

    public void setCurrent(Displayable screen) {
        display.setCurrent(screen);
    }

    /**
     * destroyApp(false) runs first so subclass cleanup happens. If it throws
     * MIDletStateChangeException, notifyDestroyed is skipped and the MIDlet keeps running.
     */
    public void exit() {
        try {
            destroyApp(false);
            notifyDestroyed();
        }
        catch (MIDletStateChangeException msce) {
            msce.printStackTrace();
        }
    }
}
