/*
 * Reads emails and mobile phone numbers from the ContactsContract data tables, one query for each,
 * replacing the per-person email lookup of the base class. Both methods walk a cursor, skip rows
 * that fail their filter, turn a null name into an empty string, and then replace emailList or
 * phoneList with the new list.
 */
package com.meldelix.livepoker.presentation;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.meldelix.livepoker.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Email and phone contacts implementation using the ContactsContract API.
 *
 */
public class CollectContactsNewApi extends CollectContacts{

    /**
     * Query the phone contact for a list of names and phone numbers.
     */
    @Override
    public void getPhoneContacts(ContentResolver cr) {
        Log.d("CollectContactsNewApi", "getPhoneContacts");

        String PEOPLE_PROJECTION[] = new String[] {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE,
        };
        
        List<PokerContact> pList= new ArrayList<PokerContact>();
        String name;
        String phone;
        
        // Phone rows are sorted case-insensitively by display name.
        Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PEOPLE_PROJECTION,null,null, "lower(" + ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + ")");
        try {
            Log.d("CollectContactsNewApi", "Phone contacts count: "+cur.getCount());
            while (cur.moveToNext()) {
                // Logs the TYPE of every row, including rows that are skipped later.
                Log.d("CollectContactsNewApi", "type " + cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)));
    
                name=cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                // Phone.NUMBER is the DATA1 column, so this index finds the projected NUMBER
                // column.
                phone=cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1));

                // Rows with no TYPE are skipped. A non-numeric TYPE makes parseInt throw, which
                // ends the whole read and leaves phoneList unchanged.
                if(cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE))!=null){

                    int type = Integer.parseInt(cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)));
                   
                    // Only TYPE_MOBILE rows with a non-empty number are kept; home, work and other
                    // types are dropped.
                    if( type == ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE && phone!=null && phone.length()>0){
                        if(name==null){
                            name="";
                        }
                        pList.add(new PokerContact(name,phone));    
                    }
                }
                
            }
        }finally{
            cur.close();    
        }
        
        phoneList=pList;
    }


    /**
     * Query the email data for a list of names and email addresses.
     */
    @Override
    public void getEmailContacts(ContentResolver cr) {

        Log.d("CollectContactsNewApi", "getEmailContacts");

        Cursor cur;
        List<PokerContact> eList= new ArrayList<PokerContact>();
        String name;
        String email;
        
        // A null projection returns all columns, and because no sort order is given, rows arrive
        // in provider order, unlike the sorted phone list.
        cur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, null, null,null);
        try {
            Log.d("CollectContactsNewApi", "Email contacts count: "+cur.getCount());

            while (cur.moveToNext()) {
                name=cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
                // Email.DATA1 is the column that holds the address.
                email=cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1 ));
                 
                // Same rule as the base class: addresses of five characters or fewer are dropped.
                if(email!=null && email.length()>5){
                    if(name==null){
                        name="";
                    }
                    eList.add(new PokerContact(name,email));
                }
            }
        }finally{
            cur.close();
        }
        
        emailList=eList;

    }

    
}
