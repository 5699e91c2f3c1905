/*
 * Wraps one Facebook SDK session for the app. login reuses a valid session through resume;
 * otherwise it starts authorization, whose result goes through LoginDialogListener, which saves
 * the session and raises SessionEvents before passing the result to the caller's listener. The
 * Activity's result must be handed to do_authorizeCallback for that authorization to finish.
 * logout tracks the session end, starts an asynchronous server logout, and clears the stored
 * session on the thread that built this client. The same Facebook object backs the
 * AsyncFacebookRunner exposed to other request code.
 */
package com.meldelix.fbconnect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.BaseRequestListener;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionEvents;
import com.facebook.android.SessionStore;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.zlib.ZTracker;

import java.net.URLEncoder;

public class FacebookClient {
	
	private final String appId;
	private final String[] permissions;
	private final Facebook facebook;
	private final Handler handler;
	private final AsyncFacebookRunner asyncRunner;

	
	public FacebookClient(String _APP_ID, String[] _PERMISSIONS) {
		
		appId = _APP_ID;
		permissions = _PERMISSIONS;
		facebook = new Facebook(appId);
		// The Handler binds to the Looper of the constructing thread, so this client must be built
		// on a thread that has one; logout cleanup runs there.
		handler = new Handler();
		asyncRunner = new AsyncFacebookRunner(facebook);
	}

	/**
	 * Passes an Activity result on to the SDK so it can finish a pending authorization and call
	 * the LoginDialogListener.
	 */
	public void do_authorizeCallback(int requestCode, int resultCode, Intent data) {
		facebook.authorizeCallback(requestCode, resultCode, data);
	}
	
	
	/**
	 * When a stored session is restored, the app version is tracked as a session resume and the
	 * listener completes with null values; otherwise the version is tracked as a login and the
	 * listener is not called. A missing package only skips the tracking.
	 */
	public void resume(Context context, final DialogListener listener) {
		if (SessionStore.restore(facebook, context))
		{
			String PACKAGENAME = context.getApplicationInfo().packageName;

        	PackageInfo pInfo = null;
        	try {
        		pInfo = context.getPackageManager().getPackageInfo(PACKAGENAME, 0);
        		String version = pInfo.versionName;
        		
				ZTracker.getInstance().trackAssociate("device_session", version);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			
		    listener.onComplete(null);
		}
		else
		{
			String PACKAGENAME = context.getApplicationInfo().packageName;

        	PackageInfo pInfo = null;
        	try {
        		pInfo = context.getPackageManager().getPackageInfo(PACKAGENAME, 0);
        		String version = pInfo.versionName;
        		
				ZTracker.getInstance().trackAssociate("device_login", version);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			
		}
	}
	
	
	public void login(Activity context, final DialogListener listener) {
		// first try to resume the session if it's already logged in
		if (facebook.isSessionValid()) {
			resume(context, listener);
		} else {
			// if couldn't resume session then try actually log into FB
			if(Device.FB_SSO_failed){
				// A request code of -1 makes the SDK use the dialog flow instead of single
				// sign-on, taken when Device marks single sign-on as failed.
				facebook.authorize(context, permissions, -1,
						new LoginDialogListener(context, facebook, listener));
			}
			else{
				facebook.authorize(context, permissions, new LoginDialogListener(context, facebook, listener));
			}
		}
		
	}
	
	private class LoginDialogListener implements DialogListener {
		
		private final Context context;
		private final Facebook facebook;
		private final DialogListener listener;
		
		LoginDialogListener(Context context, Facebook facebook, DialogListener listener) {
			this.context = context;
			this.facebook = facebook;
			this.listener = listener;
		}

		/**
		 * The session is persisted before success is announced, so a later resume can restore it.
		 */
		public void onComplete(Bundle values) {
			SessionStore.save(facebook, context);
			SessionEvents.onLoginSuccess();
			listener.onComplete(values);
		}

		/**
		 * Each failure, and the cancel case, reports a login error to SessionEvents and then
		 * forwards to the caller's listener.
		 */
		public void onFacebookError(FacebookError e) {
			SessionEvents.onLoginError(e.getMessage());
			listener.onFacebookError(e);
		}

		public void onError(DialogError e) {
			SessionEvents.onLoginError(e.getMessage());
			listener.onError(e);
		}

		public void onCancel() {
			SessionEvents.onLoginError("Action Canceled");
			listener.onCancel();
		}
	}

	public void logout(final Context context) {
		
		// End-of-session tracking
		ZTracker.getInstance().trackMain("user_info", "1", "session_end", null, null);
		
		SessionEvents.onLogoutBegin();
		asyncRunner.logout(context, new LogoutRequestListener(context, handler));
	}
	
	private class LogoutRequestListener extends BaseRequestListener {
		private final Context context;
		private final Handler handler;
		
		LogoutRequestListener(Context context, Handler h) {
			this.context = context;
			handler = h;
		}
		
		public void onComplete(String response) {
			finishLogout();
		}

		/**
		 * A server error still ends the logout locally after the base class has handled it.
		 */
		public void onFacebookError(FacebookError e) {
			super.onFacebookError(e);
			finishLogout();
		}

		private void finishLogout() {
			// callback should be run in the original thread, 
			// not the background thread
			handler.post(new Runnable() {
				  public void run() {
					  SessionStore.clear(context);
					  SessionEvents.onLogoutFinish();
					}
			});
		}
	}
	
	public String getAccessToken() {
		return facebook.getAccessToken();
	}
	
	public String getEncodedAccessToken() {
		String _token = facebook.getAccessToken();
		// A missing token stays null instead of being encoded; the one-argument encode uses the
		// platform default charset.
		return (_token == null) ? null : URLEncoder.encode(_token);
	}
	
	public AsyncFacebookRunner getAsyncRunner() {
		return asyncRunner;
	}
}
