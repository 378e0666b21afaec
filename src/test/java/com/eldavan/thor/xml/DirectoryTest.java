/*
 * Feeds Directory.parse hand-written replies wrapped in an XML declaration and a Reply root,
 * checking how pages add up contacts, how start index, completion and the status message are read,
 * and which entity fields make a contact's name and number. Also checks Contact equality and
 * hashing.
 */
package com.eldavan.thor.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import com.eldavan.thor.xml.entity.Contact;

/** How a search reply becomes contacts, page by page. */
public class DirectoryTest {
    /**
     * Wraps the body in a declaration and a Reply root and parses it as UTF-8 bytes.
     */
    private static void parse(Directory directory, String body) throws IOException {
        directory.parse(new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Reply>" + body
                + "</Reply>").getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void pagesAddUpAndCompleteEndsTheSearch() throws IOException {
        Directory directory = new Directory();
        // An unknown Extra block and whitespace between entity fields are passed over without
        // error.
        parse(directory, "<ReqStatusCode>0</ReqStatusCode><StartIndex>0</StartIndex><Complete>false</Complete>"
                + "<SearchResultEntry><EntryId>7</EntryId><Extra><T9>x</T9></Extra><Ents>\n"
                + "<T1>P</T1> <T2>Åsa</T2><T4>Öberg</T4><T23>0311</T23><T21>0701</T21></Ents></SearchResultEntry>");
        assertEquals(1, directory.getContactCount());
        // The start index moves from 0 to 50 after a page holding one entry, so it advances by a
        // page, not by the number of entries.
        assertEquals(50, directory.getStartIndex());
        assertFalse(directory.isComplete());

        // A Complete value of " TRUE " still ends the search, and the StatusMessage becomes the
        // error message.
        parse(directory, "<StartIndex>50</StartIndex><Complete> TRUE </Complete><StatusMessage>Slut</StatusMessage>"
                + "<SearchResultEntry><EntryId>8</EntryId><Ents><T1>C</T1><T7>Öberg AB</T7><T4>Öberg</T4>"
                + "</Ents></SearchResultEntry>");
        assertEquals(2, directory.getContactCount());
        // The second page moves the start index from 50 to 100, and its contact is added to the
        // first.
        assertEquals(100, directory.getStartIndex());
        assertTrue(directory.isComplete());
        assertEquals("Slut", directory.getErrorMessage());
        // With no ReqStatusCode in the second page the status stays 0.
        assertEquals(0, directory.getStatus());

        Contact person = directory.contactAt(0);
        assertEquals("7", person.getEntryId());
        assertEquals('P', person.getContactType());
        // A person's name is the first name, a space and the last name.
        assertEquals("Åsa Öberg", person.getName());
        assertEquals("phone2 comes before mobile", "0311", person.getPhoneNumber());
        // A company entry takes its name from the company field, not the last name.
        assertEquals("Öberg AB", directory.contactAt(1).getName());
    }

    @Test(expected = IOException.class)
    public void aBrokenEntityFailsTheParse() throws IOException {
        // An unknown field tag inside the entity makes the whole parse throw IOException.
        parse(new Directory(), "<SearchResultEntry><Ents><Tx>1</Tx></Ents></SearchResultEntry>");
    }

    @Test
    public void anEmptyContactTypeLeavesTheTypeUnknown() throws IOException {
        Directory directory = new Directory();
        parse(directory, "<SearchResultEntry><EntryId>9</EntryId><Ents><T1></T1><T4>Berg</T4></Ents></SearchResultEntry>");
        // An empty contact type gives TYPE_UNKNOWN, and the name is then the last name alone.
        assertEquals(Contact.TYPE_UNKNOWN, directory.contactAt(0).getContactType());
        assertEquals("Berg", directory.contactAt(0).getName());
    }

    @Test
    public void contactsAreEqualByTheirWholeKey() {
        Contact first = contact("1234567890123456", "Berg");
        Contact second = contact("1234567890123456", "Ek");
        assertEquals("only the first 16 characters make the hash", first.hashCode(), second.hashCode());
        // Different last names make the contacts unequal even with equal hashes.
        assertFalse(first.equals(second));
        assertTrue(first.equals(contact("1234567890123456", "Berg")));
        // A String never equals a Contact, even one holding the same characters.
        assertFalse(first.equals("1234567890123456Berg"));
    }

    private static Contact contact(String entryId, String lastName) {
        Contact contact = new Contact();
        contact.setEntryId(entryId);
        contact.setEntity(Contact.FIELD_LASTNAME, lastName);
        return contact;
    }
}
