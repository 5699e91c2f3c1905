/*
 * Lazily creates and returns one shared FacebookClient, built on the first request from the app
 * key held by Device and a permission list that contains only offline_access. Later calls return
 * that same client, so an app key set afterwards is not picked up once the client exists.
 */
package com.meldelix.livepoker.facebook;

import com.meldelix.fbconnect.FacebookClient;
import com.meldelix.livepoker.application.Device;

public class PokerFacebookClient {
	public static final String PERMISSIONS_OFFLINE_ACCESS = "offline_access";
	
	public static FacebookClient getInstance() {
		if (PokerFacebookSingleton.INSTANCE == null) PokerFacebookSingleton.setInstance();
		return PokerFacebookSingleton.INSTANCE;
	}
	
	private static class PokerFacebookSingleton {
		static void setInstance() {
			INSTANCE = new FacebookClient(Device.getFacebookAppKey(), 
										  PERMISSIONS);
		}
		
		private static final String[] PERMISSIONS = new String[] { PERMISSIONS_OFFLINE_ACCESS };
		private static FacebookClient INSTANCE;
	}
}
