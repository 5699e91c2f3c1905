/*
 * Builds a back-end command URL from the access token and the device's ipid, sends it as an
 * HTTPRequestForJSON with this object as its callback, and turns the reply into a yes or no for
 * the listener. onSuccess and onFailure each end in exactly one listener call.
 */
package com.meldelix.livepoker.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldelix.livepoker.LivePokerApplication;

import org.json.JSONObject;

/**
 * SetDeviceTokenRequest uploads the user's access token (already URL-encoded) for this device
 * (ipid), so that the server can address the device's ad hoc notifications. The listener is told
 * whether the server took it.
 */
public class SetDeviceTokenRequest implements HTTPRequestForJSON.HTTPRequestForJSONListener {

	private static final String TAG = "SetDeviceTokenRequest";

	private static final String OBJECT_NAME_ERR = "err";
	private static final String OBJECT_VALUE_SUCESS = "1";

	private SetDeviceTokenRequestListener mRequestListener = null;
	private String mToken = null;

	public SetDeviceTokenRequest(SetDeviceTokenRequestListener listener, String token) {
		mRequestListener = listener;
		mToken = token;
	}

	public void connect() {
		// A missing ipid reaches the URL as the text "null", because String.valueOf turns a null
		// reference into that word. mToken must not be null, since concat throws on a null
		// argument.
		SharedPreferences devicePreferences = LivePokerApplication.getContext().getSharedPreferences("LivePokerDevicePreferences", Context.MODE_PRIVATE);
		String url = URLHelper.getURLRoot(AppConfig.URL_SET_DEVICE_TOKEN)
				.concat("&access_token=").concat(mToken)
				.concat("&ipid=").concat(String.valueOf(devicePreferences.getString("ipid", null)));
		// Only the root is logged, so the token and ipid do not appear in the log.
		Log.d(TAG, "URL " + URLHelper.getURLRoot(AppConfig.URL_SET_DEVICE_TOKEN));
		HTTPRequestForJSON request = new HTTPRequestForJSON(url, null, true);
		request.send(this);
	}

	@Override
	public void onSuccess(HTTPRequestForJSON request, JSONObject response) {
		// The reply is nested under the command's own name. A missing object gives false, and so
		// does a missing "err", because optString returns an empty string. optString also turns a
		// numeric err of 1 into "1", so {"err":1} counts as a success.
		JSONObject rootObject = response.optJSONObject(AppConfig.URL_SET_DEVICE_TOKEN);
		boolean success = rootObject != null && OBJECT_VALUE_SUCESS.equals(rootObject.optString(OBJECT_NAME_ERR));
		Log.d(TAG, "set device token " + (success ? "succeeded" : "failed") + ": " + response);
		// The listener must not be null, or this call throws.
		mRequestListener.notifySetDeviceTokenRequestFinished(success);
	}

	@Override
	public void onFailure(HTTPRequestForJSON request, HTTPRequestForJSON.JSONRequestException exception) {
		// A failed request reaches the listener the same way as a rejected reply. The exception
		// itself is not passed on or logged.
		mRequestListener.notifySetDeviceTokenRequestFinished(false);
	}
}
