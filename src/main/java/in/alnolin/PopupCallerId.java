/*
 * One-shot service that shows the caller's name and number in a long toast for each start and then
 * stops itself.
 */
package in.alnolin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

/**
 * Shows a hidden contact's name and number while the call rings, then stops.
 */
public class PopupCallerId extends Service {

    @Override
    public IBinder onBind(Intent intent){
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId){
        // A missing extra is concatenated as the text "null".
        Toast.makeText(this, intent.getStringExtra("cName") + "\n" + intent.getStringExtra("cNum"), Toast.LENGTH_LONG).show();
        stopSelf(startId);
        // Stopped by the previous line and not to be restarted by the system.
        return START_NOT_STICKY;
    }
}
