/*
 * Builds the XML request for a directory search and collects the server's replies into Directory
 * objects held by one shared instance. A caller sets the phrase, operation type and directory
 * count, getPostXML turns that state into a request, and parse consumes the reply stream. The
 * first reply of a search creates a Directory. Later replies go to the Directory chosen by
 * setActiveDirectory, whose start index then becomes the request's BeginIndex, while MaxResult
 * stays at MAX_RESULT. Setting a new phrase drops the collected directories, so the next request
 * starts again from index 0.
 */
package com.eldavan.thor.xml;

import com.eldavan.net.DataConnector;
import com.eldavan.thor.homelien.Glue;
import com.eldavan.thor.resource.ClientInfo;
import com.eldavan.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class SearchDirectories implements RequestService
{
    /**
     * Values accepted by setSearchOperationType and sent as the SearchOperation element; any other
     * value is rejected there.
     */
    public static final int SEARCH_TEXT = 1;
    public static final int SEARCH_NUMBER = 2;
    public static final int SEARCH_CELLID = 3;
    
    /**
     * Created on the first getInstance call and shared afterwards, so the phrase, type and results
     * set by one caller are seen by every later one.
     */
    private static SearchDirectories searchDirectories;
    
    private Vector directoryList;           // a Vector of Directory objects
    /**
     * Read by getPostXML and parse only while directoryList is non-empty, and must then be below
     * getDirectoryCount or elementAt throws ArrayIndexOutOfBoundsException.
     */
    private int activeDirectory;            // current directory for parsing
    private int m_directories;              // directories to search
    
    public static final int MAX_RESULT = 50;
    
    protected int searchOperationType = SearchDirectories.SEARCH_NUMBER;
    protected String searchPhrase;
    
    private DataConnector dataConnector;
    
    protected int operationStatus = OPERATION_NOOPT;
    private String errorMessage;  
    
    protected SearchDirectories()
    {
        dataConnector = new DataConnector(Glue.serverURL());
        directoryList = new Vector();
        m_directories = 2;
    }
    
    public static synchronized SearchDirectories getInstance()
    {
        if (searchDirectories == null)
        {
            searchDirectories = new SearchDirectories();
        }
        
        return searchDirectories;
    }
    
    /**
     * Reads the current search state, so set the phrase and options first; an empty list means a
     * new search, which is why BeginIndex falls back to 0.
     */
    public String getPostXML()
    {
        Logger.println("SearchDirectories.getPostXML() - probably called from DataConnector or startService()\n");
        ClientInfo clientInfo = ClientInfo.getInstance();
        
        StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<Request>\n");
        xml.append("<Action>SearchDirectories</Action>\n");
        xml.append("<ClientID>").append(clientInfo.getClientID()).append("</ClientID>\n");
        xml.append("<AppFamily>").append(clientInfo.getAppFamily()).append("</AppFamily>\n");
        xml.append("<AppVersion>").append(clientInfo.getAppVersion()).append("</AppVersion>\n");
        xml.append("<SearchOperation>").append(searchOperationType).append("</SearchOperation>\n");
        // The phrase is user text, so markup characters are escaped to keep the request well
        // formed.
        xml.append("<SearchPhrase>").append(escapeXml(searchPhrase)).append("</SearchPhrase>\n");
        xml.append("<Directories>").append(m_directories);
        xml.append("</Directories>\n");
        xml.append("<MaxResult>").append(MAX_RESULT).append("</MaxResult>\n");
        if (directoryList.size() == 0)  // first time through the list
        {
            xml.append("<BeginIndex>0</BeginIndex>\n");
        }
        else    // return string after new value of BeginIndex set in handler
        {
            xml.append("<BeginIndex>").append(getDirectory(activeDirectory).getStartIndex()).append("</BeginIndex>\n");
        }
        xml.append("<Mode>Compact</Mode>");
        xml.append("</Request>");
        
        return xml.toString();
    }

    // escapes XML markup characters in user-supplied text; null stays null
    private static String escapeXml(String text)
    {
        if (text == null)
        {
            return null;
        }
        StringBuffer escaped = new StringBuffer();
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            // Example: "a<b" becomes "a&lt;b".
            switch (c)
            {
                case '&': escaped.append("&amp;"); break;
                case '<': escaped.append("&lt;"); break;
                case '>': escaped.append("&gt;"); break;
                default: escaped.append(c);
            }
        }
        return escaped.toString();
    }

    /**
     * The first reply after a new phrase creates and stores a new Directory; each later reply is
     * parsed by the Directory at activeDirectory, so setActiveDirectory must come before a
     * follow-up page is parsed.
     */
    public void parse(InputStream inputStream) throws IOException
    {
        Directory directory;
        
        if (directoryList.size() != 0)      // read next group of records
        {
            ((Directory)directoryList.elementAt(activeDirectory)).parse(inputStream);
        }
        else    // create directory for parsing
        {
            directory = new Directory();
            directory.parse(inputStream);
            // Stored only after parse returns, so a reply that throws leaves the list empty and
            // the next request still sends BeginIndex 0.
            directoryList.addElement(directory);
            directory = null;
            System.gc();
        }
    }
    
    public int getOperationStatus()
    {
        return operationStatus;
    }
    
    public void setOperationStatus(int operationStatus)
    {
        this.operationStatus = operationStatus;
    }
        
    /**
     * Replacing the list resets the paging: getDirectoryCount drops to 0, the next getPostXML
     * sends BeginIndex 0 and the next parse creates a fresh Directory.
     */
    public void setSearchPhrase(String searchPhrase)
    {
        this.searchPhrase = searchPhrase;

        // deactivate records from previous search
        directoryList = null;
        directoryList = new Vector();
        System.gc();
    }

    public String getSearchPhrase()
    {
        return searchPhrase;
    }
    
    public void setActiveDirectory(int activeDirectory)
    {
        this.activeDirectory = activeDirectory;
    }
    
    public void setDirectories(int directories)
    {
        m_directories = directories;
    }
    
    public int getDirectories()
    {
        return m_directories;
    }
    
    /**
     * Any value other than the three SEARCH_ constants, such as 0 or 4, throws
     * IllegalArgumentException and leaves the previous type in place.
     */
    public void setSearchOperationType(int searchOperationType)
    {
        switch (searchOperationType)
        {
            case SEARCH_TEXT:
            case SEARCH_NUMBER:
            case SEARCH_CELLID:
                this.searchOperationType = searchOperationType;
                break;
            default:
                throw new IllegalArgumentException("Invalid search operation type:" + searchOperationType);
        }
    }
    
    public int getDirectoryCount()
    {
        return directoryList.size();
    }
    
    public Directory getDirectory(int index)
    {
        return (Directory)directoryList.elementAt(index);
    }

    public int getSearchOperationType()
    {
        return searchOperationType;
    }
    
    public DataConnector getDataConnector()
    {
         return dataConnector;
    }

    public void setErrorMessage(String s)
    {
        errorMessage = s;
    }
    public String getErrorMessage()
    {
        return errorMessage;
    }
}
