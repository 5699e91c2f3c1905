package com.meldelix.livepoker.notifications;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.meldelix.livepoker.util.Log;

/**
 * An Activity may be started by the operating system or user from
 * the notification center of the device.  Once we have started, we
 * must check to see if we had data from a notification click.
 *
 * This is not intended to be a user-interactable Activity.  It
 * hands the notification data on, launches the app and finishes at once.
 */
public class NotificationLauncherActivity extends Activity {

  /** The logging tag for this class. */
  private static final String TAG = NotificationLauncherActivity.class.getSimpleName();

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Intent intent = getIntent();
    Bundle bundle = intent.getExtras();
    // A launch with no extras still goes on to start the app. Only the click report is skipped.
    if (bundle == null) {
      Log.w(TAG, "NotificationLauncherActivity launched was without extras (i.e. notification payload).");
    } else {
      NotificationsPlugin notifPlugin = NotificationsPlugin.getInstance();
      // Click data goes to the plugin before the app starts, so it is there when the app asks for
      // it.
      notifPlugin.checkNotificationClicked(bundle);
    }

    Context context = getApplicationContext();
    PackageManager pm = context.getPackageManager();
    String packageName = context.getPackageName();
    Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
    // Start the real launcher activity, then finish so this one never stays on the back stack.
    startActivity(launchIntent);
    finish();
  }
}
