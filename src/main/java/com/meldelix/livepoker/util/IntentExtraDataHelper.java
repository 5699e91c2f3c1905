/*
 * Stores each object in a static map under a random UUID and puts only the UUID into the intent;
 * removeExtraData removes and returns the object, so each one can be fetched once.
 */
package com.meldelix.livepoker.util;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class IntentExtraDataHelper {

	private static final Map<String, Object> _data = new HashMap<String, Object>();
	
	public static Object removeExtraData(Intent intent, final String extraKey) {
		
		String key = intent.getStringExtra(extraKey);
		
		return _data.remove(key);
	}
	
	public static void putExtraData(Intent intent, final String extraKey, final Object extraData) {
		
		String key = UUID.randomUUID().toString();
		
		_data.put(key, extraData);
		intent.putExtra(extraKey, key);
	}
}
