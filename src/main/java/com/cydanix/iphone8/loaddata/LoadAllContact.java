/*
 * Builds the sorted contact list off the main thread. It first loads every email row as a
 * contact-id and address pair. It then walks every phone row, capitalizing the name and stripping
 * dashes and spaces from the number, and either appends the number to an existing contact with the
 * same name or creates a new contact that takes the first matching email. The result is sorted by
 * name ignoring case and reaches the caller through onPostExecute, which a subclass supplies since
 * the constructor is protected.
 */
package com.cydanix.iphone8.loaddata;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.cydanix.iphone8.item.ItemContact;
import com.cydanix.iphone8.item.ItemMail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LoadAllContact extends AsyncTask<Void, Void, ArrayList<ItemContact>> {
    private Context context;

    /**
     * Protected, so the task is created through a subclass, typically an anonymous one overriding
     * onPostExecute.
     */
    protected LoadAllContact(Context context) {
        this.context = context;
    }

    @Override
    protected ArrayList<ItemContact> doInBackground(Void... voids) {
        String[] COL_EMAIL = new String[]{ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                ContactsContract.CommonDataKinds.Email.ADDRESS};
        // Emails are read up front so each new contact is matched against memory instead of a
        // query per row.
        ArrayList<ItemMail> arrMail = new ArrayList<>();
        Cursor cursorEmail = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, COL_EMAIL, null, null, null);
        if (cursorEmail != null) {
            while (cursorEmail.moveToNext()) {
                arrMail.add(new ItemMail(cursorEmail.getInt(0), cursorEmail.getString(1)));
            }
            cursorEmail.close();
        }
        String[] COL = new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone._ID,
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY};
        ArrayList<ItemContact> arr = new ArrayList<>();
        Cursor cursor =
                context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, COL, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {

                int id = cursor.getInt(0);
                String uri = cursor.getString(1);
                // A missing photo becomes an empty string, so consumers never see null here.
                if (uri == null) {
                    uri = "";
                }
                String nameNow = cursor.getString(2);
                // Rows with a null or empty name are skipped, numbers included.
                if (nameNow != null) {
                    if (nameNow.length() > 0) {
                        // Capitalizes only the first character: "anna lee" becomes "Anna lee".
                        String startName = nameNow.substring(0, 1).toUpperCase();
                        nameNow = startName + nameNow.substring(1);
                        String num = cursor.getString(3);
                        // "555-12 34" becomes "5551234".
                        num = num.replace("-", "");
                        num = num.replace(" ", "");
                        long idEdit = cursor.getLong(4);
                        String lookUpKey = cursor.getString(5);
                        boolean flag = false;
                        // Merging is by capitalized name, not contact id: two rows named "Anna"
                        // with numbers A and B give one contact with [A, B], keeping the id,
                        // photo, email and lookup key of the first row.
                        for (ItemContact contact : arr) {
                            if (nameNow.equals(contact.getName())) {
                                flag = true;
                                ArrayList<String> number = contact.getNumber();
                                number.add(num);
                                contact.setNumber(number);
                                break;
                            }
                        }
                        if (!flag) {
                            ArrayList<String> number = new ArrayList<>();
                            number.add(num);
                            boolean withoutMail = true;
                            // Only the first email row with this contact id is attached; a contact
                            // with several addresses keeps whichever comes first from the cursor.
                            for (int i = 0; i < arrMail.size(); i++) {
                                if (id == arrMail.get(i).getId()) {
                                    arr.add(new ItemContact(id, uri, nameNow, number, false, arrMail.get(i).getMail(), idEdit, lookUpKey));
                                    withoutMail = false;
                                    break;
                                }
                            }
                            if (withoutMail) {
                                arr.add(new ItemContact(id, uri, nameNow, number, false, "", idEdit, lookUpKey));
                            }
                        }
                    }
                }
            }
            cursor.close();
        }
        Collections.sort(arr, new Comparator<ItemContact>() {
            @Override
            public int compare(ItemContact lhs, ItemContact rhs) {
                // Ignoring case orders "Mcbride" before "McDonald"; a case-sensitive compare would
                // put "McDonald" first because 'D' sorts before 'b'.
                return lhs.getName().compareToIgnoreCase(rhs.getName());
            }
        });
        return arr;
    }
}
