/*
 * Holds a process-wide map from user id to avatar URL, created on first access. put adds or
 * overwrites entries, and getAvatarLocation returns null for an id never stored.
 */
package com.meldelix.livepoker;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class Avatar {

	private static Map<String,URL> mAvatarList;
	
    /**
     * Returns the valid HashMap of <String, Image URL>
     *     
     * @return Hashmap
     */
    public static Map<String, URL> getAvatarList() {
        if (mAvatarList == null) {
            mAvatarList = new HashMap<String, URL>();
        }
        return mAvatarList;
    }
	/**
	 * Entries from the given map replace existing ones with the same id.
	 */
	public static void put(Map<String, URL> newAvatarList) {
		
		getAvatarList().putAll(newAvatarList);

	}
	
	public static void put(String  userId, URL avatarUrl) {
		
		getAvatarList().put(userId, avatarUrl);
		
	}
	
	public static URL getAvatarLocation(String userId) {
		
		return getAvatarList().get(userId) ;
		
	}
}
