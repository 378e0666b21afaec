/*
 * Stand-in for kXML 1's ParseEvent (kXML 1 is not served by Maven Central); written from its
 * callers in this project. One event of XmlParser: a start tag, an end tag, text or the document
 * end.
 */
package org.kxml.parser;

public class ParseEvent {
    public static final int END_DOCUMENT = 8;
    public static final int END_TAG = 16;
    public static final int START_TAG = 64;
    public static final int TEXT = 128;

    private final int type;
    private final String name;
    private final String text;

    ParseEvent(int type, String name, String text) {
        this.type = type;
        this.name = name;
        this.text = text;
    }

    public int getType() {
        return type;
    }

    /** The tag's name; null for text and the document end. */
    public String getName() {
        return name;
    }

    /** The text of a text event; null for every other event. */
    public String getText() {
        return text;
    }
}
