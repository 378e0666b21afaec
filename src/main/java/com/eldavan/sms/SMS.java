package com.eldavan.sms;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends a text message to a destination number using WMA.
 */
public class SMS {
    public String address;
    public String body;

    public SMS() {
    }

    public void send(String address, String body) throws IOException {
        this.address = address;
        this.body = body;
        sendMessage();
    }

    /**
     * Sending a the object.
     *
     * @throws IOException
     */
    private void sendMessage() throws IOException {
        String url =  "sms://"+address;

        MessageConnection msgCn = (MessageConnection)Connector.open(url);
        try {
            TextMessage msg = (TextMessage) msgCn.newMessage(MessageConnection.TEXT_MESSAGE);
            // A null body is sent as empty text.
            msg.setPayloadText(body == null ? "" : body);

            msgCn.send(msg);
        } finally {
            msgCn.close();
        }
    }
}
