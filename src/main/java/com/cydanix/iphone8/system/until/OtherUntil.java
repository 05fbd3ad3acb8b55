/*
 * Downloads an image over HTTP and decodes it into a Bitmap, returning null instead of throwing.
 */
package com.cydanix.iphone8.system.until;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class OtherUntil {

    /**
     * The image at url, or null when it cannot be fetched or decoded.
     */
    public static Bitmap getBitmapFromURL(String url) {
        // Any exception ends in the null below, such as the error the empty string raises as a
        // url. Data that is not an image also gives null, from decodeStream.
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream input = connection.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(input);
            input.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }
}
