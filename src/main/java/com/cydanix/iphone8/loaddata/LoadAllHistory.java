/*
 * Reads the call log off the main thread and tags each entry with the first contact whose first
 * stored number matches, keeping cursor order. The base onPostExecute does nothing beyond super,
 * so callers override it to receive the list.
 */
package com.cydanix.iphone8.loaddata;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;

import com.cydanix.iphone8.item.ItemContact;
import com.cydanix.iphone8.item.ItemHistory;

import java.util.ArrayList;
import java.util.Date;

public class LoadAllHistory extends AsyncTask<Void, Void, ArrayList<ItemHistory>> {
    private Context context;
    private ArrayList<ItemContact> arrContact;

    /**
     * arrContact is scanned for every call row, so it must be non-null; an empty list leaves every
     * entry unnamed.
     */
    protected LoadAllHistory(Context context, ArrayList<ItemContact> arrContact) {
        this.context = context;
        this.arrContact = arrContact;
    }

    @Override
    protected ArrayList<ItemHistory> doInBackground(Void... voids) {
        String[] COL = new String[]{
                CallLog.Calls.NUMBER,
                CallLog.Calls.TYPE,
                CallLog.Calls.DATE,
                CallLog.Calls.DURATION,
                CallLog.Calls.CACHED_NAME};
        ArrayList<ItemHistory> arrHistory = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, COL, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String number = cursor.getString(0);
                int type = cursor.getInt(1);
                // DATE is read as text and parsed into milliseconds since the epoch.
                Date date = new Date(Long.parseLong(cursor.getString(2)));
                int dru = cursor.getInt(3);
                boolean flag = true;
                for (ItemContact rowContact : arrContact) {
                    // Only each contact's first number is compared, using PhoneNumberUtils'
                    // format-tolerant matching; a contact holding [5551234, 5559999] does not
                    // match a call from 5559999.
                    if (rowContact.getNumber() != null && rowContact.getNumber().size() > 0 && PhoneNumberUtils.compare(number, rowContact.getNumber().get(0))) {
                        arrHistory.add(new ItemHistory(rowContact.getName(), number, type, date, dru, rowContact.getPhotoUri(), rowContact.getMail()));
                        flag = false;
                        break;
                    }
                }
                if (flag) {
                    // Unmatched calls keep the raw number with empty name, photo and email.
                    arrHistory.add(new ItemHistory("", number, type, date, dru, "", ""));
                }
            }
            cursor.close();
        }
        return arrHistory;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemHistory> itemHistories) {
        super.onPostExecute(itemHistories);


    }
}
