/*
 * Writes messages to standard output through the String overload, which checks the shared static
 * log flag. Clearing the flag therefore silences every overload; the byte, int and exception forms
 * convert their input to text first.
 */
package com.eldavan.util;

import java.io.IOException;
import java.io.InputStream;

public class Logger {
    public static boolean log = true;
    
    public static void println(String message) {
        if(log) {
            System.out.println(message);
        }
    }
    
    public static void println(byte[] message) {
        println(new String(message));
    }
    
    public static void println(int message) {
        println("" + message);
    }
    
    public static void println(Exception e) {
        println(e.toString());
        println(e.getMessage());
    }
    
    /**
     * Reads the stream to its end, one byte per character, before printing; when logging is off it
     * returns without reading anything.
     */
    public static void println(InputStream in) throws IOException {
        if(!log) {
            return;
        }
        StringBuffer strBuff = new StringBuffer();
        for(int iValue = -1; (iValue = in.read()) != -1; ) {
            strBuff.append((char) iValue);
        }
        println(strBuff.toString());
    }
}
