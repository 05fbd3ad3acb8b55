// Host side of the start (StartApp) and the tests, with Robolectric as the Android host: registers
// the provider stand-ins, gives the host's media player its media info, seeds the providers through
// their own inserts and starts MainActivity as Android does.
package host;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.cydanix.iphone8.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class Host {

    public static void setUp() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The app's loads run at once, and their results arrive when the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Returns the new contact's id. An empty email adds no email row.
     */
    public static int addContact(String name, String email, String... numbers) {
        Uri raw = resolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
        long id = Long.parseLong(raw.getLastPathSegment());
        addData(id, StructuredName.CONTENT_ITEM_TYPE, name, null);
        for (String number : numbers) {
            addData(id, Phone.CONTENT_ITEM_TYPE, number, Phone.TYPE_MOBILE);
        }
        if (!email.isEmpty()) {
            addData(id, Email.CONTENT_ITEM_TYPE, email, Email.TYPE_WORK);
        }
        return (int) id;
    }

    private static void addData(long rawId, String mimetype, String data1, Integer data2) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        values.put(ContactsContract.Data.MIMETYPE, mimetype);
        values.put(ContactsContract.Data.DATA1, data1);
        values.put(ContactsContract.Data.DATA2, data2);
        resolver().insert(ContactsContract.Data.CONTENT_URI, values);
    }

    public static void addCall(String number, int type, long date, int duration) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, duration);
        resolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /**
     * Starts MainActivity as the launcher does, once its contact load has finished.
     */
    public static ActivityController<MainActivity> start() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }
}
