/*
 * Parses a classpath resource, read as UTF-8, into key=value pairs once at construction. Lookups
 * are then served from memory until release drops the table.
 */
package com.eldavan.resource;

import com.eldavan.util.Logger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

public class ResourceFile implements PropertiesReader {
    private Hashtable values;

    public ResourceFile(String fn) {
        values =  new Hashtable(10);
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(this.getClass().getResourceAsStream(fn), "UTF-8");
            StringBuffer sb = new StringBuffer();
            // start marks where the current key or value begins in the whole text buffered so far.
            int ch, start=0, end=0, length=0;
            String key = null;
            while ((ch = isr.read()) != -1) {
                sb.append((char)ch);
                // The text since start becomes the key; a second '=' on a line replaces it, so
                // "a=b=c" stores b mapped to c.
                if (ch == '=') {
                    String line = sb.toString();
                    end = line.indexOf('=', start);
                    key = line.substring(start, end);
                    start = end + 1;
                }
                else if (ch == '\n' || ch == '\r') {
                    String line = sb.toString();
                    length = line.length();
                    // only lines that had a key are stored
                    if (key != null)
                        values.put(key, line.substring(start, length-1));
                    key = null;
                    start = length;
                }
            }
            // A last line with no line end is stored in full.
            String str = sb.toString();
            if (key != null)
                values.put(key, str.substring(start, str.length()));
        }
        catch (IOException e) {
            // A read failure is logged and keeps the pairs read before it.
            Logger.println(e);
        }
        finally {
            try {
                if (isr != null)
                    isr.close();
            }
            catch (IOException e) {
            }
        }
    }

    /**
     * Returns null for an absent key; must not be called after release, which nulls the table.
     */
    public String read(String key) {
        return ((String)values.get(key));
    }

    public void release() {
        values = null;
        System.gc();
    }

    public String toString() {
        if (values == null)
            return super.toString();
        StringBuffer res = new StringBuffer("[");
        String key;
        int i = 1;
        for (Enumeration e = values.keys(); e.hasMoreElements(); ) {
            key = (String)e.nextElement();
            res.append(i++). append(". "). append(key).append("=").append(values.get(key)). append(", ");
        }
        // The trailing ", " is cut only when at least one pair was appended, so the output looks
        // like [1. k=v, 2. k=v].
        if (i > 1)
            res.delete(res.length()-2, res.length());
        res.append("]");
        return res.toString();
    }
}
