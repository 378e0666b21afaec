/*
 * Points a phone with a burned-in number at a socket that accepts connections but never answers,
 * so the first registration stays on Waiting. Cancel must then bring a new Registration screen.
 * Next, the socket and held connections are closed and a ThorServer is started on the same port.
 * The new registration then reaches the main menu, stores STATUS_REGISTERED, and the server logs
 * the T form of the client ID.
 */
package com.eldavan.thor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.eldavan.thor.resource.ClientInfo;
import com.eldavan.thor.ui.MainMenu;
import com.eldavan.thor.ui.Registration;
import com.eldavan.thor.ui.Waiting;
import com.eldavan.thor.ui.Welcome;

import thor.ThorServer;

/**
 * A phone with a burned-in number registers after its 30 seconds; the server does not answer
 * the first time, the user cancels, and the registration runs again.
 */
public class RegistrationTest {
    @Test
    public void burnedInNumberRegistersAgainAfterCancel() throws Exception {
        List<Socket> held = new ArrayList<>();
        // Port 0 picks a free loopback port, with a backlog of 5. Accepted sockets are kept open
        // in held, so requests hang instead of failing.
        ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                // The loop ends when silent.close() makes accept throw.
                while (true) {
                    held.add(silent.accept());
                }
            } catch (Exception closed) {
            }
        });
        accept.start();
        Phone.start("Burned-Telno: 0701234567", "Thor-Server-URL: http://localhost:" + silent.getLocalPort() + "/thor");
        // The server that Phone.start created on its own port is stopped, since the JAD now points
        // at the silent socket.
        Phone.thor.stop();

        Phone.waitFor(Welcome.class);
        Phone.command("OK");
        Registration first = Phone.waitFor(Registration.class);
        assertEquals(Phone.read("wait"), Phone.text(first));
        Phone.waitFor(Waiting.class);
        Phone.command(Phone.read("Cancel"));
        // After Cancel, a new Registration instance must appear, not the first one.
        assertNotSame(first, Phone.waitFor(Registration.class));

        // The listening socket must be closed before a ThorServer can bind the same port, which
        // the JAD still names.
        silent.close();
        accept.join();
        for (Socket s : held) {
            s.close();
        }
        Phone.thor = new ThorServer(silent.getLocalPort(), "2.1", "");
        Phone.waitFor(MainMenu.class);
        assertEquals(ClientInfo.STATUS_REGISTERED, ClientInfo.getInstance().getClientRegisterStatus());
        // T0701234567 is the client ID taken from the burned-in number.
        assertTrue(Phone.console().contains("Thor: registered T0701234567"));
    }
}
