/*
 * Asks the server for software information about the running client and pulls the offered version,
 * file type and download link out of the reply. getPostXML sends the client ID, version and
 * language with a fixed Java client type. parse walks the reply tag by tag and stores the status
 * code, message, version numbers, file type and link in the shared instance for the getters to
 * return. Status is reset for every reply, but the version numbers, file type and link keep their
 * last values when a reply omits them.
 */
package com.eldavan.thor.xml;

import com.eldavan.net.DataConnector;
import com.eldavan.thor.homelien.Glue;
import com.eldavan.thor.resource.ClientInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.kxml.parser.ParseEvent;
import org.kxml.parser.XmlParser;

public class SoftwareUpdate implements RequestService
{  
    private static SoftwareUpdate softwareUpdate;
    
    private DataConnector dataConnector;
    
    int operationStatus = OPERATION_NOOPT;
    String errorMessage;
    int status;
    
    /**
     * -1 marks that no usable Version has been parsed yet; both are written only for a version
     * string with one or two dots.
     */
    private int minorVersion = -1;
    private int majorVersion = -1;
    private String fileType;
    private String link;
    
    private SoftwareUpdate()
    {
        status = STATUS_UNKNOWN;
        dataConnector = new DataConnector(Glue.serverURL());
    }
    
    public static synchronized SoftwareUpdate getInstance()
    {
        if (softwareUpdate == null)
        {
            softwareUpdate = new SoftwareUpdate();
        }
        
        return softwareUpdate;
    }
    
    public String getPostXML()
    {
        ClientInfo clientInfo = ClientInfo.getInstance();
        
        StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<Request>\n");
        xml.append("<Action>GetSoftwareInfo</Action>\n");
        xml.append("<ClientID>").append(clientInfo.getClientID()).append("</ClientID>\n");
        xml.append("<ClientVersion>").append(clientInfo.getAppVersion()).append("</ClientVersion>\n");
        xml.append("<ClientType>Java</ClientType>\n");
        xml.append("<Language>").append(clientInfo.getLanguage()).append("</Language>\n");
        xml.append("</Request>");
        
        return xml.toString();
    }

    public int getOperationStatus()
    {
        return operationStatus;
    }
 
    public void parse(InputStream inputStream) throws IOException
    {    
        String xmlstr;
        ParseEvent parser_event;
        XmlParser parser = new XmlParser(new InputStreamReader(inputStream, "UTF-8"));
        parser_event = parser.read();
        // Reset before each reply, so a reply without a code leaves status at STATUS_UNKNOWN.
        status = STATUS_UNKNOWN;

        try
        {
            while (parser_event.getType() != 8)   // 8: document end
            {
                parser_event = parser.read();

                String tagstr = parser_event.getName();

                if (parser_event.getType() == 64)   // 64: start tag
                {
                    // status code
                    if ("Code".equals(tagstr) | "StatusCode".equals(tagstr))
                    {
                        parser_event = parser.read();
                        xmlstr = parser_event.getText(); // if xmlstr is null, then there is probably an exception below..

                        status = Integer.parseInt(xmlstr);
                    }
                    else if ("Message".equals(tagstr) | "StatusMessage".equals(tagstr))
                    {
                        parser_event = parser.read();
                        errorMessage = parser_event.getText();
                    }
                    else if ("Version".equals(tagstr))
                    {
                        parser_event = parser.read();

                        String s = parser_event.getText();

                        // count the dots in the version string
                        int i=0;
                        int j=-1;
                        // Counts dots by searching again from just past the previous one; "2.10.3"
                        // finds dots at 1 and 4, so i ends at 2.
                        while ( (j=s.indexOf('.',j+1)) != -1)
                        {
                            i++;
                        }

                        // One dot: the parts before and after it become major and minor, so "3.7"
                        // gives major 3 and minor 7.
                        if (i==1)
                        {
                            majorVersion = Integer.parseInt(s.substring(0,s.indexOf(".")));
                            minorVersion = Integer.parseInt(s.substring(s.indexOf(".")+1));
                        }
                        else if (i==2)
                        {
                            // Two dots: the first part is skipped and the middle and last parts
                            // become major and minor, so "2.10.3" gives major 10 and minor 3;
                            // other dot counts leave both unchanged.
                            int index = s.indexOf(".")+1;
                            int index2 = s.indexOf(".", index);
                            String version = s.substring(index, index2);
                            majorVersion = Integer.parseInt(version);
                            minorVersion = Integer.parseInt(s.substring(index2+1));
                        }
                    }
                    // FileType and Link are checked with separate ifs after the chain, which still
                    // lets at most one branch match, since each tests a different tag name.
                    if ("FileType".equals(tagstr))
                    {
                        parser_event = parser.read();
                        fileType = parser_event.getText();
                    }
                    if ("Link".equals(tagstr))
                    {
                        parser_event = parser.read();
                        link = parser_event.getText();
                    }
                }
            }
        }
        catch (Exception e)
        {
            // Any failure, including NumberFormatException from a missing or non-numeric code or
            // version, is rethrown as IOException carrying only the message.
            throw new IOException(e.getMessage());
        }
        finally
        {
            parser_event = null;
            xmlstr = null;
            parser = null;
        }
    }
    
    public void setOperationStatus(int operationStatus)
    {
        this.operationStatus = operationStatus;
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

    public int getMajorVersion()
    {
        return majorVersion;
    }
    
    public int getMinorVersion()
    {
        return minorVersion;
    }

    public String getLink()
    {
        return link;
    }
    
    public String getFileType()
    {
        return fileType;
    }
}
