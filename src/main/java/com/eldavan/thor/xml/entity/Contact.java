/*
 * Holds one contact entry as named string fields that a caller fills and reads through numbered
 * field codes, so setEntity and getEntities share one numbering with the FIELD constants. Setting
 * the contact-type field also stores its first character as the type, which the no-argument
 * getName and toString use to choose between a joined personal name and a company or last name.
 * getPhoneNumber and getAddress each return the first non-null value from a fixed order of fields.
 * Identity for equals and hashCode rests on a key built from the entry id, last name and company
 * name, so two entries with those three equal match whatever else differs.
 */
package com.eldavan.thor.xml.entity;

public class Contact {
    public static final char TYPE_PERSON = 'P'; // Person
    public static final char TYPE_COMPANY = 'C'; // Company
    public static final char TYPE_GOVERNMENT_NORWAY = 'G'; // Government Organization in Norway
    public static final char TYPE_GOVERNMENT_SWEDEN = 'C'; // Government Organization in Sweden
    public static final char TYPE_NONPROFIT_ORGANIZATION = 'N'; // Nonprofit Organization
    public static final char TYPE_HIDDEN = 'H'; // Hidden Entry
    public static final char TYPE_UNKNOWN = 'U';
    /**
     * Starts as TYPE_UNKNOWN and changes only when setEntity receives FIELD_CONTACTTYPE;
     * getContactType and the no-argument getName read it.
     */
    private char type = TYPE_UNKNOWN;

    /**
     * Codes passed to setEntity and getEntities. The numbering has gaps, such as 9 and 25 to 29;
     * setEntity ignores a code outside this list, and getEntities returns an empty string for it.
     */
    public static final int FIELD_CONTACTTYPE = 1;
    public static final int FIELD_FIRSTNAME = 2;
    public static final int FIELD_MIDDLENAME = 3;
    public static final int FIELD_LASTNAME = 4;
    public static final int FIELD_SALUTATION = 5;
    public static final int FIELD_TITLE = 6;
    public static final int FIELD_COMPANYNAME = 7;
    public static final int FIELD_DEPARTMENT = 8;
    public static final int FIELD_STREETADDRESS1 = 10;
    public static final int FIELD_STREATADDRESS2 = 11;
    public static final int FIELD_MAILINGADDRESS1 = 12;
    public static final int FIELD_MAILINGADDRESS2 = 13;
    public static final int FIELD_ZIPCODE = 14;
    public static final int FIELD_AREANAME = 15;
    public static final int FIELD_COUNTRY = 16;
    public static final int FIELD_COUNTRYNAME1 = 17;
    public static final int FIELD_COUNTRYNAME2 = 18;
    public static final int FIELD_BUSINESSCODE = 19;
    public static final int FIELD_PHONE = 20;
    public static final int FIELD_MOBILE = 21;
    public static final int FIELD_TELEFAX = 22;
    public static final int FIELD_PHONE2 = 23;
    public static final int FIELD_MOBILE2 = 24;
    public static final int FIELD_EMAILADDRESS = 30;
    public static final int FIELD_WEBADDRESS = 31;
    public static final int FIELD_ORGANISATION_PERSON_NO = 32;
    public static final int FIELD_MAP_LONGITUDAL = 40;
    public static final int FIELD_MAP_LATITUDAL = 41;

    /* Instance Variables */
    private String entryId;

    private String contactType;
    private String firstName;
    private String middleName;
    private String lastName;
    private String salutation;

    private String title;
    private String companyName;
    private String department;

    private String streetAddress1;
    private String streetAddress2;
    private String mailingAddress1;
    private String mailingAddress2;
    private String zipCode;
    private String areaName;
    private String country;

    /**
     * These two are filled by the FIELD_COUNTRYNAME1 and FIELD_COUNTRYNAME2 codes, not by
     * FIELD_COUNTRY, which fills country.
     */
    private String countyName1;
    private String countyName2;
    private String businessCode;

    private String phone;
    private String mobile;
    private String telefax;
    private String phone2;
    private String mobile2;

    private String emailAddress;
    private String webAddress;

    private String organisationPersonalNo;

    /**
     * Unlike the other fields, the two map coordinates start as empty strings, so getEntities
     * returns "" rather than null for them until they are set.
     */
    private String mapLongitudal = "";
    private String mapLatitudal = "";


    /**
     * Counts successful setEntity calls rather than distinct fields: setting the same field twice
     * adds two, and an unrecognised code adds nothing.
     */
    public int numOfField;

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    /**
     * Stores value in the field chosen by entityType and bumps numOfField. Null is stored as is,
     * so a later null clears a field that getPhoneNumber, getAddress or getName would otherwise
     * use.
     */
    public void setEntity(int entityType, String value) {
        switch (entityType) {
            case FIELD_CONTACTTYPE:
                this.contactType = value;
                // Only the first character sets the type, so "Person" gives 'P'. A null or empty
                // value makes the type unknown.
                this.type = (value == null || value.length() == 0) ? TYPE_UNKNOWN : value.charAt(0);
                numOfField++;
                break;
            case FIELD_FIRSTNAME:
                this.firstName = value;
                numOfField++;
                break;
            case FIELD_MIDDLENAME:
                this.middleName = value;
                numOfField++;
                break;
            case FIELD_LASTNAME:
                this.lastName = value;
                numOfField++;
                break;
            case FIELD_SALUTATION:
                this.salutation = value;
                numOfField++;
                break;
            case FIELD_TITLE:
                this.title = value;
                numOfField++;
                break;
            case FIELD_COMPANYNAME:
                this.companyName = value;
                numOfField++;
                break;
            case FIELD_DEPARTMENT:
                this.department = value;
                numOfField++;
                break;
            case FIELD_STREETADDRESS1:
                this.streetAddress1 = value;
                numOfField++;
                break;
            case FIELD_STREATADDRESS2:
                this.streetAddress2 = value;
                numOfField++;
                break;
            case FIELD_MAILINGADDRESS1:
                this.mailingAddress1 = value;
                numOfField++;
                break;
            case FIELD_MAILINGADDRESS2:
                this.mailingAddress2 = value;
                numOfField++;
                break;
            case FIELD_ZIPCODE:
                this.zipCode = value;
                numOfField++;
                break;
            case FIELD_AREANAME:
                this.areaName = value;
                numOfField++;
                break;
            case FIELD_COUNTRY:
                this.country = value;
                numOfField++;
                break;
            case FIELD_COUNTRYNAME1:
                this.countyName1 = value;
                numOfField++;
                break;
            case FIELD_COUNTRYNAME2:
                this.countyName2 = value;
                numOfField++;
                break;
            case FIELD_BUSINESSCODE:
                this.businessCode = value;
                numOfField++;
                break;
            case FIELD_PHONE:
                numOfField++;
                this.phone = value;
                break;
            case FIELD_MOBILE:
                numOfField++;
                this.mobile = value;
                break;
            case FIELD_TELEFAX:
                numOfField++;
                this.telefax = value;
                break;
            case FIELD_PHONE2:
                numOfField++;
                this.phone2 = value;
                break;
            case FIELD_MOBILE2:
                numOfField++;
                this.mobile2 = value;
                break;
            case FIELD_EMAILADDRESS:
                this.emailAddress = value;
                numOfField++;
                break;
            case FIELD_WEBADDRESS:
                this.webAddress = value;
                numOfField++;
                break;
            case FIELD_ORGANISATION_PERSON_NO:
                this.organisationPersonalNo = value;
                numOfField++;
                break;
            case FIELD_MAP_LONGITUDAL:
                this.mapLongitudal = value;
                numOfField++;
                break;
            case FIELD_MAP_LATITUDAL:
                this.mapLatitudal = value;
                numOfField++;
                break;
        }

    }

    /**
     * Returns the field for entityType. A known field that was never set gives null, except the
     * map coordinates, and an unrecognised code gives "", so callers must handle both.
     */
    public String getEntities(int entityType) {
        String rtns = "";
        switch (entityType) {
            case FIELD_CONTACTTYPE:
                rtns = this.contactType;
                break;
            case FIELD_FIRSTNAME:
                rtns = this.firstName;
                break;
            case FIELD_MIDDLENAME:
                rtns = this.middleName;
                break;
            case FIELD_LASTNAME:
                rtns = this.lastName;
                break;
            case FIELD_SALUTATION:
                rtns = this.salutation;
                break;
            case FIELD_TITLE:
                rtns = this.title;
                break;
            case FIELD_COMPANYNAME:
                rtns = this.companyName;
                break;
            case FIELD_DEPARTMENT:
                rtns = this.department;
                break;
            case FIELD_STREETADDRESS1:
                rtns = this.streetAddress1;
                break;
            case FIELD_STREATADDRESS2:
                rtns = this.streetAddress2;
                break;
            case FIELD_MAILINGADDRESS1:
                rtns = this.mailingAddress1;
                break;
            case FIELD_MAILINGADDRESS2:
                rtns = this.mailingAddress2;
                break;
            case FIELD_ZIPCODE:
                rtns = this.zipCode;
                break;
            case FIELD_AREANAME:
                rtns = this.areaName;
                break;
            case FIELD_COUNTRY:
                rtns = this.country;
                break;
            case FIELD_COUNTRYNAME1:
                rtns = this.countyName1;
                break;
            case FIELD_COUNTRYNAME2:
                rtns = this.countyName2;
                break;
            case FIELD_BUSINESSCODE:
                rtns = this.businessCode;
                break;
            case FIELD_PHONE:
                rtns = this.phone;
                break;
            case FIELD_MOBILE:
                rtns = this.mobile;
                break;
            case FIELD_TELEFAX:
                rtns = this.telefax;
                break;
            case FIELD_PHONE2:
                rtns = this.phone2;
                break;
            case FIELD_MOBILE2:
                rtns = this.mobile2;
                break;
            case FIELD_EMAILADDRESS:
                rtns = this.emailAddress;
                break;
            case FIELD_WEBADDRESS:
                rtns = this.webAddress;
                break;
            case FIELD_ORGANISATION_PERSON_NO:
                rtns = this.organisationPersonalNo;
                break;
            case FIELD_MAP_LONGITUDAL:
                rtns = this.mapLongitudal;
                break;
            case FIELD_MAP_LATITUDAL:
                rtns = this.mapLatitudal;
                break;
        }

        return rtns;
    }

    /**
     * Picks the first non-null number in the order phone, phone2, mobile, mobile2. An empty string
     * counts as present and stops the search, and null comes back only when all four are unset.
     */
    public String getPhoneNumber() {
        String phoNo = null;
        if (phone != null) {
            phoNo = phone;
        }
        if (phone2 != null && phoNo == null) {
            phoNo = phone2;
        }
        if (mobile != null && phoNo == null) {
            phoNo = mobile;
        }
        if (mobile2 != null && phoNo == null) {
            phoNo = mobile2;
        }
        return phoNo;
    }

    /**
     * Uses the same precedence as getPhoneNumber over streetAddress1, streetAddress2,
     * mailingAddress1 and mailingAddress2; with only mailingAddress1 set, that value is returned.
     */
    public String getAddress() {
        String addr = null;
        if (streetAddress1 != null) {
            addr = streetAddress1;
        }
        if (streetAddress2 != null && addr == null) {
            addr = streetAddress2;
        }
        if (mailingAddress1 != null && addr == null) {
            addr = mailingAddress1;
        }
        if (mailingAddress2 != null && addr == null) {
            addr = mailingAddress2;
        }
        return addr;
    }

    /**
     * Builds a display name for the type the caller gives instead of the stored one. For
     * TYPE_PERSON it joins salutation, first, middle and last name, skipping unset parts: no
     * salutation, first "Ann" and last "Berg" give "Ann Berg". TYPE_COMPANY yields only the
     * company name, which may be null. Any other letter falls back to the last name when the
     * company name is unset.
     */
    public String getName(char type) {
        String name = null;

        switch (type) {
            case TYPE_PERSON: {
                // Each part after the first is preceded by one space, so no leading or trailing
                // space appears even when the salutation or first name is missing.
                if (salutation != null) {
                    name = salutation;
                }
                if (firstName != null) {
                    name = (name == null) ? firstName : name + " " + firstName;
                }
                if (middleName != null) {
                    name = (name == null) ? middleName : name + " " + middleName;
                }
                if (lastName != null) {
                    name = (name == null) ? lastName : name + " " + lastName;
                }
                break;
            }
            case TYPE_COMPANY: {
                if (companyName != null) {
                    name = companyName;
                }
                break;
            }

            // Covers 'G', 'N', 'H', 'U' and any other letter: the company name first, the last
            // name second.
            default: {
                if (companyName != null) {
                    name = companyName;
                }
                if (name == null) {
                    name = lastName;
                }
            }
        }

        return name;
    }

     /**
      * Follows the same rules keyed on the stored type, except that a company type also goes to
      * the default branch and so falls back to lastName when companyName is null. With the type
      * unknown and neither name set, it returns null.
      */
     public String getName() {
        String name = null;


        switch (this.type) {
            case TYPE_PERSON: {
                if (salutation != null) {
                    name = salutation;
                }
                if (firstName != null) {
                    name = (name == null) ? firstName : name + " " + firstName;
                }
                if (middleName != null) {
                    name = (name == null) ? middleName : name + " " + middleName;
                }
                if (lastName != null) {
                    name = (name == null) ? lastName : name + " " + lastName;
                }
                break;
            }
            default: {
                if (companyName != null) {
                    name = companyName;
                }
                if (name == null) {
                    name = lastName;
                }
            }
        }

        return name;
    }



    /**
     * Returns the first character of the latest non-empty contact-type value, or 'U'; a letter
     * matching none of the TYPE constants is returned as is.
     */
    public char getContactType() {
        return this.type;
    }


    /**
     * The key that hashCode and equals go by. An unset entryId becomes the text "null" through
     * string concatenation, while unset last and company names add nothing.
     */
    private String key() {
        return entryId + ((lastName == null)? "":lastName)+ ((companyName == null)? "":companyName) ;
    }

    /**
     * Mixes the key's characters so that equal keys, and so equal contacts, get equal hash codes.
     */
    public int hashCode() {
        String key = key();
        int hashValue = 0;

        // only the first 16 characters of the key contribute
        for (int idx = 0 ; idx < 16 && idx < key.length(); idx++) {
            // Each step adds idx times the character plus the character, then shifts left two
            // bits: key "AB" gives (0+65)<<2 = 260, then (260+132)<<2 = 1568. The arithmetic wraps
            // on overflow, and bits pushed past bit 31 are lost.
            hashValue = (hashValue + ((idx * key.charAt(idx)) + key.charAt(idx))) << 2;

        }
        return hashValue;
    }

    /**
     * getName can return null, and appending a null String to a StringBuffer writes the text
     * "null", so a contact with no usable name prints as "null".
     */
    public String toString() {
        StringBuffer retnBuff = new StringBuffer();
        retnBuff.append(getName());
        return retnBuff.toString();
    }

    /**
     * Two contacts are equal when their whole keys, from which hashCode is made, are equal; an
     * argument that is not a Contact is never equal.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof Contact))
            return false;
        // Each side rebuilds its key, so the comparison reflects current field values; changing
        // entryId, lastName or companyName after putting a contact in a hash set changes its hash.
        Contact aContact = (Contact)obj;
        if(key().equals(aContact.key()))
            return true;
        else return false;
    }
}
