/*
 * Shows a searchable list of phone contacts, each row with a checkbox marking whether the contact
 * is hidden. The constructor builds the list once, first from the contacts stored through
 * DatabaseAdapter, which are marked hidden, and then from the device contact provider, and keeps a
 * copy as the unfiltered snapshot. getView binds each row, works out an unknown hidden state when
 * the row is first drawn, and wires a row click that opens ContactDetails and a checkbox that
 * calls hide or unhide. ContactFilter rebuilds the displayed list from the snapshot and swaps it
 * in, so getCount, getItem and getView read whichever list the last filter published.
 */
package in.alnolin;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.Toast;

import java.util.ArrayList;

public class UserListAdapter extends BaseAdapter implements Filterable{

    /**
     * The list currently displayed; publishResults replaces this reference, so other code should
     * not hold on to it.
     */
    ArrayList<SingleListUser> arrayList = new ArrayList<SingleListUser>();
    /**
     * Full list captured after loading; filtering always searches this, so a wider query can bring
     * back rows that a narrower one removed.
     */
    ArrayList<SingleListUser> _arrayList;
    Context context;
    DatabaseAdapter databaseAdapter;
    ContactFilter contactFilter;
    Activity activity;

    UserListAdapter(Context context, Activity activity){
        this.context = context;
        databaseAdapter = new DatabaseAdapter(context);
        this.activity = activity;
        // Must run before the snapshot copy below, otherwise the snapshot would be empty and every
        // filter would return nothing.
        fillArrayList();
        //create a duplicate arraylist for backup
        _arrayList = new ArrayList<SingleListUser>();
        _arrayList.addAll(arrayList);

    }

    /**
     * Entries from the database come first with flag 0; provider entries follow with flag 2, so
     * getView checks their state later. Column 1 of each database row is passed as the id and
     * column 0 as the name.
     */
    private void fillArrayList(){
        //handle hidden contacts from database
        String[][] hiddenContacts;
        hiddenContacts = new DatabaseAdapter(context).getAllNames_ContactId();
        for(int k=0;k<hiddenContacts.length;k++){
            arrayList.add(new SingleListUser(hiddenContacts[k][1],hiddenContacts[k][0],0));
        }

        //handle unhidden contacts from contact provider
        ContentResolver cr = context.getContentResolver();
        Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, "display_name ASC");
        // One slot per cursor row is enough because at most one entry is written per row; i counts
        // the distinct contacts stored so far. For rows with contact ids 7, 7, 9 in that order,
        // two entries are added and i ends at 2. Only adjacent repeats are merged, since the rows
        // are sorted by display name.
        String[][] unhiddenContacts = new String[cur.getCount()][3];
        int i=0;
        String name="";
        String id="";
        String raw_id="";
        while (cur.moveToNext()) {
            name = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            id = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
            raw_id = cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
            // skip consecutive rows that belong to the same contact
            if(i==0 || !id.equals(unhiddenContacts[i-1][1])){
                arrayList.add(new SingleListUser(id,name,2));
                unhiddenContacts[i][0] = name;   //0th column is for name
                unhiddenContacts[i][1] = id;     //1st column is for id
                unhiddenContacts[i++][2] = raw_id;   //2nd column is for raw id
            }
        }
        cur.close();
    }

    /**
     * When SDK_INT is 121 or more, returns true if none of the contact's phone rows has a non-null
     * DATA4 value, because the collected string then stays empty; otherwise the database's
     * ifPresent answer is returned.
     */
    private boolean ifHidden(String id){
        if(Build.VERSION.SDK_INT>=121){
            Cursor mCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = ?",new String[]{id}, null);
            String inviteData = "";
            while (mCursor.moveToNext()) {
                String temp = mCursor.getString(mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA4));
                if (temp != null) {
                    inviteData += temp;
                    break;
                }
            }
            mCursor.close();
            return inviteData.equalsIgnoreCase("");
        }else {
            return (databaseAdapter.ifPresent(id));
        }
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    /**
     * The position doubles as the id, so ids change whenever a filter shrinks or reorders the
     * list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup){
        View row = convertView;
        final SingleListUserViewHolder holder;
        // a fresh row is inflated every time; recycled views are not reused
        if(true) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.single_user, viewGroup, false);
            holder = new SingleListUserViewHolder(row);
            row.setTag(holder);
        } else {
            holder = (SingleListUserViewHolder)row.getTag();
        }

        // The result of the provider check is stored on the item, so later redraws take the
        // cheaper 0 or 1 branches.
        final SingleListUser singleListUser = arrayList.get(position);
        holder.displayName.setText(singleListUser.displayName);
        holder.displayPic.setImageBitmap(PhotoHelper.openPhoto(singleListUser.contactId,context));

        // 0 = hidden, 1 = visible, anything else = not yet known
        if(singleListUser.hidden==0){
            holder.hidden.setChecked(true);
        }else if(singleListUser.hidden==1){
            holder.hidden.setChecked(false);
        }else{
            boolean hidden = ifHidden(singleListUser.contactId);
            if(hidden){
                singleListUser.hidden = 0;
            }else{
                singleListUser.hidden = 1;
            }
            holder.hidden.setChecked(hidden);
        }

        row.setClickable(true);
        // The hidden flag sent with the intent is the item's value at click time, which the
        // checkbox listener keeps current.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("UserListAdapter","contact clicked" + singleListUser.displayName);
                Intent intent = new Intent(context, ContactDetails.class);
                intent.putExtra("contactId", singleListUser.contactId);
                intent.putExtra("displayName",singleListUser.displayName);
                intent.putExtra("hidden",singleListUser.hidden);
                try {
                    context.startActivity(intent);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        // The listener is attached only after setChecked above, so setting the initial state does
        // not trigger a hide or unhide. The item's flag changes only when the database call
        // reports success; otherwise it keeps its old value.
        holder.hidden.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.e("UserListAdapter","checkbox clicked, turned " +  isChecked);
                if(isChecked){
                    // The dialog is shown and dismissed around a database call that runs
                    // synchronously on the same thread.
                    ProgressDialog pd = new ProgressDialog(activity);
                    pd.setMessage("hiding");
                    pd.setCancelable(false);
                    pd.show();
                    if(databaseAdapter.hide(singleListUser.contactId,singleListUser.displayName)){
                        singleListUser.hidden = 0;
                        Toast.makeText(context,"Contact Hidden Successfully",Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(context,"Contact could not be hidden Successfully",Toast.LENGTH_LONG).show();
                    }
                    pd.dismiss();
                }else{
                    ProgressDialog pd = new ProgressDialog(activity);
                    pd.setMessage("hiding");
                    pd.setCancelable(false);
                    pd.show();
                    if(databaseAdapter.unhide(singleListUser.contactId)){
                        singleListUser.hidden = 1;
                        Toast.makeText(context,"Contact Unhidden Successfully",Toast.LENGTH_LONG).show();
                    }else{
                        Toast.makeText(context,"Contact not be unhidden Successfully",Toast.LENGTH_LONG).show();
                    }
                    pd.dismiss();
                }
            }
        });
        return row;
    }

    @Override
    public Filter getFilter() {
        // Created on the first request and reused for every later one.
        if (contactFilter == null){
            contactFilter = new ContactFilter();
        }
        return contactFilter;
    }

    public class ContactFilter extends Filter{
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Matching is a case-insensitive substring test on the display name; for example "an"
            // matches "Dan" and "ANNA". A null or empty constraint returns the snapshot list
            // itself rather than a copy, so the displayed list then shares that instance.
            if( constraint != null && constraint.length() != 0){
                ArrayList<SingleListUser> nArrayList = new ArrayList<SingleListUser>();
                for (SingleListUser p : _arrayList) {
                    if (p.displayName.toUpperCase().contains(constraint.toString().toUpperCase())){
                        nArrayList.add(p);
                    }
                }
                results.values = nArrayList;
                results.count = nArrayList.size();
            }else{
                results.values = _arrayList;
                results.count = _arrayList.size();
            }
            return results;
        }

        /**
         * Both branches swap in the result list; they differ only in which notification the
         * attached views receive.
         */
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // With no matches, arrayList becomes the empty result and the adapter is invalidated.
            if(results.count == 0){
                arrayList = (ArrayList<SingleListUser>) results.values;
                notifyDataSetInvalidated();
            }else{
                arrayList = (ArrayList<SingleListUser>) results.values;
                /* Let the adapter know about the updated list */
                notifyDataSetChanged();
            }
        }
    }
}
