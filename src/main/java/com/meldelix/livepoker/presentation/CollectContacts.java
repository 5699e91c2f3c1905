/*
 * Base class that reads device contacts into two lists of name and address pairs, one for email
 * addresses and one for phone numbers. populateContactList runs getEmailContacts and then
 * getPhoneContacts. Each method builds a fresh list and assigns the field only after its cursor
 * loop finishes, so if the loop throws, the field keeps its previous list. This email lookup uses
 * the People table and runs one extra query per person; subclasses supply the phone lookup and may
 * replace the email lookup.
 */
package com.meldelix.livepoker.presentation;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.Contacts;

import com.meldelix.livepoker.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Collect names, email addresses and phone numbers from the device contacts.
 * Requires the android.permission.READ_CONTACTS permission.
 */
public abstract class CollectContacts {

	/**
	 * Null until the first getEmailContacts completes.
	 */
	protected List<PokerContact> emailList;
	protected List<PokerContact> phoneList;

	/**
	 * Fill the contacts list with all contact information
	 */
	public void populateContactList(ContentResolver cr, Context context) {

		getEmailContacts(cr);
		getPhoneContacts(cr);
	}

	public void getEmailContacts(ContentResolver cr) {

		Log.d("CollectContacts", "getEmailContacts");

	    String PEOPLE_PROJECTION[] = new String[] {
	            Contacts.People._ID,
	            Contacts.People.DISPLAY_NAME,
	    };
	    
        List<PokerContact> eList= new ArrayList<PokerContact>();


        String name;
        String email;
        String id;
        int index=0;
        
        // Sorted case-insensitively, using lower() on the display name as the sort expression.
        Cursor cur = cr.query(Contacts.People.CONTENT_URI, PEOPLE_PROJECTION,null,null, "lower(" + Contacts.People.DISPLAY_NAME + ")");
        try {
            Log.d("CollectContacts", "contacts count: "+cur.getCount());
            while (cur.moveToNext()) {

                id=cur.getString(cur.getColumnIndex(Contacts.People._ID));
                name=cur.getString(cur.getColumnIndex(Contacts.People.DISPLAY_NAME));
                
                 // One extra query per person row; the result is null when the person has no
                 // email.
                 email=getFirstEmailAddress(cr,id);
                 index++;
    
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

	/**
	 * Query the people contact for its email address.
	 * @param pId People contact ID
	 * @return The first email address, or null if there is none
	 */
    private String getFirstEmailAddress(ContentResolver cr, String pId) {
        String email;
        
        String CONTACT_METHOD_PROJECTION[] = new String[] {
            Contacts.ContactMethods.DATA,
        };
        
        // The person id is passed as a bound ? argument, not concatenated into the selection.
        Cursor cur = cr.query(Contacts.ContactMethods.CONTENT_EMAIL_URI, CONTACT_METHOD_PROJECTION,Contacts.ContactMethods.PERSON_ID +" = ?", new String[]{pId},null);

        try{
            // Only the first row is read, so a person with several emails contributes whichever
            // one the provider returns first.
            if (cur.moveToNext()) {
                
                email=cur.getString(cur.getColumnIndex(Contacts.ContactMethods.DATA));
                Log.d("CollectContacts","getEmailAddresses "+email);
                return email;
            }
        }finally{
            // The finally block closes the cursor both on the early return and when no row is
            // found.
            cur.close();    
        }
        
        return null;
        
    }
    
    /**
     * Query the phone contact for a list of names and phone numbers.
     */
    public abstract void getPhoneContacts(ContentResolver cr);

	/**
	 * A non-static inner class, so instances can be created only through an enclosing
	 * CollectContacts.
	 */
	public class PokerContact {
    	String name;
    	String address;
    	PokerContact(String name, String address)
    	{
    		this.name=name;
    		this.address=address;
    	}
    }

}
