/*
 * Supplies a list view with one row per distinct phone number of a single contact, each labelled
 * with its phone type. The constructor picks the source from the hidden code: 0 reads numbers and
 * types kept by DatabaseAdapter, 1 reads the system contacts provider, and any other value leaves
 * the list empty. Both paths look at no more than twenty numbers and drop later copies of a number
 * already listed. Tapping a row dials its number, and its message control opens an SMS composer.
 */
package in.alnolin;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;

public class ContactDetailsAdapter extends BaseAdapter {
	
	/**
	 * Used for the database helper, the content resolver, inflating rows and starting the call and
	 * SMS activities.
	 */
	Context c;
	String contactId;
	int hidden;
	/**
	 * Filled once in the constructor; getCount, getItem and getView only read it.
	 */
	ArrayList<SingleContactDetail> arrayList = new ArrayList<SingleContactDetail>();
	
	ContactDetailsAdapter(Context c, String contactId, int hidden){
		this.c = c;
		this.contactId = contactId;
		this.hidden = hidden;
		fillArrayList(); // Fill the arrayList of SingleContactDetail
	}

	private void fillArrayList(){
        if(hidden==0){
            fillHiddenContacts();
        }
        else if(hidden==1){
            fillVisibleContacts();
        }
	}

    /**
     * Expects a table of at least twenty rows of number and type code. A null table means the
     * contact has no stored entry, which is logged and leaves the list empty. Rows whose number is
     * null or "NA" are skipped, and a type that is not an integer string makes Integer.parseInt
     * throw.
     */
    private void fillHiddenContacts(){
        DatabaseAdapter db = new DatabaseAdapter(c);
        String[][] s = db.getAllNumbers_Types(contactId);
        if(s!=null){
            for(int j=0;j<20;j++){
                if(s[j][0]==null || s[j][0].equals("NA")){
                    continue;
                }
                else{
                    arrayList.add(new SingleContactDetail(s[j][0], getType(Integer.parseInt(s[j][1]))));
                    // Mark later duplicates of this number as "NA"
                    // so that it is not added to the arrayList again.
                    for(int k=j+1; k<20; k++ ){
                        if(s[j][0].equals(s[k][0])){
                            s[k][0] = "NA";
                        }
                    }
                }
            }
        }
        else{
            Log.e("ContactDetailsAdapter", "No such contact hidden");
        }
    }

    // Get all numbers of this contactId, populate the arrayList object
    private void fillVisibleContacts() {

        // Get all numbers corresponding to this contactId
        Cursor phones = c.getContentResolver().query(Data.CONTENT_URI,
            new String[]{Phone.NUMBER,Phone.NORMALIZED_NUMBER, Phone.TYPE}, Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?",
            new String[] { contactId,  ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE },
            null);

        int i;
        // Twenty slots, one per phone row in cursor order, so rows past the twentieth are not
        // read; "NA" marks a slot that was never filled.
        String[] numbers = {"NA","NA","NA","NA","NA","NA","NA","NA","NA","NA","NA","NA","NA","NA","NA","NA","NA","NA","NA","NA"};
        // Type codes held in the same slots as numbers; unused slots keep 0.
        int[] type = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
        String[] dataNumbers = {"NA","NA","NA","NA","NA","NA","NA","NA","NA","NA","NA","NA","NA","NA","NA","NA","NA","NA","NA","NA"};
        int typeOfNumber;
        String numberToBeSaved, dataNumber, normalizedNumber;

        i=0;

        // i advances only when a slot is written, so rows skipped by the continue below do not use
        // up one of the twenty slots.
        while(i<20 && phones.moveToNext()){
            dataNumber = phones.getString(phones.getColumnIndex(Phone.NUMBER));
            normalizedNumber = phones.getString(phones.getColumnIndex(Phone.NORMALIZED_NUMBER));
            typeOfNumber = phones.getInt(phones.getColumnIndex(Phone.TYPE));
            numberToBeSaved = null;

            // The provider's normalized form is preferred whenever it is present.
            if(normalizedNumber!=null){
                numberToBeSaved = normalizedNumber;
                Log.e("ContactDetailsAdapter", "NN");
            }
            else if(dataNumber!=null && dataNumber!=""){
                // Parsing with an empty region succeeds only for numbers written with a leading
                // plus and a country code; other numbers throw and leave numberToBeSaved null for
                // the fallback below. For example "+1 650-253-0000" formats as "+1 650-253-0000",
                // and stripping spaces and hyphens gives "+16502530000".
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                try {
                    Phonenumber.PhoneNumber numberProto = phoneUtil.parse(dataNumber, "");
                    numberToBeSaved = phoneUtil.format(numberProto, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                    numberToBeSaved = numberToBeSaved.replaceAll("\\s+", "");
                    numberToBeSaved = numberToBeSaved.replaceAll("-","");
                } catch (NumberParseException e) {
                    e.printStackTrace();
                }
                Log.e("ContactDetailsAdapter", "DD");
            }

            // The fallback uses the raw number. When it is longer than five characters a single
            // leading zero is dropped, so "09876543210" becomes "9876543210", while "01234" (five
            // characters) is kept whole. A row with no raw number is skipped.
            if(numberToBeSaved==null || numberToBeSaved.equals("")){
                if(dataNumber==null || dataNumber.equals(""))
                    continue;
                else{
                    if(dataNumber.length()>5){
                        if(dataNumber.charAt(0)=='0')
                            numberToBeSaved = dataNumber.substring(1,dataNumber.length());
                        else
                            numberToBeSaved = dataNumber;
                    }
                    else
                        numberToBeSaved = dataNumber;

                    Log.e("ContactDetailsAdapter", "NumberToBeSaved " + numberToBeSaved);
                }
            }
            else {
                Log.e("ContactDetailsAdapter", "NumberToBeSaved " + numberToBeSaved);
            }

            Log.e("ContactDetailsAdapter", i + " D " + dataNumber);
            Log.e("ContactDetailsAdapter", i + " N " + normalizedNumber);
            Log.e("ContactDetailsAdapter", i + " T " + typeOfNumber);

            numbers[i] = numberToBeSaved;
            type[i] = typeOfNumber;
            dataNumbers[i] = dataNumber;
            i++;
        }
        phones.close();

        // By now the numbers and type arrays should be populated with the numbers

        for(int j=0;j<20;j++){
            // Keeps the first slot of each number and marks later identical slots "NA" so they are
            // skipped; matching is exact string equality, so "+16502530000" and "6502530000" both
            // stay.
            if(numbers[j]!=null && !numbers[j].equals("") && !numbers[j].equals("NA")){
                arrayList.add(new SingleContactDetail(numbers[j], getType(type[j])));
                for(int k=j+1; k<20; k++ ){
                    if(numbers[j].equals(numbers[k])){
                        numbers[k] = "NA";
                    }
                }
            }
        }
    }

	/**
	 * Maps a Phone.TYPE_* code to a display label; codes without a case, including custom and the
	 * generic other type, fall through to "Other".
	 */
	public String getType(int i){
    	String typ = "Other";
    	switch(i){
        case Phone.TYPE_HOME:
        typ = "Home";
        break;

        case Phone.TYPE_MOBILE:
        typ = "Mobile";
        break;

        case Phone.TYPE_WORK:
        typ = "Work";
        break;

        case Phone.TYPE_FAX_WORK:
        typ = "Fax Work";
        break;

        case Phone.TYPE_FAX_HOME:
        typ = "Fax Home";
        break;

        case Phone.TYPE_PAGER:
        typ = "Pager";
        break;

        case Phone.TYPE_CALLBACK:
        typ = "Callback";
        break;

        case Phone.TYPE_CAR:
        typ = "Car";
        break;

        case Phone.TYPE_COMPANY_MAIN:
        typ = "Company Main";
        break;

        case Phone.TYPE_ISDN:
        typ = "ISDN";
        break;

        case Phone.TYPE_MAIN:
        typ = "Main";
        break;

        case Phone.TYPE_OTHER_FAX:
        typ = "Other Fax";
        break;

        case Phone.TYPE_RADIO:
        typ = "Radio";
        break;

        case Phone.TYPE_TELEX:
        typ = "Telex";
        break;

        case Phone.TYPE_TTY_TDD:
        typ = "TTY TTD";
        break;

        case Phone.TYPE_WORK_MOBILE:
        typ = "Work Mobile";
        break;

        case Phone.TYPE_WORK_PAGER:
        typ = "Work Pager";
        break;

        case Phone.TYPE_ASSISTANT:
        typ = "Assitant";
        break;

        case Phone.TYPE_MMS:
        typ = "MMS";
        break;
    }
    	return typ;
    }

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id; the list is fixed after construction, so positions
		// stay valid.
		return position;
	}

    /**
     * Ignores the recycled view passed in and inflates a fresh row on each call, then binds the
     * detail at position and attaches the call and message listeners. Any exception is printed,
     * and whatever view is held at that point is returned.
     */
    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {


        try{
            SingleContactDetailViewHolder holder = null;

            // A new row view is inflated every time
            if(true){
                LayoutInflater inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.single_contact_detail,viewGroup,false);
                holder = new SingleContactDetailViewHolder(view);
                view.setTag(holder);
            }
            else{
                holder = (SingleContactDetailViewHolder) view.getTag();
            }

            final SingleContactDetail singleContactDetail = arrayList.get(position);

            holder.number.setText(singleContactDetail.number);
            holder.type.setText(singleContactDetail.type);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("ContactDetailsAdapter", "Calling " + singleContactDetail.number);
                    // Dials at once with ACTION_CALL, as CallerID does, using this row's stored
                    // number.
                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+singleContactDetail.number));
                    c.startActivity(callIntent);
                }
            });

            holder.message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("ContactDetailsAdapter", "Messaging");
                    // Opens the SMS app addressed to this row's number through an sms: URI with no
                    // body.
                    c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", singleContactDetail.number, null)));
                }
            });
        }
        catch(Exception e){
            e.printStackTrace();
        }
        return view;
    }
}
