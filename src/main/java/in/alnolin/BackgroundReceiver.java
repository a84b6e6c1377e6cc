/*
 * Reacts to phone-state broadcasts to show caller details once an incoming call is answered or
 * ends. On RINGING, checkPhoneBook matches the number against device contacts and, failing that,
 * displayCallerId posts a DatabaseAdapter lookup. At OFFHOOK or IDLE after a ring, a pending match
 * (found false) launches CallerID with the number, name and contact id, then clears that state.
 * Call state sits in static fields so it carries from one broadcast to the next even if each
 * broadcast gets a new receiver instance.
 */
package in.alnolin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;

public class BackgroundReceiver extends BroadcastReceiver {
   
  String state;
    Context context;
  Bundle bundle; 
    
    
    static  Intent callerIdIntent = null;
    static  Intent displayIntent = null;
    private static final String ACTION_IN = "android.intent.action.PHONE_STATE";
    private static final String ACTION_OUT = "android.intent.action.NEW_OUTGOING_CALL";
    /**
     * False means a contact matched and CallerID still has to be launched; it starts true, so
     * nothing is pending until a ring finds a match.
     */
    static boolean found = true;
    static String incomingNumber ="";
    /**
     * Set by the first RINGING broadcast and cleared only at IDLE, so repeated RINGING broadcasts
     * run one lookup, and an OFFHOOK with no ring before it, as in an outgoing call, does nothing.
     */
    public static boolean wasRinging=false;
    static String contactId = "";
    static String name = "";
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context=context;
        // Outgoing-call broadcasts are only logged; every action other than PHONE_STATE returns
        // here.
        if (!intent.getAction().equals(ACTION_IN)) {
            if (intent.getAction().equals(ACTION_OUT)) {
                bundle = intent.getExtras();       
                if (null == bundle)
                    return ;
                
                Log.e("BackgroundReceiver","outgoing");
            }
            return ;


        }else {
            bundle = intent.getExtras();        
            if (null == bundle)
                return ;  

            state = bundle.getString("state");
            
            // Example: a call from a saved number stores its name and id and sets found to false;
            // the OFFHOOK that follows launches CallerID once and sets found back to true, so the
            // IDLE ending the call launches nothing and only resets wasRinging.
            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING) && !wasRinging) {

                    incomingNumber =bundle.getString("incoming_number");
                    wasRinging=true;
                    checkPhoneBook(incomingNumber);
                    Log.e("BackgroundReceiver","incoming Ringing"+incomingNumber);

            }else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            	if(wasRinging){
                Log.e("BackgroundReceiver",
                      "incoming Offhook");
                
            	// Clearing this lets the next ringing call post a fresh database lookup.
            	callerIdIntent = null;
                if(!found){
	                Intent _callerIdIntent = new Intent(context, CallerID.class);
	                _callerIdIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                _callerIdIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	                if(contactId.equals(""))
	                	_callerIdIntent.putExtra("found", false);
	                else
	                _callerIdIntent.putExtra("found", true);
	                
	                _callerIdIntent.putExtra("cNum", incomingNumber);
	                _callerIdIntent.putExtra("cName", name);
	                _callerIdIntent.putExtra("contactId", contactId);
	                // The statics are emptied before the launch so the next call starts blank; the
	                // extras already hold these strings.
	                contactId = "";
	                incomingNumber = "";
	                name = "";
	                context.startActivity(_callerIdIntent);
	                found = true;
                }
            	}
            }else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                // A ring that is never answered reaches IDLE with no OFFHOOK, so the same launch
                // runs here for missed or declined calls.
                if(wasRinging){
                Log.e("BackgroundReceiver",
                      "incoming Idle");
                callerIdIntent = null;
                if(!found){
	                Intent _callerIdIntent = new Intent(context, CallerID.class);
	                _callerIdIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                _callerIdIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	                if(contactId.equals(""))
	                	_callerIdIntent.putExtra("found", false);
	                else
	                _callerIdIntent.putExtra("found", true);
	                _callerIdIntent.putExtra("cNum", incomingNumber);
	                _callerIdIntent.putExtra("cName", name);
	                _callerIdIntent.putExtra("contactId", contactId);
	                contactId = "";
	                incomingNumber = "";
	                name = "";
	                context.startActivity(_callerIdIntent);
	                found = true;
                }
                }
                wasRinging=false;
            }           

        }




    }
    
    
    private void checkPhoneBook(String phoneNumber) 
    {
        String[] projection = {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.CONTACT_ID};
        Uri contactUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = context.getContentResolver().query(contactUri, projection, null, null, null);
        if (cursor != null && cursor.moveToFirst()) 
        {
            name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.CONTACT_ID));
            cursor.close();
            found = false;
        }
        else
        {
            if (cursor != null)
                cursor.close();
            displayCallerId(phoneNumber);
        }
    }
    private void displayCallerAlreadyPresent(final String incomingNumber, final String name, final String contactId){
    	 
        new Handler().postDelayed(new Runnable() {
            public void run() {
    	       //show window
            	callerIdIntent = new Intent(context,PopupCallerId.class);
            	callerIdIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	callerIdIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            	callerIdIntent.putExtra("incomingNumber", incomingNumber);
            	callerIdIntent.putExtra("cNum", incomingNumber);
                callerIdIntent.putExtra("cName", name);
                callerIdIntent.putExtra("contactId", contactId);
            }
        }, 0); 
    }
    
    private void displayCallerId(final String incomingNumber){
    	// While a lookup result is held, a later ring posts no new lookup; OFFHOOK and IDLE set it
    	// back to null.
    	if(callerIdIntent==null){
        // A delay of 0 still defers the task to a later turn of the calling thread's looper, after
        // onReceive returns.
        new Handler().postDelayed(new Runnable() {
            public void run() {
    	       //show window
            	callerIdIntent = new Intent(context,PopupCallerId.class);
            	callerIdIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	callerIdIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            	callerIdIntent.putExtra("incomingNumber", incomingNumber);
            	callerIdIntent.putExtra("cNum", incomingNumber);
            	String[] nc = new DatabaseAdapter(context).getName_ContactId(incomingNumber);
            	// A name and id from the database start PopupCallerId through startService and
            	// mark found true; a null result sets found false, so the off-hook or idle step
            	// launches CallerID for the number. A name with no id changes nothing.
            	if(nc!=null){
            		if(nc[0]!=null){
            			callerIdIntent.putExtra("cName", nc[0]);
            			if(nc[1]!=null){
            				callerIdIntent.putExtra("contactId", nc[1]);
            				found = true;
            				context.startService(callerIdIntent);
            			}
            		}
            	}else{
            		found = false;
            	}
            	
            }
        }, 0); 
    	}
    }
    
}
