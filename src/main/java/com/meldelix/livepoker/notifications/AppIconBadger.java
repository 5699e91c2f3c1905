package com.meldelix.livepoker.notifications;

import android.content.Context;
import android.content.Intent;

import com.meldelix.livepoker.util.Log;

/**
 * Class to handle badging on Samsung devices.
 */
public class AppIconBadger {

  /**
   * The logging tag for this class.
   */
  private static final String TAG = AppIconBadger.class.getSimpleName();

  /**
   * Checks to see if badging is supported on this device.
   *
   * @param context The application context.
   * @return true if badging is supported on this device, otherwise false.
   */
  public static boolean isBadgingSupported(final Context context) {
    SamsungBadger badger = SamsungBadger.getInstance(context);
    boolean supported = badger.supportsBadging();
    Log.i(TAG, "App icon badging supported=" + supported);
    return supported;
  }

  /**
   * Sets the number of badges on the icon for this application.
   *
   * @param context The application context.
   * @param count The current badge count to set.
   */
  public static void setBadgeCount(final Context context, final int count) {
    Log.i(TAG, "Setting badge count to: " + count);
    // A null context is rejected before any badger lookup or package query.
    if (context == null) {
      Log.w(TAG, "Encountered invalid parameters, cannot set badge count");
      return;
    }
    // Unsupported devices skip this silently. Only the log above records the attempt.
    if (isBadgingSupported(context)) {
      String packageName = context.getPackageName();
      Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
      // The badge is keyed by the launcher activity's class name, taken from the package launch
      // intent.
      String entryClassName = launchIntent.getComponent().getClassName();
      SamsungBadger badger = SamsungBadger.getInstance(context);
      badger.setCurrentBadgeCount(entryClassName, count);
    }
  }

  /**
   * Clears all badges from the icon for this application.
   *
   * @param context The application context.
   */
  public static void clearAppIconBadges(final Context context) {
    Log.i(TAG, "Clearing all app icon badges");
    if (context == null) {
      Log.w(TAG, "Encountered invalid parameters, cannot clear app icon badges");
      return;
    }
    if (isBadgingSupported(context)) {
      SamsungBadger badger = SamsungBadger.getInstance(context);
      badger.clearAllBadges();
    }
  }

}
