/*
 * Shows a dialog-style screen after a call, built from the extras of the launching Intent: the
 * number, whether it matched a contact, and that contact's name and id. onCreate fills the views.
 * For a matched contact it also queries the system contacts provider by number to decide whether
 * the contact still resolves there, and stores the answer in hidden. The click handlers then reuse
 * strNumber, found, hidden, strName and contactId to dial, send a text, open the app, show stored
 * details or start a prefilled new-contact screen. Back is ignored, so the screen closes only
 * through closeDialog.
 */
package in.alnolin;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class CallerID extends Activity {

    /**
     * Copied from the launching Intent in onCreate; every action method reads them, so they hold
     * whatever that Intent carried, including null for a missing extra.
     */
    String strNumber, strName, contactId;
    TextView incomingNumber, displayName, hiddenMessage;
    RelativeLayout relativeLayout, openPrivIt, callButtonLayout, hiddenMessageLayout, topRelative;
    AdView mAdView, mAdView2;
    ImageView openSomethingImage;
    TextView openSomethingText;
    /**
     * True when the caller matched a contact; it chooses which branch of onCreate and of
     * open_Something runs.
     */
    boolean found = false;
    /**
     * Meaningful only when found is true: set true when the number no longer resolves through the
     * system contacts provider, false when it does.
     */
    boolean hidden = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { // Make sure version is above 3.0, where we have nice dialog to work with
            this.setFinishOnTouchOutside(false); // Prevent dismissal of dialog on touch outside
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH); // Stop receiving touches outside the window
        }
        // A transparent window background, so only the layout's own panels show over whatever is
        // beneath the dialog.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_after_call);

        // Both helpers look views up by id, so they must run after setContentView;
        // adjustLayoutWidth also assigns relativeLayout, which is looked up again just below.
        displayAds();
        adjustLayoutWidth();
        incomingNumber = (TextView)findViewById(R.id.detail);
        displayName = (TextView)findViewById(R.id.displayName);
        relativeLayout = (RelativeLayout)findViewById(R.id.after_call_parent);
        openSomethingImage = (ImageView)findViewById(R.id.openSomethingImage);
        openSomethingText = (TextView)findViewById(R.id.openSomethingText);
        hiddenMessage = (TextView)findViewById(R.id.hiddenMessage);

        // Repeats the width step from adjustLayoutWidth for the parent layout, using the display
        // width in pixels.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int screenWidth = displayMetrics.widthPixels;

        relativeLayout.getLayoutParams().width = screenWidth;
        Intent i = getIntent();
        // A missing "cNum" extra gives null, which is shown as "Call null" and later passed on to
        // the dial and SMS handlers.
        strNumber = i.getStringExtra("cNum");
        found = i.getBooleanExtra("found", false);
        incomingNumber.setText("Call " + strNumber);

        if(found){
            strName = i.getStringExtra("cName");
            displayName.setText(strName);
            contactId = i.getStringExtra("contactId");
            ImageView displayPic = (ImageView)findViewById(R.id.displayPic);
            // The contact id comes from the Intent, not from the lookup below, so the photo is
            // loaded even when that lookup finds nothing.
            displayPic.setImageBitmap(PhotoHelper.openPhoto(contactId, this));

            // The filter URI matches the number against stored phone rows; any returned row means
            // the contact is still present in the system contacts, which sets hidden to false.
            Uri lookupUri = Uri.withAppendedPath(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI,
                    Uri.encode(strNumber));
            String[] mPhoneNumberProjection = { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.CONTACT_ID };
            Cursor cur = getBaseContext().getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);

            if(cur != null && cur.moveToFirst()) {
                hidden = false;
                hiddenMessage.setText("Contact details exposed to Whatsapp");
                openSomethingImage.setImageResource(R.drawable.hide_contact);
                openSomethingText.setText("Hide Contact via AlnoLin");
            } else {
                hidden = true;
                hiddenMessage.setText("Contact hidden via AlnoLin");
                openSomethingImage.setImageResource(R.drawable.contact_details);
                openSomethingText.setText("View Contact Details");
            }
            // A null cursor counts as no match and has already led to the hidden branch above.
            if(cur != null)
                cur.close();
        } else {
            displayName.setText("Unknown Number");
            hiddenMessage.setText("Caller not found!");
            openSomethingImage.setImageResource(R.drawable.save_contact);
            openSomethingText.setText("Save Contact");
        }
    }

    /**
     * Stretches the parent and three child panels to the full display width in pixels and centres
     * their children horizontally; every id looked up here must exist in the layout, or the width
     * assignment throws.
     */
    private void adjustLayoutWidth() {
        relativeLayout = (RelativeLayout)findViewById(R.id.after_call_parent);
        topRelative = (RelativeLayout)findViewById(R.id.topRelative);
        callButtonLayout = (RelativeLayout)findViewById(R.id.callButtonLayout);
        hiddenMessageLayout = (RelativeLayout)findViewById(R.id.hiddenMessageLayout);
        openPrivIt = (RelativeLayout)findViewById(R.id.openSomething);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final int screenWidth = displayMetrics.widthPixels;

        relativeLayout.getLayoutParams().width = screenWidth;
        callButtonLayout.getLayoutParams().width = screenWidth;
        hiddenMessageLayout.getLayoutParams().width = screenWidth;
        openPrivIt.getLayoutParams().width = screenWidth;

        // Center the content horizontally
        relativeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        callButtonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        hiddenMessageLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        openPrivIt.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Consumes the back key without calling super, so the screen stays open until closeDialog
     * finishes it.
     */
    public void onBackPressed() {
        return;
    }

    public void closeDialog(View v){
        finish();
    }

    /**
     * Loads a banner into adView2 with a default request, makes it visible and raises it above its
     * sibling views.
     */
    private void displayAds(){
        mAdView2 = (AdView) findViewById(R.id.adView2);
        AdRequest adRequest2 = new AdRequest.Builder().build();
        mAdView2.loadAd(adRequest2);
        mAdView2.setVisibility(View.VISIBLE);
        mAdView2.bringToFront();
    }

    /**
     * Dials at once with ACTION_CALL, which the platform allows only when the app holds the call
     * permission; strNumber is appended to "tel:" unchanged.
     */
    public void callNumber(View v){
        Log.e("ContactDetailsAdapter", "Calling " + strNumber);
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+strNumber));
        startActivity(intent);
    }

    public void messageNumber(View v){
        Log.e("ContactDetailsAdapter", "Messaging " + strNumber);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", strNumber, null)));
    }

    public void openApp(View v){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Three outcomes: a matched, still visible contact opens MainActivity; a matched but hidden
     * contact opens ContactDetails with hidden set to 0, the same code ContactDetailsAdapter uses
     * for its stored-hidden source; an unmatched number opens the system insert-contact screen.
     */
    public void open_Something(View v){
        if(found){
            if(!hidden){
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
            else{
                Intent intent = new Intent(this, ContactDetails.class);
                intent.putExtra("displayName", strName);
                intent.putExtra("contactId",contactId);
                intent.putExtra("hidden",0);
                startActivity(intent);
            }
        }
        else{
            // Insert.DATA carries a list of data rows; the single row here prefills the caller's
            // number with the work phone type, and the user completes and saves the contact in the
            // contacts app.
            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            ArrayList<ContentValues> data = new ArrayList<ContentValues>();
            ContentValues row = new ContentValues();
            row.put(ContactsContract.Contacts.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            row.put(ContactsContract.CommonDataKinds.Phone.NUMBER , strNumber );
            row.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
            data.add( row );
            intent.putParcelableArrayListExtra( ContactsContract.Intents.Insert.DATA, data);
            startActivity(intent);
        }
    }
}
