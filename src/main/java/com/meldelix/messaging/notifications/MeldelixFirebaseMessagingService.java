package com.meldelix.messaging.notifications;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;

/**
 * The app's Firebase messaging service: each push carries its notification as JSON under the data
 * key "payload" (see NotificationData), and is shown through AndroidPushNotifications.
 */
public class MeldelixFirebaseMessagingService extends FirebaseMessagingService
{
	private static final String LOG_TAG = "ZdkNotif_Messaging";

	@Override
	public void onNewToken(String token)
	{
		Log.i(LOG_TAG, "new push token " + token);
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		String payload = remoteMessage.getData().get("payload");
		if (payload == null)
		{
			Log.w(LOG_TAG, "push without payload: " + remoteMessage);
			return;
		}
		try
		{
			AndroidPushNotifications.showNotification(this, new NotificationData(payload, true));
		}
		catch (JSONException e)
		{
			Log.e(LOG_TAG, "push not shown: " + e);
		}
	}
}
