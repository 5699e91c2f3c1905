/*
 * Posts a push notification while MeldelixUnityActivity runs, then acts on its tap, its first CTA
 * button and its swipe, checking the message Unity receives and which activity starts next. Taps
 * and buttons go through a NotificationTrampolineActivity built from the pending intent's saved
 * intent, and the swipe goes to NotificationActionsHandler.
 */
package com.meldelix.messaging.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.meldelix.FCM.MeldelixFCMManagerTest;
import com.meldelix.MeldelixUnityActivity.MeldelixUnityActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** Taps, CTA buttons and swipes on a push notification, while Unity's activity runs. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActionsTest
{
    private Context context;
    private NotificationManager notifications;
    private Notification notification;
    private ShadowApplication application;

    @Before
    public void setUp()
    {
        context = RuntimeEnvironment.getApplication();
        application = shadowOf(RuntimeEnvironment.getApplication());
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Robolectric.buildActivity(MeldelixUnityActivity.class).setup();
        // The push is delivered with cached process importance, and the first notification posted
        // is read back.
        MeldelixFCMManagerTest.receivePush(context, ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        notification = shadowOf(notifications).getAllNotifications().get(0);
        // Clears what setup sent, so each test sees the action's message first.
        UnityPlayer.sentMessages.clear();
    }

    private NotificationTrampolineActivity trampoline(PendingIntent pendingIntent)
    {
        return Robolectric.buildActivity(NotificationTrampolineActivity.class, shadowOf(pendingIntent).getSavedIntent()).setup().get();
    }

    private void opened(String action, int ctaId) throws Exception
    {
        // The first message after setup must be the open report: object name, method name, then a
        // JSON body with the action, the CTA index and the push payload.
        assertEquals("NativeNotificationListener", UnityPlayer.sentMessages.get(0)[0]);
        assertEquals("AppStartedByPushNotification", UnityPlayer.sentMessages.get(0)[1]);
        JSONObject opened = new JSONObject(UnityPlayer.sentMessages.get(0)[2]);
        assertEquals(action, opened.getString("action"));
        assertEquals(ctaId, opened.getInt("ctaId"));
        assertEquals("Free chips", opened.getJSONObject("payload").getString("title"));
    }

    @Test
    public void tapShowsTheClickUrlThenRaisesTheGame() throws Exception
    {
        NotificationTrampolineActivity activity = trampoline(notification.contentIntent);
        opened("ACTION_OPEN_URL", -1);
        // Opening by tap removes the notification.
        assertEquals(0, shadowOf(notifications).size());
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://127.0.0.1/promo", browser.getDataString());

        // The browser's result, even a cancel, makes the trampoline start the game and finish.
        shadowOf(activity).receiveResult(browser, Activity.RESULT_CANCELED, null);
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeldelixUnityActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ctaButtonWithoutUrlRaisesTheGame() throws Exception
    {
        NotificationTrampolineActivity activity = trampoline(notification.actions[0].actionIntent);
        // The first CTA button reports index 0, whereas a tap and a swipe report -1.
        opened("ACTION_OPEN_APP", 0);
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeldelixUnityActivity.class.getName(), game.getComponent().getClassName());
        // The flags are exactly reorder-to-front, so an existing game activity is brought forward
        // rather than stacked.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, game.getFlags());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void swipeIsReportedWithoutRaisingTheGame() throws Exception
    {
        Intent dismiss = shadowOf(notification.deleteIntent).getSavedIntent();
        // The handler service is created and its onHandleIntent is called directly with the delete
        // intent.
        Robolectric.buildService(NotificationActionsHandler.class, dismiss).create().get().onHandleIntent(dismiss);
        opened("ACTION_DISMISS", -1);
        // Checked on the application, because a swipe has no activity of its own.
        assertNull(application.getNextStartedActivity());
    }
}
