package com.cydanix.iphone8.item;

/**
 * One email row as read by LoadAllContact: the contact id and its address.
 */
public class ItemMail {
    private int id;
    private String mail;

    public ItemMail(int id, String mail) {
        this.id = id;
        this.mail = mail;
    }

    public int getId() {
        return id;
    }

    public String getMail() {
        return mail;
    }
}
