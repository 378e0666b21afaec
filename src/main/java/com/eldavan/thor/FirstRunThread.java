/*
 * Background thread that sends the Ping SMS to the number read under "smsNo". It then stores the
 * "firstrun" marker and asks the MIDlet to pick its screen again.
 */
package com.eldavan.thor;

import com.eldavan.sms.SMS;
import com.eldavan.thor.homelien.Server;
import com.eldavan.thor.resource.ClientInfo;

class FirstRunThread extends Thread {
    private final AdressbokenMobil midlet;

    FirstRunThread(AdressbokenMobil midlet) {
        this.midlet = midlet;
    }

    public void run() {
        ClientInfo cinfo = ClientInfo.getInstance();
        try {
            SMS sms = new SMS();
            sms.send(midlet.read("smsNo"), "<Action>Ping</Action><App>MobileSearch</App><IMEI>" + cinfo.getDynamicIMEI() + "</IMEI><ClientID>" + cinfo.getClientID() + "</ClientID><PhoneNumber></PhoneNumber>");
            // Reached only after a successful send; once stored, startApp no longer starts this
            // thread.
            Server.dataStore("firstrun", 0, new byte[]{3, 1, 3, 3, 7});
            midlet.doMenuOrRegister();
        }
        catch (Exception e) {
            // Without the marker, the next launch sends the Ping again.
            System.out.print("- first run SMS failed, user must press ok again.");
        }
    }
}
