/*
 * Calls Services' request methods directly on a registered client and checks that each request
 * object ends finished and that the server printed the expected line on the console. done is the
 * shared check: it waits on the midlet until the request settles, asserts OPERATION_FINISH with
 * the request's error message as the failure text, then looks for the "Thor: " line. Tests run in
 * name order, and z_ comes last because it unregisters the client and stops the server, after
 * which every request fails. Further tests cover overlapping requests, Waiting's paint,
 * DataConnector's form encoding against a local JDK HTTP server, zoom level stepping and search
 * paging.
 */
package com.eldavan.thor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.eldavan.net.DataConnector;
import com.eldavan.thor.net.Services;
import com.eldavan.thor.resource.ClientInfo;
import com.eldavan.thor.ui.MainMenu;
import com.eldavan.thor.ui.Waiting;
import com.eldavan.thor.xml.ClientStatus;
import com.eldavan.thor.xml.DirectoryServices;
import com.eldavan.thor.xml.Initialize;
import com.eldavan.thor.xml.Log;
import com.eldavan.thor.xml.Logo;
import com.eldavan.thor.xml.MapZoomLevels;
import com.eldavan.thor.xml.PromoInfo;
import com.eldavan.thor.xml.RequestService;
import com.eldavan.thor.xml.Reset;
import com.eldavan.thor.xml.SearchDirectories;

import com.sun.net.httpserver.HttpServer;

/** The requests of Services that no screen makes, each against the Thor stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ServicesTest {
    /**
     * One Services singleton serves every test, so request objects and their state carry over from
     * test to test.
     */
    private static final Services services = Services.getInstance();
    /**
     * Read once after registration; the expected console lines are built from it.
     */
    private static String client;

    @BeforeClass
    public static void register() throws Exception {
        Phone.startRegistered();
        client = ClientInfo.getInstance().getClientID();
    }

    private static void done(RequestService request, String thorSays) throws InterruptedException {
        Phone.midlet().wait(request);
        // The error message is the assertion's text, so a failed request reports its own reason.
        assertEquals(request.getErrorMessage(), RequestService.OPERATION_FINISH, request.getOperationStatus());
        assertTrue(thorSays, Phone.console().contains("Thor: " + thorSays));
    }

    @Test
    public void statusAndInitialize() throws Exception {
        ClientStatus status = services.getClientStatus();
        done(status, "GetClientStatus from " + client);
        assertEquals(ClientStatus.STATUS_OK, status.getStatus());

        ClientInfo.getInstance().setClientPhoneNumber("0701234567");
        // The server's line quotes the client ID without its first character.
        done(services.initialize(), "IMEI " + client.substring(1) + " has phone number '0701234567'");
    }

    @Test
    public void directoryServicesPromoLogoAndLog() throws Exception {
        services.getDirectoryServices();
        done(DirectoryServices.getInstance(), "directory services listed for " + client);
        services.getPromoInfo();
        done(PromoInfo.getInstance(), "no promotion for " + client);
        services.getLogo();
        done(Logo.getInstance(), "no logo for " + client);
        services.log();
        done(Log.getInstance(), "log entry Info TEST API: TEST API");
    }

    @Test
    public void aWaitingScreenDrawsForARequestWithNoTextOfItsOwn() throws Exception {
        // A Waiting screen over the main menu for a DirectoryServices request, whose paint must
        // still draw without a text of its own.
        Waiting waiting = new Waiting(Phone.midlet(), Phone.waitFor(MainMenu.class), DirectoryServices.getInstance());
        // paint is not public, so it is reached by reflection; an InvocationTargetException is
        // unwrapped below so the real failure shows.
        Method paint = Waiting.class.getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        try {
            // An off-screen 176 by 208 image gives a Graphics to paint on without a display.
            paint.invoke(waiting, Image.createImage(176, 208).getGraphics());
        } catch (InvocationTargetException e) {
            throw new AssertionError("paint failed", e.getCause());
        } finally {
            Waiting.cancel = true; // the screen's thread goes back to the menu
            // The pause gives the screen's thread time to see cancel before it is cleared again.
            Thread.sleep(500);
            Waiting.cancel = false; // Services skips every step of a request while it is set
        }
    }

    @Test
    public void overlappingRequestsKeepTheirOwnConnections() throws Exception {
        RequestService[] requests = {ClientStatus.getInstance(), PromoInfo.getInstance(), DirectoryServices.getInstance(), Logo.getInstance()};
        // A hundred rounds vary the timing at which the four requests overlap.
        for (int round = 0; round < 100; round++) {
            for (RequestService request : requests) {
                // Status 0 marks a request not yet started, so the loops below can tell when each
                // one has begun.
                request.setOperationStatus(0);
            }
            // each request starts as soon as the one before has taken its request object
            services.getClientStatus();
            while (requests[0].getOperationStatus() == 0) Thread.sleep(1);
            services.getPromoInfo();
            while (requests[1].getOperationStatus() == 0) Thread.sleep(1);
            services.getDirectoryServices();
            while (requests[2].getOperationStatus() == 0) Thread.sleep(1);
            services.getLogo();
            // Each request is awaited until it leaves both 0 and OPERATION_BUSY; anything but
            // OPERATION_FINISH fails with the round number and the request's error.
            for (RequestService request : requests) {
                while (request.getOperationStatus() == 0 || request.getOperationStatus() == RequestService.OPERATION_BUSY) Thread.sleep(1);
                assertEquals("round " + round + ": " + request.getErrorMessage(), RequestService.OPERATION_FINISH, request.getOperationStatus());
            }
        }
    }

    @Test
    public void dataConnectorEncodesValuesAndKeepsItsUrl() throws Exception {
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer echo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        echo.createContext("/echo", exchange -> {
            // The handler answers with the raw query string, so the response body is exactly what
            // DataConnector put on the URL.
            byte[] query = exchange.getRequestURI().getRawQuery().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, query.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(query);
            }
        });
        echo.start();
        try {
            String url = "http://localhost:" + echo.getAddress().getPort() + "/echo";
            DataConnector connector = new DataConnector(url);
            String[][] values = {{"name", "Åsa Öberg"}, {"note", "a&b=c"}};
            // Two posts on one connector: if post appended the query to the stored URL, the second
            // would carry it twice and getURL would differ.
            for (int i = 0; i < 2; i++) {
                HttpConnection hc = connector.post(values);
                try (InputStream in = hc.openInputStream()) {
                    // Values are percent-encoded as UTF-8: Å becomes %C3%85, Ö %C3%96 and a space
                    // %20, while & and = inside a value become %26 and %3D so they cannot split a
                    // pair.
                    assertEquals("name=%C3%85sa%20%C3%96berg&note=a%26b%3Dc", new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8)).readLine());
                }
                hc.close();
                assertEquals(url, connector.getURL());
            }
        } finally {
            echo.stop(0);
        }
    }

    @Test
    public void mapZoomLevelsStepAndStopAtTheEnds() throws Exception {
        // After the reply is parsed, the initial level is "5" and previous gives "1", then next
        // gives "10".
        MapZoomLevels levels = services.getMapZoomLevels();
        done(levels, "MapZoomLevels from " + client);
        assertTrue(levels.isComplete());
        assertEquals("5", ClientInfo.getInstance().getInitialZoomLevel());
        assertEquals("1", levels.getPreviousZoomLevel());
        assertEquals("10", levels.getNextZoomLevel());
        for (int i = 0; i < 5; i++) {
            levels.getNextZoomLevel();
        }
        // After five more steps up, next still gives "100", so stepping stops at the last level
        // instead of running past it.
        assertEquals("100", levels.getNextZoomLevel());

        // A new reply replaces the list; previous then gives "2", the first of the two new levels.
        levels.parse(new ByteArrayInputStream("<Reply><ZoomLevels>2,20</ZoomLevels></Reply>".getBytes(StandardCharsets.UTF_8)));
        assertEquals("a new, shorter list starts at its first level", "2", levels.getPreviousZoomLevel());
    }

    @Test
    public void nextPageOfTheSameSearch() throws Exception {
        SearchDirectories search = SearchDirectories.getInstance();
        // The search type is set before the search, since the request is built from it.
        search.setSearchOperationType(SearchDirectories.SEARCH_TEXT);
        done(services.searchDirectories("lindqvist", search.getDirectories()), "text search 'lindqvist': 3 hits, sent 3 from 0");
        // After a first page of three hits the start index has moved on by MAX_RESULT, and the
        // server's next line shows that start as 50.
        assertEquals(SearchDirectories.MAX_RESULT, search.getDirectory(0).getStartIndex());
        assertTrue(search.getDirectory(0).isComplete());

        // The call without arguments repeats the last search from the kept start index; the server
        // sends no more hits.
        done(services.searchDirectories(), "text search 'lindqvist': 3 hits, sent 0 from 50");
        // An empty page adds nothing, so the count stays at three.
        assertEquals(3, search.getDirectory(0).getContactCount());
    }

    @Test
    public void z_resetUnregistersAndAFailedRequestSaysWhy() throws Exception {
        Reset reset = services.reset();
        done(reset, "unregistered " + client);
        done(services.getClientStatus(), "GetClientStatus from " + client);
        // After reset the server answers a status request with STATUS_CLIENT_NOT_REGISTERED.
        assertEquals(ClientStatus.STATUS_CLIENT_NOT_REGISTERED, ClientStatus.getInstance().getStatus());

        // With the server stopped, the next request cannot connect.
        Phone.thor.stop();
        RequestService failed = services.getClientStatus();
        // Waited on directly rather than through done, because done would assert OPERATION_FINISH.
        Phone.midlet().wait(failed);
        assertEquals(RequestService.OPERATION_FAILED, failed.getOperationStatus());
        assertTrue(failed.getErrorMessage(), failed.getErrorMessage().contains("Connection refused"));
    }
}
