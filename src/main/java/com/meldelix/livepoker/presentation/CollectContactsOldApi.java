package com.meldelix.livepoker.presentation;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.Contacts;

import com.meldelix.livepoker.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Phone contacts implementation using the older Contacts API.
 *
 */
@SuppressWarnings("deprecation")
public class CollectContactsOldApi extends CollectContacts{


	/**
	 * Query the phone contact for a list of names and phone numbers.
	 * @param cr Content resolver used for the query
	 */
	@Override
	public void getPhoneContacts(ContentResolver cr) {
		Log.d("CollectContactsOldApi","getPhoneContacts");

	    String PEOPLE_PROJECTION[] = new String[] {
	            Contacts.Phones.NAME,
	            Contacts.Phones.NUMBER,
                Contacts.Phones.TYPE,
	    };
	    
	    List<PokerContact> pList= new ArrayList<PokerContact>();
        String name;
        String phone;
        
        // Rows come sorted by name, ignoring case, so phoneList keeps that order.
        Cursor cur = cr.query(Contacts.Phones.CONTENT_URI, PEOPLE_PROJECTION,null,null, "lower(" + Contacts.Phones.NAME + ")");
        try {
            Log.d("CollectContactsOldApi","count "+cur.getCount());
            
            while (cur.moveToNext()) {
                name=cur.getString(cur.getColumnIndex(Contacts.Phones.NAME));
                phone=cur.getString(cur.getColumnIndex(Contacts.Phones.NUMBER));
                // A row without a TYPE is not treated as mobile; Integer.parseInt throws on a
                // non-numeric value.
                String typeValue = cur.getString(cur.getColumnIndex(Contacts.Phones.TYPE));
                int type = typeValue == null ? Contacts.Phones.TYPE_CUSTOM : Integer.parseInt(typeValue);
    
 
                // Only mobile numbers that are non-empty are kept. A null name is stored as an
                // empty string.
                if( type == Contacts.Phones.TYPE_MOBILE && phone!=null && phone.length()>0){
                    if(name==null){
                     name="";
                    }
                    pList.add(new PokerContact(name,phone));    
                }
            }
        }finally{
            cur.close();    
        }
        
        // Assigned only once the cursor has been read completely.
        phoneList=pList;

	}
}
