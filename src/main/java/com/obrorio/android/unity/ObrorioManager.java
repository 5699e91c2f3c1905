package com.obrorio.android.unity;

import android.app.Activity;
import android.util.Log;

import com.obrorio.android.BaseObrorioManager;
import com.unity3d.player.UnityPlayer;

/**
 * Unity flavour of the Obrorio manager: callbacks are delivered through UnitySendMessage,
 * and static wrappers expose the singleton's methods to Unity.
 */
public class ObrorioManager extends BaseObrorioManager {
	private static final String TAG = "Obrorio.ObrorioManager";
	
	private String unitySendMessageObjectName = null;
	private String unitySendMessageMethodName = null;
	
	@Override
	public Activity getCurrentActivity() {
		return UnityPlayer.currentActivity;
	}
	
	/**
	 * Override method to attach the "unity" prefix.
	 */
	@Override
	protected String _getSdkVer() {
		return "unity."+super._getSdkVer();
	}

	/**
	 * Register the names of an object (Game Object), and its method, that these 
	 * methods are called on callbacks.
	 */
	public void _registerUnitySendMessage(String objectName, String methodName) {
		// A later call replaces the earlier receiver. Passing null for either name turns delivery
		// off.
		this.unitySendMessageObjectName = objectName;
		this.unitySendMessageMethodName = methodName;
	}

	/**
	 * Forward the message to the Unity environment, if a receiver was registered.
	 * @param message
	 */
	private void UnitySendMessage(String message) {
		// Both names must be set, or the message is dropped without any log. Messages sent before
		// registration are never delivered later.
		if (unitySendMessageObjectName != null && unitySendMessageMethodName != null) 
			UnityPlayer.UnitySendMessage(unitySendMessageObjectName, unitySendMessageMethodName, message);
	}
	
	/**
	 * In override of the base, simply deliever to Unity's UnitySendMessage()
	 */
	@Override
	public void _delegateMessage(String message) {
		// Unity is the only delivery path, so a message is lost when no receiver is registered.
		UnitySendMessage(message);	
	}
	
	/**
	 * Simple alias
	 */
	private static ObrorioManager getObrorioManagerUnityInstance() {
		// Cast the base singleton to the Unity subclass.
		return (ObrorioManager)(BaseObrorioManager.getInstance(ObrorioManager.class));
	}
	
	// Static wrappers for Unity: each call fetches the singleton and invokes the matching
	// base method on it (obj=getObrorioManagerUnityInstance(); obj._openOfferwall() ).
    public static void setSid(String sid) {
    	// Every wrapper catches and logs exceptions so none reach the Unity caller. A failed call
    	// then does nothing beyond the log line.
    	try {
    		ObrorioManager obj = getObrorioManagerUnityInstance();
    		obj._setSid(sid);
    	}
    	catch (Exception ex) {
    		Log.e(TAG, "Failed to set Sid: " + ex.getMessage());
    	}
    }

    public static void registerVic(String touchpointName, String vic) {
    	try {
    		ObrorioManager obj = getObrorioManagerUnityInstance();
    		obj._registerVic(touchpointName, vic);
    	}
    	catch (Exception ex) {
    		Log.e(TAG, "Failed to register VIC: " + ex.getMessage());
    	}
    }

    public static void registerUnitySendMessage(String objectName, String methodName) {
    	try {
    		ObrorioManager obj = getObrorioManagerUnityInstance();
    		obj._registerUnitySendMessage(objectName, methodName);
    	}
    	catch (Exception ex) {
    		Log.e(TAG, "Failed to register unity send message: " + ex.getMessage());
    	}
    }

    public static void openOfferwall(String touchpointName) {
    	try {
    		ObrorioManager obj = getObrorioManagerUnityInstance();
    		obj._openOfferwall(touchpointName);
    	}
    	catch (Exception ex) {
    		Log.e(TAG, "Failed to open offerwall: " + ex.getMessage());
    	}
    }

    public static void initiateBalanceChecks() {
    	try {
    		ObrorioManager obj = getObrorioManagerUnityInstance();
    		obj._initiateBalanceChecks();
    	}
    	catch (Exception ex) {
    		Log.e(TAG, "Failed to initiate balance check: " + ex.getMessage());
    	}
    }
    
    public static int withdrawBalance(String touchpointName) {
    	// 0 is returned both when the withdrawal fails with an exception and when the base call
    	// itself returns 0, so callers cannot tell the two apart.
    	int ret = 0;
    	
    	try {
    		ObrorioManager obj = getObrorioManagerUnityInstance();
    		ret = obj._withdrawBalance(touchpointName);
    	}
    	catch (Exception ex) {
    		Log.e(TAG, "Failed to withdrawal balance: " + ex.getMessage());
    	}
    	
    	return ret;
    }
    
}
