/*
 * Remembers, for the signed-in user, which email addresses and phone numbers were used recently,
 * each with the time it was added, in two private preferences files named after that user.
 * getInstance rebuilds the singleton whenever the user id changes, which reloads that user's maps.
 * addEmail and addSMS stamp entries with the current time. The presence checks treat entries older
 * than 16 hours as absent and drop them. save rewrites both files from the maps, so all changes
 * stay in memory until it is called.
 */
package com.meldelix.livepoker;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldelix.livepoker.application.Device;

import java.util.Iterator;
import java.util.Map;

public class FriendsStorage {

	/**
	 * 16000 * 60 * 60 = 57,600,000 milliseconds, which is 16 hours and fits in an int.
	 */
	private static final int TIME_INCREMENT = 16000 * 60 * 60;
	
	private Map<String, Long> emailList; 
	private Map<String, Long> smsList; 
	
    private static final String PREFS_EMAIL_NAME = "FriendsEmail";
    private static final String PREFS_SMS_NAME = "SMSEmail";
	
    private SharedPreferences emailPreferences;
    private SharedPreferences smsPreferences;
    
	private static FriendsStorage friendsStorageInstance = null;
    /**
     * Holds the part of the user id after the first colon; for the id "7:1234" it is "1234".
     */
    private static String lastUserId = "";
	
	@SuppressWarnings("unchecked")
	public static final FriendsStorage getInstance(Context theContext) {
		if (friendsStorageInstance == null) {
			friendsStorageInstance = new FriendsStorage(theContext);
		} else {
			// Check if it's another user
			boolean userHasChanged = lastUserId.equals(Device.getInstance().getZContent().getZUser().getId().split(":")[1]) ? false : true;
			if (userHasChanged) {
				// Clear for the new user;
				friendsStorageInstance = new FriendsStorage(theContext);
			}
		}
		
		return friendsStorageInstance;
	}

	@SuppressWarnings("unchecked")
	private FriendsStorage(Context theContext) {
		
		lastUserId = Device.getInstance().getZContent().getZUser().getId().split(":")[1];
        
        String preferenceName = PREFS_EMAIL_NAME + lastUserId;
        emailPreferences = theContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        
        preferenceName = PREFS_SMS_NAME + lastUserId;
        smsPreferences = theContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		
		// getAll returns every stored key, and every value is read as a Long timestamp, matching
		// what save writes.
		emailList = (Map<String, Long>) emailPreferences.getAll();
	    smsList = (Map<String, Long>) smsPreferences.getAll();
	}
	
	public void save() {
        
		// Email list
        SharedPreferences.Editor editor = emailPreferences.edit();
        // Clearing first makes the file match the map exactly, so entries removed as expired are
        // also removed from storage.
        editor.clear();
        if (emailList != null) {
			Iterator<Map.Entry<String, Long>> i = emailList.entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry<String, Long> entry = i.next();
				editor.putLong(entry.getKey().toString(), entry.getValue());
			}
        	editor.commit();
        }

        // SMS List
        editor = smsPreferences.edit();
        editor.clear();
        if (smsList != null) {
			Iterator<Map.Entry<String, Long>> i = smsList.entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry<String, Long> entry = i.next();
				editor.putLong(entry.getKey().toString(), entry.getValue());
			}
        	editor.commit();
        }
	}
	
	public void addEmail(String email) {
		emailList.put(email, System.currentTimeMillis());
	}
	
	public boolean emailIsPresent(String email) {
		boolean present = false;
		
		if (emailList != null && !emailList.isEmpty()) {
			Long timeStamp = emailList.get(email);
	        if (timeStamp != null) {
	            // For example, an entry added at time T counts as present until T + 57,600,000 ms;
	            // from then on it is removed from the map.
	            if (timeStamp + TIME_INCREMENT > System.currentTimeMillis() ) {
	            	present = true;
	            }
	            else {
	            	emailList.remove(email);
	            }
	        }			
		}
		return present;
	}
	
	public void addSMS(String number) {
		smsList.put(number, System.currentTimeMillis());
	}
	
	public boolean smsIsPresent(String number) {
		boolean present = false;
		if (smsList != null && !smsList.isEmpty()) {
			Long timeStamp = smsList.get(number);
	        if (timeStamp != null) {
	            if (timeStamp + TIME_INCREMENT > System.currentTimeMillis() ) {
	            	present = true;
	            }
	            else {
	            	smsList.remove(number);
	            }
	        }			
		}
		return present;
	}
}
