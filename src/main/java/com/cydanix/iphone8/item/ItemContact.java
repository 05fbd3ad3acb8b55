/*
 * Holds one contact as built by LoadAllContact: two ids, a photo URI, the display name, its phone
 * numbers, a favorite flag, one email and a lookup key, with plain getters and setters.
 */
package com.cydanix.iphone8.item;

import java.util.ArrayList;

public class ItemContact {
    private int id;
    private String photoUri;
    private String name;
    /**
     * getNumber returns this same list, so appending to the result, as LoadAllContact does when
     * merging rows, changes the contact directly.
     */
    private ArrayList<String> number;
    private boolean like;
    private String mail;
    private String lookUpKey;
    /**
     * LoadAllContact fills this from the phone row's _ID column, while id holds the contact id.
     */
    private long idEdit;

    /**
     * Parameter order differs from field order: mail comes before idEdit, and idEdit before
     * lookUpKey.
     */
    public ItemContact(int id, String photoUri, String name, ArrayList<String> number, boolean like, String mail, long idEdit, String lookUpKey) {
        this.mail = mail;
        this.id = id;
        this.photoUri = photoUri;
        this.name = name;
        this.number = number;
        this.like = like;
        this.idEdit = idEdit;
        this.lookUpKey = lookUpKey;
    }


    public int getId() {
        return id;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public String getName() {
        return name;
    }

    public ArrayList<String> getNumber() {
        return number;
    }

    public void setNumber(ArrayList<String> number) {
        this.number = number;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public String getMail() {
        return mail;
    }

    public String getLookUpKey() {
        return lookUpKey;
    }

    public long getIdEdit() {
        return idEdit;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setIdEdit(long idEdit) {
        this.idEdit = idEdit;
    }

    public void setLookUpKey(String lookUpKey) {
        this.lookUpKey = lookUpKey;
    }
}
