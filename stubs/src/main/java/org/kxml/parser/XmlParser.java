/*
 * Stand-in for kXML 1's XmlParser (kXML 1 is not served by Maven Central); written from its
 * callers in this project. The parsing itself is the JDK's javax.xml.stream; this only turns its
 * events into ParseEvents: start tag 64, end tag 16, text 128, document end 8 (repeated once the
 * document has ended). Comments and processing instructions are passed over.
 */
package org.kxml.parser;

import java.io.IOException;
import java.io.Reader;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class XmlParser {
    private final XMLStreamReader reader;

    public XmlParser(Reader in) throws IOException {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        try {
            reader = factory.createXMLStreamReader(in);
        } catch (XMLStreamException e) {
            throw new IOException(e.getMessage());
        }
    }

    public ParseEvent read() throws IOException {
        try {
            while (reader.hasNext()) {
                switch (reader.next()) {
                    case XMLStreamConstants.START_ELEMENT:
                        return new ParseEvent(ParseEvent.START_TAG, reader.getLocalName(), null);
                    case XMLStreamConstants.END_ELEMENT:
                        return new ParseEvent(ParseEvent.END_TAG, reader.getLocalName(), null);
                    case XMLStreamConstants.CHARACTERS:
                    case XMLStreamConstants.CDATA:
                    case XMLStreamConstants.SPACE:
                        return new ParseEvent(ParseEvent.TEXT, null, reader.getText());
                    case XMLStreamConstants.END_DOCUMENT:
                        return new ParseEvent(ParseEvent.END_DOCUMENT, null, null);
                    default:
                        break;
                }
            }
            return new ParseEvent(ParseEvent.END_DOCUMENT, null, null);
        } catch (XMLStreamException e) {
            throw new IOException(e.getMessage());
        }
    }
}
