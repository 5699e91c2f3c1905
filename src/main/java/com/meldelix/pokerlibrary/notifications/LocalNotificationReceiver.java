/*
 * Handles a local notification broadcast by holding a wake lock that can wake the device. While
 * the lock is held, it passes the context and intent to NotificationsPlugin for handling.
 */
package com.meldelix.pokerlibrary.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.meldelix.pokerlibrary.util.Log;

/**
 * Hands local notifications over to {@link NotificationsPlugin}
 *
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = LocalNotificationReceiver.class.getSimpleName();
    public static final String ACTION = "com.meldelix.pokerlibrary.notifications.LocalNotification";

    /**
     * Upper bound on the wake lock: if handling never finishes, the lock is released automatically
     * after 30000 ms.
     */
    private static final long WAKE_LOCK_TIMEOUT_MS = 30000l;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "Recieved local notif.");

        // Make sure the CPU does not go sleep during the handling of this.
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, ACTION);
        wl.acquire(WAKE_LOCK_TIMEOUT_MS);

        NotificationsPlugin.getInstance()
            .localNotificationReceived(context, intent);

        // Released as soon as localNotificationReceived returns, so the lock covers only the
        // synchronous handling; if that call throws, the timeout frees it instead.
        wl.release();
    }
}
