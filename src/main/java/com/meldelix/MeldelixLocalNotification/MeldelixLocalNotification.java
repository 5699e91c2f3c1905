/*
 * Parses a JSON description of a local notification, copies its fields onto a broadcast intent for
 * NotificationBroadcastReceiver, and has AlarmManager fire that intent at a given time. Each id
 * that is queued is also added to a string set in the package-named SharedPreferences. The cancel
 * methods rebuild a matching PendingIntent from those stored ids, or from a caller's
 * comma-separated list, and cancel the alarms. Every public entry point that does work posts it to
 * the activity's UI thread and returns at once, so callers never see results or exceptions;
 * failures are only logged.
 */
package com.meldelix.MeldelixLocalNotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from the in-memory id counter and the persisted id set; all methods are static
 * and take the calling Activity only to reach its context and UI thread.
 */
public class MeldelixLocalNotification {

    private static final String TAG = "MeldelixLocalNotif.java : ";

    /**
     * Next id handed out when the JSON carries none. It is held only in memory, so it starts again
     * at 1 in a new process, and explicit ids never advance it.
     */
    private static int notificationID = 1;
    /**
     * SharedPreferences key of the string set that holds every queued id; cancel-all reads it and
     * then empties it.
     */
    public static final String localNotifID = "localNotifID";

    /**
     * Each constant serves both as the JSON field name read from the input and as the intent extra
     * name put on the broadcast, except ICON_ID, which is computed here rather than read.
     */
    public static final class Keys {
        public static final String TITLE = "alertTitle";
        public static final String CONTENT = "alertBody";
        public static final String ICON_NAME = "alertLaunchImage";
        public static final String LARGE_ICON_NAME = "largeIcon";
        public static final String ICON_ID = "iconId";
        /**
         * Fire time given as Unix seconds in string form; it is multiplied by 1000 before being
         * passed to AlarmManager.
         */
        public static final String FIREDATEUNIXTS = "firedateunixts";
        public static final String TICKER = "ticker";
        public static final String USER_INFO = "userInfo";
        public static final String SOUND = "soundName";
        public static final String ID = "id";
        public static final String RICHIMAGE = "richImageKey";
        public static final String RICHIMAGE_LAYOUT_COLLAPSED = "collapsedLayout";
        public static final String RICHIMAGE_LAYOUT_EXPANDED =  "expandedLayout";
    }

    /**
     * Check whether exact alarms may be scheduled on this device.
     */
    public static boolean _CanScheduleExactAlarms(Activity activity) {
        // canScheduleExactAlarms is only consulted from SDK 31 on. Below it this returns true
        // without asking the system.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true;    // no check needed below SDK 31
        }

        // A null activity reports false, which sends a caller to the inexact window path instead
        // of setExact.
        if (activity == null) {
            return false;
        }
        /* Ask whether scheduling exact alarms is enabled on this device
         */
        AlarmManager alarmManager = (AlarmManager) activity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return false;
        }
        return alarmManager.canScheduleExactAlarms();
    }

    /*
     * Queue a local notification to be delivered at the given fire date
     */
    public static void _QueueLocalNotification(final Activity activity, final String localNotificationString)
    {
        // Parsing and scheduling happen later on the UI thread, so this call returns before the
        // alarm exists and any exception stays inside the runnable.
        activity.runOnUiThread(new Runnable(){
            public void run(){
                try {
                    Log.d(TAG, "_QueueLocalNotification" + localNotificationString);

                    Context context = activity.getApplicationContext();

                    // Malformed JSON throws here and lands in the JSONException catch, so nothing
                    // is stored and no alarm is set.
                    JSONObject localNotification = new JSONObject(localNotificationString);

                    AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // A missing AlarmManager does not stop the method: the id is still recorded
                    // below, but the alarm call is skipped by the null check near the end.
                    if (alarm == null) {
                        Log.e(TAG,"Error !!!!!! can't find Alarm Manager !");
                    }

                    // An explicit intent for the receiver; the cancel methods build the same
                    // component so that their PendingIntents match this one.
                    Intent intent = new Intent(context,  NotificationBroadcastReceiver.class);

                    // Optional text fields are copied as strings; getString also turns a numeric
                    // JSON value into its string form.
                    if(localNotification.has(Keys.TITLE)){
                        intent.putExtra(Keys.TITLE, localNotification.getString(Keys.TITLE));
                    } else{
                        Log.e(TAG,"alertTitle is not set in local notification");
                    }

                    if(localNotification.has(Keys.CONTENT)){
                        intent.putExtra(Keys.CONTENT, localNotification.getString(Keys.CONTENT));
                    } else{
                        Log.e(TAG,"alertBody is not set in local notification");
                    }

                    if(localNotification.has(Keys.TICKER)){
                        intent.putExtra(Keys.TICKER, localNotification.getString(Keys.TICKER));
                    } else{
                        Log.d(TAG,"ticker is not set in local notification");
                    }

                    if(localNotification.has(Keys.USER_INFO)){
                        intent.putExtra(Keys.USER_INFO, localNotification.getString(Keys.USER_INFO));
                    } else{
                        Log.d(TAG,"userInfo is not set in local notification");
                    }

                    if(localNotification.has(Keys.LARGE_ICON_NAME)){
                        intent.putExtra(Keys.LARGE_ICON_NAME, localNotification.getString(Keys.LARGE_ICON_NAME));
                    } else{
                        Log.d(TAG,"largeIconName is not set in local notification");
                    }

                    // note this ICON is not optional, will ignore this delivery if this parameter is not set

                    if(localNotification.has(Keys.ICON_NAME)){
                        // getIdentifier returns 0 when no drawable has that name, and that 0 is
                        // still sent as the icon id extra.
                        int iconId = context.getResources().getIdentifier(localNotification.getString(MeldelixLocalNotification.Keys.ICON_NAME), "drawable", context.getPackageName());
                        if(iconId == 0)
                        {
                            Log.d(TAG,"alertLaunchImage icon id is 0");
                        }
                        intent.putExtra(Keys.ICON_ID, iconId);
                        intent.putExtra(Keys.ICON_NAME, localNotification.getString(Keys.ICON_NAME)); // NotificationWorker reads the name
                    } else{
                        Log.e(TAG,"alertLaunchImage is not set in local notification, NotificationManager will ignore this notification");
                    }

                    // timeDiff fixed to 10 minutes (in millisecond) = 10 * 60 * 1000
                    long timeDiff = 10 * 60 * 1000l;
                    // When no fire date is given, the alarm defaults to ten minutes from now; for
                    // example now + 600000 ms.
                    long time = System.currentTimeMillis() + timeDiff;   // default value is 10 mins

                    // The raw seconds string is forwarded as an extra as well; for example "90"
                    // becomes an alarm time of 90000 ms. A value that is not a number throws
                    // NumberFormatException, caught by the general catch before anything is
                    // scheduled.
                    if(localNotification.has(Keys.FIREDATEUNIXTS)){
                        intent.putExtra(Keys.FIREDATEUNIXTS, localNotification.getString(Keys.FIREDATEUNIXTS));
                        // the value is in seconds, the alarm needs milliseconds
                        time = Long.parseLong(localNotification.getString(Keys.FIREDATEUNIXTS)) * 1000l;

                    } else{
                        Log.d(TAG,"firedateunixts is not set in local notification, will set default 10 mins");
                    }

                    if(localNotification.has(Keys.SOUND)) {
                        String sound = localNotification.getString(Keys.SOUND);
                        // An empty sound name is treated like an absent one, so the extra is left
                        // off.
                        if (!sound.isEmpty()) {
                            Log.i(TAG,"sound is set in local notification sound="+sound);
                            intent.putExtra(Keys.SOUND, sound);
                        } else {
                            Log.i(TAG,"sound is not set in local notification, will set the default sound");
                        }
                    }
                    else {
                        Log.d(TAG,"sound is not set in local notification, will set the default sound");
                    }

                    int id = notificationID;

                    // An explicit id is used as given and must parse as an int. Reusing any id,
                    // explicit or auto-assigned, replaces the earlier alarm, because the
                    // PendingIntent below with the same request code is cancelled and recreated.
                    if(localNotification.has(Keys.ID)){
                        id = Integer.parseInt(localNotification.getString(Keys.ID));
                    } else{
                        id = notificationID;
                        notificationID++; // we make it auto increasing in case next notification doesn't specify the id
                        Log.d(TAG,"id is not set in local notification, will set auto-increased id : "+id);
                    }

                    intent.putExtra(Keys.ID, id);

                    if(localNotification.has(Keys.RICHIMAGE)){
                        intent.putExtra(Keys.RICHIMAGE, localNotification.getString(Keys.RICHIMAGE));
                    } else{
                        Log.e(TAG,"RICHIMAGE is not set in local notification");
                    }

                    if(localNotification.has(Keys.RICHIMAGE_LAYOUT_COLLAPSED))
                    {
                        intent.putExtra(Keys.RICHIMAGE_LAYOUT_COLLAPSED, localNotification.getString(Keys.RICHIMAGE_LAYOUT_COLLAPSED));
                    }

                    if(localNotification.has(Keys.RICHIMAGE_LAYOUT_EXPANDED))
                    {
                        intent.putExtra(Keys.RICHIMAGE_LAYOUT_EXPANDED, localNotification.getString(Keys.RICHIMAGE_LAYOUT_EXPANDED));
                    }

                    // The package-named preferences file and the localNotifID key are shared with
                    // both cancel methods, which read the same set.
                    SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getApplicationContext().getPackageName(), Context.MODE_MULTI_PROCESS);
                    if(sharedPreferences != null) {
                        // Copied because the set returned by getStringSet must not be modified in
                        // place; a duplicate id leaves the set unchanged.
                        Set<String> notificationIDSet = new HashSet<>(sharedPreferences.getStringSet(MeldelixLocalNotification.localNotifID, new HashSet<String>()));
                        notificationIDSet.add(String.valueOf(id));
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putStringSet(MeldelixLocalNotification.localNotifID, notificationIDSet);
                        // apply writes asynchronously, so the set is updated in memory at once and
                        // on disk later.
                        editor.apply();
                    }
                    else {
                        Log.e(TAG,"Error!!!! sharedPreferences NULL");
                    }
                    

                    PendingIntent sender;
                    // FLAG_CANCEL_CURRENT discards any existing PendingIntent with this request
                    // code and intent, so the new extras take effect; FLAG_IMMUTABLE is added from
                    // API 23 onward.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        sender = PendingIntent.getBroadcast(context, id, intent,
                                    PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    } else {
                        sender = PendingIntent.getBroadcast(context, id, intent,PendingIntent.FLAG_CANCEL_CURRENT);
                    }

                    if(alarm != null) {
                        // Below API 31 the check always returns true, so setExact is used; on API
                        // 31 and above it depends on whether the app may schedule exact alarms.
                        if(_CanScheduleExactAlarms(activity)) {
                            Log.d(TAG,"Schedule a EXACT time for local notification!");
                            alarm.setExact(AlarmManager.RTC_WAKEUP, time, sender);
                        } else {
                            Log.d(TAG,"Schedule a WINDOW time for local notification!");
                            // The window length reuses timeDiff, so delivery may fall anywhere
                            // from time to time + 600000 ms.
                            alarm.setWindow(AlarmManager.RTC_WAKEUP, time, timeDiff, sender);
                        }
                    }
                    // Logged even when AlarmManager was null and no alarm was set.
                    Log.d(TAG,"Setting AlarmManager wake up at " + time);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(TAG,"JSONException triggered ");
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG,"Exception triggerd ");
                }
            }
        });
    }

    /*
     * Clear all the displayed notifications in Notification Bar
     */
    public static void _ClearNotifications(Activity activity)
    {
        // Removes notifications already shown; alarms that have not yet fired are not touched. A
        // failure, including a null NotificationManager, is only logged.
        activity.runOnUiThread(new Runnable(){
            public void run(){
                try{
                    NotificationManager notificationManager = (NotificationManager)activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();
                }
                catch (Exception e) {
                    Log.e(TAG,"cancelAll Exception thrown");
                }
            }
        });
    }

    /*
    * Cancel all the registered local notifications that are waiting for notification manager to deliver from AlarmManager
    * */
    public static void _CancelAllLocalNotifications(Activity activity)
    {
        activity.runOnUiThread(new Runnable(){
            public void run(){
                Context context = activity.getApplicationContext();
                // A PendingIntent match compares the request code, the flags it keeps (such as
                // FLAG_IMMUTABLE or FLAG_ONE_SHOT) and the intent's component, action, data and
                // categories, but not its extras. A bare intent for the same receiver with the
                // stored id and the queue's flags therefore finds the alarm queued above.
                Intent intent = new Intent(context,  NotificationBroadcastReceiver.class);

                // The same file and key that _QueueLocalNotification writes to.
                SharedPreferences sharedPreferences = activity.getSharedPreferences(activity.getApplicationContext().getPackageName(), Context.MODE_MULTI_PROCESS);
                if(sharedPreferences != null) {
                    Set<String> notificationIDSet = new HashSet<>(sharedPreferences.getStringSet(MeldelixLocalNotification.localNotifID, new HashSet<String>()));
                    AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // Only all-digit strings are cancelled, so an entry such as "-5" is skipped
                    // silently.
                    Pattern p = Pattern.compile("[0-9]+");
                    for (String str: notificationIDSet) {
                        try {
                            if(p.matcher(str).matches()) {
                                PendingIntent alarmIntent;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    alarmIntent = PendingIntent.getBroadcast(context, Integer.parseInt(str), intent,
                                            PendingIntent.FLAG_IMMUTABLE);
                                } else {
                                    alarmIntent = PendingIntent.getBroadcast(context, Integer.parseInt(str), intent,
                                            0);
                                }
                                // Cancelled one id at a time; an exception on one entry is logged
                                // and the loop goes on with the rest.
                                alarmMgr.cancel(alarmIntent);
                            }
                        } catch (IllegalArgumentException iae)
                        {
                            // NumberFormatException is a subclass of IllegalArgumentException, so
                            // a digit string too large for an int, such as "99999999999", passes
                            // the regex, fails parseInt and lands here.
                            Log.e(TAG,"IllegalArgumentException is thrown likely by \"regex.Matcher\" class when attempt to cancel notification. msg="+iae.getMessage());
                        }
                        catch (Exception e)
                        {
                            Log.e(TAG, "Exception is thrown when attempt to cancel notification. msg="+e.getMessage());
                        }
                    }
                    // The stored set is emptied even for entries that were skipped or failed
                    // above.
                    notificationIDSet.clear();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putStringSet(MeldelixLocalNotification.localNotifID, notificationIDSet);
                    editor.apply();
                }
            }
        });
    }

    /*
    * Cancel a list of registered local notifications that are waiting for notification manager to deliver from AlarmManager
    * */
    public static void _CancelLocalNotifications(Activity activity, final String notifIDListString)
    {
        activity.runOnUiThread(new Runnable(){
            public void run(){
                Context context = activity.getApplicationContext();
                try{
                    // should match the same intent, requestCode (id) as _QueueLocalNotification()
                    Intent intent = new Intent(context,  NotificationBroadcastReceiver.class);
                    AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                    // Splits on bare commas with no trimming, so "3, 4" yields " 4", which
                    // parseInt rejects.
                    String[] idList = notifIDListString.split(",");

                    // The try surrounds the whole loop, so the first id that fails stops the rest
                    // from being cancelled. The stored id set is left unchanged here.
                    for(String idString : idList) {
                        PendingIntent alarmIntent;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            alarmIntent = PendingIntent.getBroadcast(context, Integer.parseInt(idString), intent,
                                    PendingIntent.FLAG_IMMUTABLE);
                        } else {
                            alarmIntent = PendingIntent.getBroadcast(context, Integer.parseInt(idString), intent,
                                    0);
                        }
                        alarmMgr.cancel(alarmIntent);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    public static void _ScheduleNotifications(Activity activity)
    {
        // intentionally empty
    }

    public static void _DonotDisturb(Activity activity, final String startTime, final String endTime) {
        // intentionally empty
    }
}
