/*
 * Returns true when any network listed by the ConnectivityManager is in the CONNECTED state,
 * stopping at the first such network; with none connected, or an empty list, it returns false.
 */
package in.alnolin;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckInternet {
	
	public static boolean checkNetworkState(Context context) {
		boolean connected = false;
		   ConnectivityManager connectivityManager = (ConnectivityManager) 
				   context.getSystemService(Context.CONNECTIVITY_SERVICE);
		   NetworkInfo[] network = connectivityManager.getAllNetworkInfo();
		   for(NetworkInfo netInfo:network){
		    if(netInfo.getState() == NetworkInfo.State.CONNECTED){
		     connected = true;
		     break;
		    }
		   }
		   return connected;
	}

}
