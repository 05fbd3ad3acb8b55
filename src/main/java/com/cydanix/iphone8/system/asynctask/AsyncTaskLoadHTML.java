/*
 * Loads the Play Store details page for the package name passed as the first argument on a
 * background thread through PartHTML.getInfo, then downloads the image at the URL in the second
 * returned entry. onPostExecute hands the first entry and that bitmap to the callback on the UI
 * thread.
 */
package com.cydanix.iphone8.system.asynctask;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.cydanix.iphone8.system.until.OtherUntil;
import com.cydanix.iphone8.system.until.PartHTML;

public class AsyncTaskLoadHTML extends AsyncTask<String, Void, String> {
    private ITFCallBackHTML itfCallBackHTML;
    private Bitmap bitmap;

    public AsyncTaskLoadHTML(ITFCallBackHTML itfCallBackHTML) {
        this.itfCallBackHTML = itfCallBackHTML;
    }

    @Override
    protected String doInBackground(String... strings) {
        String[] data = PartHTML.getInfo("https://play.google.com/store/apps/details?id=" + strings[0]);
        // The bitmap field carries the image from the background step to onPostExecute.
        bitmap = OtherUntil.getBitmapFromURL(data[1]);
        return data[0];
    }

    @Override
    protected void onPostExecute(String string) {
        super.onPostExecute(string);
        itfCallBackHTML.callBack(string, bitmap);
    }

    public interface ITFCallBackHTML {
        void callBack(String part, Bitmap bitmap);
    }
}
