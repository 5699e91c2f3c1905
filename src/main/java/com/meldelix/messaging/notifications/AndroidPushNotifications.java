/*
 * Turns each incoming push into its own system notification. Each pending intent carries the push
 * JSON and the notification id. getCTAId and handleNotificationOpened decode a tapped intent and
 * report it to Unity as JSON. dismissNotification removes a notification by the PN_ID it was
 * posted with.
 */
package com.meldelix.messaging.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the push notifications that MeldelixFirebaseMessagingService receives, and handles what
 * their intents bring back: a tap or a CTA button goes to NotificationTrampolineActivity (the
 * button's index in the intent action "<package>.CTA_<index>"), a swipe-away to
 * NotificationActionsHandler. Extras: ACTION (a NotificationAction), PAYLOAD (the push JSON),
 * PN_ID (the notification id).
 */
public class AndroidPushNotifications
{
	private static final String LOG_TAG = "ZdkNotif_Push";
	private static final String CHANNEL_ID = "general";
	private static final String CHANNEL_NAME = "General";
	private static final String CTA_ACTION = ".CTA_";
	/**
	 * These must match a Unity game object and its method. A rename on either side stops the
	 * reports, and nothing here notices.
	 */
	private static final String UNITY_OBJECT = "NativeNotificationListener";
	private static final String UNITY_METHOD = "AppStartedByPushNotification";

	static void showNotification(Context context, NotificationData data)
	{
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification channels exist only from API 26. Creating an existing channel again keeps
		// its user-changed settings, so this can run on every push.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			notificationManager.createNotificationChannel(
					new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
		}
		// Keeps the low 31 bits of the clock, so the id is never negative. Two pushes in the same
		// millisecond share an id, and the second one replaces the first. The id also serves as
		// the pending intents' request code.
		int notificationId = (int) (System.currentTimeMillis() & Integer.MAX_VALUE);
		String packageName = context.getPackageName();
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(context.getResources().getIdentifier("notification_icon", "drawable", packageName))
				.setContentTitle(data.title)
				.setContentText(data.message)
				.setAutoCancel(true)
				.setContentIntent(trampolineIntent(context, data, notificationId, data.clickURL, packageName + ".OPEN"));
		// The tap and every button share one request code. Intents that differ only in extras
		// would match and be merged by FLAG_UPDATE_CURRENT, so each button gets its own action:
		// "<package>.CTA_0", "<package>.CTA_1", and so on.
		for (int i = 0; i < data.ctaButtons.size(); i++)
		{
			NotificationData.CTAButton button = data.ctaButtons.get(i);
			builder.addAction(0, button.Text,
					trampolineIntent(context, data, notificationId, button.ClickURL, packageName + CTA_ACTION + i));
		}
		Intent dismiss = new Intent(context, NotificationActionsHandler.class)
				.putExtra("ACTION", NotificationAction.ACTION_DISMISS.ordinal())
				.putExtra("PAYLOAD", data.json);
		builder.setDeleteIntent(PendingIntent.getService(context, notificationId, dismiss,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		notificationManager.notify(notificationId, builder.build());
	}

	private static PendingIntent trampolineIntent(Context context, NotificationData data, int notificationId, String url, String action)
	{
		// An empty URL opens the app. The URL must not be null, because isEmpty would throw.
		NotificationAction tapAction = url.isEmpty() ? NotificationAction.ACTION_OPEN_APP : NotificationAction.ACTION_OPEN_URL;
		Intent intent = new Intent(context, NotificationTrampolineActivity.class)
				.setAction(action)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtra("ACTION", tapAction.ordinal())
				.putExtra("PAYLOAD", data.json)
				.putExtra("PN_ID", notificationId);
		// FLAG_IMMUTABLE states the mutability that apps targeting API 31 and later must declare.
		// FLAG_UPDATE_CURRENT refreshes the extras of a matching pending intent.
		return PendingIntent.getActivity(context, notificationId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	/** The CTA button index of a notification intent's action, or -1 for the tap itself. */
	public static int getCTAId(String intentAction)
	{
		int start = intentAction.lastIndexOf(CTA_ACTION);
		try
		{
			// "<package>.CTA_2" gives 2, and "<package>.OPEN" gives -1. An action ending in
			// ".CTA_" fails to parse and also gives -1. A null action throws.
			return start < 0 ? -1 : Integer.parseInt(intentAction.substring(start + CTA_ACTION.length()));
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	/** Tells Unity which notification was opened, how, and through which button (-1: none). */
	public static void handleNotificationOpened(Context context, NotificationAction action, NotificationData data, int ctaId)
	{
		try
		{
			// The payload is parsed again here. If the stored JSON is malformed, the JSONException
			// skips the Unity message and only logs.
			JSONObject opened = new JSONObject()
					.put("action", action.name())
					.put("ctaId", ctaId)
					.put("payload", new JSONObject(data.json));
			UnityPlayer.UnitySendMessage(UNITY_OBJECT, UNITY_METHOD, opened.toString());
		}
		catch (JSONException e)
		{
			Log.e(LOG_TAG, "notification opened, not reported: " + e);
		}
	}

	public static void dismissNotification(Context context, int notificationId)
	{
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
	}
}
