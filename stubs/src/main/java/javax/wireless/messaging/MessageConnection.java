/*
 * Stand-in for WMA (JSR 120), which is not served by Maven Central: the connection that
 * Connector.open("sms://" + number) gives. Only what this project calls; emulator.PhoneExtension
 * is the phone's side of it.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
