/*
 * Receives the result of the Facebook login dialog and then the result of the follow-up server
 * request. On completion it notifies the activity. If an encoded access token is available, it
 * sends that token with the URL-encoded device id to the OAUTH2 URL and passes itself as the
 * listener, so the JSON reply reaches onSuccess or onFailure. A dialog error, a Facebook error, a
 * request failure or an exception while the activity handles the reply all take the same path:
 * clear the stored session, null the app key, set FB_SSO_failed and show an error.
 */
package com.meldelix.livepoker.facebook;

import android.os.Bundle;

import com.facebook.android.BaseDialogListener;
import com.facebook.android.DialogError;
import com.facebook.android.FacebookError;
import com.facebook.android.SessionStore;
import com.meldelix.fbconnect.FacebookClient;
import com.meldelix.livepoker.R;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.presentation.ScreenActivity;
import com.meldelix.livepoker.util.HTTPRequestForJSON;
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.util.URLHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class PokerFacebookLoginListener extends BaseDialogListener implements HTTPRequestForJSON.HTTPRequestForJSONListener{
	
	private final ScreenActivity callerActivity;
	private boolean mIsGuestToFbLogin = false;
	private static final String TAG = "PokerFacebookLoginListener";
	
	public PokerFacebookLoginListener(ScreenActivity activity, boolean isGuestToFbLogin) {
		this.callerActivity = activity;
		this.mIsGuestToFbLogin = isGuestToFbLogin;
	}
		
	@Override
	public void onComplete(Bundle values) {
		
		// Tell the activity the user has logged in
		this.callerActivity.onFacebookLoginCompleted();
		FacebookClient client = PokerFacebookClient.getInstance();
		String access_token = client.getEncodedAccessToken();
		// Without a token no request is sent, and the activity only gets the completion callback.
		if( access_token != null ){
		
			String ipid = Device.getInstance().getDeviceId();
			try {
				ipid = URLEncoder.encode(ipid, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// If encoding fails, the unencoded device id is still sent.
				e.printStackTrace();
			}
			
			String url = URLHelper.getURLRoot("OAUTH2") + "&access_token=" + access_token + "&ipid=" + ipid;
			
			// Make a request to the server with the token
			HTTPRequestForJSON request = new HTTPRequestForJSON(url, null, true);
			request.send(this);
		}

	}
	
	@Override
	public void onFacebookError(FacebookError e) {
		super.onFacebookError(e);
		
		SessionStore.clear(callerActivity.getApplicationContext());
		
		Device.setFacebookAppKey(null);
		Device.FB_SSO_failed = true;
		callerActivity.showUnexpectedError(R.string.error_facebook_could_not_login, e);
	}

	@Override
	public void onError(DialogError e) {
		super.onError(e);
				
		SessionStore.clear(callerActivity.getApplicationContext());
		
		Device.setFacebookAppKey(null);
		Device.FB_SSO_failed = true;
		callerActivity.showUnexpectedError(R.string.error_facebook_could_not_login, e);
	}

	@Override
	public void onCancel() {
		super.onCancel();
		// Cancelling only notifies the activity; the stored session and app key are left as they
		// are.
		callerActivity.onFacebookCancel();
	}

	@Override
	public void onSuccess(HTTPRequestForJSON request, JSONObject respData) {
		try{
			// Any exception thrown while the activity processes the reply is treated as a failed
			// login.
			callerActivity.onFacebookUserInfoReceived(respData);
		}catch( Exception e ){
			e.printStackTrace();
			
			SessionStore.clear(callerActivity.getApplicationContext());
			
			Device.setFacebookAppKey(null);
			Device.FB_SSO_failed = true;
			callerActivity.showUnexpectedError(R.string.error_facebook_could_not_process_user_info, e);
		}
	}

	@Override
	public void onFailure(HTTPRequestForJSON request, HTTPRequestForJSON.JSONRequestException exception) {
		Log.e(TAG, "Exception executing JSON Request", exception);
		
		SessionStore.clear(callerActivity.getApplicationContext());
		
		Device.setFacebookAppKey(null);
		Device.FB_SSO_failed = true;
		callerActivity.showUnexpectedError(R.string.error_facebook_could_not_process_user_info, exception);
	}

}
