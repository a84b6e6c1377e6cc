/*
 * Stand-in for Android's contacts provider (the shared address book, authority
 * ContactsContract.AUTHORITY): a small in-memory SQLite ContentProvider that serves only the
 * queries, inserts and deletes the app makes. One raw contact makes one contact, with the same id.
 * Tests and Launch register it with Robolectric.setupContentProvider.
 */
package contactsprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.telephony.PhoneNumberUtils;

public class AddressBookProvider extends ContentProvider {

    private static final int RAW_CONTACTS = 1;
    private static final int DATA = 2;
    private static final int PHONES = 3;
    private static final int PHONES_FILTER = 4;
    private static final int PHOTO = 5;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones/filter/*", PHONES_FILTER);
        MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/*/photo", PHOTO);
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The database lives only in memory, so its contacts vanish when the provider is created
        // again, unlike the device's stored address book.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, display_name TEXT)");
        // Only data1, data2 and data4 exist, so a projection or selection naming other data
        // columns fails here, unlike the real provider.
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT, "
                + "data1 TEXT, data2 TEXT, data4 TEXT)");
        db.execSQL("CREATE VIEW view_data AS SELECT data.*, contact_id, display_name FROM data "
                + "JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case DATA:
                return db.query("view_data", projection, selection, selectionArgs, null, null, sortOrder);
            case PHONES:
                return db.query("view_data", projection, DatabaseUtils.concatenateWhere(selection, "mimetype = ?"),
                        DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{Phone.CONTENT_ITEM_TYPE}),
                        null, null, sortOrder);
            case PHONES_FILTER:
                Cursor phones = query(Phone.CONTENT_URI, null, null, null, null);
                MatrixCursor matches = new MatrixCursor(projection != null ? projection : phones.getColumnNames());
                while (phones.moveToNext()) {
                    if (PhoneNumberUtils.compare(uri.getLastPathSegment(), phones.getString(phones.getColumnIndex(Phone.NUMBER)))) {
                        MatrixCursor.RowBuilder row = matches.newRow();
                        for (String column : matches.getColumnNames()) {
                            row.add(phones.getString(phones.getColumnIndex(column)));
                        }
                    }
                }
                phones.close();
                return matches;
            case PHOTO:
                // Always empty, so no contact has a photo, unlike the real provider.
                return new MatrixCursor(projection);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (MATCHER.match(uri) == RAW_CONTACTS) {
            long id = db.insert("raw_contacts", "display_name", values);
            ContentValues contact = new ContentValues();
            contact.put("contact_id", id);
            db.update("raw_contacts", contact, "_id = ?", new String[]{String.valueOf(id)});
            return ContentUris.withAppendedId(uri, id);
        }
        long id = db.insert("data", null, values);
        if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(Data.MIMETYPE))) {
            ContentValues name = new ContentValues();
            name.put("display_name", values.getAsString(StructuredName.DISPLAY_NAME));
            db.update("raw_contacts", name, "_id = ?", new String[]{values.getAsString(Data.RAW_CONTACT_ID)});
        }
        return ContentUris.withAppendedId(uri, id);
    }

    /** Deletes raw contacts, and their data rows, chosen by a selection on raw_contacts. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The uri is ignored, unlike the real provider.
        db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE " + selection + ")", selectionArgs);
        return db.delete("raw_contacts", selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates always throw, unlike the real provider.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given for any uri, unlike the real provider.
        return null;
    }
}
