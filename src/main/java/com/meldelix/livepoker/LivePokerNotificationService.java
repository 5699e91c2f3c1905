package com.meldelix.livepoker;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.meldelix.livepoker.facebook.PokerFacebookClient;
import com.meldelix.livepoker.presentation.LobbyActivity;
import com.meldelix.livepoker.util.AdHocNotificationRequest;
import com.meldelix.livepoker.util.AdHocNotificationRequestListener;
import com.meldelix.livepoker.util.HTTPRequestForJSON;
import com.meldelix.livepoker.util.LivePokerNotification;
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.util.SetDeviceTokenRequest;
import com.meldelix.livepoker.util.SetDeviceTokenRequestListener;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONObject;

/**
 * Started service that polls for notifications. Each poll may first upload a changed Facebook
 * token and then requests pending notifications, and the reply sets the next poll interval.
 */
public class LivePokerNotificationService extends Service implements
		AdHocNotificationRequestListener, HTTPRequestForJSON.HTTPRequestForJSONListener {

	private static final String TAG = "LivePokerNotificationService";
	private static final String TIMER_NAME = "notificationUpdateTimer";
	private static final int NOTIFICATION_DEFAULT_POLL_SECONDS = 300; // 5
																		// minutes

	public static final int NOTIFCATION_ID_DAILY_BONUS = 1;
	/**
	 * All three ids are 1, so a new notification of any type replaces the one already shown.
	 */
	public static final int NOTIFCATION_ID_CHIP_GIFT = 1;
	public static final int NOTIFCATION_ID_BUDDY_ONLINE = 1;

	// LED
	public static final int LED_COLOR_RGB = 0xffff0000; // flashing red
														// notification led
	public static final int LED_OFF_MILLISECONDS = 500; // off time for the led
	public static final int LED_ON_MILLISECONDS = 1000; // on time for the led

	/**
	 * Only hardStopPollingService clears this. Once it is false, startPollTimer schedules nothing.
	 */
	private boolean mPoll = true; // turns on and off polling.

	/**
	 * -1 means no interval has been set yet, and exponential mode then starts from 300,000 ms.
	 */
	private int mCurrentPollInterval = -1;
	/**
	 * Created while the service is constructed, so posted work runs on that thread rather than the
	 * Timer thread.
	 */
	private Handler handler = new Handler();

	private Timer mUpdateTimer;
	private NotificationManager mNotificationManager;
	private PokerNotificationTimerTask mPokerNotifcationTask = null;

	private ConcurrentMap<String, String> oldGiftMap = new ConcurrentHashMap<String, String>();

	private String mCurrentToken = null;

	public class PokerNotificationTimerTask extends TimerTask implements
			SetDeviceTokenRequestListener {

		private AdHocNotificationRequestListener mRequestListener = null;

		private Runnable runnable = new Runnable() {
			public void run() {
				String newToken = null;
				// A guest user can make this throw, which leaves the token null.
				try {
					newToken = PokerFacebookClient.getInstance()
							.getEncodedAccessToken();
				} catch (IllegalArgumentException ex) {
					Log.d(TAG,
							"Exception initializing facebook client, maybe we are a Guest user.");
				}

				// the facebook accessToken is out of date
				// upload this info to the server.
				if (newToken != null && !newToken.equals(mCurrentToken)) {
					Log.d(TAG,
							"token is either not set or is out of date, resetting.");
					// A changed token is uploaded first, and the notification request waits for
					// the upload to succeed. A null token goes straight to the request.
					mCurrentToken = newToken;
					setDeviceToken();
				} else {
					makeAdHocRequest();
				}
			}
		};

		public PokerNotificationTimerTask(
				AdHocNotificationRequestListener requestListener) {
			this.mRequestListener = requestListener;
		}

		@Override
		/**
		 * This runs on a secondary thread.
		 */
		public void run() {
			// Hands the work to the handler so requests and field updates never run on the Timer
			// thread.
			handler.post(runnable);
		}

		/**
		 * Makes an ad hoc notification request.
		 */
		private void makeAdHocRequest() {
			try {
				Log.e(TAG, "posting a notification");

				AdHocNotificationRequest request = new AdHocNotificationRequest(
						mRequestListener, getApplicationContext());
				request.connect();
			} catch (Exception e) {
				// After a failure, polling falls back to 300 s, a fixed rate of 300,000 ms.
				Log.e(TAG, e.toString());
				e.printStackTrace();
				// wait for the default amount and then try again.
				adjustPollInterval(NOTIFICATION_DEFAULT_POLL_SECONDS);
			}
		}

		/**
		 * Makes a request to set the access token utilized by facebook.
		 */
		private void setDeviceToken() {
			try {
				Log.e(TAG, "posting a set device token request.");

				SetDeviceTokenRequest request = new SetDeviceTokenRequest(this,
						mCurrentToken);
				request.connect();
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				e.printStackTrace();
				// upload the token again at the next poll, after the default wait.
				mCurrentToken = null;
				adjustPollInterval(NOTIFICATION_DEFAULT_POLL_SECONDS);
			}
		}

		@Override
		public void notifySetDeviceTokenRequestFinished(boolean success) {
			// After a failed upload the token is uploaded again at the next poll, after the
			// default wait.
			if (success)
				makeAdHocRequest();
			else {
				mCurrentToken = null;
				adjustPollInterval(NOTIFICATION_DEFAULT_POLL_SECONDS);
			}
		}
	}

	@Override
	public void onStart(Intent i, int s) {
		Log.d(TAG, "starting service");

		// load the notification manager
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		startPollTimer();
	}

	@Override
	public IBinder onBind(Intent i) {
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public void onCreate() {
		// Created here so startPollTimer always has a timer to cancel.
		mUpdateTimer = new Timer(TIMER_NAME);
	}

	@Override
	public void onDestroy() {

		Log.d(TAG, "Stopping service");
		hardStopPollingService();
	}

	/**
	 * Initialize and start the timer.
	 */
	private void startPollTimer() {

		// A cancelled Timer cannot take new tasks and a TimerTask can be scheduled only once, so
		// both are replaced below.
		mUpdateTimer.cancel();
		mUpdateTimer.purge();

		if (this.mPokerNotifcationTask != null) {
			this.mPokerNotifcationTask.cancel();
		}

		mPokerNotifcationTask = new PokerNotificationTimerTask(this);

		if (mPoll) {
			Log.e(TAG, "Starting notification polling.");
			mUpdateTimer = new Timer(TIMER_NAME);
			// Runs once now. Repeats come only from adjustPollInterval, driven by the server's
			// reply.
			mUpdateTimer.schedule(mPokerNotifcationTask, 0); // Run it once
																// right away.
		}
	}

	/**
	 * Stops the notification polling service and does not continue it.
	 */
	private void hardStopPollingService() {
		Log.d(TAG, "Hard stopping polling.");
		// Set before stopping so that a later onStart does not resume polling.
		mPoll = false;
		stopPollingService();
	}

	/**
	 * Stops the notification polling service.
	 */
	private void stopPollingService() {

		Log.d(TAG, "Stop polling.");

		if (mPokerNotifcationTask != null) {
			mPokerNotifcationTask.cancel();
		}

		if (mUpdateTimer != null) {
			mUpdateTimer.cancel();
			mUpdateTimer.purge();
		}
	}

	/**
	 * Adjusts the poll interval
	 * 
	 * @param pollInterval
	 *            Poll interval. Int seconds, -1 means never poll, 0 means
	 *            exponential timer mode.
	 */
	private void adjustPollInterval(int pollInterval) {
		// Any value of -1 or below stops polling for the rest of this service's life.
		if (pollInterval <= -1) {
			hardStopPollingService();
		} else if (mPoll) {

			int newPollInterval;

			if (pollInterval == 0) {
				Log.d(TAG, "Exponential timer increase");

				// Example: starting from -1, the first doubling gives 600,000 ms, then 1,200,000
				// and 2,400,000. After a 300 s reply it also gives 600,000.
				if (mCurrentPollInterval < 1) {
					this.mCurrentPollInterval = 60 * 5 * 1000;
				}

				newPollInterval = mCurrentPollInterval * 2;
			} else {
				// Seconds to milliseconds, e.g. 300 becomes 300,000.
				newPollInterval = pollInterval * 1000;
			}

			stopPollingService();

			// Recreate the timer.
			mUpdateTimer = new Timer(TIMER_NAME);
			mPokerNotifcationTask = new PokerNotificationTimerTask(this);

			mCurrentPollInterval = newPollInterval;
			Log.d(TAG, "Adjusting poll interval to " + mCurrentPollInterval);
			// The first run comes one full interval after scheduling, not immediately.
			mUpdateTimer.scheduleAtFixedRate(mPokerNotifcationTask,
					mCurrentPollInterval, mCurrentPollInterval);
		}
	}

	/**
	 * Generates a notification and sends it to a users phone.
	 * 
	 * @param icon
	 *            A static resource for the notification icon.
	 * @param launcher
	 *            The activity to be launched when the user clicks on the
	 *            notification.
	 * @param id
	 *            A unique id that identifies a particular type of notification.
	 *            ex. NOTIFCATION_ID_DAILY_BONUS
	 * @param pokerNotification
	 *            the notification that is being displayed.
	 */
	private void postNotification(int icon, Intent launcher, int id,
			LivePokerNotification pokerNotification) {

		// Get the icon to be used, the tickerText, and the timestamp
		Notification notification = new Notification(icon,
				pokerNotification.getTitle(), System.currentTimeMillis());

		// LED settings
		notification.ledARGB = LED_COLOR_RGB;
		notification.ledOnMS = LED_ON_MILLISECONDS;
		notification.ledOffMS = LED_OFF_MILLISECONDS;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// end LED stuff

		// Automatically cancel this notification from the notification
		// when the user clicks it in the panel.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults = notification.flags;

		// CLEAR_TOP with SINGLE_TOP reuses an open LobbyActivity instead of stacking another.
		// NEW_TASK is needed to start an activity from a service.
		launcher.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);

		// Hack to make each notification unique.
		if (pokerNotification.getType().equals(
				LivePokerNotification.NotificationType.BUDDY_ONLINE)) {
			// Every PendingIntent here uses the same request code, and the action is part of the
			// match. Giving each buddy its own action, the title's first word, keeps
			// FLAG_UPDATE_CURRENT from rewriting another buddy's intent.
			launcher.setAction(pokerNotification.getTitle().split(" ")[0]);
		}

		PendingIntent contentIntent = PendingIntent.getActivity(this, id,
				launcher, PendingIntent.FLAG_UPDATE_CURRENT);

		// Latest event info sets the message shown as a popup
		notification.setLatestEventInfo(this, pokerNotification.getTitle(),
				pokerNotification.getText(), contentIntent);

		mNotificationManager.notify(id, notification);
	}

	@Override
	/**
	 * Posts a notification for the received poker notification.
	 * 
	 * @param pokerNotification
	 *            The notification to be displayed.
	 */
	public void notifyAdHocNotificationRequestFinished(
			LivePokerNotification pokerNotification) {

		Log.d(TAG,
				"#notifyAdHocNotificationRequestFinished, Message: "
						+ pokerNotification.getText());

		int icon = R.drawable.ic_notify_gift;
		// Types not listed in the switch keep the gift icon and id.
		int notificationId = NOTIFCATION_ID_CHIP_GIFT;
		
		switch (pokerNotification.getType()) {
			case CHIP_GIFT:
				icon = R.drawable.ic_notify_gift;
				notificationId = NOTIFCATION_ID_CHIP_GIFT;
			break;
			case DAILY_BONUS:
				icon = R.drawable.ic_notify_lottery;
				notificationId = NOTIFCATION_ID_DAILY_BONUS;
			break;
			case BUDDY_ONLINE:
				icon = R.drawable.ic_notify_buddy;
				notificationId = NOTIFCATION_ID_BUDDY_ONLINE;
			default:
			break;
		}

		Intent launcher = new Intent(getApplicationContext(), LobbyActivity.class);
		
		Bundle bundle = new Bundle();
		// The type goes along to the launched activity as the "notificationType" extra.
		bundle.putSerializable("notificationType", pokerNotification.getType());
		launcher.putExtras(bundle);
		
		postNotification(icon, launcher, notificationId, pokerNotification);

	}

	@Override
	public void notifyAdHocNotificationRequestFinished(int pollInterval) {
		// The interval is in seconds; -1 stops polling and 0 doubles the current interval.
		adjustPollInterval(pollInterval);
	}

	@Override
	public void onFailure(HTTPRequestForJSON request, HTTPRequestForJSON.JSONRequestException error) {
	}

	@Override
	public void onSuccess(HTTPRequestForJSON request, JSONObject objects) {
		Log.d(TAG, "Notification Opt in set response: " + objects.toString());
	}


}
