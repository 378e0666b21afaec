/*
 * Looks up a string value by key, or fails with ReadPropertyException.
 */
package com.eldavan.resource;

public interface PropertiesReader {
    String read(String key) throws ReadPropertyException;
}
