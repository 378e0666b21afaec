/*
 * Stand-in for the phone's side of WMA (JSR 120) and a fix-up of MicroEmulator's "http" on newer
 * JDKs, given to MicroEmulator with "--impl emulator.PhoneExtension".
 * - "sms": Connector.open("sms://" + number) gives a MessageConnection whose send prints the
 *   number and the text on the console; no SMS leaves the machine.
 * - "http": a name holding a space or a line break is refused with IllegalArgumentException, as
 *   MIDP does for an invalid name (MicroEmulator on JDK 17 throws an IOException instead); every
 *   other name goes to MicroEmulator's own connector.
 */
package emulator;

import java.io.IOException;
import java.util.Map;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.ConnectorAdapter;
import org.microemu.microedition.io.ConnectorImpl;

public class PhoneExtension implements ImplementationInitialization {

    public void registerImplementation(Map parameters) {
        ImplFactory.registerGCF("sms", new ConnectorAdapter() {
            public Connection open(String name, int mode, boolean timeouts) {
                return new SmsConnection(name.substring("sms://".length()));
            }
        });
        ImplFactory.registerGCF("http", new ConnectorAdapter() {
            private final ConnectorImpl connector = new ConnectorImpl();

            public Connection open(String name, int mode, boolean timeouts) throws IOException {
                if (name.indexOf(' ') != -1 || name.indexOf('\r') != -1 || name.indexOf('\n') != -1) {
                    throw new IllegalArgumentException("Invalid name: " + name);
                }
                return connector.open(name, mode, timeouts);
            }
        });
    }

    public void notifyMIDletStart() {
    }

    public void notifyMIDletDestroyed() {
    }

    static class SmsConnection implements MessageConnection {
        private final String number;

        SmsConnection(String number) {
            this.number = number;
        }

        public Message newMessage(String type) {
            return new SmsText();
        }

        public void send(Message msg) {
            System.out.println("SMS to " + number + ": " + ((SmsText) msg).text);
        }

        public void close() {
        }
    }

    static class SmsText implements TextMessage {
        String text;

        public void setPayloadText(String data) {
            text = data;
        }
    }
}
