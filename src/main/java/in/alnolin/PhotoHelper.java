/*
 * Loads a contact's photo by building the contacts/<id>/photo URI, reading its photo blob and
 * decoding it into a Bitmap.
 */
package in.alnolin;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;

public class PhotoHelper {

    /**
     * Reads the contact's photo from the contacts provider; null when it has none.
     */
    public static Bitmap openPhoto(String contactId, Context context){
        // contactId becomes a path segment, so it must be a contacts-table id rather than a raw
        // contact id.
        Uri contactUri = Uri.withAppendedPath(Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri, Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = context.getContentResolver().query(photoUri, new String[]{Contacts.Photo.PHOTO}, null, null, null);
        // The resolver can return null instead of a cursor; that is treated like a missing photo.
        if(cursor == null){
            return null;
        }
        try{
            if(cursor.moveToFirst()){
                byte[] data = cursor.getBlob(0);
                if(data != null){
                    // decodeByteArray itself returns null when the bytes are not a decodable
                    // image.
                    return BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            }
            return null;
        }finally{
            cursor.close();
        }
    }
}
