/*
 * Reports an app conversion to the ad networks listed in AdNetwork. The constructor reads the
 * telephony device id and builds an MMAdView bound to the loading activity.
 * sendAdNetworkNotifications then queues one pool task per AdNetwork value. The MILLENIALMEDIA
 * task starts the view's conversion tracker with the goal id. The INMOBI task posts a tracking
 * request on a new thread unless a marker string is already stored in shared preferences, and it
 * writes that marker only after a successful post, so a failed post is tried again on a later
 * call.
 */
package com.meldelix.livepoker.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.millennialmedia.android.MMAdView;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.presentation.LoadingActivity;

import java.lang.ref.WeakReference;

/**
 * 
 * This class starts each ad network in its own thread,
 * posts to the ad network provider and returns.
 * 
 */
public class AdNetworkConnectionManager {
	
	private static final String TAG = "AdNetworkConnectionManager";
	
	private static final String MILLENIAL_MEDIA_APP_ID = "YOUR_MILLENNIAL_MEDIA_APP_ID";
	private static final String MILLENIAL_MEDIA_GOAL_ID = "16676";

	private static final String JUMPTAP_URL_BASE = "http://a.jumptap.com/a/conversion?";
	private static final String JUMPTAP_URL_APP_ID = "&app=";
	private static final String JUMPTAP_URL_HARDWARE_ID = "hid=";
	private static final String JUMPTAP_URL_CONVERSION_TYPE = "&event=";
	private static final String JUMPTAP_VALUE_DOWNLOAD = "download";
	private static final String JUMPTAP_URL_CONVERSION_AMOUNT = "&amount=";
	private static final String JUMPTAP_VALUE_UNITS_AMOUNT = "0";
	private static final String JUMPTAP_URL_CURRENCY_TYPE = "&currency=";
	private static final String JUMPTAP_VALUE_CURRENCY_TYPE = "USD";
	private static final String PACKAGE_NAME = "com.meldelix.livepoker";
	
	private static final String INMOBI_APP_ID = "YOUR_INMOBI_APP_ID";
	
	private String mDeviceId = null;
	
	/*
	 * Remove this from being public access
	 */
	MMAdView mAdView;
	
	private enum AdNetwork {
		INMOBI,
		MILLENIALMEDIA
	}
	
	/**
	 * Weak, so this manager does not keep the loading activity alive.
	 */
	WeakReference<LoadingActivity> theActivity; 
	
	public AdNetworkConnectionManager(LoadingActivity loadingActivity) {
		theActivity = new WeakReference<LoadingActivity>(loadingActivity);
		// Device must already hold a context, or this line fails before any network is contacted.
		TelephonyManager telephonyManager = (TelephonyManager) Device.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
        mDeviceId = telephonyManager.getDeviceId();
        // theActivity.get() cannot be null here, because the caller still holds the activity it
        // passed in.
        mAdView = new MMAdView(theActivity.get(), MILLENIAL_MEDIA_APP_ID, "MMBannerAdTop", -1);
	}
	
	public void sendAdNetworkNotifications() {
		// The loop variable is final so that each Runnable captures its own network.
		for(final AdNetwork network : AdNetwork.values()) {			
			ThreadPoolHelper.executeOnThread(new Runnable() {
				@Override
				public void run() {
					// Runs on a pool thread, so a slow network call does not block the caller or
					// the other network.
					connectToNetwork(network);	
				}
	        });		
		}
	}
	
	private void connectToNetwork(AdNetwork network) {
		// The switch has no default case, so a new AdNetwork value with no case does nothing.
		switch(network) {
		case INMOBI:
			connectToInMobi();
			break;
		case MILLENIALMEDIA:
			connectToMillenialMedia();
			break;
		}
	}
	
	private void connectToMillenialMedia() {
	    mAdView.startConversionTrackerWithGoalId(MILLENIAL_MEDIA_GOAL_ID);
	}
	
	private void connectToInMobi() {
		// The same string names both the preferences file and the marker entry inside it.
		SharedPreferences prefs = Device.getInstance().getContext().getSharedPreferences("InMobi_Prefs_key", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = prefs.edit();
    	
		String inmobiPersistentString = prefs.getString("InMobi_Prefs_key", null);
		// post only once; success is remembered in the preferences
		if (inmobiPersistentString == null) {
			// The HTTP post runs on a further thread, so the pool task returns at once.
			new Thread() {
	      	      public void run() {
		        		Log.d(TAG, "Posting to inMobi ...");
			        	InMobiAndroidTrackerHTTPRequest httpRequest = new InMobiAndroidTrackerHTTPRequest(Device.getInstance().getContext(), INMOBI_APP_ID); 
		        		boolean success = httpRequest.setupConnection();
			        	// When the post fails, no marker is written and the next call posts again.
			        	if (success) {
			        		editor.putString("InMobi_Prefs_key", "InMobiAdCampaign");
			        		editor.commit();
			        		Log.d(TAG, "Post to inMobi succeeded.");
			        	}
	      	      } 
	    	}.start();
		} else {
			Log.d(TAG, "Posted to inMobi previously");
		}
	}
	

}
