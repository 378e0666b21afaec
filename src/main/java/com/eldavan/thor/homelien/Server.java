package com.eldavan.thor.homelien;

import com.eldavan.util.Logger;

import javax.microedition.rms.RecordStore;

/**
 * Keeps small pieces of data on the phone: record index + 1 of the record store with the given
 * name.
 */
public class Server {

    public static void dataStore(String name, int index, byte[] data) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(name, true);
            if (rs.getNumRecords() > index) {
                rs.setRecord(index + 1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
        } catch (Exception e) {
            Logger.println(e);
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * @return the record stored by dataStore, or null when there is none
     */
    public static byte[] dataRead(String name, int index) {
        byte[] data = null;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(name, true);
            if (rs.getNumRecords() > index) {
                data = rs.getRecord(index + 1);
            }
        } catch (Exception e) {
            Logger.println(e);
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception e) {
            }
        }
        return data;
    }
}
