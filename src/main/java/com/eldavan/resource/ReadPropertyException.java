/*
 * Checked exception a PropertiesReader lookup may throw, carrying only a message.
 */
package com.eldavan.resource;

public class ReadPropertyException extends  Exception {
    public ReadPropertyException(String msg) {
        super(msg);
    }

}
