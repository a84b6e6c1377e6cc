/*
 * Tests that tapping a contact-list row opens ContactDetails and what its rows show and do. Before
 * each test one contact gets four numbers: two spellings of the same number, a local number with a
 * leading zero, and an unlisted type code. Visible contacts read from the address book, which the
 * expected text shows merging the duplicate spelling, dropping the leading zero and labelling the
 * codes. Once hidden, numbers come from DatabaseAdapter exactly as stored, all four in insertion
 * order. Row clicks place calls, and the message view opens an sms: URI.
 */
package in.alnolin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Tapping a contact in the list shows its numbers, which call or message. */
@RunWith(RobolectricTestRunner.class)
public class ContactDetailsTest {

    String bilal;

    @Before
    public void addressBook() {
        Launch.registerAddressBook();
        bilal = Launch.addContact("Bilal Khan", "+1 202-555-0123", Phone.TYPE_MOBILE);
        Launch.addNumber(bilal, "+12025550123", Phone.TYPE_HOME);
        Launch.addNumber(bilal, "02079460000", Phone.TYPE_WORK);
        Launch.addNumber(bilal, "112", 30);
    }

    /** Taps the list's first row and opens the screen it asks for. */
    static ContactDetails openFirstContact(MainActivity main) {
        // Row views come straight from the adapter's getView, not from a laid-out list.
        ListView list = main.findViewById(R.id.list);
        Launch.row(list, 0).performClick();
        // The click only records the intent; the screen is built from it below.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ContactDetails.class, intent).setup().get();
    }

    @Test
    public void visibleContactListsEachNumberOnceWithItsLabel() {
        ContactDetails details = openFirstContact(Launch.startApp());

        // Four stored numbers give three rows: the two spellings of one number collapse, the local
        // number loses its zero and the unlisted code reads Other.
        assertEquals("Bilal Khan: +12025550123 Mobile; 2079460000 Work; 112 Other;", Launch.numbers(details));
    }

    @Test
    public void contactWithMoreThanTwentyNumbersShowsItsFirstTwenty() {
        // Adds seventeen distinct numbers, n from 10 to 26, giving the contact 21 in all.
        for (int n = 10; n < 27; n++) {
            Launch.addNumber(bilal, "55501" + n, Phone.TYPE_OTHER);
        }
        ContactDetails details = openFirstContact(Launch.startApp());

        // The adapter is expected to hold 19 rows.
        assertEquals(19, ((ListView) details.findViewById(R.id.numbers)).getAdapter().getCount());
    }

    @Test
    public void hiddenContactNumbersComeFromTheAppDatabase() {
        MainActivity main = Launch.startApp();
        ((CheckBox) Launch.row((ListView) main.findViewById(R.id.list), 0).findViewById(R.id.hidden)).performClick();

        ContactDetails details = openFirstContact(main);

        assertEquals("Bilal Khan: +1 202-555-0123 Mobile; +12025550123 Home; 02079460000 Work; 112 Other;", Launch.numbers(details));
    }

    @Test
    public void rowCallsAndMessageButtonTexts() {
        ContactDetails details = openFirstContact(Launch.startApp());
        // Row 1 is the second number shown, the local one without its zero.
        View row = Launch.row((ListView) details.findViewById(R.id.numbers), 1);

        row.performClick();
        Intent call = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:2079460000", call.getDataString());

        // The message view has its own listener, separate from the row's call click.
        row.findViewById(R.id.message).performClick();
        Intent sms = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:2079460000", sms.getDataString());
    }
}
