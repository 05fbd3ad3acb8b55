// Stand-in for the Contacts provider (authority com.android.contacts), a system app that Robolectric
// lacks: raw contacts and their data rows in SQLite, answering the queries, inserts and updates that
// the app makes. A contact's id is its raw contact's id.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class ContactsProvider extends ContentProvider {
    private static final int RAW_CONTACTS = 1, DATA = 2, DATA_ID = 3, PHONES = 4, EMAILS = 5, PHONE_LOOKUP = 6;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/#", DATA_ID);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/emails", EMAILS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT, account_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, contact_id INTEGER,"
                + " mimetype TEXT, data1 TEXT, data2 INTEGER, data15 BLOB)");
        // Each data row with its contact's name, photo uri and lookup key, as the real provider's views give them.
        db.execSQL("CREATE VIEW view_data AS SELECT data.*,"
                + " (SELECT n.data1 FROM data n WHERE n.contact_id = data.contact_id AND n.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "') AS display_name,"
                + " (SELECT '" + ContactsContract.Data.CONTENT_URI + "/' || p._id FROM data p WHERE p.contact_id = data.contact_id AND p.mimetype = '" + Photo.CONTENT_ITEM_TYPE + "') AS photo_uri,"
                + " contact_id AS lookup FROM data");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case PHONES:
                return queryKind(Phone.CONTENT_ITEM_TYPE, projection, sortOrder);
            case EMAILS:
                return queryKind(Email.CONTENT_ITEM_TYPE, projection, sortOrder);
            case PHONE_LOOKUP: {
                // Numbers match the way the phone book does, ignoring formatting.
                String number = uri.getLastPathSegment();
                String[] columns = Arrays.copyOf(projection, projection.length + 1);
                columns[projection.length] = Phone.NUMBER;
                MatrixCursor result = new MatrixCursor(projection);
                Cursor cursor = queryKind(Phone.CONTENT_ITEM_TYPE, columns, null);
                while (cursor.moveToNext()) {
                    if (PhoneNumberUtils.compare(number, cursor.getString(projection.length))) {
                        Object[] row = new Object[projection.length];
                        for (int i = 0; i < row.length; i++) {
                            row[i] = cursor.getString(i);
                        }
                        result.addRow(row);
                    }
                }
                cursor.close();
                return result;
            }
            default:
                // This stub throws for any query uri except phones, emails and phone lookup, while
                // the real Contacts provider also answers contacts, raw contacts and data queries.
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    private Cursor queryKind(String mimetype, String[] projection, String sortOrder) {
        return db.query("view_data", projection, "mimetype = ?", new String[]{mimetype}, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                return ContentUris.withAppendedId(uri, db.insert("raw_contacts", ContactsContract.RawContacts.ACCOUNT_TYPE, values));
            case DATA:
                // This stub sets each data row's contact id to its raw contact's id, while the
                // real provider assigns contact ids through its own aggregation, so the two need
                // not match there.
                values.put("contact_id", values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID));
                return ContentUris.withAppendedId(uri, db.insert("data", null, values));
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (MATCHER.match(uri) != DATA) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return db.update("data", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Every delete throws in this stub, while the real Contacts provider deletes the matching
        // rows.
        throw new UnsupportedOperationException("The app deletes no contact");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Serves a photo row's picture, the photo_uri of its contact.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Cursor cursor = db.query("data", new String[]{Photo.PHOTO}, "_id = ? AND mimetype = ?",
                new String[]{uri.getLastPathSegment(), Photo.CONTENT_ITEM_TYPE}, null, null, null);
        try {
            if (MATCHER.match(uri) != DATA_ID || !cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = new File(getContext().getCacheDir(), "photo_" + uri.getLastPathSegment());
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(cursor.getBlob(0));
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        } finally {
            cursor.close();
        }
    }
}
