package com.meldelix.livepoker.notifications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the GCM registration and message intents and hands them, holding a wake lock, to
 * {@link GCMIntentService}, which releases it when done.
 */
public class PushNotificationBroadcastReceiver extends WakefulBroadcastReceiver {

  @Override
  public void onReceive(final Context context, final Intent intent) {
    ComponentName service = new ComponentName(context.getPackageName(), GCMIntentService.class.getName());
    startWakefulService(context, intent.setComponent(service));
    setResultCode(Activity.RESULT_OK);
  }
}
