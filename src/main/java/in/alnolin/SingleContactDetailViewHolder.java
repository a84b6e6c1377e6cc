/*
 * Holds a numbers-list row's views, looked up once when the row is built, so recycled rows skip
 * findViewById.
 */
package in.alnolin;

import android.view.View;
import android.widget.TextView;

public class SingleContactDetailViewHolder {

    TextView number;
    TextView type;
    View message;

    SingleContactDetailViewHolder(View view){
        number = (TextView)view.findViewById(R.id.number);
        type = (TextView)view.findViewById(R.id.type);
        message = view.findViewById(R.id.message);
    }
}
