/*
 * Holds one call-log entry with the name, photo URI and email of the matched contact, or empty
 * strings when no contact matched.
 */
package com.cydanix.iphone8.item;

import java.util.Date;

public class ItemHistory {
    private String name;
    private String mail;
    private String num;
    /**
     * Raw call-log type; FragmentRec compares it with CallLog.Calls.MISSED_TYPE.
     */
    private int type;
    private Date date;
    /**
     * Taken from the CallLog.Calls.DURATION column.
     */
    private int dru;
    private String uri;

    /**
     * mail is the last argument, after uri.
     */
    public ItemHistory(String name, String num, int type, Date date, int dru, String uri, String mail) {
        this.name = name;
        this.mail = mail;
        this.num = num;
        this.type = type;
        this.date = date;
        this.dru = dru;
        this.uri = uri;
    }

    public String getMail() {
        return mail;
    }

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }

    public int getType() {
        return type;
    }

    public Date getDate() {
        return date;
    }

    public String getNum() {
        return num;
    }

    public int getDru() {
        return dru;
    }
}
