/*
 * Checks the two ZDK main activities as Robolectric starts them. Once set up, each must be
 * recorded as ZDK.mainActivity and UnityPlayer.currentActivity, and must pass activity results on
 * to ZDK's last-result fields. The native activity's onNewIntent must forward userData JSON to
 * UnitySendMessage. gameObject and gameMethod name the target, and the remaining fields form the
 * argument.
 */
package com.meldelix.cxx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The ZDK main activities, as the system starts them. */
@RunWith(RobolectricTestRunner.class)
public class ZDKActivitiesTest
{
    @Before
    public void setUp()
    {
        // sentMessages is static, so messages left by other tests are cleared before the first
        // index is checked.
        UnityPlayer.sentMessages.clear();
    }

    /** Starts the activity, and hands it the result of an activity that it started. */
    private void assertHandsOnToZDK(Activity activity)
    {
        assertSame(activity, ZDK.mainActivity);
        assertSame(activity, UnityPlayer.currentActivity);
        Intent request = new Intent(Intent.ACTION_PICK);
        // Robolectric records the request; receiveResult then delivers RESULT_OK and data for
        // request code 42.
        activity.startActivityForResult(request, 42);
        Intent data = new Intent().putExtra("picked", "avatar");
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
        // ZDK keeps the request code and the result code as a two-element array, here {42,
        // RESULT_OK}.
        assertArrayEquals(new int[] {42, Activity.RESULT_OK}, ZDK.lastActivityResult);
        assertSame(data, ZDK.lastActivityResultData);
    }

    @Test
    public void activitiesHandOnCreateAndResultsToZDK()
    {
        assertHandsOnToZDK(Robolectric.buildActivity(ZDKUnityPlayerActivity.class).setup().get());
        assertHandsOnToZDK(Robolectric.buildActivity(ZDKUnityPlayerNativeActivity.class).setup().get());
    }

    @Test
    public void newIntentSendsItsUserDataToTheNamedObject()
    {
        ActivityController<ZDKUnityPlayerNativeActivity> controller = Robolectric.buildActivity(ZDKUnityPlayerNativeActivity.class).setup();
        controller.newIntent(new Intent().putExtra("userData",
                "{\"gameObject\":\"LobbyController\",\"gameMethod\":\"OnGift\",\"gift\":\"chips\"}"));
        assertArrayEquals(new String[] {"LobbyController", "OnGift", "{\"gift\":\"chips\"}"}, UnityPlayer.sentMessages.get(0));

        // A userData without gameMethod, a string that is not JSON and an intent without userData
        // each send nothing, so the count stays at 1.
        controller.newIntent(new Intent().putExtra("userData", "{\"gameObject\":\"LobbyController\",\"gift\":\"chips\"}"));
        controller.newIntent(new Intent().putExtra("userData", "not json"));
        controller.newIntent(new Intent());
        assertEquals(1, UnityPlayer.sentMessages.size());
    }
}
