package com.eldavan.thor.net;

import com.eldavan.net.DataConnector;
import com.eldavan.thor.ui.Waiting;
import com.eldavan.thor.xml.ClientStatus;
import com.eldavan.thor.xml.DirectoryServices;
import com.eldavan.thor.xml.GetDynamicIMEI;
import com.eldavan.thor.xml.Initialize;
import com.eldavan.thor.xml.Log;
import com.eldavan.thor.xml.Logo;
import com.eldavan.thor.xml.Map;
import com.eldavan.thor.xml.MapZoomLevels;
import com.eldavan.thor.xml.PromoInfo;
import com.eldavan.thor.xml.Registration;
import com.eldavan.thor.xml.RequestService;
import com.eldavan.thor.xml.Reset;
import com.eldavan.thor.xml.SearchDirectories;
import com.eldavan.thor.xml.SendVCard;
import com.eldavan.thor.xml.SoftwareUpdate;
import com.eldavan.thor.xml.TipAFriend;
import com.eldavan.util.Logger;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.HttpConnection;

/**
 * Services is a singleton that can be used to interact with the Thor servers.
 * Each request is posted on its own thread and the response is handed to the
 * request object for parsing. It can also log the contents of a stream as a
 * readable String.
 *
 */
public class Services implements Runnable
{
    private static Services services;
    private RequestService requestInterface;
    private final int INDEX_SEARCH_DIRECTORY = 0;

    private Services()
    {
        // hide constructor
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized Services getInstance()
    {
        if (services == null)
        {
            services = new Services();
        }
        return services;
    }

    public SendVCard sendVCard(int index, String vcard)
    {
        SendVCard req;
        req = SendVCard.getInstance();
        req.setVCardEntry(index, vcard);
        // Must be set before startService(), since the new thread reads this field when it starts.
        requestInterface = req;
        startService();
        return req;
    }

    public TipAFriend tipAFriend(String fromName, String tipToMobile)
    {
        TipAFriend req;
        req = TipAFriend.getInstance();
        req.setTipToMobile(fromName, tipToMobile);
        requestInterface = req;
        startService();
        return req;
    }

    public void getServerVersion()
    {
    }

    /**
     * Request a map, fetching the zoom levels first if they are not complete.
     *
     * @return Map
     */
    public Map getMap()
    {
        if (!MapZoomLevels.getInstance().isComplete())
        {
            requestInterface = MapZoomLevels.getInstance();
            startService();

            // give the zoom level request time to pick up its request object
            for (int i = 0; i < 100; i++)
            {
                try
                {
                    Thread.sleep(10);
                }
                catch (Exception e)
                {
                    // don't care
                }
            }
        }

        // Reassigning the field here is only correct once the zoom level thread has copied it in
        // run(); the loop above allows about one second (100 x 10 ms) for that.
        requestInterface = Map.getInstance();
        startService();

        return (Map)requestInterface;
    }

    public SoftwareUpdate softwareUpdate()
    {
        requestInterface = SoftwareUpdate.getInstance();
        startService();
        return (SoftwareUpdate)requestInterface;
    }

    public GetDynamicIMEI getDynamicIMEI()
    {
        requestInterface = GetDynamicIMEI.getInstance();
        startService();
        return (GetDynamicIMEI)requestInterface;
    }

    /**
     * Request a list of available map zoom levels.
     *
     * @return MapZoomLevels
     */
    public MapZoomLevels getMapZoomLevels()
    {
        requestInterface = MapZoomLevels.getInstance();
        startService();
        return (MapZoomLevels)requestInterface;
    }

    /**
     * Each call starts a new thread and returns at once, so callers get the request object before
     * its response arrives and must poll its status.
     */
    private void startService()
    {
        Thread t = new Thread(this);
        t.start();
    }

    /**
     * Request a list of available Thor Database Services.
     * @return DirectoryServices
     */
    public DirectoryServices getDirectoryServices()
    {
        requestInterface = DirectoryServices.getInstance();
        startService();
        return (DirectoryServices)requestInterface;
    }

    /**
     * Request a promo info.
     * @return PromoInfo
     */
    public PromoInfo getPromoInfo()
    {
        requestInterface = PromoInfo.getInstance();
        startService();
        return (PromoInfo)requestInterface;
    }

    /**
     * Request a directory search.
     *
     * @return SearchDirectories
     */
    public SearchDirectories searchDirectories()
    {
        requestInterface = SearchDirectories.getInstance();
        startService();
        return (SearchDirectories)requestInterface;
    }

    /**
     * Request a initialize.
     *
     * @return Initialize
     */
    public Initialize initialize()
    {
        requestInterface = Initialize.getInstance();
        startService();
        return (Initialize)requestInterface;
    }

    /**
     * Request a list of POIs that match a search phrase..
     * @param searchPhrase String
     * @param directories int
     * @return SearchDirectories
     */
    public SearchDirectories searchDirectories(String searchPhrase,
                                               int directories)
    {
        SearchDirectories req;
        req = SearchDirectories.getInstance();
        req.setSearchPhrase(searchPhrase);
        req.setDirectories(directories);

        requestInterface = req;
        startService();
        return req;
    }

    /**
     * Query Thor to determine the status of the client.
     *
     * @return ClientStatus
     */
    public ClientStatus getClientStatus()
    {
        requestInterface = ClientStatus.getInstance();
        startService();
        return (ClientStatus)requestInterface;
    }

    /**
     * Still need to implement this!
     * @param code String
     * @exception IOException
     */
    public void getVerbalStatusCode(String code) throws IOException
    {
    }

    /**
     * Read the whole stream and log it as a String.
     * @param in InputStream
     * @exception IOException
     */
    public void print(InputStream in) throws IOException
    {
        int ch;
        StringBuffer buf = new StringBuffer();

        // Each byte becomes one char with no decoding, so a multi-byte UTF-8 character is logged
        // as several chars. An empty stream logs an empty line. The stream is left open.
        while ((ch = in.read()) != -1)
        {
            buf.append((char)ch);
        }
        Logger.println(buf.toString());
    }

    /**
     * Request a registration.
     *
     * @return Registration
     */
    public Registration registration()
    {
        requestInterface = Registration.getInstance();
        startService();
        return (Registration)requestInterface;
    }

    /**
     * Request the logo.
     */
    public void getLogo()
    {
        requestInterface = Logo.getInstance();
        startService();
    }

    /**
     * Send a log request to Thor.
     */
    public void log()
    {
        requestInterface = Log.getInstance();
        startService();
    }

    /**
     * Request a reset.
     * @return Reset
     */
    public Reset reset()
    {
        requestInterface = Reset.getInstance();
        startService();
        return (Reset)requestInterface;
    }

    /**
     * Posts the current request's XML and lets the request parse the
     * response, updating its operation status along the way.
     */
    public void run()
    {
        // Copy the shared field first, because the next request call overwrites requestInterface;
        // this thread then works only on its own copy.
        RequestService r = requestInterface;
        // The status is set to OPERATION_BUSY before anything is posted and stays there if the
        // request is cancelled; it becomes OPERATION_FINISH only after a full parse, or
        // OPERATION_FAILED on any exception.
        r.setOperationStatus(RequestService.OPERATION_BUSY);
        InputStream in = null;
        // The XML and the connection are this thread's own, so requests that overlap (such as the
        // zoom level and map threads of getMap) neither post nor close each other's.
        String postXML = r.getPostXML();
        HttpConnection httpCon = null;

        try
        {
            DataConnector dcon = r.getDataConnector();
            Logger.println("in Services.run() - prepare to post data:");
            Logger.println(postXML);

            // Waiting.cancel is checked again before each step, so a cancel stops the remaining
            // steps at the next check and leaves the status at OPERATION_BUSY.
            if (!Waiting.cancel)
            {
                // The XML is always sent as UTF-8 bytes.
                httpCon = dcon.post(postXML.getBytes("UTF-8"));
            }

            if (!Waiting.cancel)
            {
                Logger.println("Opening InputStream");
                in = httpCon.openInputStream();
            }

            if (!Waiting.cancel)
            {
                Logger.println("Parsing...");
                // Runs only when the stream was opened in the previous step; both are guarded by
                // the same flag.
                r.parse(in);
                r.setOperationStatus(RequestService.OPERATION_FINISH);
                Logger.println("Request OK!");
            }
        }
        catch (Exception e)
        {
            Logger.println("Services exception:" + e);
            // Any failure, including a parse error, ends with OPERATION_FAILED and the exception
            // text; the finally block still runs after this return.
            r.setOperationStatus(RequestService.OPERATION_FAILED);
            r.setErrorMessage(e + ", " + e.getMessage());
            return;
        }
        finally
        {
            // Runs on success, cancel and failure, so a connection opened before a cancel is still
            // closed.
            try
            {
                if (in != null)
                {
                    in.close();
                    in = null;
                }
                if (httpCon != null)
                {
                    httpCon.close();
                    httpCon = null;
                }
            }
            catch (IOException e)
            {
                // did our best
            }
        }
    }
}
