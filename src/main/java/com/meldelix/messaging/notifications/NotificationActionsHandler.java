/*
 * Handles notification action intents on a background worker thread. When an "ACTION" extra is
 * present, it decodes the action and the "PAYLOAD" string and reports the open through
 * AndroidPushNotifications.handleNotificationOpened with a CTA id of -1. It then brings the app
 * forward unless the action was a dismiss. Intents without an "ACTION" extra skip reporting and
 * only raise the app. Any exception on this path is logged and swallowed.
 */
package com.meldelix.messaging.notifications;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

public class NotificationActionsHandler extends IntentService
{
	private static final String LOG_TAG = "ZdkNotif_ActionHandler";

	public NotificationActionsHandler()
	{
		super("MeldelixNotificationsHandler");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent == null)
		{
			return;
		}

		Log.i(LOG_TAG, "Notification action intent triggered");

		try
		{
			if(intent.hasExtra("ACTION"))
			{
				int actionId = intent.getIntExtra("ACTION", -1);
				// getIntExtra returns -1 when the extra is missing or not an int, so such an
				// intent ends here without reporting anything or launching the app.
				if(actionId == -1) return;

				NotificationAction action = NotificationAction.fromInt(actionId);

				NotificationData data = new NotificationData(intent.getStringExtra("PAYLOAD"), false);
				AndroidPushNotifications.handleNotificationOpened(getApplicationContext(), action, data, -1);

				// A dismiss is still reported above, but it must not pull the app into the
				// foreground.
				if(action == NotificationAction.ACTION_DISMISS) return;
			}

			launchApplication();
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG, "Exception in onHandleIntent " + e);
		}
	}

	private void launchApplication()
	{
		Activity unityActivity = UnityPlayer.currentActivity;

		if (unityActivity != null)
		{
			Intent launchIntent = new Intent(unityActivity, unityActivity.getClass());
			// REORDER_TO_FRONT brings an existing instance of the Unity activity forward instead
			// of stacking a new one on top.
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			try
			{
				safedk_NotificationActionsHandler_startActivity_f2d01653b5cbe5de2ee9d92b20852d09(this, launchIntent);
			}
			catch(android.util.AndroidRuntimeException e)
			{
				// Starting an activity from a non-activity context without NEW_TASK throws
				// AndroidRuntimeException, so the retry adds that flag.
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				safedk_NotificationActionsHandler_startActivity_f2d01653b5cbe5de2ee9d92b20852d09(this, launchIntent);
			}
			return;
		}

		// Fallback to launching app via PackageManager
		Intent launchIntent = getApplicationContext().getPackageManager()
				.getLaunchIntentForPackage(getApplicationContext().getPackageName());
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
				Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		safedk_NotificationActionsHandler_startActivity_f2d01653b5cbe5de2ee9d92b20852d09(this, launchIntent);
	}

	/**
	 * Logs a debug record of the call and then starts the activity from the handler; a null intent
	 * is silently ignored.
	 */
	public static void safedk_NotificationActionsHandler_startActivity_f2d01653b5cbe5de2ee9d92b20852d09(NotificationActionsHandler handler, Intent intent)
	{
		Logger.d("SafeDK-Special|SafeDK: Call> Lcom/meldelix/messaging/notifications/NotificationActionsHandler;->startActivity(Landroid/content/Intent;)V");
		if (intent == null)
		{
			return;
		}
		handler.startActivity(intent);
	}
}
