/*
 * Exercises local notifications through the static entry points Unity calls. It uses a WorkManager
 * that runs work inline, along with Robolectric's alarm and notification shadows. queue passes
 * JSON whose firedateunixts is in seconds and then idles the main looper; fire triggers the alarm
 * by hand and returns the notification posted under the given id. The tests check the alarm's
 * trigger time, the notification's texts, icon, sound and tap target, the direct
 * NotificationService path, exact versus windowed alarms, cancelling by id or all at once, and
 * clearing shown notifications.
 */
package com.meldelix.MeldelixLocalNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.meldelix.MeldelixUnityActivity.MeldelixUnityActivity;
import com.meldelix.livepoker.R;

import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/** The local notifications as the Unity client queues them (Unity's activity, the C# statics). */
@RunWith(RobolectricTestRunner.class)
public class MeldelixLocalNotificationTest
{
    private MeldelixUnityActivity activity;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp()
    {
        // WorkManager as its test helper sets it up (not served): a database for the main thread,
        // the work run at once. Its instance is static, so each test gets a new one.
        Configuration configuration = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(), configuration,
                new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
        // setup takes the activity through create, start and resume, as a launch would. The
        // activity is then the context for every call.
        activity = Robolectric.buildActivity(MeldelixUnityActivity.class).setup().get();
        // The shadow records scheduled alarms, so tests can read each alarm's trigger time and
        // window and fire it.
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void queue(String id, long fireDate)
    {
        // firedateunixts is sent as a string of seconds. soundName names a raw resource and
        // alertLaunchImage a drawable; both are checked once the alarm fires.
        MeldelixLocalNotification._QueueLocalNotification(activity, "{\"alertTitle\":\"Daily bonus\",\"alertBody\":\"Your chips are ready\","
                + "\"alertLaunchImage\":\"icon\",\"soundName\":\"daily_bonus\",\"firedateunixts\":\"" + fireDate + "\",\"id\":\"" + id + "\"}");
        // Runs work the queue call posted to the main looper before the test reads any alarm.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification fire(ShadowAlarmManager.ScheduledAlarm alarm, int id)
    {
        // Firing sends the alarm's PendingIntent. Idling lets the receiver, and any work it
        // starts, finish before the notification is looked up by its id.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(notifications).getNotification(id);
    }

    @Test
    public void queuedNotificationIsPostedWhenItsAlarmFires() throws Exception
    {
        // Sets a time one minute ahead in seconds. For example, a clock reading of 1000 s gives
        // 1060 s, and the alarm must then trigger at 1,060,000 ms.
        long fireDate = System.currentTimeMillis() / 1000 + 60;
        queue("7", fireDate);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(fireDate * 1000, alarm.getTriggerAtMs());

        // The id string "7" from the JSON becomes notification id 7.
        Notification notification = fire(alarm, 7);
        assertEquals("Daily bonus", shadowOf(notification).getContentTitle());
        assertEquals("Your chips are ready", shadowOf(notification).getContentText());
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
        // The sound is the raw resource named by soundName, inside this app's package.
        assertEquals(Uri.parse("android.resource://com.meldelix.livepoker/raw/daily_bonus"), notification.sound);
        // Once the notification is posted, its id leaves the stored localNotifID set, so the set
        // keeps only notifications still waiting.
        assertFalse(activity.getSharedPreferences(activity.getPackageName(), 0).getStringSet("localNotifID", null).contains("7"));
        // a tap opens Unity's activity
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MeldelixUnityActivity.class.getName(), activity.getPackageManager().resolveActivity(tap, 0).activityInfo.name);
    }

    @Test
    public void belowApi31TheServicePostsIt()
    {
        // what NotificationBroadcastReceiver hands NotificationService below API 31
        Intent intent = new Intent(activity, NotificationService.class).putExtra("alertTitle", "Daily bonus")
                .putExtra("alertBody", "Your chips are ready").putExtra("iconId", R.drawable.icon).putExtra("id", 5);
        // Two services run with different ids and userInfo values. If their PendingIntents
        // collided, notification 5 would carry the later "gift" value.
        Robolectric.buildService(NotificationService.class, intent.putExtra("userInfo", "bonus")).create().startCommand(0, 1);
        Robolectric.buildService(NotificationService.class, new Intent(intent).putExtra("id", 6).putExtra("userInfo", "gift")).create().startCommand(0, 1);
        Notification notification = shadowOf(notifications).getNotification(5);
        assertEquals("Daily bonus", shadowOf(notification).getContentTitle());
        assertEquals("Your chips are ready", shadowOf(notification).getContentText());
        assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
        // each notification opens with its own userInfo
        assertEquals("bonus", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("userInfo"));
    }

    @Test
    public void exactAlarmOnlyWhenTheSystemAllowsIt()
    {
        // This static shadow flag acts as the exact-alarm permission, and both
        // _CanScheduleExactAlarms and the alarm that queue schedules follow it.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        assertFalse(MeldelixLocalNotification._CanScheduleExactAlarms(activity));
        queue("1", System.currentTimeMillis() / 1000 + 60);
        // Without the permission the alarm gets a ten-minute window: 10 × 60 × 1000 = 600,000 ms.
        assertEquals(10 * 60 * 1000L, alarms.peekNextScheduledAlarm().getWindowLengthMs());

        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        assertTrue(MeldelixLocalNotification._CanScheduleExactAlarms(activity));
        // Queuing id 1 again after the flag flips must give an exact alarm.
        queue("1", System.currentTimeMillis() / 1000 + 60);
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarms.peekNextScheduledAlarm().getWindowLengthMs());
    }

    @Test
    public void cancelsTheNamedAlarmsOrAllQueuedOnes()
    {
        long fireDate = System.currentTimeMillis() / 1000 + 60;
        queue("1", fireDate);
        queue("2", fireDate);
        queue("3", fireDate);
        // The ids are passed as one comma-separated string.
        MeldelixLocalNotification._CancelLocalNotifications(activity, "1,2");
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowAlarmManager.ScheduledAlarm> left = alarms.getScheduledAlarms();
        assertEquals(1, left.size());
        // The surviving alarm's PendingIntent request code equals the numeric id 3, and that is
        // how an alarm is tied to its id.
        assertEquals(3, shadowOf(left.get(0).operation).getRequestCode());

        MeldelixLocalNotification._CancelAllLocalNotifications(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(alarms.peekNextScheduledAlarm());
        // Cancel-all leaves the stored id set in place but empty; if the set were missing,
        // getStringSet would return the null default.
        assertTrue(activity.getSharedPreferences(activity.getPackageName(), 0).getStringSet("localNotifID", null).isEmpty());
    }

    @Test
    public void clearRemovesTheShownNotifications() throws Exception
    {
        queue("4", System.currentTimeMillis() / 1000 + 60);
        // The notification must exist before clearing, or the zero count below would prove
        // nothing.
        assertNotNull(fire(alarms.peekNextScheduledAlarm(), 4));
        MeldelixLocalNotification._ClearNotifications(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // After clearing, no posted notification remains.
        assertEquals(0, shadowOf(notifications).size());
    }
}
