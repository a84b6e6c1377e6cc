/*
 * Launcher screen. It puts UserListAdapter behind the contact list and feeds every change of the
 * search text to that adapter's filter. It also starts BackgroundService on each onCreate; a
 * service that is already running just receives another onStartCommand.
 */
package in.alnolin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.ListView;

/**
 * The contact list with a search field above it; also starts the call-watching service.
 */
public class MainActivity extends Activity {

    /**
     * Kept as a field so the anonymous TextWatcher can reach it.
     */
    UserListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        adapter = new UserListAdapter(this, this);
        ((ListView)findViewById(R.id.list)).setAdapter(adapter);
        ((EditText)findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
                // Filtering runs off the main thread and publishes its rows on the main looper, so
                // the list updates after this call returns.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s){
            }
        });
        startService(new Intent(this, BackgroundService.class));
    }
}
