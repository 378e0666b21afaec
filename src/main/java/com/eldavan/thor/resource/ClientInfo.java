/*
 * Holds the application's client settings behind one lazily created instance. Each persistent
 * value lives in record 1 of its own small MIDP record store, which is opened and closed on every
 * get or set. The private constructor measures the screen through a canvas it never paints,
 * detects the MIDP profile and appends a default directory record, which setDirectories and
 * getDirectories later address as record 1. initVersion must run before getMajorVersion or
 * getMinorVersion, because those re-parse the stored version string on each call; it also uses a
 * stored flag to decide whether the burned-in phone number is kept, and getClientID prefers that
 * number over the stored IMEI.
 */
package com.eldavan.thor.resource;

import com.eldavan.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Consists of all relevant state of this application
 */
public final class ClientInfo {

    public final static int LANGUAGE_ENGLISH      = 0;
    public final static int LANGUAGE_NORWEIGIAN   = 1;
    public final static int LANGUAGE_SWEDISH      = 2;
    public final static int LANGUAGE_DENISH       = 3;

    /**
     * Directory ids index the three-element flag array of setDirectories and getDirectories and
     * are compared against in toLocalPhoneFormat; getCountryCode and getDirectoryName switch on
     * their own literal numbers instead of these constants.
     */
    public final static int DIRECTORY_NORWAY      = 0;
    public final static int DIRECTORY_SWEDEN      = 1;
    public final static int DIRECTORY_DENMARK     = 2;

    /**
     * Persisted as an int by setClientRegisterStatus; getClientRegisterStatus returns -1 on error,
     * a value outside this set.
     */
    public final static int STATUS_REGISTERED         = 1;
    public final static int STATUS_NOT_REGISTERED     = 2;
    public final static int STATUS_WAIT_ACTIVATION    = 3;

    /**
     * Set by the constructor from the microedition.profiles property; midpVersion stays 0 when the
     * property matches neither value.
     */
    public final static int MIDP1                 = 1;
    public final static int MIDP2                 = 2;

    private final String appFamily                      = "Java";

    private String appVersion;
    /**
     * Record store names; each store keeps its single value in record 1.
     */
    private final String RMS_ACTIVECOUNTRY              = "C";
    private final String RMS_REGSTATUS                  = "R";
    private final String RMS_PHONENUMBER                = "P";
    private final String RMS_DYNIMEI                    = "IM";
    private final String RMS_INI_ZOOM                   = "Z";
    private final String RMS_USEBURNEDTELNO             = "B";

    /**
     * Filled by doVersion and left at 0 until a version string with one or two dots has been
     * parsed.
     */
    private int majorVersion;
    private int minorVersion;
    private int midpVersion;


    private int language                                = ClientInfo.LANGUAGE_SWEDISH;
    private int directory                               = ClientInfo.DIRECTORY_NORWAY;

    /**
     * Sole instance, created on the first getInstance call.
     */
    private static ClientInfo clientInfo                = null;

    /**
     * 130 percent of the canvas size, fixed once in the constructor.
     */
    private int width;
    private int height;

    /**
     * Channel id stays 0 and the burned number stays null unless initVersion supplies them.
     */
    private int m_footprint_channelid                   = 0;
    private String m_burned_telno                       = null;


    /**
     * Synchronized so concurrent first calls cannot build two instances, each of which would
     * append another default directory record.
     */
    public synchronized static ClientInfo getInstance() {
        if (clientInfo == null) {
            clientInfo = new ClientInfo();
        }
        return clientInfo;
    }

    //method for getting client id from burn in telno if exist otherwise by using IMEI
    public String getClientID(){
      Logger.println("ClientInfo.getClienID(), getDynamicIMEI: " + getDynamicIMEI());
      // The burned number wins over the IMEI, and the one-letter prefix records which source the
      // id came from.
      if(m_burned_telno != null){
        return "T" + m_burned_telno;
      }
      return "I" + getDynamicIMEI();
    }

    /**
     * Stores the version string, parses the channel id and keeps burned_telno only when the stored
     * use flag allows it. A non-numeric footprint_channel_id throws NumberFormatException after
     * appVersion is already set.
     */
    public void initVersion(String appVersion, String footprint_channel_id, String burned_telno){
      this.appVersion = appVersion;
      // Defaults to true, so a missing store, an empty store or a read error all keep the burned
      // number.
      boolean use_burned = true;
      if(footprint_channel_id != null){
        m_footprint_channelid = Integer.parseInt(footprint_channel_id);
      }
      // check if use burned telno
      RecordStore rs = null;
      try{
        rs = RecordStore.openRecordStore(RMS_USEBURNEDTELNO, true);
        if(rs.getNumRecords() > 0){
          // Only the first byte of record 1 counts: nonzero means use the number, zero (as
          // removeBurnedTelno writes) means drop it; an empty record throws, is logged and leaves
          // use_burned true.
          byte[] record = rs.getRecord(1);
          if(record[0] != 0)
            use_burned = true;
          else
            use_burned = false;
          }
      }catch(Exception e){
        Logger.println(e);
      }finally{
        try{
          if(rs != null)
            rs.closeRecordStore();
        }catch(Exception e){}
      }

      if(use_burned){
        m_burned_telno = burned_telno;
      }
      else{
        m_burned_telno = null;
      }
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getLanguage() {
        return language;
    }

    public int getMIDPVersion() {
        return midpVersion;
    }

    /**
     * Maps its argument to a dialling code by literal case: 3 gives "45", 2 gives "46", 0 gives
     * "47", and any other value, including 1, gives an empty string.
     */
    public String getCountryCode(int directory){
        String res="";
        switch(directory){
            case 3:
                res="45";
                break;
            case 2:
                res="46";
                break;
            case 0:
                res="47";
                break;
            default:
                return res;
        }
        return res;

    }


    /**
     * Returns "---" for null and returns numbers shorter than two characters unchanged. Example
     * with directory 0: "+4712345678" loses the plus to give "4712345678", its first two digits
     * match "47" and are cut, leaving "12345678". With DIRECTORY_DENMARK, a result not starting
     * with 0 gets a leading 0.
     */
    public String toLocalPhoneFormat(String number,int directory){
        Logger.println("tolocal::::::::::::::::::::: "+directory);
        String countryCode = getCountryCode(directory);

        if(number==null)
            return "---";
        if(number.length()<2)
            return number;

        if(number.charAt(0)=='+')  //cut +
            number=number.substring(1);

        if((number.substring(0,2)).equals(countryCode))  // cut country code;
            number=number.substring(2);

        if(number.charAt(0)!='0' && directory==DIRECTORY_DENMARK)
            number="0"+number;

        return number;

    }

    /**
     * number must be non-null and non-empty, and at least two characters long when it starts with
     * neither 0 nor a plus. Example, directory 0, withPlus true: "012 345" starts with 0 and
     * becomes "+4712 345", then the loop below drops the space, giving "+4712345".
     */
    public String toInternationalPhoneFormat(String number,boolean withPlus,int directory){

        Logger.println("tointernational::::::::::::::::::::: "+directory);
        String countryCode = getCountryCode(directory);
        
        switch(number.charAt(0)){
            case '0':
                if(withPlus)
                    number="+"+countryCode+number.substring(1);
                else
                    number=countryCode+number.substring(1);
                break;

            // A number that already starts with a plus only loses it when withPlus is false; its
            // dialling code is not checked.
            case '+':
                if(!withPlus){
                    number=number.substring(1);
                }
                break;
            default:
                // Without a leading 0 or plus, the first two digits decide: with directory 0,
                // "4712345" keeps its digits and only gains a plus, while "12345" gets "47" or
                // "+47" prepended.
                if(!((number.substring(0,2)).equals(countryCode) )){  // country code not yet present
                    if(withPlus)
                        number="+"+countryCode+number;
                    else
                        number=countryCode+number;
                }else{
                    if(withPlus)
                        number="+"+number;
                }
                break;
        }

        // Spaces are removed only after prefixing, so they take part in the checks above; other
        // separators are kept.
        StringBuffer sb = new StringBuffer();

        for(int i=0;i<number.length();i++){
            if( number.charAt(i)!=' ')
                sb.append(number.charAt(i));
        }

        return sb.toString();
    }

    /**
     * Returns record 1 of the zoom store as text, or "5" when the store is empty or cannot be
     * opened.
     */
    public String getInitialZoomLevel() {
        RecordStore rs = null;
        String ret = "5";
        try {
            rs = RecordStore.openRecordStore(RMS_INI_ZOOM, true);
            if (rs.getNumRecords() > 0) {
                byte[] record = rs.getRecord(1);
                ret = new String(record);
            }
        } catch (RecordStoreException e) {
            Logger.println(e);
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (RecordStoreException e) {
            }
        }
        return ret;
    }

    /**
     * Creates record 1 on the first call and overwrites it afterwards, so getInitialZoomLevel
     * reads back the last value; a null argument throws before the store is opened.
     */
    public void setInitialZoomLevel(String zoomLevelStr) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(RMS_INI_ZOOM, true);
            byte[] record = zoomLevelStr.getBytes();
            if (rs.getNumRecords() == 0) {
                rs.addRecord(record, 0, record.length);
            } else {
                rs.setRecord(1, record, 0, record.length);
            }
        } catch (RecordStoreException e) {
            Logger.println(e);
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (RecordStoreException e) {
            }
        }
    }
    

    public void setLanguage(int lang) {
        this.language = lang;
    }

    /**
     * Returns an empty string when no number has been stored or the store fails.
     */
    public String getClientPhoneNumber() {
        String ret = "";
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(RMS_PHONENUMBER, true);
            if (rs.getNumRecords() > 0) {
                byte[] record = rs.getRecord(1);
                ret = new String(record);
            }
        } catch (RecordStoreException e) {
            Logger.println(e);
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (RecordStoreException e) {
            }
        }
        return ret;
    }

    /**
     * Overwrites a stored number with "1" but creates nothing when none exists, so
     * getClientPhoneNumber then still returns an empty string.
     */
    public void resetPhoneNumber() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(RMS_PHONENUMBER, true);
            if (rs.getNumRecords() > 0) {
                byte[] b = "1".getBytes();
                rs.setRecord(1, b, 0, b.length);
            }            
        } catch (RecordStoreException e) {
            Logger.println(e);
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (RecordStoreException e) {
            }
        }
    }

  /**
   * Set phone number in rms.
   * @param pn Phone number to set.
   */
    public void setClientPhoneNumber(String pn) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(RMS_PHONENUMBER, true);
            byte[] data = pn.getBytes();
            if (rs.getNumRecords() == 0) {
                rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(1, data, 0, data.length);
            }
            
        } catch (RecordStoreException e) {
            Logger.println(e);
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (RecordStoreException e) {
            }
        }
    }

    /**
     * Expects at least three flags indexed by the directory constants and writes them as three
     * booleans. It only overwrites record 1, and setRecord fails when that record is absent; the
     * error is logged, not thrown, so this relies on the record the constructor adds.
     */
    public void setDirectories(boolean[] dirs){
        RecordStore rs = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {
            rs = RecordStore.openRecordStore(RMS_ACTIVECOUNTRY, true);
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            dos.writeBoolean(dirs[DIRECTORY_NORWAY]);
            dos.writeBoolean(dirs[DIRECTORY_SWEDEN]);
            dos.writeBoolean(dirs[DIRECTORY_DENMARK]);

            byte[] b = baos.toByteArray();
            rs.setRecord(1, b, 0, b.length);
      } catch (Exception e) {
            Logger.println(e);
      } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                    rs = null;
                }
                if(dos != null){
                    dos.close();
                    dos = null;
                }
                if(baos != null){
                    baos.close();
                    baos = null;
                }
            } catch (Exception e) {}
        }
    }

    /**
     * Reads the booleans back in the order setDirectories writes them; on a failure the entries
     * not yet read stay false, so an unreadable store reports no directory enabled.
     */
    public boolean[] getDirectories(){
      RecordStore rs = null;
      ByteArrayInputStream bais = null;
      DataInputStream dis = null;
      boolean[] dirs = new boolean[3];
      try{
          rs = RecordStore.openRecordStore(RMS_ACTIVECOUNTRY, true);
          byte[] b = rs.getRecord(1);
          bais = new ByteArrayInputStream(b);
          dis = new DataInputStream(bais);
          dirs[DIRECTORY_NORWAY] = dis.readBoolean();
          dirs[DIRECTORY_SWEDEN] = dis.readBoolean();
          dirs[DIRECTORY_DENMARK] = dis.readBoolean();
      }catch(Exception e){
          Logger.println(e);
      }finally{
          try{
              if (rs != null) {
                  rs.closeRecordStore();
                  rs = null;
              }
               if(dis != null){
                    dis.close();
                    dis = null;
                }
               if(bais != null){
                   bais.close();
                   bais = null;
               }
          }catch(Exception e){
          }
      }

      return dirs;
    }

    /**
     * Accepts both directory-style ids and dialling codes: 0 or 47 is Norway, 1, 2 or 46 is
     * Sweden, 3 is Denmark; anything else throws IllegalArgumentException.
     */
    public String getDirectoryName(int directory){
        switch(directory){
            case 0:
            case 47:
                return "Norway";
            case 1:
            case 2:
            case 46:
                return "Sweden";
            case 3:
                return "Denmark";
                default:
                throw new IllegalArgumentException("Invalid directory id:"+directory);

        }
    }

    /**
     * @return application family
     */
    public String getAppFamily() {
        return appFamily;
    }

    public int getImageWidth() {
        return width;
    }

    /**
   * @return client type
   */
    public String getClientType() {
        return "Java";
    }

    public int getImageHeight() {
        return height;
    }

    /**
   * @return os family
   */
    public String getOsFamily() {
        return "Java";
    }

    /**
     * Sizes use integer division, so a canvas 176 pixels wide gives 130 * 176 / 100 = 228.
     */
    private ClientInfo() {
        PropCanvas pc = new PropCanvas(this);
        width = 130 * pc.getWidth() / 100;
        height = 130 * pc.getHeight() / 100;

        RecordStore rs = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {
            // Only the exact strings MIDP-2.0 and MIDP-1.0 are recognised; any other value,
            // including null, leaves midpVersion at 0.
            String profile = System.getProperty("microedition.profiles");
            if ("MIDP-2.0".equals(profile)) {
                midpVersion = MIDP2;
            } else if ("MIDP-1.0".equals(profile)) {
                midpVersion = MIDP1;
            }
            // Appends a Norway-only default record on every construction; setDirectories and
            // getDirectories only touch record 1, so the first record ever added is the one they
            // use.
            rs = RecordStore.openRecordStore(RMS_ACTIVECOUNTRY, true);
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            dos.writeBoolean(true);  //norway true
            dos.writeBoolean(false); //sweden false
            dos.writeBoolean(false); //denmark false

            byte[] b = baos.toByteArray();
            rs.addRecord(b, 0, b.length);

        } catch (Exception e) {
            Logger.println(e);
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                    rs = null;
                }
                if(dos != null){
                    dos.close();
                    dos = null;
                }
                if(baos != null){
                    baos.close();
                    baos = null;
                }
            } catch (Exception e) {}
        }


    }

    /**
     * Created only so the constructor can read the platform's drawable width and height; paint
     * draws nothing.
     */
    static final class PropCanvas extends Canvas {

        private final ClientInfo outer;

        PropCanvas(ClientInfo outer) {
            this.outer = outer;
        }

        protected void paint(Graphics g) {
        }
    }

    /**
   * @return stored register status, or -1 on error
   */
    public int getClientRegisterStatus() {
        int ret = -1;
        RecordStore rs = null;
        ByteArrayOutputStream baos = null;
        ByteArrayInputStream bais = null;
        DataOutputStream dos = null;
        DataInputStream dis = null;

        try {
            rs = RecordStore.openRecordStore(RMS_REGSTATUS, true);
            if (rs.getNumRecords() == 0) {
                baos = new ByteArrayOutputStream();
                dos = new DataOutputStream(baos);
                dos.writeInt(STATUS_NOT_REGISTERED);
                byte[] b = baos.toByteArray();
                rs.addRecord(b, 0, b.length);

                ret = STATUS_NOT_REGISTERED;
            }else{
                bais = new ByteArrayInputStream(rs.getRecord(1));
                dis = new DataInputStream(bais);
                ret = dis.readInt();
            }
        } catch (Exception e) {
            Logger.println(e);
        } finally {
            try {
               if (rs != null) {
                   rs.closeRecordStore();
                   rs = null;
               }
               if (baos != null) {
                   baos.close();
                   baos = null;
               }
               if (dos != null) {
                   dos.close();
                   dos = null;
               }
               if (bais != null) {
                   bais.close();
                   bais = null;
               }
               if (dis != null) {
                   dis.close();
                   dis = null;
               }
          } catch (Exception e) {}
        }

        return ret;
     }

    /**
     * Store dynamic IMEI
     * @param imei
     */
    public void setDynamicIMEI(String imei) {
        // A null imei throws before the store is opened; otherwise record 1 is created or
        // overwritten.
        RecordStore rs = null;
        byte[] b = imei.getBytes();
        try {
            rs = RecordStore.openRecordStore(RMS_DYNIMEI, true);
            if(rs.getNumRecords() > 0){
                rs.setRecord(1, b, 0, b.length);
            }else{
                rs.addRecord(b, 0, b.length);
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
     * Get dynamic IMEI
     * @return Dynamic IMEI
     */
    public String getDynamicIMEI() {
        // Returns null when no IMEI has been stored or the store fails.
        String ret = null;
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(RMS_DYNIMEI, true);
            if (rs.getNumRecords() > 0) {
                byte[] record = rs.getRecord(1);
                ret = new String(record);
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
        return ret;
    }

  /**
   * @param registerStatus
   */
     public void setClientRegisterStatus(int registerStatus) {
        // The non-short-circuit & evaluates all three comparisons, so flag is true only when the
        // value matches none of the status constants; this check runs before any store access.
        boolean flag = (registerStatus != STATUS_NOT_REGISTERED) &
                       (registerStatus != STATUS_REGISTERED) &
                       (registerStatus != STATUS_WAIT_ACTIVATION);

        if(flag){
            throw new IllegalArgumentException("Invalid client status:"+registerStatus);
        }

        RecordStore rs = null;
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;
        try {
            rs = RecordStore.openRecordStore(RMS_REGSTATUS, true);
            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);
            dos.writeInt(registerStatus);
            byte[] b = baos.toByteArray();

            // Creates record 1 on first use and overwrites it later, so getClientRegisterStatus
            // always reads the latest status.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(b, 0, b.length);
            } else {
                rs.setRecord(1, b, 0, b.length);
            }

        } catch (Exception e) {
          Logger.println(e);
        } finally {
            try {
              if (rs != null) {
                  rs.closeRecordStore();
                  rs = null;
              }
              if (baos != null) {
                  baos.close();
                  baos = null;
              }
              if (dos != null) {
                  dos.close();
                  dos = null;
              }
          } catch (Exception e) {}
        }
     }


     /**
      * Counts the dots in the version string, which initVersion must have set first. With one dot,
      * "2.5" gives major 2 and minor 5. With two dots the first segment is skipped, so "1.3.7"
      * gives major 3 and minor 7. Any other count leaves the previous values, and a non-numeric
      * segment throws NumberFormatException.
      */
     private void doVersion(){
         int cnt = 0;
         int idx=-1;
         String verStr = getAppVersion();

         // Searching from idx+1 starts at position 0 on the first pass and then moves past each
         // dot found.
         while((idx = verStr.indexOf('.', idx+1))!=-1){
             cnt++;
         }

         if(cnt==1){
             majorVersion = Integer.parseInt(verStr.substring(0, verStr.indexOf(".")));
             minorVersion = Integer.parseInt(verStr.substring(verStr.indexOf(".")+1));
         }else if(cnt==2){
             int start=verStr.indexOf(".")+1;
             idx = verStr.indexOf(".",start);
             majorVersion = Integer.parseInt(verStr.substring(start, idx));
             minorVersion = Integer.parseInt(verStr.substring(idx+1));
     
         }
     }

     /**
      * Re-parses on each call, so the result follows the latest initVersion.
      */
     public int getMajorVersion() {
         doVersion();
         return majorVersion;
     }

     public int getMinorVersion() {
         doVersion();
         return minorVersion;
     }

     /**
      * @return OS version string
      */
     public String getOsVersion(){
         return "8.0";
     }
     

  public int get_footprint_channelid(){
    return m_footprint_channelid;
  }

  public String getBurnedTelno(){
    return m_burned_telno;
  }

  /**
   * Writes a single zero byte as the use flag, creating record 1 if needed, so later initVersion
   * calls drop the burned number. The field is also cleared here, so getClientID switches to the
   * IMEI at once, even if the store write failed.
   */
  public void removeBurnedTelno(){
    RecordStore rs = null;
    byte[] record = new byte[1];
    record[0] = 0;
    try{
      rs = RecordStore.openRecordStore(RMS_USEBURNEDTELNO, true);
      if(rs.getNumRecords() > 0){
         rs.setRecord(1, record, 0, record.length);
      } else {
        rs.addRecord(record, 0, record.length);
      }
    } catch(Exception e){
      Logger.println(e);
    } finally {
      try{
        if (rs != null) {
            rs.closeRecordStore();
        }
      }catch (Exception e) {}
    }
    m_burned_telno = null;
  }
}
