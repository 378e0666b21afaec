package com.eldavan.net;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * A easy to use class for opening HTTP connections and posting data.
 */
public class DataConnector {

    /**
     * The url.
     */
    private String url;

    /**
     * The request method.
     */
    private String method;

    /**
     * Opens a connection, first trying the HTTP/1.0 request line and
     * falling back to a standard open if that is rejected.
     * @param url the url to open
     */
    public HttpConnection openHttp(String url) throws IOException {
        String s = "opening '"+url+"', ";
        HttpConnection hc;
        // Only IllegalArgumentException switches to the plain URL; an IOException from the first
        // open goes straight to the caller.
        try {
            hc = (HttpConnection)Connector.open(url+" HTTP/1.0\r\nJunk: ");
            System.out.println(s+"HTTP/1.0");
        }
        catch (IllegalArgumentException iae) {
            hc = (HttpConnection)Connector.open(url);
            System.out.println(s+"HTTP standard");
        }
        return hc;
    }

    /**
     * Constructor.
     *
     * @param url the url to open a connection to
     * @throws NullPointerException if the url is null
     * @throws IllegalArgumentException if the url contains a '?'
     */
    public DataConnector(String url) {
        // POST is used until setRequestMethod is called; get() ignores this field.
        method = "POST";
        if (url==null)
            throw new NullPointerException("url cann't be null");
        // connect(String[][], ...) appends its own '?', so a query already in the URL would
        // produce a second one.
        if (url.indexOf('?') != -1)
            throw new IllegalArgumentException("invalid url:[*?*]");
        this.url = url;
    }

    /**
     * Setting the request method,
     * if this is not called the default method is set.
     *
     * @param method the default value is POST
     * @see   #post
     * @see   #get
     */
    public void setRequestMethod(String method) {
        // Passed unchecked to HttpConnection.setRequestMethod on each later request.
        this.method = method;
    }

    /**
     * Equivalent to <code>post(bytes, null)</code>
     *
     * @see   #post(byte[], java.lang.String[][])
     */
    public HttpConnection post(byte[] bytes) throws IOException{
        return post(bytes, null);
    }

    /**
     * Post bytes to the open connection with the specified headers.
     *
     * @param bytes the data to be posted
     * @param headers key value pairs
     * @throws IOException
     * @return the open active <code>HttpConnection</code>
     * @see   #post(java.lang.String[][])
     * @see   #post(java.lang.String[][], java.lang.String[][])
     */
    public HttpConnection post(byte[] bytes, String[][] headers) throws
            IOException {
        return connect(bytes, headers);
    }

    /**
     * Equivalent to <code>post(values, null)</code>
     *
     * @see   #post(java.lang.String[][], java.lang.String[][])
     */
    public HttpConnection post(String[][] values) throws IOException {
        return post(values, null);
    }

    /**
     * Post to the open connection with the specified headers and values.
     *
     * @param values key value pairs
     * @param headers key value pairs
     * @throws IOException
     * @return the open active <code>HttpConnection</code>
     * @see   #post(byte[], java.lang.String[][])
     */
    public HttpConnection post(String[][] values, String[][] headers) throws
            IOException {
        return connect(values, headers);
    }

    /**
     * Posts a name value pair to the specified url.
     *
     * @param values key value pairs
     * @param headers key value pairs
     * @throws IOException
     * @return the open active <code>HttpConnection</code>
     * @see   #connect(byte[], java.lang.String[][])
     */
    protected HttpConnection connect(String[][] values, String[][] headers) throws
            IOException {
        HttpConnection hc = null;
        // The query belongs to this request alone; the url field stays as it was set.
        String requestUrl = url;
        if (values != null) {
            // Builds url?k1=v1&k2=v2, e.g. {{"a","1"},{"b","2 3"}} gives url?a=1&b=2%203; keys and
            // values are URL-encoded, and each inner array needs at least two entries.
            StringBuffer sb = new StringBuffer(url+'?');
            for (int i = 0; i < values.length; i++)
                sb.append(encode(values[i][0]) + '=' + encode(values[i][1]) + '&');
            // With an empty values array this removes the '?' itself, leaving the URL unchanged.
            sb.deleteCharAt(sb.length()-1); // erase last &
            requestUrl = sb.toString();
        }
        hc = openHttp(requestUrl);
        hc.setRequestMethod(method);
        // A null headers array sends no extra headers; each inner array needs a name and a value.
        for (int i = 0; (headers != null) && (i < headers.length); i++)
            hc.setRequestProperty(headers[i][0], headers[i][1]);

        // Any status other than 200, including other 2xx codes, becomes an IOException and closes
        // the connection; on success it is returned open and the caller must close it.
        int responce = hc.getResponseCode();
        if (responce != HttpConnection.HTTP_OK) {
            String message = hc.getResponseMessage();
            hc.close();
            throw new IOException("Bad response:"+responce+"\n"+message);
        }
        return hc;
    }

    /**
     * Get from the current open http connection.
     */
    public HttpConnection get() throws IOException {
        // Always GET, whatever setRequestMethod set, to the url as it was set.
        HttpConnection hc = openHttp(url);
        hc.setRequestMethod("GET");
        int responce = hc.getResponseCode();
        if (responce != HttpConnection.HTTP_OK) {
            String message = hc.getResponseMessage();
            hc.close();
            throw new IOException("Bad response:"+responce+"\n"+message);
        }
        return hc;
    }

    /**
     * Posts a byte array to the specified url or for example an
     * xml document represented by bytes.
     *
     * @param data the bytes to be sent to the server
     * @param headers key value pairs
     * @throws IOException
     * @return the open active <code>HttpConnection</code>
     * @see   #connect(java.lang.String[][], java.lang.String[][])
     */
    protected HttpConnection connect(byte[] data, String[][] headers) throws
            IOException {
        HttpConnection hc = null;
        hc = openHttp(url);
        // Method and headers are set before anything is written, and the response code is read
        // only after flush so the body goes out first.
        hc.setRequestMethod(method);
        for (int i = 0; (headers != null) && (i < headers.length); i++) {
            hc.setRequestProperty(headers[i][0], headers[i][1]);
        }
        OutputStream os = null;
        try {
            os = hc.openOutputStream();
            // data must not be null; an empty array posts an empty body.
            os.write(data, 0, data.length);
            os.flush();

            int responce = hc.getResponseCode();
            if (responce != HttpConnection.HTTP_OK)
                throw new IOException("Bad response:"+responce+"\n"+hc.getResponseMessage());
        } catch (IOException e) {
            // A failed post hands no connection to the caller, so it is closed here.
            hc.close();
            throw e;
        } finally {
            try {
                if (os != null)
                    os.close();
            } catch (IOException e) {
                // the body is sent or the post has failed already
            }
        }
        return hc;
    }

    /**
     * URL-encodes a key or a value: letters, digits and "-_.*" stay, every other byte of its UTF-8
     * form becomes %XX, so "Åsa B&" gives "%C3%85sa%20B%26".
     */
    private static String encode(String s) throws IOException {
        byte[] bytes = String.valueOf(s).getBytes("UTF-8");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.*".indexOf(b) != -1)
                sb.append((char)b);
            else
                sb.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
        }
        return sb.toString();
    }

    /**
     * Setting a new url to post to.
     * @param url the new url
     */
    public void setURL(String url) {
        // Replaces the URL that every later request goes to.
        if (url == null)
            throw new NullPointerException();
        this.url = url;
    }

    /**
     * Retrive the url to post to.
     */
    public String getURL() {
        return url;
    }
}
