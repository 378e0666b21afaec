package com.eldavan.thor;

import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import com.eldavan.thor.ui.MainMenu;
import com.eldavan.thor.ui.Welcome;

import thor.ThorServer;

/**
 * Runs the MIDlet as its host does: MicroEmulator headless, from the classes directory with the
 * system class loader, the project's JAD (pointed at a Thor stand-in on a free port) and the phone
 * extension; then works its screens through the emulator as the keys would.
 */
public final class Phone {
    /** The software version that the stand-in offers. */
    public static String thorVersion = "2.1";
    public static ThorServer thor;
    /** What the MIDlet asked the device to handle (platformRequest), in order. */
    public static final List<String> requests = new ArrayList<>();
    private static final ByteArrayOutputStream console = new ByteArrayOutputStream();

    /** Starts the stand-in and the MIDlet; each line is a JAD attribute that is added or replaces one. */
    public static void start(String... jadLines) throws Exception {
        thor = new ThorServer(0, thorVersion, "http://localhost/AdressbokenMobil.jad");
        PrintStream out = System.out;
        System.setOut(new PrintStream(new java.io.OutputStream() {
            public void write(int b) {
                out.write(b);
                synchronized (console) {
                    console.write(b);
                }
            }
        }, true));
        Message.addListener((level, title, text, throwable) -> {
            synchronized (requests) {
                requests.add(text);
            }
        });
        List<String> jad = new ArrayList<>();
        for (String line : Files.readAllLines(new File("AdressbokenMobil.jad").toPath(), StandardCharsets.UTF_8)) {
            if (line.startsWith("Thor-Server-URL:")) {
                line = "Thor-Server-URL: http://localhost:" + thor.getPort() + "/thor";
            }
            jad.add(line);
        }
        for (String line : jadLines) {
            String name = line.substring(0, line.indexOf(':') + 1);
            jad.removeIf(l -> l.startsWith(name));
            jad.add(line);
        }
        File file = File.createTempFile("test", ".jad");
        file.deleteOnExit();
        Files.write(file.toPath(), jad, StandardCharsets.UTF_8);
        Headless.main(new String[] {"--appclassloader", "system", "--impl", "emulator.PhoneExtension",
                "--propertiesjad", file.getPath(), AdressbokenMobil.class.getName()});
    }

    /** Starts the MIDlet again in the same emulator, as the phone's next start of the app. */
    public static void restart() throws Exception {
        Field instance = Common.class.getDeclaredField("instance");
        instance.setAccessible(true);
        ((Common) instance.get(null)).initMIDlet(true);
    }

    /** Starts a new phone and registers it: Welcome, OK, and on to the main menu. */
    public static MainMenu startRegistered(String... jadLines) throws Exception {
        start(jadLines);
        waitFor(Welcome.class);
        command("OK");
        return waitFor(MainMenu.class);
    }

    public static AdressbokenMobil midlet() {
        return (AdressbokenMobil) MIDletBridge.getCurrentMIDlet();
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet()).getDisplayAccess();
    }

    /** The screen on show, once the emulator has shown what the MIDlet set before this call. */
    public static Displayable current() throws InterruptedException {
        CountDownLatch shown = new CountDownLatch(1);
        Display.getDisplay(midlet()).callSerially(shown::countDown);
        shown.await(5, TimeUnit.SECONDS);
        return display().getCurrent();
    }

    /** Waits up to 40 seconds for a screen of the given type. */
    public static <T> T waitFor(Class<T> type) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            Displayable d = current();
            if (type.isInstance(d)) {
                return type.cast(d);
            }
            Thread.sleep(100);
        }
        fail("no " + type.getSimpleName() + " on the screen, but " + current());
        return null;
    }

    /** Waits for an alert, dismisses it as its Done key would and gives its text. */
    public static String alert() throws InterruptedException {
        Alert alert = waitFor(Alert.class);
        display().commandAction(Alert.DISMISS_COMMAND, alert);
        return alert.getString();
    }

    /** Presses the current screen's command with that label. */
    public static void command(String label) throws Exception {
        Displayable d = current();
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        for (Object c : (Vector<?>) commands.invoke(d)) {
            if (((Command) c).getLabel().equals(label)) {
                display().commandAction((Command) c, d);
                return;
            }
        }
        fail("no command " + label + " on " + d);
    }

    /** Picks the entry with that text in the current list. */
    public static void select(String entry) throws InterruptedException {
        javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(entry)) {
                list.setSelectedIndex(i, true);
                display().commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, list);
                return;
            }
        }
        fail("no entry " + entry + " in " + list);
    }

    /** Presses the key of that game action; the emulator hands it on from its event thread. */
    public static void key(int gameAction) throws InterruptedException {
        display().keyPressed(((javax.microedition.lcdui.Canvas) current()).getKeyCode(gameAction));
        current();
    }

    /** Types into the current form's text fields, in their order. */
    public static void type(String... texts) throws InterruptedException {
        Form form = (Form) current();
        for (int i = 0, t = 0; i < form.size() && t < texts.length; i++) {
            if (form.get(i) instanceof TextField) {
                ((TextField) form.get(i)).setString(texts[t++]);
            }
        }
    }

    public static String text(Form form) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < form.size(); i++) {
            Item item = form.get(i);
            if (item instanceof StringItem) {
                sb.append(((StringItem) item).getText());
            }
        }
        return sb.toString();
    }

    public static String console() {
        synchronized (console) {
            return new String(console.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    public static String read(String key) {
        return midlet().read(key);
    }
}
