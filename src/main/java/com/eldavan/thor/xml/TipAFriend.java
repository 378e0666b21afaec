/*
 * Sends the server a tip naming a sender and a mobile number, then reads back the outcome. A
 * caller stores both values with setTipToMobile, getPostXML builds the request from them and the
 * client info, and parse reads the reply into the shared instance. Only StatusCode and
 * StatusMessage are taken from the reply, and other elements are skipped. getStatus then holds the
 * code to compare with the STATUS_TIP_ constants, and getErrorMessage holds the server's text. A
 * malformed reply surfaces as an IOException.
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

//<Tag>Send another cell number to receive information about the application.</Tag>
//<Request>
//   <Action>TipAFriend</Action>
//   <ClientID>DemoApp</ClientID>
//   <AppFamily>Tac</AppFamily>
//   <AppVersion>1.0.0</AppVersion>
//   <TipFromName>SenderName</TipFromName> : Name of the sender. Name would be sent to the mentioned cell number
//   <TipToMobile>0000000000</TipToMobile> : Cell number to which the sms would be sent.
//</Request>
//<Reply>
//   <Action>TipAFriend</Action>
//   <Status>
//      <StatusCode>200</StatusCode>
//      <StatusMessage>Description of failure or success</StatusMessage>
//   </Status>
//   <Coupon>R5</Coupon>
//</Reply>

public class TipAFriend implements RequestService
{
    /**
     * Codes a reply's StatusCode may carry; parse stores the number in status and callers compare
     * getStatus against these.
     */
    public static final int STATUS_TIP_RECEIVED = 4200;
    public static final int STATUS_TIP_ALREADY_EXISTED = 4201;
    public static final int STATUS_TIP_MISSING_NUMBERSPEC = 4202;
    public static final int STATUS_TIP_UNABLE_TO_SEND = 4203;
    public static final int STATUS_TIP_CANNOT_TIP_YOURSELF = 4204;
    
    /**
     * Created on the first getInstance call and shared, so the sender and number set by
     * setTipToMobile stay in place for later requests until replaced.
     */
    private static TipAFriend tipAFriend;

    private int operationStatus = OPERATION_NOOPT;
    private int status;
    private String errorMessage;
    private DataConnector dataConnector;
    
    private String tipToMobile;          // mobile number receiving the tip
    private String fromName;
    
    /**
     * status starts at STATUS_UNKNOWN, so getStatus has a value before any reply.
     */
    private TipAFriend()
    {
        status = STATUS_UNKNOWN;
        dataConnector = new DataConnector(Glue.serverURL());
    }
    
    public static synchronized TipAFriend getInstance()
    {
        if (tipAFriend == null)
        {
            tipAFriend = new TipAFriend();
        }
        
        return tipAFriend;
    }
    
    public String getPostXML()
    {
        ClientInfo clientInfo = ClientInfo.getInstance();
        
        StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<Request>\n");
        xml.append("<Action>TipAFriend</Action>\n");
        xml.append("<ClientID>").append(clientInfo.getClientID()).append("</ClientID>\n");
        xml.append("<AppFamily>").append(clientInfo.getAppFamily()).append("</AppFamily>\n");
        xml.append("<AppVersion>").append(clientInfo.getAppVersion()).append("</AppVersion>\n");
        // Both values are entered by the user, so markup characters are escaped before being
        // placed in the request.
        xml.append("<TipFromName>").append(escapeXml(fromName)).append("</TipFromName>");
        xml.append("<TipToMobile>").append(escapeXml(tipToMobile)).append("</TipToMobile>");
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
            // Only &, < and > are replaced, each by its entity, so "Tom & Jo" becomes "Tom &amp;
            // Jo"; every other character is copied as is.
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
    
    public DataConnector getDataConnector()
    {
         return dataConnector;
    }

    public void parse(InputStream inputStream) throws IOException
    {           
        String xmlstr;
        ParseEvent parser_event;
        XmlParser parser = new XmlParser(new InputStreamReader(inputStream, "UTF-8"));
        parser_event = parser.read();
        // Reset before each reply, so a reply without StatusCode reports STATUS_UNKNOWN instead of
        // the previous request's code.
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
                    if ("StatusCode".equals(tagstr))
                    {
                        parser_event = parser.read();
                        xmlstr = parser_event.getText(); // if xmlstr is null, then there is probably an exception below..
                        
                        // A missing or non-numeric value makes parseInt throw
                        // NumberFormatException, which the catch below turns into an IOException.
                        status = Integer.parseInt(xmlstr);
                        
                    }
                    else if ("StatusMessage".equals(tagstr))
                    {
                        parser_event = parser.read();
                        // Kept in errorMessage even when the code means success, since the reply
                        // uses one message element for both.
                        errorMessage = parser_event.getText();
                    }
                }
            }
        }
        catch (Exception exception2)
        {
            // Only the message is kept; callers see every parse failure as an IOException.
            throw new IOException(exception2.getMessage());
        }
        finally
        {
            parser_event = null;
            xmlstr = null;
            parser = null;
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
  
    public void setErrorMessage(String s)
    {
        errorMessage = s;
    }
    public String getErrorMessage()
    {
        return errorMessage;
    }
    
    //! Status accessor
    public int getStatus()
    {
    	return status;
    }
  
    /**
     * Must be called before getPostXML; the values are kept until the next call, so a repeated
     * request resends the same tip.
     */
    public void setTipToMobile(String fromName, String tipToMobile)
    {
        this.fromName = fromName;
        this.tipToMobile = tipToMobile;
    }
}
