/*
 * Runs as a sticky service that follows incoming calls along two paths: a CallBr receiver
 * registered in onStartCommand for phone-state broadcasts, and a StateListener attached in
 * onCreate. Both pass a ringing number to checkPhoneBook, which matches device contacts or posts a
 * DatabaseAdapter lookup. The fields found, name and contactId are shared by all of them; found
 * false marks a match whose CallerID screen is still due. When the call is answered or ends,
 * whichever path sees it first launches CallerID and sets found true, so the other skips the
 * launch.
 */
package in.alnolin;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class BackgroundService extends Service {
   
  
    
  /**
   * Replaced by each posted lookup with a PopupCallerId intent; only the database lookup passes it
   * to startService.
   */
  Intent callerIdIntent = null;
	  Intent displayIntent = null;
    private static final String ACTION_IN = "android.intent.action.PHONE_STATE";
    private static final String ACTION_OUT = "android.intent.action.NEW_OUTGOING_CALL";
    /**
     * Read and written by CallBr, StateListener and both lookups; false means a CallerID launch is
     * pending.
     */
    boolean found;
    CallBr br_call;
    String contactId = "";
    String name = "";
    
    @Override
    public IBinder onBind(Intent intent){
        return null;
    }


    @Override
    public int onStartCommand(Intent intent ,int flags ,int startId){
        // This runs on every start. Each call replaces the CallBr of the start before, so only the
        // newest one is registered, and onDestroy unregisters it. START_STICKY lets the system
        // recreate the service and run this again.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_OUT);
        filter.addAction(ACTION_IN);
        if(br_call != null)
            unregisterReceiver(br_call);
        br_call = new CallBr();
        //create an instance of broadcastreceiver
        
        
        this.registerReceiver(br_call, filter);
        //register the broadcast receiver
         
        return Service.START_STICKY;
    }
    
    @Override
     public void onCreate(){
        // initialise anything here in this method. This method will get called once when the service is first created. 
        super.onCreate();
        // Starts true so nothing is pending until a ring finds a match.
        found = true;
        ((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).listen(new StateListener(), PhoneStateListener.LISTEN_CALL_STATE);
    }
    
    /**
     * Its incomingNumber and wasRinging start fresh whenever onStartCommand replaces the receiver,
     * while found, name and contactId stay in the service.
     */
    public class CallBr extends BroadcastReceiver {
        Bundle bundle;
        String state;
        String outCall;
        Context _context;
        String incomingNumber ="";
		/**
		 * Set by the first RINGING broadcast and cleared only at IDLE, so repeated RINGING
		 * broadcasts run one lookup and an OFFHOOK with no ring before it, as in an outgoing call,
		 * does nothing.
		 */
		public boolean wasRinging=false;
        @Override
        public void onReceive(Context context, Intent intent) {
            // Outgoing-call broadcasts are only logged; every action other than PHONE_STATE
            // returns here.
            if (!intent.getAction().equals(ACTION_IN)) {
                if (intent.getAction().equals(ACTION_OUT)) {
                    bundle = intent.getExtras();
                    if (null == bundle)
                        return;
                    
                    Log.e("BackgroundService","outgoing");
                }
                return ;


            }else {
                bundle = intent.getExtras();        
                if (null == bundle)
                    return ;  

                state = bundle.getString("state");

                // Example: a call from a saved contact sets name, contactId and found false; if
                // this receiver handles OFFHOOK before StateListener, it launches CallerID with
                // "found" true and resets found, so the IDLE step here and StateListener both skip
                // their launches.
                if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)  && !wasRinging) {

                        incomingNumber =bundle.getString("incoming_number");
                        wasRinging=true;
                        checkPhoneBook(incomingNumber);
                        Log.e("BackgroundService","incoming Ringing"+incomingNumber);

                }else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                	if(wasRinging){
                    Log.e("BackgroundService",
                          "incoming Offhook");
                    // The off-hook launch carries the number, and the name and contact id of a
                    // phonebook match. Resetting found stops a second launch at IDLE.
                    if(!found){
    	                Intent _callerIdIntent = new Intent(getBaseContext(), CallerID.class);
    	                _callerIdIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	                _callerIdIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	                // The "found" extra is true only when checkPhoneBook stored a contact id.
    	                _callerIdIntent.putExtra("found", !contactId.equals(""));
    	                _callerIdIntent.putExtra("cNum", incomingNumber);
    	                _callerIdIntent.putExtra("cName", name);
    	                _callerIdIntent.putExtra("contactId", contactId);
    	                startActivity(_callerIdIntent);
    	                found = true;
                    }
                	}
                }else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    // A ring that is never answered reaches IDLE with no OFFHOOK, so this launch
                    // covers missed and declined calls.
                    if(wasRinging){
                    Log.e("BackgroundService",
                          "incoming Idle");
                    if(!found){
    	                Intent _callerIdIntent = new Intent(getBaseContext(), CallerID.class);
    	                _callerIdIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	                _callerIdIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    	                // checkPhoneBook clears contactId and name when the number has no match.
    	                if(contactId.equals(""))
    	                	_callerIdIntent.putExtra("found", false);
    	                else
    	                _callerIdIntent.putExtra("found", true);
    	                _callerIdIntent.putExtra("cNum", incomingNumber);
    	                _callerIdIntent.putExtra("cName", name);
    	                _callerIdIntent.putExtra("contactId", contactId);
    	                
    	                startActivity(_callerIdIntent);
    	                found = true;
                    }
                    }
                    wasRinging=false;
                }           

            }




        }

    }


    /**
     * On a match, this stores name and contactId and sets found to false. Otherwise it clears them
     * and falls back to the database lookup in displayCallerId.
     */
    private void checkPhoneBook(String phoneNumber) 
    {
        // The filter URI matches phone rows by number; only the first matching row is read, and
        // the cursor is closed on both branches.
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
        Uri contactUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = getBaseContext().getContentResolver().query(contactUri, projection, null, null, null);
        if (cursor != null && cursor.moveToFirst()) 
        {
            name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
            cursor.close();
            found = false;
        }
        else
        {
            if (cursor != null)
                cursor.close();
            name = "";
            contactId = "";
            displayCallerId(phoneNumber);
        }
    }
    private void displayCallerAlreadyPresent(final String incomingNumber, final String name, final String contactId){
    	 
        new Handler().postDelayed(new Runnable() {
            public void run() {
    	       //show window
            	callerIdIntent = new Intent(getBaseContext(),PopupCallerId.class);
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
        // A delay of 0 still defers the task to a later turn of the calling thread's looper, so
        // the ring handler returns first.
        new Handler().postDelayed(new Runnable() {
            public void run() {
    	       //show window
            	callerIdIntent = new Intent(getBaseContext(),PopupCallerId.class);
            	callerIdIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	callerIdIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            	callerIdIntent.putExtra("incomingNumber", incomingNumber);
            	callerIdIntent.putExtra("cNum", incomingNumber);
            	//check for contactID in db and then get name
            	String[] nc = new DatabaseAdapter(getApplicationContext()).getName_ContactId(incomingNumber);
            	// A name and id from the database start PopupCallerId through startService and set
            	// found true; a null result sets found false, so the off-hook or idle step
            	// launches CallerID with an empty name and id. A name with no id changes nothing.
            	if(nc!=null){
            		if(nc[0]!=null){
            			callerIdIntent.putExtra("cName", nc[0]);
            			if(nc[1]!=null){
            				callerIdIntent.putExtra("contactId", nc[1]);
            				found = true;
            				startService(callerIdIntent);
            				
            			}
            		}
            	}else{
            		found = false;
            	}
            	
            }
        }, 0); 
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Unregistering first means CallBr gets no further call broadcasts; the broadcast then
        // announces the service's end on a custom action.
        unregisterReceiver(br_call);
        Intent intent = new Intent("com.android.techtrainner");
        sendBroadcast(intent);
    }
    
    class StateListener extends PhoneStateListener{

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
          super.onCallStateChanged(state, incomingNumber);
          // Fires alongside CallBr for the same call, so RINGING runs checkPhoneBook a second
          // time; whichever path handles the answer or hang-up second finds found true and skips
          // its launch.
          switch(state){
             case TelephonyManager.CALL_STATE_OFFHOOK:
                 Log.e("BackgroundService", "Call Disconnected");
                 // falls through to the idle handling
             case TelephonyManager.CALL_STATE_IDLE:
            	 Log.e("BackgroundService", "IDLE State");
            	 if(!found){
                     Intent _callerIdIntent = new Intent(getBaseContext(), CallerID.class);
                     _callerIdIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                     _callerIdIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                     _callerIdIntent.putExtra("found", !contactId.equals(""));
                     
                     // incomingNumber is the number passed with this state change, not the one
                     // stored at ringing.
                     _callerIdIntent.putExtra("cNum", incomingNumber);
                     _callerIdIntent.putExtra("cName", name);
                     _callerIdIntent.putExtra("contactId", contactId);
                     startActivity(_callerIdIntent);
                     found = true;
                     }
                 break;
                
             case TelephonyManager.CALL_STATE_RINGING:
            	 checkPhoneBook(incomingNumber);
                 Log.e("BackgroundService", incomingNumber + " Calling!");
                 break;
             }
          }
        }
    
}
