/*
 * Robolectric tests that reach the FCM manager in two ways. One way calls _RegisterForFCM with an
 * activity and checks the single callback message Unity gets. The other feeds a push intent
 * straight into the messaging service while the app's process importance is faked.
 * UnityPlayer.sentMessages is the shared static record of Unity messages, so it is cleared before
 * each count. PUSH and receivePush are public static, so other test classes can reach them.
 */
package com.meldelix.FCM;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.meldelix.MeldelixUnityActivity.MeldelixUnityActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Registering for FCM from Unity, and pushes arriving at the app's messaging service. */
@RunWith(RobolectricTestRunner.class)
public class MeldelixFCMManagerTest
{
    /**
     * Holds a title, an alert and one call-to-action button, which the background test reads back
     * from the shown notification.
     */
    public static final String PUSH = "{\"title\":\"Free chips\",\"android\":{\"alert\":\"Collect 5000 chips now\"},"
            + "\"clickURL\":\"https://127.0.0.1/promo\",\"ctaButtons\":[{\"Text\":\"Play\",\"ClickURL\":\"\"}]}";

    private Context context;

    @Before
    public void setUp()
    {
        // Messages left over from earlier tests would otherwise shift the index-0 checks.
        UnityPlayer.sentMessages.clear();
        context = RuntimeEnvironment.getApplication();
    }

    private JSONObject register() throws Exception
    {
        Activity activity = Robolectric.buildActivity(MeldelixUnityActivity.class).setup().get();
        // Cleared again after the activity's setup, so only the registration's message is counted.
        UnityPlayer.sentMessages.clear();
        MeldelixFCMManager._RegisterForFCM(activity, "fcm-1");
        // Idling the main looper runs any work the registration posted there before the message
        // count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, UnityPlayer.sentMessages.size());
        assertEquals("MeldelixUnityCallbacks", UnityPlayer.sentMessages.get(0)[0]);
        assertEquals("HandleCallbacks", UnityPlayer.sentMessages.get(0)[1]);
        JSONObject answer = new JSONObject(UnityPlayer.sentMessages.get(0)[2]);
        // The callback key passed in comes back in the answer, so Unity can match the answer to
        // its request.
        assertEquals("fcm-1", answer.getString("callbackKey"));
        return answer;
    }

    @Test
    public void registerHandsTheTokenToUnity() throws Exception
    {
        // Adding this package makes Play Services look installed. The expected token is whatever
        // FirebaseInstanceId yields in this environment.
        shadowOf(context.getPackageManager()).addPackage("com.google.android.gms");
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(),
                register().getJSONObject("response").getString("deviceToken"));
    }

    @Test
    public void withoutPlayServicesUnityGetsTheError() throws Exception
    {
        // Without that package, the answer carries responseError in place of a response object.
        assertEquals("Failed to make GooglePlayServices available", register().getString("responseError"));
    }

    /** The push service delivers a push while the app runs with the given importance. */
    public static void receivePush(Context context, int importance)
    {
        // The faked process list holds only this app, and its importance decides whether the app
        // counts as foreground or background.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), 1, null);
        process.importance = importance;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
        // MESSAGING_EVENT is the action FirebaseMessagingService handles for incoming messages;
        // the payload extra travels with the push as a data entry.
        Intent push = new Intent(FirebaseMessagingService.MESSAGING_EVENT).setClass(context, MeldelixFCMManager.class)
                .putExtra("from", "1234").putExtra("payload", PUSH);
        // Creates the service and starts it with the push intent; the checks that follow read the
        // NotificationManager shadow right away.
        Robolectric.buildService(MeldelixFCMManager.class, push).create().startCommand(0, 1);
    }

    @Test
    public void pushInTheBackgroundIsShown()
    {
        receivePush(context, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        // Exactly one notification is expected, with PUSH's title and alert, and its Play button
        // as the first action.
        List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Free chips", shadowOf(shown.get(0)).getContentTitle());
        assertEquals("Collect 5000 chips now", shadowOf(shown.get(0)).getContentText());
        assertEquals("Play", shown.get(0).actions[0].title);
    }

    @Test
    public void pushInTheForegroundIsNotShown()
    {
        receivePush(context, ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        // In the foreground nothing is posted to NotificationManager.
        assertEquals(0, shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }
}
