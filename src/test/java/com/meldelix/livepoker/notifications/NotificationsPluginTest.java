/*
 * Drives the notifications plug-in through NotificationsPluginUnityBridge as Unity would, and
 * checks both what reaches the system and what comes back to Unity. Robolectric's shadows take the
 * place of the alarm manager, notification manager, package manager and service starts, so a test
 * fires an alarm or runs a requested IntentService by hand and then idles the main looper. Replies
 * to Unity are read from UnityPlayer.sentMessages, whose entries hold a listener name, a method
 * and a payload; awaitUnity polls the list and lastUnity picks the latest match. Before each test
 * the list is cleared, a launch left by an earlier notification tap is consumed, and the list is
 * cleared again.
 */
package com.meldelix.livepoker.notifications;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.meldelix.MeldelixUnityActivity.MeldelixUnityActivity;
import com.meldelix.livepoker.presentation.LoadingActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;

/** The notifications plug-in as its host, Unity, drives it through NotificationsPluginUnityBridge. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsPluginTest {

    private Application app;
    private Activity unity;
    private NotificationManager notificationManager;

    @Before
    public void startUnity() {
        // Makes Process.myPid() return the JVM's real pid instead of Robolectric's default.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        UnityPlayer.sentMessages.clear();
        app = RuntimeEnvironment.getApplication();
        // setupActivity runs create, start and resume, so the Unity activity is live when passed
        // to the bridge calls.
        unity = Robolectric.setupActivity(MeldelixUnityActivity.class);
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationsPluginUnityBridge.checkIfAppStartedByNotification(); // clicks of earlier tests
        // Cleared again so anything the check above sent about earlier taps cannot satisfy
        // awaitUnity in this test.
        UnityPlayer.sentMessages.clear();
    }

    @Test
    public void localNotificationFiresAtItsAlarmAndUnityIsTold() throws Exception {
        long fireDate = System.currentTimeMillis() + 60000;
        NotificationsPluginUnityBridge.scheduleLocalNotification(unity, 7, fireDate, "Free chips", "Come and play");

        // The scheduled trigger must be exactly the fireDate passed in, here now plus 60000 ms.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(fireDate, alarm.getTriggerAtMs());
        // Sending the alarm's PendingIntent delivers its broadcast as the system would at fire
        // time; idling the looper lets the receiver run and post.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        // The notification is posted under the id it was scheduled with, 7, and the JSON Unity
        // gets carries the same id.
        Notification posted = shadowOf(notificationManager).getNotification(7);
        assertEquals("Free chips", shadowOf(posted).getContentTitle());
        assertEquals("Come and play", shadowOf(posted).getContentText());
        JSONObject payload = new JSONObject(awaitUnity("HandleLocalNotification"));
        assertEquals(7, payload.getInt("id"));
    }

    @Test
    public void cancelledLocalNotificationHasNoAlarm() {
        NotificationsPluginUnityBridge.scheduleLocalNotification(unity, 8, System.currentTimeMillis() + 60000, "a", "b");
        // Cancelling with the same id must remove the alarm set for it, leaving none scheduled.
        NotificationsPluginUnityBridge.cancelLocalNotification(unity, 8);
        assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
    }

    @Test
    public void gcmRegistrationNeedsPlayServicesAndHandsTheIdToUnity() throws Exception {
        // With no com.google.android.gms package installed the call must fail with this message;
        // once the package is added the same call must give an id starting with gcm-.
        NotificationsPluginUnityBridge.register(unity, "1234", "GCM");
        assertEquals("No valid Google Play Services APK found.", awaitUnity("RegistrationFailed"));

        shadowOf(app.getPackageManager()).addPackage("com.google.android.gms");
        NotificationsPluginUnityBridge.register(unity, "1234", "GCM");
        assertTrue(awaitUnity("RegistrationSucceeded").startsWith("gcm-"));
    }

    @Test
    public void admRegistrationReachesUnityThroughTheHandler() throws Exception {
        // ADM registration takes two steps: the bridge call is expected to ask the system to start
        // ADMNotificationHandler, which the test then runs, and only that run reaches Unity.
        NotificationsPluginUnityBridge.register(unity, "ADM");
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService(ADMNotificationHandler.class);
        String registrationId = awaitUnity("RegistrationSucceeded");
        assertTrue(registrationId.startsWith("adm-"));

        // ADM drops the registration: Unity is told it no longer holds
        app.sendBroadcast(new Intent("com.amazon.device.messaging.intent.REGISTRATION").setPackage(app.getPackageName())
                .putExtra("unregistered", registrationId));
        // The unregistered broadcast again leads to a handler start, and running it gives Unity a
        // RegistrationFailed whose text holds the dropped id.
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService(ADMNotificationHandler.class);
        assertEquals("Unregistered: " + registrationId, awaitUnity("RegistrationFailed"));
    }

    @Test
    public void pushIsPostedAndTapLaunchesTheAppWithItsPayload() throws Exception {
        String payload = "{\"title\":\"Gift\",\"android\":{\"alert\":\"Ann sent you chips\"}}";
        // The push arrives as a JSON string under the payload extra; the receiver must start
        // GCMIntentService, which posts it with id 0 and forwards the same string to Unity.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("payload", payload));
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService(GCMIntentService.class);
        assertEquals(payload, awaitUnity("HandlePushNotification"));
        Notification posted = shadowOf(notificationManager).getNotification(0);
        assertEquals("Ann sent you chips", shadowOf(posted).getContentText());

        // The posted notification's saved intent opens NotificationLauncherActivity, which must
        // finish at once and start LoadingActivity instead.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        Activity launcher = Robolectric.buildActivity(NotificationLauncherActivity.class, tap).create().get();
        assertTrue(launcher.isFinishing());
        assertEquals(LoadingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Two checks in a row must send AppStartedByPushNotification once only, so a tap's payload
        // is handed over a single time.
        NotificationsPluginUnityBridge.checkIfAppStartedByNotification();
        NotificationsPluginUnityBridge.checkIfAppStartedByNotification();
        assertEquals(payload, lastUnity("AppStartedByPushNotification"));
        assertEquals(1, UnityPlayer.sentMessages.stream().filter(m -> m[1].equals("AppStartedByPushNotification")).count());
    }

    @Test
    public void postingSetsTheSamsungBadge() throws Exception {
        // The badger singleton is cleared before and after, so this test gets a new one that sees
        // the badge provider and no later test reuses it.
        java.lang.reflect.Field instance = SamsungBadger.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        BadgeProvider badges = Robolectric.setupContentProvider(BadgeProvider.class, "com.sec.badge");

        // Firing at the current time still goes through the alarm; posting must insert a row with
        // badgecount 1 and LoadingActivity as the class.
        NotificationsPluginUnityBridge.scheduleLocalNotification(unity, 9, System.currentTimeMillis(), "t", "m");
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Integer.valueOf(1), badges.inserted.getAsInteger("badgecount"));
        assertEquals(LoadingActivity.class.getName(), badges.inserted.getAsString("class"));
        instance.set(null, null);
    }

    /** Samsung's launcher badge provider, as the device has it. */
    public static class BadgeProvider extends ContentProvider {
        ContentValues inserted;
        @Override public boolean onCreate() { return true; }
        /**
         * Every query answers with an empty cursor over the three columns; only insert keeps what
         * it is given, in inserted.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return new MatrixCursor(new String[] { "package", "class", "badgecount" }); }
        @Override public Uri insert(Uri u, ContentValues v) { inserted = v; return u; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public String getType(Uri u) { return null; }
    }

    /** Runs the service the system was asked to start, as the system would. */
    private void runStartedService(Class<? extends IntentService> service) {
        // Takes the next service start the system was asked for, checks it names the expected
        // class, and runs onStartCommand with start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(service, started).create().startCommand(0, 1);
    }

    private String awaitUnity(String method) throws InterruptedException {
        // Up to 100 rounds of idling and a 50 ms sleep, about 5 seconds, so work outside the main
        // looper has time to finish.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String message = lastUnity(method);
            if (message != null) return message;
            Thread.sleep(50);
        }
        // fail throws, so the return below it is never reached.
        fail("Unity was not sent " + method + ", only " + UnityPlayer.sentMessages.size() + " messages");
        return null;
    }

    private static String lastUnity(String method) {
        String found = null;
        // Scans the whole list and keeps the last match, so a later message for the same method
        // wins; null means none was sent.
        for (String[] m : UnityPlayer.sentMessages) {
            if (m[0].equals("NativeNotificationListener") && m[1].equals(method)) found = m[2];
        }
        return found;
    }
}
