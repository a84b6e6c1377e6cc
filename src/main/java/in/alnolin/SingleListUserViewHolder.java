/*
 * Holds a contact-list row's name, photo and hide checkbox, looked up once per inflated row, so
 * the adapter can reuse the views.
 */
package in.alnolin;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class SingleListUserViewHolder {

    TextView displayName;
    ImageView displayPic;
    CheckBox hidden;

    SingleListUserViewHolder(View row){
        displayName = (TextView)row.findViewById(R.id.displayName);
        displayPic = (ImageView)row.findViewById(R.id.displayPic);
        hidden = (CheckBox)row.findViewById(R.id.hidden);
    }
}
