/*
 * Runs the app the way the host would, under Robolectric, and also serves the other tests as their
 * helper. registerAddressBook points the contacts authority at AddressBookProvider, and addContact
 * and addNumber write rows the way a contacts app would. startApp builds MainActivity and runs the
 * service it requested, because Robolectric only records service starts. call delivers each call
 * state both as a broadcast and as a TelephonyManager change. The start test reads contacts from a
 * text file and prints the list. It can tick or open a named row and simulate a call, selected by
 * system properties.
 */
package in.alnolin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import contactsprovider.AddressBookProvider;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays the host's part. Registers the address-book stand-in, fills it from
 * stubs/address-book.txt, starts MainActivity and BackgroundService as Android would and prints the
 * list. -Dtick=NAME taps that row's tick; -Dopen=NAME taps that row and prints the details screen;
 * -Dcall=NUMBER then rings, answers and ends a call from that number and prints what the app opened.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /**
     * Parallel arrays: index k pairs a broadcast state string with the matching TelephonyManager
     * state, in ring, answer and end order.
     */
    static final String[] STATES = {TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE};
    static final int[] CALL_STATES = {TelephonyManager.CALL_STATE_RINGING, TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE};

    static void registerAddressBook() {
        // Every contacts URI the app queries now reaches AddressBookProvider; this must run before
        // any contact is added or the app starts.
        Robolectric.setupContentProvider(AddressBookProvider.class, ContactsContract.AUTHORITY);
    }

    /** Adds an address-book contact as the phone's contacts app would; returns its contact id. */
    static String addContact(String name, String number, int type) {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        // An empty raw contact gets a new id, parsed from the returned URI and used as the contact
        // id.
        String id = String.valueOf(ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues())));
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, id);
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, name);
        cr.insert(Data.CONTENT_URI, values);
        // The name row is written before the first number.
        addNumber(id, number, type);
        return id;
    }

    /** Adds a phone number to a contact (the stand-in gives a contact its raw contact's id). */
    static void addNumber(String id, String number, int type) {
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, id);
        values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, number);
        // The type is stored as its integer code.
        values.put(Phone.TYPE, type);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Data.CONTENT_URI, values);
    }

    /** Starts the launcher activity, then the service it asked for, as Android does. */
    static MainActivity startApp() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric records the startService request without running the service, so it is taken
        // from the queue here.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service == null || !service.getComponent().getClassName().equals(BackgroundService.class.getName())) {
            throw new AssertionError("MainActivity did not start BackgroundService");
        }
        // Runs the requested service with the very intent MainActivity sent.
        Robolectric.buildService(BackgroundService.class, service).create().startCommand(0, 1);
        return main;
    }

    /** Delivers a call's RINGING, OFFHOOK and IDLE as the broadcast and the TelephonyManager callback. */
    static void call(String number) {
        Application app = RuntimeEnvironment.getApplication();
        // Each state goes out as a broadcast first, then as a call-state change, with the looper
        // idled after each, so both paths see every state before the next one.
        for (int k = 0; k < STATES.length; k++) {
            app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, STATES[k])
                    .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(CALL_STATES[k], number);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The first activity the app has started, dropping the rest: a later start of the single-top
     * CallerID goes to the screen already open.
     */
    static Intent firstScreen() {
        Intent first = null;
        // Empties the started-activity queue, so later reads of it see none of these intents.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            first = next;
        }
        return first;
    }

    static View row(ListView list, int position) {
        // No convertView is passed, so every call inflates a new row.
        return list.getAdapter().getView(position, null, list);
    }

    /** A contact list row as text: its tick, then the name. */
    static String describe(View row) {
        boolean hidden = ((CheckBox) row.findViewById(R.id.hidden)).isChecked();
        return (hidden ? "[x] " : "[ ] ") + ((TextView) row.findViewById(R.id.displayName)).getText();
    }

    /** The contact details screen as text: the name, then each number with its label. */
    static String numbers(ContactDetails details) {
        ListView list = details.findViewById(R.id.numbers);
        // Output has the form "name: number label; number label;".
        StringBuilder rows = new StringBuilder(((TextView) details.findViewById(R.id.contactName)).getText() + ":");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = Launch.row(list, i);
            rows.append(' ').append(((TextView) row.findViewById(R.id.number)).getText())
                    .append(' ').append(((TextView) row.findViewById(R.id.type)).getText()).append(';');
        }
        return rows.toString();
    }

    @Test
    public void start() throws Exception {
        registerAddressBook();
        // Path is relative to the working directory. Each line must be name,number,type code, so
        // fields cannot contain commas, and a shorter line throws.
        for (String line : Files.readAllLines(Paths.get("stubs/address-book.txt"))) {
            String[] field = line.split(",");
            addContact(field[0], field[1], Integer.parseInt(field[2]));
        }
        MainActivity main = startApp();
        ListView list = main.findViewById(R.id.list);
        // Both properties are null when not set, so equals never matches a row.
        String tick = System.getProperty("tick");
        String open = System.getProperty("open");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            String name = ((TextView) row.findViewById(R.id.displayName)).getText().toString();
            if (name.equals(tick)) {
                // Tapped before describe, so the printed row already shows the new tick state.
                row.findViewById(R.id.hidden).performClick();
                System.out.println("tapped the tick of " + name + ": " + ShadowToast.getTextOfLatestToast());
            }
            System.out.println(describe(row));
            if (name.equals(open)) {
                row.performClick();
                Intent details = shadowOf(main).getNextStartedActivity();
                // Builds the details screen from the intent the tap recorded and prints its
                // numbers.
                System.out.println("    tapped, details: " + numbers(Robolectric.buildActivity(ContactDetails.class, details).setup().get()));
            }
        }
        String number = System.getProperty("call");
        if (number == null) {
            return;
        }
        System.out.println("call from " + number + " rings, is answered and ends");
        call(number);
        // peek leaves the intent queued; the popup runs only if the app requested it during the
        // call.
        Intent popup = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        if (popup != null) {
            Robolectric.buildService(PopupCallerId.class, popup).create().startCommand(0, 1);
            // The toast's newline becomes a space so the popup prints on one line.
            System.out.println("popup: " + ShadowToast.getTextOfLatestToast().toString().replace('\n', ' '));
        }
        Intent screen = firstScreen();
        if (screen == null) {
            System.out.println("no screen opened");
            return;
        }
        CallerID callerId = Robolectric.buildActivity(CallerID.class, screen).setup().get();
        System.out.println("after-call screen (" + screen.getComponent().getShortClassName() + "):");
        // Prints the screen's four text fields in a fixed order.
        for (int id : new int[]{R.id.displayName, R.id.detail, R.id.hiddenMessage, R.id.openSomethingText}) {
            System.out.println("  " + ((TextView) callerId.findViewById(id)).getText());
        }
    }
}
