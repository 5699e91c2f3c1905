package com.meldelix.livepoker.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.meldelix.livepoker.util.Log;

/**
 * The BroadcastReceiver which handles firing local notifications.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

  /** The action this receiver listens to. */
  public static final String ACTION = "com.meldelix.livepoker.notifications.LocalNotification";

  /** The logging tag for this class. */
  private static final String TAG = LocalNotificationReceiver.class.getSimpleName();

  /** Timeout for wake lock in millis. */
  private static final long WAKE_LOCK_TIMEOUT_MS = 30000L;

  /**
   * Handles when a Local notification is received by the Application.
   *
   * @param context The context in which the receiver is running.
   * @param intent The intent being received.
   */
  @Override
  public void onReceive(final Context context, final Intent intent) {
    Log.i(TAG, "Recieved local notif.");
    // The screen is woken and dimmed so the notification can be seen.
    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    int flags = PowerManager.SCREEN_DIM_WAKE_LOCK |
        PowerManager.ACQUIRE_CAUSES_WAKEUP;
    // The action string is used as the wake lock tag.
    PowerManager.WakeLock wakeLock = pm.newWakeLock(flags, LocalNotificationReceiver.ACTION);
    // The lock has a timeout, so it ends by itself after 30000 ms, which is 30 seconds.
    wakeLock.acquire(WAKE_LOCK_TIMEOUT_MS);
    NotificationsPlugin.getInstance().localNotificationReceived(context, intent);
  }
}
