/*
 * Robolectric tests of the call path, run against AddressBookProvider with one contact added
 * before each test. A call delivered by Launch reaches BackgroundService, which opens CallerID for
 * address-book and unknown callers, or starts PopupCallerId instead for hidden ones. Other tests
 * build CallerID directly from hand-made intents to check its labels and buttons. They also check
 * that the service registers its receiver only while running, that it resets the matched caller
 * between calls, and that CheckInternet reports any connected network.
 */
package in.alnolin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** What a call opens, the after-call screen and its buttons, call watching. */
@RunWith(RobolectricTestRunner.class)
public class CallsTest {

    Application app = RuntimeEnvironment.getApplication();
    String bilal;

    @Before
    public void addressBook() {
        Launch.registerAddressBook();
        // Stored in one spelling, while the calls below use other formats to exercise number
        // matching.
        bilal = Launch.addContact("Bilal Khan", "+12025550123", Phone.TYPE_MOBILE);
    }

    static CallerID open(Intent screen) {
        // setup drives the activity through create, start and resume, so its views are filled
        // before the test reads them.
        return Robolectric.buildActivity(CallerID.class, screen).setup().get();
    }

    static String text(CallerID screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void addressBookCallerGetsTheAfterCallScreenWithItsName() {
        Launch.startApp();
        // The number is formatted differently from the stored one, yet the screen must still carry
        // the match.
        Launch.call("+1 202-555-0123");

        // firstScreen is used because the three call states can each start CallerID.
        Intent screen = Launch.firstScreen();
        assertTrue(screen.getBooleanExtra("found", false));
        assertEquals("Bilal Khan", screen.getStringExtra("cName"));
        assertEquals(bilal, screen.getStringExtra("contactId"));
        CallerID callerId = open(screen);
        assertEquals("Bilal Khan", text(callerId, R.id.displayName));
        // The detail line shows the number as received, not as stored.
        assertEquals("Call +1 202-555-0123", text(callerId, R.id.detail));
        assertEquals("Hide Contact via AlnoLin", text(callerId, R.id.openSomethingText));
        assertEquals(View.VISIBLE, callerId.findViewById(R.id.adView2).getVisibility());

        // The handler ignores its view argument here, so null is accepted; for a visible
        // address-book contact it leads back to the contact list.
        callerId.open_Something(null);
        assertEquals(MainActivity.class.getName(), shadowOf(callerId).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownCallerGetsUnknownNumberAndSaveContact() {
        Launch.startApp();
        Launch.call("5550000");

        Intent screen = Launch.firstScreen();
        assertFalse(screen.getBooleanExtra("found", true));
        CallerID callerId = open(screen);
        assertEquals("Unknown Number", text(callerId, R.id.displayName));
        assertEquals("Save Contact", text(callerId, R.id.openSomethingText));

        callerId.findViewById(R.id.openSomething).performClick();
        Intent save = shadowOf(callerId).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, save.getAction());
        // The insert intent carries a list of ContentValues under DATA, and its first row holds
        // the caller's number.
        ContentValues row = save.<ContentValues>getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA).get(0);
        assertEquals("5550000", row.getAsString(Phone.NUMBER));
    }

    @Test
    public void hiddenCallerGetsThePopupAndNoScreen() {
        // Hidden before the app starts, so the number exists only in the app table.
        new DatabaseAdapter(app).hide(bilal, "Bilal Khan");
        Launch.startApp();
        Launch.call("(202) 555-0123");

        assertNull(Launch.firstScreen());
        Intent popup = shadowOf(app).getNextStartedService();
        assertEquals(PopupCallerId.class.getName(), popup.getComponent().getClassName());
        assertEquals("Bilal Khan", popup.getStringExtra("cName"));
        // startId 1 is the value the service passes to stopSelf.
        ServiceController<PopupCallerId> service = Robolectric.buildService(PopupCallerId.class, popup).create().startCommand(0, 1);
        // The toast shows the number as dialled, not as stored.
        assertEquals("Bilal Khan\n(202) 555-0123", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void knownCallerHiddenSinceOpensItsDetails() {
        new DatabaseAdapter(app).hide(bilal, "Bilal Khan");
        // No call is made; the intent carries what the service would send for a hidden match.
        CallerID callerId = open(new Intent(app, CallerID.class).putExtra("found", true)
                .putExtra("cNum", "+12025550123").putExtra("cName", "Bilal Khan").putExtra("contactId", bilal));

        assertEquals("Contact hidden via AlnoLin", text(callerId, R.id.hiddenMessage));
        callerId.open_Something(null);
        Intent details = shadowOf(callerId).getNextStartedActivity();
        assertEquals(ContactDetails.class.getName(), details.getComponent().getClassName());
        // 0 tells ContactDetails to read numbers from the app database.
        assertEquals(0, details.getIntExtra("hidden", -1));
        assertEquals(bilal, details.getStringExtra("contactId"));
    }

    @Test
    public void afterCallButtons() {
        CallerID callerId = open(new Intent(app, CallerID.class).putExtra("found", false).putExtra("cNum", "5550000"));

        callerId.findViewById(R.id.callButton).performClick();
        assertEquals("tel:5550000", shadowOf(callerId).getNextStartedActivity().getDataString());
        callerId.findViewById(R.id.messageButton).performClick();
        assertEquals("sms:5550000", shadowOf(callerId).getNextStartedActivity().getDataString());
        callerId.findViewById(R.id.openAppButton).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(callerId).getNextStartedActivity().getComponent().getClassName());
        callerId.onBackPressed();
        // Back does not finish the screen; only the close button does, as the next two lines
        // check.
        assertFalse(callerId.isFinishing());
        callerId.findViewById(R.id.closeButton).performClick();
        assertTrue(callerId.isFinishing());
    }

    @Test
    public void serviceWatchesCallsThroughTelephonyManagerAndStopsCleanly() {
        Intent phoneState = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        // Manifest receivers are counted first, so the later assertions measure only what the
        // running service registers.
        int manifestReceivers = shadowOf(app).getReceiversForIntent(phoneState).size();
        ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);

        // Only the TelephonyManager callback is used here, with no broadcast; idling between the
        // states lets the ringing work finish before the answer.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550000");
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "5550000");
        assertEquals(CallerID.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The service adds exactly one receiver while it runs and removes it on destroy.
        assertEquals(manifestReceivers + 1, shadowOf(app).getReceiversForIntent(phoneState).size());
        service.destroy();
        assertEquals(manifestReceivers, shadowOf(app).getReceiversForIntent(phoneState).size());
        assertEquals("com.android.techtrainner", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void serviceNamesTheMatchedCallerOnAnswerAndForgetsItForTheNextCaller() {
        BackgroundService service = Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1).get();
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);

        // A full ring, answer and end, delivered only to the service's own receiver; the matched
        // name appears on answer.
        ring(service, "+12025550123", TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals("Bilal Khan", shadowOf(app).getNextStartedActivity().getStringExtra("cName"));
        // An unanswered unknown call that arrives after a matched one must report no match, so the
        // earlier match was not kept.
        ring(service, "5550000", TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(shadowOf(app).getNextStartedActivity().getBooleanExtra("found", true));

        // The callback path, used alone, must still match the stored number to the contact id.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "+12025550123");
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "+12025550123");
        assertEquals(bilal, shadowOf(app).getNextStartedActivity().getStringExtra("contactId"));
    }

    /** Hands the call's states to the service's own receiver alone. */
    void ring(BackgroundService service, String number, String... states) {
        for (String state : states) {
            // Calls the service field's receiver directly, so manifest receivers never see these
            // states.
            service.br_call.onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                    .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
            // Runs the work each state posted before the next state arrives.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void checkInternetSeesAnyConnectedNetwork() {
        // The shadow lets the test set NetworkInfo for each network type.
        ShadowConnectivityManager networks = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        networks.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED));
        networks.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED));
        assertFalse(CheckInternet.checkNetworkState(app));
        networks.setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
        assertTrue(CheckInternet.checkNetworkState(app));
    }

    static NetworkInfo network(int type, NetworkInfo.State state) {
        // Arguments are detailed state (none), type, subtype 0, available true and the given
        // state.
        return ShadowNetworkInfo.newInstance(null, type, 0, true, state);
    }
}
