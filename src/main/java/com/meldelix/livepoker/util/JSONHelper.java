/*
 * Wraps the org.json getters so callers need no checked-exception handling: a lookup that raises
 * JSONException is logged and rethrown as the unchecked ZUnhandledErrorException. The class holds
 * no state and cannot be instantiated.
 */
package com.meldelix.livepoker.util;

import com.meldelix.livepoker.zlib.exceptions.ZUnhandledErrorException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Helper class used to handle JSON objects and arrays
 */
public class JSONHelper {
	
	private static final String TAG = "JSONHelper";
	
	private JSONHelper() {
		
	}
	
	/**
	 * returns a JSONObject from a JSONObject
	 * 
	 * @param theObject parent JSONObject
	 * @param theKey the key used to get the object
	 */
	public static final JSONObject getJSONObject(JSONObject theObject, String theKey) {
		
		try {
			return theObject.getJSONObject(theKey);
		}
		catch (JSONException e) {
			Log.e(TAG, "error getting the JSON object", e);
			throw new ZUnhandledErrorException(e);
		}
	}
	
	public static final JSONObject getJSONObject(JSONArray theArray, int theIndex) {
		
		try {
			return theArray.getJSONObject(theIndex);			
		}
		catch(JSONException e) {
			Log.e(TAG, "error getting the JSON object from an array", e);
			throw new ZUnhandledErrorException(e);
		}
	}
	
	public static final JSONArray getJSONArray(JSONObject theObject, String theKey) {
		
		try {
			return theObject.getJSONArray(theKey);
		}
		catch(JSONException e) {
			Log.e(TAG, "error getting the JSON array", e);
			throw new ZUnhandledErrorException(e);
		}
	}
	
	/**
	 * Logs and returns null instead of throwing when the object or the key is null; a missing key
	 * still throws through the JSONException path.
	 */
	public static final String getString(JSONObject theObject, String theKey) { 
		
		try {
			String returnedValue = null;
			if (theObject != null && theKey != null)
				returnedValue = theObject.getString(theKey);
			else
				Log.e(TAG, "null on getString");
			
			return returnedValue;
		}
		catch(JSONException e) {
			Log.e(TAG, "error getting the String from JSONObject", e);
			throw new ZUnhandledErrorException(e);
		}
		 
	}
	
	/**
	 * A null array gives null; an out-of-range index throws through the JSONException path.
	 */
	public static final String getString(JSONArray theArray, int theIndex) {
		
		String returnedValue = null;
		
		if(theArray != null) {
			try {
				returnedValue = theArray.getString(theIndex);
			}
			catch(JSONException e) {
				Log.e(TAG, "error getting the String from JSONArray", e);
				throw new ZUnhandledErrorException(e);
			}
		}
		
		return returnedValue;
	}
	
	/**
	 * There is no null check here, so a null object throws NullPointerException rather than
	 * ZUnhandledErrorException.
	 */
	public static final boolean getBoolean(JSONObject theObject, String theKey) {
		
        try {
			return theObject.getBoolean(theKey);
		}
		catch (JSONException e) {
			Log.e(TAG, "error getting the String from JSONObject", e);
			throw new ZUnhandledErrorException(e);
		}
	}
}
