package com.eldavan.thor.xml;

import com.eldavan.net.DataConnector;
import com.eldavan.thor.homelien.Glue;
import com.eldavan.thor.resource.ClientInfo;
import com.eldavan.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.kxml.parser.ParseEvent;
import org.kxml.parser.XmlParser;

//<Tag>SendVCard: Sends the selected or all entries of a directory to a mobile number.</Tag>
//<Request>
//    <Action>SendVCard</Action>
//    <ClientID>DemoApp</ClientID>
//    <AppFamily>Tac</AppFamily>
//    <AppVersion>1.0.0</AppVersion>
//    <DirectoryID>48482</DirectoryID>
//    <EntryID>48483,45345</EntryID> : One or more comma-separated entry id, or "ALL" if need to send all entries of the mentioned directory.
//</Request>
//
//<Reply>
//    <Action>SendVCard</Action>
//    <Status>
//        <StatusCode>200</StatusCode>
//        <StatusMessage>Description of success</StatusMessage>
//    </Status>
//</Reply>

public class SendVCard implements RequestService
{
    /**
     * Reply StatusCode constant for a sent vCard. parse stores the number without comparing it.
     */
    public static final int STATUS_VCARD_SENT = 1000;
    
    private static SendVCard sendVCard;
    
    private int status;
    private int operationStatus = OPERATION_NOOPT;
    private String errorMessage;
    private DataConnector dataConnector;    
    private int m_directoryid;		//!< ID of directory to send to a user
    private String m_entryid;		//!< ID or IDs of entry from directory.  May be comma-separated list, or "ALL"
    
    private SendVCard()
    {
        status = STATUS_UNKNOWN;
        dataConnector = new DataConnector(Glue.serverURL());
    }
    
    public static synchronized SendVCard getInstance()
    {
        if (sendVCard == null)
        {
            sendVCard = new SendVCard();
        }
        
        return sendVCard;
    }
    
    public String getPostXML()
    {
        ClientInfo clientInfo = ClientInfo.getInstance();
        
        StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<Request>\n");
        xml.append("<Action>SendVCard</Action>\n");
        xml.append("<ClientID>").append(clientInfo.getClientID()).append("</ClientID>\n");
        xml.append("<AppFamily>").append(clientInfo.getAppFamily()).append("</AppFamily>\n");
        xml.append("<AppVersion>").append(clientInfo.getAppVersion()).append("</AppVersion>\n");
        xml.append("<DirectoryID>").append(m_directoryid).append("</DirectoryID>\n");		//!< ID of directory
        // Until setVCardEntry is called, DirectoryID is sent as 0 and EntryID as the text "null".
        xml.append("<EntryID>").append(m_entryid).append("</EntryID>\n");				//!< ID of entry, "ALL", or commasep list
        xml.append("</Request>");
        
        return xml.toString();
    }
    
    public DataConnector getDataConnector()
    {
         return dataConnector;
    }
    
    public void parse(InputStream inputStream) throws IOException
    {
        String xmlStr;
        ParseEvent pe;
        // The reply is decoded as UTF-8, matching the encoding declared in the request.
        XmlParser parser = new XmlParser(new InputStreamReader(inputStream, "UTF-8"));
        pe = parser.read();
        // Reset before each reply, so a reply without StatusCode leaves status at STATUS_UNKNOWN
        // rather than the previous value.
        status = STATUS_UNKNOWN;

        try
        {
            // The first read happens before the loop, so each check tests the event read on the
            // previous pass. Each pass reads the next event before inspecting it.
            while (pe.getType() != 8)   // 8: document end
            {
                pe = parser.read();
                String tagStr = pe.getName();

                if (pe.getType() == 64)   // 64: start tag
                {
                    // status code
                    if ("StatusCode".equals(tagStr)) 
                    {
                        // The element's text is the event after its start tag. A missing or
                        // non-numeric code makes parseInt throw, which surfaces as IOException.
                        pe = parser.read();
                        xmlStr = pe.getText(); // if xmlStr is null, then there is probably an exception below..

                        status = Integer.parseInt(xmlStr);
                    }
                    else if ("StatusMessage".equals(tagStr)) 
                    {
                        pe = parser.read();
                        errorMessage = pe.getText();
                    }
                }
            }
        } 
        catch (Exception anytypeexception)
        {
            // Any failure, including NumberFormatException, is rethrown as IOException carrying
            // only the message, so callers handle one exception type.
            throw new IOException(anytypeexception.getMessage());
        } 
        finally
        {
            pe = null;
            xmlStr = null;
            parser = null;
        }
        Logger.println("sendvcard ended, status " + status + ", message " + errorMessage);
    }

    public int getOperationStatus()
    {
        return operationStatus;
    }
    
    public void setOperationStatus(int operationStatus)
    {
        this.operationStatus = operationStatus;
    }

    public void setErrorMessage(String s)
    {
        errorMessage = s;
    }
    public String getErrorMessage()
    {
        return errorMessage;
    }
    

    /**
     * Both values persist for every later request until replaced.
     */
    public void setVCardEntry(int directoryid , String entryid )
    {
    	m_directoryid = directoryid;		//!< ID of directory to send to a user
    	m_entryid = entryid;		//!< ID or IDs of entry from directory.  May be comma-separated list, or "ALL"
    }    
}
