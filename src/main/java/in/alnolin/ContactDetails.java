/*
 * Screen for one contact. It shows the name from the launching intent and gives the contact id and
 * the hidden flag to ContactDetailsAdapter, which fills the numbers list. The flag is -1 when the
 * intent lacks it.
 */
package in.alnolin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

/**
 * One contact's numbers: hidden=1 reads them from the address book, hidden=0 from the app database.
 */
public class ContactDetails extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_details);
        Intent i = getIntent();
        ((TextView)findViewById(R.id.contactName)).setText(i.getStringExtra("displayName"));
        ((ListView)findViewById(R.id.numbers)).setAdapter(
                new ContactDetailsAdapter(this, i.getStringExtra("contactId"), i.getIntExtra("hidden", -1)));
    }
}
