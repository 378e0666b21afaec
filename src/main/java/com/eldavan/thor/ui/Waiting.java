/*
 * Shows an animated wait message on a canvas while a background thread polls a network request,
 * then switches to the screen that fits the result. The constructor maps the request's class to a
 * taskOf case and a text, then starts a thread running run. run redraws every 250 ms, rotating the
 * dot tail, and for most cases reads getOperationStatus until it is no longer OPERATION_BUSY.
 * Cancel sets the static cancel flag and Registration.cancel, which the loop reads on its next
 * pass.
 */
package com.eldavan.thor.ui;

import com.eldavan.thor.AdressbokenMobil;
import com.eldavan.thor.homelien.Admin;
import com.eldavan.thor.resource.ClientInfo;
import com.eldavan.thor.xml.ClientStatus;
import com.eldavan.thor.xml.DirectoryServices;
import com.eldavan.thor.xml.GetDynamicIMEI;
import com.eldavan.thor.xml.Initialize;
import com.eldavan.thor.xml.Map;
import com.eldavan.thor.xml.RequestService;
import com.eldavan.thor.xml.SearchDirectories;
import com.eldavan.thor.xml.SendVCard;
import com.eldavan.thor.xml.ServerVersion;
import com.eldavan.thor.xml.TipAFriend;
import com.eldavan.thor.xml.VerbalStatusCode;
import com.eldavan.ui.Menu;
import com.eldavan.util.Logger;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This screen will be shown when waiting for a network request to finish.
 * The text shown and the screen following depend on the kind of request.
 */
public class Waiting extends Canvas implements Runnable, CommandListener,Menu {
    private Command exitCmd;
    private Command cancelCmd;
    private AdressbokenMobil midlet;
    private Menu menu;
    private Image waitIcon;
    private String waitText;
    private String[] waitTail;
    private int tailIndex,barIndent;
    /**
     * The request being waited for. run casts it to RequestService, the only kind the
     * constructor's checks accept.
     */
    private Object task;  
    private String info;
    private Font font;
    /**
     * Static, so it is shared by every Waiting screen and thread. The Cancel command sets it and
     * each constructor clears it.
     */
    public static boolean cancel = false;
    private final int CASE_DirectoryServices = 0;
    private final int CASE_RequestService    = 1;
    private final int CASE_SearchDirectories = 2;
    private final int CASE_ServerVersion     = 3;
    private final int CASE_TipAFreind        = 4;
    private final int CASE_VerbalStatusCode  = 5;
    private final int CASE_AddressBook       = 6;
    private final int CASE_Map               = 7;
    private final int CASE_ClientStatus      = 8;
    private final int CASE_Register          = 9;
    private final int CASE_Initialize        = 10;
    private final int CASE_SoftwareUpdate 	 = 11;
    private final int CASE_DynamicIMEI		 = 12;
    private final int CASE_SendVCard		 = 13;
    /**
     * Stays -1 when the task is a RequestService subclass not listed below. paint draws the same
     * way for every value.
     */
    private int taskOf = -1;
    public Waiting(AdressbokenMobil midlet, Menu menu, Object task){
    	// Tasks that name no text of their own below show the plain wait text.
    	waitText = midlet.read("wait");
        // Four tails shown in turn through tailIndex, so the dots grow from none to three and then
        // start over.
        waitTail = new String[]{" ", " .", " . .", " . . ."};
        try {
        	waitIcon = null;
                // What should be shown on the waiting screen for this kind of task?
                if (task instanceof RequestService) {
                	if (task instanceof DirectoryServices) {
	                	taskOf=CASE_DirectoryServices;
	                } else if (task instanceof SearchDirectories) {
	                	taskOf=CASE_SearchDirectories;
	                	waitText = midlet.read("Searching");
	                } else if (task instanceof Map) {
	                	taskOf=CASE_Map;
	                	waitText = midlet.read("loadMap");
	                } else if (task instanceof ServerVersion) {
	                	taskOf=CASE_ServerVersion;
	                } else if (task instanceof TipAFriend) {
	                    taskOf=CASE_TipAFreind;
	                    waitText = midlet.read("TipOffAFreind");
	                } else if (task instanceof SendVCard) {
	                	taskOf=CASE_SendVCard;
	                	waitText = midlet.read("SendVCard");
	                } else if (task instanceof VerbalStatusCode) {
	                	taskOf=CASE_VerbalStatusCode;
	                } else if (task instanceof ClientStatus) { 
	                	taskOf=CASE_ClientStatus;
	                	waitText = midlet.read("wait");
	                } else if (task instanceof com.eldavan.thor.xml.Registration) {
	                	
	                    taskOf=CASE_Register;
	                    waitText = midlet.read("wait");
	                    // The register status becomes STATUS_WAIT_ACTIVATION as soon as the screen is
	                    // built, before the request finishes.
	                    ClientInfo.getInstance().setClientRegisterStatus(ClientInfo.STATUS_WAIT_ACTIVATION);
	                } else if (task instanceof Initialize) {
	                	taskOf=CASE_Initialize;   
	                	waitText = midlet.read("wait");
	                }else if(task instanceof com.eldavan.thor.xml.SoftwareUpdate){
	                	taskOf=CASE_SoftwareUpdate;
	                	waitText = midlet.read("wait");
	                }else if(task instanceof GetDynamicIMEI){
	                	taskOf=CASE_DynamicIMEI;
	                	waitText = midlet.read("wait");
	                }
                } else {
                throw new IllegalArgumentException("No suitable waiting screen for "+task);
                }
        } catch (Exception e) {
        	// Exceptions here are only printed. The fields below are still set and the thread
        	// still starts.
        	e.printStackTrace();
        }
        this.midlet = midlet;
        this.menu = menu;
        this.task = task;
        
        font = Font.getDefaultFont();
        
        // Cancel gets priority 1, ahead of Exit at 10.
        cancelCmd = new Command(midlet.read("Cancel"),Command.CANCEL,1);
        exitCmd = new Command("Exit", Command.EXIT, 10);

        addCommand(cancelCmd);
        addCommand(exitCmd);
        setCommandListener(this);
        // Cleared before the thread starts, so a Cancel from an earlier wait does not end this one
        // at once.
        cancel = false;
        // run starts on its own thread, so the constructor returns while the request is still
        // being polled.
        new Thread(this).start();
    }
    
    protected void paint(Graphics g) {
        // The white fill clears the previous frame so the changing dot tail is not drawn over old
        // dots.
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x000000);
        int y;
        // The switch has only a default branch, so every task is drawn the same way.
        switch(taskOf){default:
            y = getHeight()/2;
            if (waitIcon != null) {
                g.drawImage(waitIcon, getWidth()/2-waitIcon.getWidth()/2,
                        getHeight()/2-waitIcon.getHeight()/2-10,Graphics.TOP|Graphics.LEFT);
                // With a logo, the text moves down by half the logo's height. For example, a
                // 40-pixel logo on a 200-pixel canvas is drawn at y=100-20-10=70, and the text at
                // y=120.
                y = y + (waitIcon.getHeight()/2);
            }
            // Only waitText is centred; the tail is drawn to its right. For example, width 176 and
            // text width 80 give x=48, with the tail starting at 128.
            int x = getWidth()/2 - font.stringWidth(waitText)/2;
            g.drawString(waitText, x, y, Graphics.TOP|Graphics.LEFT);            
            g.drawString(waitTail[tailIndex], x + font.stringWidth(waitText), y, Graphics.TOP|Graphics.LEFT);            
        }
    }

    public void run() {
        // The logo is read on the polling thread, so any paint before this returns shows only the
        // text.
        waitIcon = Admin.getStoredLogo();
        int operationStatus = -1;
        RequestService rs = (RequestService)task;
       
        try{
            // Labelled so the Register and SoftwareUpdate cases can leave the loop from inside the
            // switch and reach the cancel check below.
            waitLoop:
            while (!cancel) {
                repaint();
                // serviceRepaints waits until the pending paint has run, so each frame is drawn
                // before the sleep.
                serviceRepaints();
                
                Thread.sleep(250);
                // Advances the tail index 0,1,2,3,0 and so on, one step per pass.
                if (++tailIndex >= waitTail.length) tailIndex = 0;
                // OPERATION_BUSY means the request is still running
                switch (taskOf) {
	                 case CASE_SearchDirectories: // Drop out when not busy; OPERATION_FAILED is an error
	                	 operationStatus = rs.getOperationStatus();
	                	 Logger.println("in Waiting.run() - CASE_SearchDirectories, operationStatus="+operationStatus);
	                	 // continue starts the next pass, with repaint and sleep, so the status is
	                	 // checked about four times a second.
	                	 if (operationStatus == RequestService.OPERATION_BUSY) continue;
	                	 if (operationStatus != RequestService.OPERATION_FAILED) {
	                		 Logger.println("running searchresult");
	                		 // SearchResult is only constructed here and is not passed to
	                		 // setCurrent in this code.
	                		 new SearchResult(midlet, menu);
	                	 } else { // Error. 
	                		 Alert a = new Alert(midlet.read("xNetworkProblem"), midlet.read("xFetchSettingsYourself"), null,
	                				 AlertType.ERROR);
	                		 midlet.setCurrent(a, (Displayable)menu);
	                	 }
	                	 return;
	                 // ServerVersion falls through to TipAFriend's handling, so it also ends by
	                 // building TipOffResult.
	                 case CASE_ServerVersion:
	                 case CASE_TipAFreind:
	                	 operationStatus = rs.getOperationStatus();
	                	 if (operationStatus == RequestService.OPERATION_BUSY) continue;
	                	 new TipOffResult(midlet, menu);
	                	 return;
	                 case CASE_Map:
	                	 operationStatus = rs.getOperationStatus();
	                	 if (operationStatus == RequestService.OPERATION_BUSY) continue;
	                	 midlet.setCurrent(MapCanvas.getInstance(midlet, menu));
	                	 return;
	                 // break leaves only the switch. The status check after it then ends the
	                 // thread once the request is no longer busy.
	                 case CASE_ClientStatus:
	                 case CASE_Initialize:
	                     break;
	                 case CASE_Register:
	                	 // When Registration.cancel is set, the thread leaves the loop; after a
	                	 // Cancel the check below the loop then starts the registration again.
	                	 if(Registration.cancel){
	                		 break waitLoop;
	                	 }
	                	 break;
	                 case CASE_SoftwareUpdate:
	                	 operationStatus = rs.getOperationStatus();
	                     com.eldavan.thor.xml.SoftwareUpdate su = (com.eldavan.thor.xml.SoftwareUpdate)rs;
	                     if (operationStatus != RequestService.OPERATION_BUSY){ //if update has finished   
	                    	 
	                    	 // MainMenu is set first and is replaced by an update form only if the
	                    	 // versions differ. For example, server 3.1 against client 3.0 shows
	                    	 // the minor form, and server 4.0 against client 3.x shows the forced
	                    	 // one.
	                    	 midlet.setCurrent(new MainMenu(midlet));
	                    	 
	                    	 //check the version
	                    	 ClientInfo ci = ClientInfo.getInstance();
	                    	 // When both server versions are -1 the comparison is skipped. The
	                    	 // non-short-circuit & still gives the logical AND of the two results.
	                    	 if( !(su.getMajorVersion() == -1 & su.getMinorVersion() == -1) ){ 
		                    	 if(su.getMajorVersion() != ci.getMajorVersion())
		                    		 midlet.setCurrent(new SoftwareUpdate(midlet,true));
		                    	 else
		                    		 if( su.getMinorVersion() != ci.getMinorVersion() )
		                    			 midlet.setCurrent(new SoftwareUpdate(midlet,false));
	                    	 }
	                    	 // break waitLoop lands on the cancel check, which does nothing unless
	                    	 // cancel was set in the meantime.
	                    	 break waitLoop;
	                     }else
	                    	 continue;
	                 case CASE_DynamicIMEI:
	                	 operationStatus = rs.getOperationStatus();
	                	
	                	 if (operationStatus == RequestService.OPERATION_BUSY) continue;
	                	 if (operationStatus != RequestService.OPERATION_FAILED) {
	                		 Logger.println("got dyn imei");
	                		 // On success, registration is opened. On failure, the same network
	                		 // alert as a failed search returns to the menu.
	                		 midlet.setCurrent(new Registration(midlet,0));
	                		     
	                	 } else { // Error. 
	                		 Alert a = new Alert(midlet.read("xNetworkProblem"), midlet.read("xFetchSettingsYourself"), null,
	                				 AlertType.ERROR);
	                		 midlet.setCurrent(a, (Displayable)menu);
	                	 }
	                	 return;
	                 case CASE_SendVCard:
	                	 operationStatus = rs.getOperationStatus();
	                	 Logger.println("sendvcard end?");
	                	 if (operationStatus == RequestService.OPERATION_BUSY) continue;
	                	 Logger.println("sendvcard ended.");
	                	 Alert a = new Alert(midlet.read("addToContacts"), midlet.read("SendVCardOK"), null,
	                			 AlertType.INFO);
	                	 // The alert returns to the menu given at construction.
	                	 midlet.setCurrent(a, (Displayable)menu);
	                	 return;
                 // Tasks with no case of their own (DirectoryServices, VerbalStatusCode or an
                 // unmatched class) stay here until Cancel or Exit.
                 default:
                     continue;
                }
                // ClientStatus, Initialize and Register: drop out on status != OPERATION_BUSY
                operationStatus = rs.getOperationStatus();
                // Returning here ends the thread without choosing a next screen.
                if (operationStatus != RequestService.OPERATION_BUSY) return;
            }
            // After Cancel, the thread goes back to the menu or, when there is none, opens
            // Registration again.
            if (cancel == true) {
            	if(menu!= null)
            		midlet.setCurrent((Displayable)menu);
            	else{
            		midlet.setCurrent(new Registration(midlet,5));
            	}
            	
            }
            	
        } catch (Exception e) {
        	// Any exception raised while polling or while building the next screen ends here, with
        	// an alert that includes the exception text and message.
        	Logger.println("Wating screen exception:"+e);
        	Alert a = new Alert(midlet.read("xErrorHeader"), midlet.read("xErrorTryAgain")+
        			"(" + e + ", " + e.getMessage() + ")", null,
                    AlertType.ERROR);
            midlet.setCurrent(a, (Displayable)menu);
        } finally {
            // Clears only this local reference; the task field still holds the request.
            rs = null;
       }
    }
    
    public void commandAction(Command cmd, Displayable disp) {
        if(cmd == exitCmd){
            midlet.exit();
        }else if(cmd == cancelCmd){
        	// Only flags are set here. The polling thread sees them within one 250 ms pass and
        	// picks the next screen itself.
        	cancel = true;
        	// Also sets Registration.cancel, which the Register case in run checks.
        	Registration.cancel = true;
        }
    }
}
