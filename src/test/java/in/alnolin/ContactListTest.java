/*
 * Tests the contact list: one row per contact, sorted by name, with hidden contacts kept and
 * ticked. Before each test two contacts are added, the second with two numbers, so each row must
 * stand for a whole contact. Search filters on a worker thread, so waitForRows polls the main
 * looper until the row count settles. Ticking a row moves the contact into DatabaseAdapter and out
 * of the provider; unticking brings its numbers back. A direct hide or unhide with nothing to move
 * returns false, and the readers then give null or an empty array.
 */
package in.alnolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The contact list, its search, and hiding and unhiding by the tick. */
@RunWith(RobolectricTestRunner.class)
public class ContactListTest {

    String bilal;

    @Before
    public void addressBook() {
        Launch.registerAddressBook();
        // Added first but expected after the second contact, which shows that the list is sorted
        // by name.
        Launch.addContact("Chen Wei", "02079460000", Phone.TYPE_WORK);
        bilal = Launch.addContact("Bilal Khan", "+12025550123", Phone.TYPE_HOME);
        Launch.addNumber(bilal, "+12025550199", Phone.TYPE_MOBILE);
    }

    static String rows(ListView list) {
        // Each row becomes "[x] name" or "[ ] name" followed by ';', so an empty list gives "".
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(Launch.describe(Launch.row(list, i))).append(';');
        }
        return rows.toString();
    }

    static Cursor phones(String name) {
        // Counts the provider's phone rows under a display name, showing whether the contact
        // exists in the address book.
        return RuntimeEnvironment.getApplication().getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.NUMBER}, Phone.DISPLAY_NAME + " = ?", new String[]{name}, null);
    }

    @Test
    public void listShowsEachAddressBookContactOnceAndHiddenContactsTicked() {
        String asha = Launch.addContact("Asha Rao", "+919876543210", Phone.TYPE_MOBILE);
        // Hidden before the app starts, so this contact lives only in the app table, yet it must
        // still appear, ticked and in name order.
        assertTrue(new DatabaseAdapter(RuntimeEnvironment.getApplication()).hide(asha, "Asha Rao"));

        ListView list = Launch.startApp().findViewById(R.id.list);

        assertEquals("[x] Asha Rao;[ ] Bilal Khan;[ ] Chen Wei;", rows(list));
    }

    @Test
    public void searchNarrowsByNameIgnoringCase() throws InterruptedException {
        MainActivity main = Launch.startApp();
        ListView list = main.findViewById(R.id.list);

        ((EditText) main.findViewById(R.id.search)).setText("khan");
        waitForRows(list, 1);
        assertEquals("[ ] Bilal Khan;", rows(list));

        ((EditText) main.findViewById(R.id.search)).setText("zz");
        waitForRows(list, 0);
        // No name contains the text, so the list is empty.
        assertEquals("", rows(list));

        ((EditText) main.findViewById(R.id.search)).setText("");
        waitForRows(list, 2);
        assertEquals("[ ] Bilal Khan;[ ] Chen Wei;", rows(list));
    }

    /** The filter works on its own thread and publishes on the main looper. */
    static void waitForRows(ListView list, int count) throws InterruptedException {
        // At most 100 polls of 20 ms, about two seconds; on timeout it returns quietly and the
        // following assertion reports the mismatch.
        for (int i = 0; i < 100 && list.getAdapter().getCount() != count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void tickHidesAndUntickRestoresTheContact() {
        ListView list = Launch.startApp().findViewById(R.id.list);
        DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication());

        ((CheckBox) Launch.row(list, 0).findViewById(R.id.hidden)).performClick();

        assertEquals("Contact Hidden Successfully", ShadowToast.getTextOfLatestToast());
        // No phone rows remain in the provider after hiding.
        assertEquals(0, phones("Bilal Khan").getCount());
        assertTrue(db.ifPresent(bilal));
        // The hidden contact stays in the list, now ticked.
        assertEquals("[x] Bilal Khan;[ ] Chen Wei;", rows(list));

        ((CheckBox) Launch.row(list, 0).findViewById(R.id.hidden)).performClick();

        assertEquals("Contact Unhidden Successfully", ShadowToast.getTextOfLatestToast());
        Cursor restored = phones("Bilal Khan");
        // Both stored numbers are back in the provider, under a new contact created by unhide.
        assertEquals(2, restored.getCount());
        // unhide deleted the stored rows, so the old id is no longer present.
        assertFalse(db.ifPresent(bilal));
        assertEquals("[ ] Bilal Khan;[ ] Chen Wei;", rows(list));
    }

    @Test
    public void hideAndUnhideFailWhenThereIsNothingToMove() {
        DatabaseAdapter db = new DatabaseAdapter(RuntimeEnvironment.getApplication());
        // The id has no phone rows, so hide stores nothing and returns false.
        assertFalse(db.hide("999", "Nobody"));
        // The contact was never hidden, so unhide finds no rows.
        assertFalse(db.unhide(bilal));
        assertEquals(null, db.getAllNumbers_Types(bilal));
        assertEquals(0, db.getAllNames_ContactId().length);
    }
}
