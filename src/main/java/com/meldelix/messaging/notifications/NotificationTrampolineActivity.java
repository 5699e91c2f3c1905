/*
 * Invisible activity that a notification tap or CTA button opens. It reads the "ACTION" int and
 * the "PAYLOAD" JSON from its intent and reports the open with the CTA id resolved from the intent
 * action. It then either opens a URL and waits for the viewer to return, or raises the app at
 * once. After either branch, the notification named by "PN_ID" is dismissed. In the URL branch the
 * activity stays alive until the result callback runs launchApplication and finish; the other
 * paths finish immediately.
 */
package com.meldelix.messaging.notifications;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;

public class NotificationTrampolineActivity extends AppCompatActivity
{
	private static final String LOG_TAG = "ZdkNotif_Trampoline";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Hides the action bar so the brief trampoline screen shows no title bar.
		if (getSupportActionBar() != null)
		{
			getSupportActionBar().hide();
		}

		Intent launchIntent = getIntent();

		int actionId = launchIntent.getIntExtra("ACTION", -1);
		Log.i(LOG_TAG, "NotificationTrampolineActivity onCreate ACTION " + actionId);

		// Without a valid action the activity returns at once, so it neither finishes nor
		// dismisses the notification.
		if(actionId == -1) return;

		String intentAction = launchIntent.getAction();

		int ctaId = -1;
		// A CTA id of -1 means the notification body was tapped rather than a button, and it
		// carries that meaning into handleNotificationOpened and the URL choice below.
		if(intentAction != null) ctaId = AndroidPushNotifications.getCTAId(intentAction);

		NotificationAction action = NotificationAction.fromInt(actionId);
		Log.i(LOG_TAG, "NotificationTrampolineActivity onCreate " + ctaId + " " + action);

		try
		{
			NotificationData data = new NotificationData(launchIntent.getStringExtra("PAYLOAD"), false);
			AndroidPushNotifications.handleNotificationOpened(getApplicationContext(), action, data, ctaId);

			if(action == NotificationAction.ACTION_OPEN_URL)
			{
				// For example, a ctaId of -1 uses the payload's clickURL, while a ctaId of 1 uses
				// the ClickURL of the second entry in ctaButtons.
				String url = ctaId == -1 ? data.clickURL : data.ctaButtons.get(ctaId).ClickURL;
				launchURL(url);
			}
			else
			{
				launchApplication();
				finish();
			}
		}
		catch (JSONException e)
		{
			// A payload parse failure raises the app and still falls through to dismissing the
			// notification.
			Log.e(LOG_TAG, "Exception in onCreate " + e);
			launchApplication();
			finish();
		}

		// Dismissal also runs in the URL branch, where the app launch is still pending in the
		// result callback.
		int notificationID = launchIntent.getIntExtra("PN_ID", -1);
		if(notificationID != -1) AndroidPushNotifications.dismissNotification(getApplicationContext(), notificationID);
		Log.i(LOG_TAG, "Done launching the launcher application");
	}

	private void launchApplication()
	{
		Activity unityActivity = UnityPlayer.currentActivity;
		if (unityActivity != null)
		{
			Intent launchIntent = new Intent(unityActivity, unityActivity.getClass());
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			try
			{
				safedk_NotificationTrampolineActivity_startActivity_21a2d9a427e1d838a2e550ae6911e9a8(this, launchIntent);
			}
			catch(android.util.AndroidRuntimeException e)
			{
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				safedk_NotificationTrampolineActivity_startActivity_21a2d9a427e1d838a2e550ae6911e9a8(this, launchIntent);
			}
		}
		else
		{
			// Fallback to launching app via PackageManager
			Intent launchIntent = getApplicationContext().getPackageManager()
					.getLaunchIntentForPackage(getApplicationContext().getPackageName());
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
					Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			safedk_NotificationTrampolineActivity_startActivity_21a2d9a427e1d838a2e550ae6911e9a8(this, launchIntent);
		}
	}

	/**
	 * Registered as a field initializer because registerForActivityResult must be called during
	 * initialization, before the activity is started.
	 */
	ActivityResultLauncher<Intent> urlActivityResultLauncher = registerForActivityResult(
		new ActivityResultContracts.StartActivityForResult(),
		result ->
		{
			Log.i(LOG_TAG, "onActivityResult result : " + result);
			//We'll open up the app once the url has been shown.
			launchApplication();
			finish();
		}
	);

	private void launchURL(String inURL)
	{
		Log.i(LOG_TAG, "launching URL :" + inURL);
		// ACTION_VIEW lets the system choose whichever app handles the URL's scheme.
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(inURL));
		urlActivityResultLauncher.launch(intent);
	}

	/**
	 * Logs a debug record of the call and then starts the activity; a null intent is silently
	 * ignored.
	 */
	public static void safedk_NotificationTrampolineActivity_startActivity_21a2d9a427e1d838a2e550ae6911e9a8(NotificationTrampolineActivity activity, Intent intent)
	{
		Logger.d("SafeDK-Special|SafeDK: Call> Lcom/meldelix/messaging/notifications/NotificationTrampolineActivity;->startActivity(Landroid/content/Intent;)V");
		if (intent == null)
		{
			return;
		}
		activity.startActivity(intent);
	}
}
