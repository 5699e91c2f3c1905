/*
 * Connects Android push and local notifications to a list of listeners through one shared
 * instance. Registration picks Amazon Device Messaging or GCM from a service string, and the
 * outcome reaches listeners through registrationSucceeded or registrationFailed. Local
 * notifications are stored as JSON in a broadcast PendingIntent that is set on AlarmManager. When
 * a push or local broadcast arrives, its payload is parsed and posted as a system notification,
 * and then passed to listeners. Tapping that notification launches NotificationLauncherActivity
 * with the payload in its extras. checkNotificationClicked records such clicks in two queues, and
 * they reach listeners only when checkIfAppStartedByNotification drains them.
 */
package com.meldelix.livepoker.notifications;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.amazon.device.messaging.ADM;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.meldelix.livepoker.android_plugin.R;
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.util.ThreadPoolHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

public final class NotificationsPlugin {
    private static final String TAG = NotificationsPlugin.class.getSimpleName();
    private static final NotificationsPlugin INSTANCE = new NotificationsPlugin();

    /**
     * Key of the nested object in a push payload that holds the Android fields, such as the body.
     */
    private static final String KEY_MESSAGE_PLATFORM = "android";

    private static final String KEY_MESSAGE_ID = "id";
    private static final String KEY_MESSAGE_TITLE = "title";
    /**
     * The body is read under this key from the "android" object for pushes, but from the top level
     * for local notifications.
     */
    private static final String KEY_MESSAGE_BODY = "alert";

    private static final String KEY_PAYLOAD = "payload";

    private static final String KEY_LOCAL_NOTIF_PAYLOAD = "localNotifPayload";

    private static final String KEY_FIRE_DATE = "fireDate";

    /**
     * Opaque red in ARGB, used for the notification LED, which blinks 1000 ms on and 500 ms off.
     */
    private static final int LED_COLOR_RGB = 0xFFFF0000;

    private static final int LED_ON_MILLISECONDS = 1000;

    private static final int LED_OFF_MILLISECONDS = 500;

    public static NotificationsPlugin getInstance() {
        return INSTANCE;
    }

    private final List<NotificationListener> listeners = new ArrayList<NotificationListener>();

    /**
     * Click payloads are queued here by checkNotificationClicked. checkIfAppStartedByNotification
     * later hands each of them to the listeners once.
     */
    private final Queue<String> pushNotifClickPayloads = new LinkedList<String>();
    private final Queue<String> localNotifClickPayloads = new LinkedList<String>();
    /**
     * Number shown on each posted notification; it only grows, by one per post, and nothing here
     * resets it.
     */
    private int numNotifications;

    private NotificationsPlugin() {
    }

    /**
     * Reads both payload keys from the launch extras, and either, both or neither may be present.
     * Each valid payload is queued instead of sent, so listeners added after this call still
     * receive it.
     */
    public void checkNotificationClicked(Bundle extras) {
        //see if this was started by a notification
        String pushNotifPayload = extras.getString(KEY_PAYLOAD);
        String localNotifPayload = extras.getString(KEY_LOCAL_NOTIF_PAYLOAD);

        // A string that is not a JSON object, such as an array or plain text, is dropped without a
        // log line.
        if (pushNotifPayload != null && isJsonValid(pushNotifPayload)) {
            Log.i(TAG, "Push notification clicked.");
            pushNotifClickPayloads.add(pushNotifPayload);
        }

        if (localNotifPayload != null && isJsonValid(localNotifPayload)) {
            Log.i(TAG, "Local notification clicked.");
            localNotifClickPayloads.add(localNotifPayload);
        }
    }

    /**
     * Only the exact strings "ADM" and "GCM" are accepted; anything else, including null, is only
     * logged and no listener is told.
     */
    public void register(Context context, String gcmSenderId, String pushNotificationService) {
        if ("ADM".equals(pushNotificationService)) {
            registerWithAmazonDeviceMessaging(context);
        } else if ("GCM".equals(pushNotificationService)) {
            registerWithGooglePlayServices(context, gcmSenderId);
        } else {
            Log.e(TAG, "Attempting to register unrecognized pushNotificationService=" + pushNotificationService);
        }
    }

    private void registerWithAmazonDeviceMessaging(Context context) {
        final ADM adm = new ADM(context);
        if (adm.getRegistrationId() == null) {
            adm.startRegister();
        } else {
            adm.startRegister();
        }
    }

    /**
     * When Play Services is unavailable, the failure is reported synchronously, so listeners hear
     * of it before register returns.
     */
    private void registerWithGooglePlayServices(Context context, String gcmSenderId) {
        if (isGooglePlayServicesAvailable(context)) {
            Log.i(TAG, "Google play services ok, registering in background.");
            registerUsingGCMInBackground(context, gcmSenderId);
        } else {
            final String message = "No valid Google Play Services APK found.";
            Log.e(TAG, message);
            registrationFailed(message);
        }
    }

    /**
     * Params are nullable
     */
    public void registrationSucceeded(String regId) {
        Log.i(TAG, "Registration succeeded, received registration id: " + regId);
        // A null id is still logged above, but listeners are not called.
        if (regId != null) {
            for (NotificationListener l : listeners) {
                l.onRegistrationSucceeded(regId);
            }
        }
    }

    public void registrationFailed(String error) {
        Log.e(TAG, "Registration failed, received error: " + error);
        if (error != null) {
            for (NotificationListener l : listeners) {
                l.onRegistrationFailed(error);
            }
        }
    }

    /**
     * Unregistration has no callback of its own, so listeners receive it as a failure whose
     * message starts with "Unregistered: ".
     */
    public void unregistered(String registrationId) {
        for (NotificationListener l : listeners) {
            l.onRegistrationFailed("Unregistered: " + registrationId);
        }
    }

    /**
     * Returns false for a null context and for every result code other than SUCCESS.
     */
    private boolean isGooglePlayServicesAvailable(Context context) {
        boolean result = false;
        if (context != null) {
            final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            if (resultCode == ConnectionResult.SUCCESS) {
                result = true;
            }
        }
        return result;
    }

    /**
     * gcm.register blocks on the network, so it runs on a pool thread; the listener callbacks from
     * here therefore run on that thread, not the caller's.
     */
    private void registerUsingGCMInBackground(final Context context, final String gcmSenderId) {
        ThreadPoolHelper.executeOnThread(new Runnable() {
            @Override
            public void run() {
                final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

                // With a null sender id, the task ends without calling either callback.
                if (gcmSenderId != null) {
                    try {
                        final String regId = gcm.register(gcmSenderId);
                        registrationSucceeded(regId);
                    } catch (Exception e) {
                        final String error = "There was an error while registering to GCM. Error: " + e.getMessage();
                        Log.e(TAG, error);
                        registrationFailed(error);
                    }
                }
            }
        });
    }

    /**
     * fireDate is wall-clock time in epoch milliseconds, as RTC_WAKEUP uses, and the alarm wakes
     * the device. The id is the PendingIntent request code, which lets a later call replace or
     * cancel this alarm.
     */
    public void scheduleLocalNotification(Context context, int id, long fireDate, String title, String message) {
        Log.i(TAG, "Scheduling local notification, id: " + id + ",fireDate: " + fireDate
                + ", title: " + title + ", message: " + message);

        final String payload = LocalNotification.buildJson(id, fireDate, title, message);
        // If serialization fails, nothing is scheduled and the caller is not told.
        if (payload != null) {
            final Bundle extras = new Bundle();
            extras.putString(KEY_LOCAL_NOTIF_PAYLOAD, payload);

            final Intent intent = new Intent("com.meldelix.livepoker.notifications.LocalNotification");
            intent.putExtras(extras);

            // With the same id and action, FLAG_UPDATE_CURRENT reuses the existing PendingIntent
            // and swaps in the new payload extras.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context,
                    id,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
            );
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // Clearing first means a second call for the same id replaces the first alarm:
            // scheduling id 7 for time A and then time B leaves only the alarm at B.
            alarmManager.cancel(pendingIntent);
            alarmManager.set(AlarmManager.RTC_WAKEUP, fireDate, pendingIntent);
        }
    }

    /**
     * Intent matching ignores extras, so this bare intent, with the same action and request code,
     * finds the PendingIntent built by scheduleLocalNotification.
     */
    public void cancelLocalNotification(Context context, int id) {
        PendingIntent pi = PendingIntent.getBroadcast(
                context,
                id,
                new Intent("com.meldelix.livepoker.notifications.LocalNotification"),
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        // Cancelling the PendingIntent as well as the alarm means a later getBroadcast for this id
        // builds a new one.
        pi.cancel();

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(pi);
    }

    /**
     * A push that cannot be parsed or lacks required fields yields null, and is neither shown nor
     * forwarded.
     */
    public void pushNotificationReceived(Context context, Intent intent) {
        final PushNotification pushNotification = PushNotification.fromIntent(intent);
        if (pushNotification != null) {
            // Every push uses notification id 0, so each new push replaces the previous one in the
            // tray, and its click intent carries the newest payload.
            postPushNotification(context, 0, pushNotification.title, pushNotification.body, pushNotification.json);

            for (NotificationListener l : listeners) {
                l.onPushNotificationReceived(pushNotification.json);
            }
        }
    }

    public void localNotificationReceived(Context context, Intent intent) {
        final LocalNotification localNotification = LocalNotification.fromIntent(intent);
        if (localNotification != null) {
            // Local notifications reuse their scheduling id, so different ids show side by side
            // while a repeated id replaces its earlier entry.
            postLocalNotification(context, localNotification.id, localNotification.title, localNotification.body,
                    localNotification.json);

            for (NotificationListener l : listeners) {
                l.onLocalNotificationReceived(localNotification.json);
            }
        }
    }

    /**
     * Hands on (and removes) every queued push click first, then every local click. Each payload
     * was validated when queued and is checked again here.
     */
    public void checkIfAppStartedByNotification() {
        Log.i(TAG, "Checking if app started by notification");

        if (pushNotifClickPayloads.isEmpty() && localNotifClickPayloads.isEmpty()) {
            Log.i(TAG, "App not started by a notification, notification payload not present in extras.");
        } else {
            // poll removes each payload as it is handed on, so a second call delivers nothing
            // until new clicks are queued; payloads are consumed even when there are no listeners.
            for (String p; (p = pushNotifClickPayloads.poll()) != null; ) {
                if (isJsonValid(p)) {
                    for (NotificationListener l : listeners) {
                        l.onPushNotificationClicked(p);
                    }
                }
            }

            for (String p; (p = localNotifClickPayloads.poll()) != null; ) {
                if (isJsonValid(p)) {
                    for (NotificationListener l : listeners) {
                        l.onLocalNotificationClicked(p);
                    }
                }
            }
        }
    }

    private void postPushNotification(Context context, int id, String title, String message, String json) {
        postNotification(context, id, title, message, KEY_PAYLOAD, json);
    }

    private void postLocalNotification(Context context, int id, String title, String message, String json) {
        postNotification(context, id, title, message, KEY_LOCAL_NOTIF_PAYLOAD, json);
    }

    /**
     * jsonKey decides which extra the launched activity receives, and checkNotificationClicked
     * uses that key to tell push clicks from local clicks.
     */
    private void postNotification(Context context, int id, String title, String message, String jsonKey, String json) {
        Log.i(TAG, "Posting notification with id: " + id + " title: " + title + "message: "
                + message + " dataKey: " + jsonKey + " data: " + json);

        final Bundle extras = new Bundle();
        extras.putString(jsonKey, json);

        // The launcher action and category, together with NEW_TASK, let the notification start the
        // app from a context that is not an activity, such as a broadcast receiver.
        final Intent launcher = new Intent(context, NotificationLauncherActivity.class);
        launcher.setAction(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        launcher.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launcher.putExtras(extras);

        // The notification id doubles as the request code, so each id keeps its own click intent,
        // and FLAG_UPDATE_CURRENT refreshes its payload when the id is reused.
        final PendingIntent contentIntent = PendingIntent.getActivity(
                context,
                id,
                launcher,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.meldelix_poker_appicon);
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.notif_icon);
        builder.setLargeIcon(largeIcon);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setLights(LED_COLOR_RGB, LED_ON_MILLISECONDS, LED_OFF_MILLISECONDS);
        builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
        // Auto-cancel removes the notification from the tray when it is tapped.
        builder.setAutoCancel(true);
        // Pre-increment makes the first notification show 1, the second 2, and so on for the life
        // of the process.
        builder.setNumber(++numNotifications);
        builder.setContentIntent(contentIntent);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));

        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, builder.build());

        // The badge is set to 1 on every post, whatever numNotifications holds.
        AppIconBadger.setBadgeCount(context, 1);
    }

    public void addNotificationListener(NotificationListener listener) {
        listeners.add(listener);
    }

    /**
     * Passes only text that parses as a JSON object; for example, "[1]" and "hello" both fail.
     */
    private boolean isJsonValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            return false;
        }
        return true;
    }

    /**
     * Holds the title and body to display, plus the raw payload string that listeners receive
     * unchanged.
     */
    private static final class PushNotification {
        private final String title;
        private final String body;
        private final String json;

        PushNotification(String title, String body, String json) {
            this.title = title;
            this.body = body;
            this.json = json;
        }

        /**
         * Example: the payload {"title":"Hi","android":{"alert":"Go"}} gives title "Hi" and body
         * "Go". Without a top-level title, the title is empty. A missing or non-object "android",
         * or a missing "alert", gives null.
         */
        static PushNotification fromIntent(Intent intent) {
            PushNotification result = null;
            try {
                Bundle extras = intent.getExtras();
                Log.i(TAG, "pushNotificationReceived called, extras: " + extras.toString());
                String payload = extras.getString(KEY_PAYLOAD);
                if (payload == null) {
                    Log.w(TAG, "Received message with no payload string.");
                } else {
                    //Extract the payload for the android platform
                    JSONObject jsonObj = new JSONObject(payload);
                    if (jsonObj != null && !jsonObj.isNull(KEY_MESSAGE_PLATFORM)) {
                        JSONObject platformObj = jsonObj.getJSONObject(KEY_MESSAGE_PLATFORM);
                        if (platformObj.isNull(KEY_MESSAGE_BODY)) {
                            Log.e(TAG, "Message payload missing message body.");
                        } else {
                            String title = "";
                            if (!jsonObj.isNull(KEY_MESSAGE_TITLE))
                                title = jsonObj.getString(KEY_MESSAGE_TITLE);
                            String body = platformObj.getString(KEY_MESSAGE_BODY);

                            result = new PushNotification(title, body, payload);
                        }
                    } else {
                        Log.e(TAG, "Message payload missing required values.");
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "Encountered error handling message: " + e.getMessage());
            }
            return result;
        }

    }

    /**
     * Reads the JSON that buildJson writes; fireDate is written but never read back.
     */
    private static final class LocalNotification {
        private final int id;
        private final String title;
        private final String body;
        private final String json;

        LocalNotification(int id, String title, String body, String json) {
            this.id = id;
            this.title = title;
            this.body = body;
            this.json = json;
        }

        static LocalNotification fromIntent(Intent intent) {
            LocalNotification result = null;
            try {
                Bundle extras = intent.getExtras();
                Log.i(TAG, "localNotificationReceived called, extras: " + extras.toString());
                String payload = extras.getString(KEY_LOCAL_NOTIF_PAYLOAD);
                if (payload == null) {
                    Log.w(TAG, "Received message with no payload string.");
                } else {
                    JSONObject jsonObj = new JSONObject(payload);
                    // id, title and alert must all be present and non-null at the top level.
                    // buildJson output meets this when its title and message are non-null.
                    if (jsonObj == null
                            || jsonObj.isNull(KEY_MESSAGE_ID)
                            || jsonObj.isNull(KEY_MESSAGE_TITLE)
                            || jsonObj.isNull(KEY_MESSAGE_BODY)) {
                        Log.e(TAG, "Message payload missing required values.");
                    } else {
                        int id = jsonObj.getInt(KEY_MESSAGE_ID);
                        String title = jsonObj.getString(KEY_MESSAGE_TITLE);
                        String body = jsonObj.getString(KEY_MESSAGE_BODY);

                        result = new LocalNotification(id, title, body, payload);
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "Encountered error handling message: " + e.getMessage());
            }
            return result;
        }

        /**
         * Example: id 3, fireDate 1000, title "A" and message "B" give
         * {"id":3,"fireDate":1000,"title":"A","alert":"B"}, in no guaranteed key order. Returns
         * null on a JSONException.
         */
        static String buildJson(int id, long fireDate, String title, String message) {
            String result = null;
            try {
                final JSONObject jsonObj = new JSONObject();
                jsonObj.put(KEY_MESSAGE_ID, id);
                jsonObj.put(KEY_FIRE_DATE, fireDate);
                jsonObj.put(KEY_MESSAGE_TITLE, title);
                jsonObj.put(KEY_MESSAGE_BODY, message);
                result = jsonObj.toString();
            } catch (JSONException e) {
                Log.e(TAG, "Could not serialize local notification: " + e.getMessage());
            }
            return result;
        }
    }
}
