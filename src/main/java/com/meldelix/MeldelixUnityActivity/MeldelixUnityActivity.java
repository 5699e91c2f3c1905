/*
 * Forwards deep-link URLs that start or resume the activity to Unity. Both onCreate and
 * onNewIntent hand the intent to sendDeepLinkingData, which, for VIEW actions, stores the data
 * string in a static field and sends non-null strings to OnDeepLinkingCalled on
 * MeldelixUnityCallbacks.
 */
package com.meldelix.MeldelixUnityActivity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MeldelixUnityActivity extends UnityPlayerActivity
{
	private static final String TAG = "MeldelixUnityActivity";
	private static final String GAME_OBJECT = "MeldelixUnityCallbacks";
	private static final String GAME_METHOD_DEEPLINKING = "OnDeepLinkingCalled";
	
	@Override 
	protected void onCreate(Bundle bundle) 
	{ 
		super.onCreate(bundle);
		// Runs after super.onCreate, which sets up the Unity player, so a cold-start link can be
		// delivered.
		sendDeepLinkingData(getIntent());
		Log.d(TAG, "onCreate called!"); 
	} 
	
	
	public void sendDeepLinkingData(Intent intent) {
    	if(intent == null) {
    		Log.d(TAG, "*******Intent NULL when calling deepLinking*******");
    		return;
    	}
    	String action = intent.getAction();
    	if(Intent.ACTION_VIEW.equals(action)) {
    		// Assigned before the null check, so a VIEW intent without data makes
    		// GetDeepLinksURIString return null.
    		deepLinkingURIString = intent.getDataString();
    		if(deepLinkingURIString != null) {
    			Log.d(TAG, "*******MeldelixUnityActivity got a DeepLink");
    			UnityPlayer.UnitySendMessage(GAME_OBJECT, GAME_METHOD_DEEPLINKING, deepLinkingURIString);
    		} else {
    			Log.d(TAG, "*******MeldelixUnityActivity Deep-Linking string is null");
    		}
    	} else {
    		Log.d(TAG, "*******Failed to call deeplink*******");
    	}
    }
    
    private static String deepLinkingURIString = "";
    
    public static String GetDeepLinksURIString() {
    	Log.d(TAG, "*******Retrieving deep link URI: " + deepLinkingURIString);
    	return deepLinkingURIString;
    }

  @Override
  public void onNewIntent(Intent intent) {
	  try {
		  Log.d(TAG, "***** MeldelixUnityActivity onNewIntent");
		  // Keeps later getIntent calls returning this intent instead of the launch one.
		  setIntent(intent);
		  super.setIntent(intent);
		  if(intent == null) {
			  Log.d(TAG, "***** onNewIntent - intent was null");
			  return;
		  }
		  // Links arriving while the activity already runs reach Unity through here.
		  sendDeepLinkingData(intent);
	  } catch (Exception e) {
		  Log.d(TAG, e.toString() + e.getMessage());
	  } 
  }
}
