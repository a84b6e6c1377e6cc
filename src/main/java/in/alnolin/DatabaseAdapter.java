/*
 * Moves contacts between the Android contacts provider and a private SQLite table, and answers
 * lookups on that table. hide copies a contact's phone rows into the table inside a transaction,
 * then deletes its raw contacts. unhide does the reverse: it creates a new raw contact with a name
 * row and one phone row per stored number, then deletes the stored rows. The other public methods
 * only read the table. One contact spans as many rows as it has numbers, all keyed by the
 * contact_id text, and Helper creates the table the first time the database is opened.
 */
package in.alnolin;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;

/**
 * The app's own store of hidden contacts: one row per phone number, with the contact id, name and
 * type code it had in the address book.
 */
public class DatabaseAdapter {

    private static final String TABLE = "hidden_contacts";
    /**
     * One selection serves both sides: the provider's phone and raw-contact tables and this table
     * all name the column contact_id.
     */
    private static final String WHERE_ID = "contact_id = ?";

    Context context;
    /**
     * Opens the database lazily on each getWritableDatabase or getReadableDatabase call.
     */
    Helper helper;

    DatabaseAdapter(Context context){
        this.context = context;
        helper = new Helper(context);
    }

    /**
     * Copies the contact's numbers into the store, then removes the contact from the address book.
     */
    public boolean hide(String contactId, String displayName){
        ContentResolver cr = context.getContentResolver();
        // Column 0 is the number and column 1 the type code, which is stored as its text form, so
        // TYPE_MOBILE (2) becomes "2".
        Cursor cur = cr.query(Phone.CONTENT_URI, new String[]{Phone.NUMBER, Phone.TYPE}, WHERE_ID, new String[]{contactId}, null);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Rows inserted below are committed only if setTransactionSuccessful is reached, so every
        // early return rolls them back.
        db.beginTransaction();
        try{
            // A contact with no phone rows stores nothing, stays in the address book and gives
            // false.
            if(!cur.moveToFirst()){
                return false;
            }
            do{
                ContentValues values = new ContentValues();
                values.put("contact_id", contactId);
                values.put("name", displayName);
                values.put("number", cur.getString(0));
                values.put("type", cur.getString(1));
                db.insert(TABLE, null, values);
            }while(cur.moveToNext());
            // Deleting none of its raw contacts returns false before the commit, so the copied
            // rows are discarded and the table is unchanged.
            if(cr.delete(RawContacts.CONTENT_URI, WHERE_ID, new String[]{contactId}) == 0){
                return false;
            }
            db.setTransactionSuccessful();
            return true;
        }finally{
            cur.close();
            // Runs after the cursor is closed and commits or rolls back depending on whether the
            // success mark was set.
            db.endTransaction();
        }
    }

    /**
     * Writes the stored name and numbers back into the address book as a new contact, then drops
     * the stored rows.
     */
    public boolean unhide(String contactId){
        SQLiteDatabase db = helper.getWritableDatabase();
        // No ordering is given, and the name is read from the first row only; hide writes the same
        // name on every row of a contact.
        Cursor cur = db.query(TABLE, new String[]{"name", "number", "type"}, WHERE_ID, new String[]{contactId}, null, null, null);
        try{
            if(!cur.moveToFirst()){
                return false;
            }
            ContentResolver cr = context.getContentResolver();
            // An empty raw contact gets a fresh id. The restored contact is therefore not
            // reachable by the old contactId, and the stored rows are deleted by the old id below.
            Uri rawContact = cr.insert(RawContacts.CONTENT_URI, new ContentValues());
            if(rawContact == null){
                return false;
            }
            long rawContactId = ContentUris.parseId(rawContact);
            ContentValues name = new ContentValues();
            name.put(Data.RAW_CONTACT_ID, rawContactId);
            name.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
            name.put(StructuredName.DISPLAY_NAME, cur.getString(0));
            // A name row must exist so the provider can show the restored contact under its old
            // display name.
            cr.insert(Data.CONTENT_URI, name);
            do{
                ContentValues phone = new ContentValues();
                phone.put(Data.RAW_CONTACT_ID, rawContactId);
                phone.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
                phone.put(Phone.NUMBER, cur.getString(1));
                // The stored type text goes back unchanged, for example "2" for a mobile number.
                phone.put(Phone.TYPE, cur.getString(2));
                cr.insert(Data.CONTENT_URI, phone);
            }while(cur.moveToNext());
            // The provider inserts above are not undone when this delete removes nothing; the
            // result reflects only the delete.
            return db.delete(TABLE, WHERE_ID, new String[]{contactId}) > 0;
        }finally{
            cur.close();
        }
    }

    public boolean ifPresent(String contactId){
        Cursor cur = helper.getReadableDatabase().query(TABLE, new String[]{"contact_id"}, WHERE_ID, new String[]{contactId}, null, null, null);
        try{
            // True when at least one number row is stored under the id.
            return cur.getCount() > 0;
        }finally{
            cur.close();
        }
    }

    /**
     * One {name, contact id} row per hidden contact.
     */
    public String[][] getAllNames_ContactId(){
        // Grouping by contact_id folds a contact's several number rows into one row, and ordering
        // by name sorts the result alphabetically.
        Cursor cur = helper.getReadableDatabase().query(TABLE, new String[]{"name", "contact_id"}, null, null, "contact_id", null, "name");
        try{
            // The array is sized from the row count, so fill writes every slot.
            return fill(cur, new String[cur.getCount()][2]);
        }finally{
            cur.close();
        }
    }

    /**
     * Twenty {number, type code} slots for the hidden contact, empty slots null; null when the
     * contact is not hidden.
     */
    public String[][] getAllNumbers_Types(String contactId){
        // Ordering by _id returns numbers in the order hide inserted them, and the limit of 20
        // matches the fixed array size.
        Cursor cur = helper.getReadableDatabase().query(TABLE, new String[]{"number", "type"}, WHERE_ID, new String[]{contactId}, null, null, "_id", "20");
        try{
            // With 4 stored numbers, slots 0 to 3 are filled and slots 4 to 19 stay {null, null}.
            return cur.getCount() == 0 ? null : fill(cur, new String[20][2]);
        }finally{
            cur.close();
        }
    }

    /**
     * {name, contact id} of the hidden contact that has this number, compared as the phone compares
     * numbers; null when none has it.
     */
    public String[] getName_ContactId(String number){
        // Reads every stored row and stops at the first match, so with duplicates the earliest row
        // returned wins.
        Cursor cur = helper.getReadableDatabase().query(TABLE, new String[]{"name", "contact_id", "number"}, null, null, null, null, null);
        try{
            while(cur.moveToNext()){
                // PhoneNumberUtils.compare tolerates formatting characters and a country prefix,
                // so a differently formatted caller number still matches a stored one.
                if(PhoneNumberUtils.compare(number, cur.getString(2))){
                    return new String[]{cur.getString(0), cur.getString(1)};
                }
            }
            return null;
        }finally{
            cur.close();
        }
    }

    /** Copies the cursor's two columns into the first rows of result. */
    private static String[][] fill(Cursor cur, String[][] result){
        // Begins with moveToNext, so the cursor must still sit before its first row. A cursor with
        // more rows than result throws, so callers size result from the count or the query limit.
        for(int i=0;cur.moveToNext();i++){
            result[i][0] = cur.getString(0);
            result[i][1] = cur.getString(1);
        }
        return result;
    }

    static class Helper extends SQLiteOpenHelper {

        Helper(Context context){
            // Database file name and schema version 1; onUpgrade is empty, so a higher version
            // would keep the existing table as it is.
            super(context, "alnolin.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db){
            // The autoincrementing _id gives the insertion order that getAllNumbers_Types sorts
            // by.
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id TEXT, name TEXT, number TEXT, type TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        }
    }
}
