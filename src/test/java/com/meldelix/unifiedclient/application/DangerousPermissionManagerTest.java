/*
 * Checks DangerousPermissionManager's static calls from a UnityPlayerActivity and the answer each
 * one sends to Unity's permission manager object. A request runs through a fragment that reports
 * the result and then goes away, and a rationale runs through an alert dialog that reports how it
 * was closed. The main looper is idled before messages are read.
 */
package com.meldelix.unifiedclient.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DangerousPermissionManagerTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        UnityPlayer.sentMessages.clear();
    }

    private static String[] lastMessage() {
        // Runs what is queued on the main looper so pending messages reach the list.
        shadowOf(Looper.getMainLooper()).idle();
        return UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
    }

    @Test
    public void requestTellsUnityTheAnswer() {
        // Index 0 behaves here as GET_ACCOUNTS, since granting that permission below is what turns
        // ShouldRequestPermission false.
        assertTrue(DangerousPermissionManager.ShouldRequestPermission(activity, 0));
        assertFalse(DangerousPermissionManager.ShouldShowRationale(activity, 0));

        DangerousPermissionManager.RequestPermission(activity, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is read after idling the looper, once the request has added it.
        Fragment request = activity.getFragmentManager().getFragments().get(0);
        // the system answers the request the fragment made
        shadowOf(activity).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        request.onRequestPermissionsResult(0, new String[] {Manifest.permission.GET_ACCOUNTS},
                new int[] {PackageManager.PERMISSION_GRANTED});

        assertArrayEquals(new String[] {"__BehaviorSingleton_AndroidPermissionManager", "OnRequestPermissionsResult", "PERMISSION_GRANTED"}, lastMessage());
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());
        // Once the permission is granted, no request is needed.
        assertFalse(DangerousPermissionManager.ShouldRequestPermission(activity, 0));

        DangerousPermissionManager.RequestPermission(activity, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Empty result arrays report a denial, even though the permission is now granted.
        activity.getFragmentManager().getFragments().get(0).onRequestPermissionsResult(0, new String[0], new int[0]);
        assertEquals("PERMISSION_DENIED", lastMessage()[2]);
    }

    @Test
    public void rationaleTellsUnityHowItWasDismissed() {
        DangerousPermissionManager.ShowRationale(activity, "Accounts", "To find your friends", "OK");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertArrayEquals(new String[] {"__BehaviorSingleton_AndroidPermissionManager", "OnRationaleDismissed", "clicked"}, lastMessage());

        DangerousPermissionManager.ShowRationale(activity, "Accounts", "To find your friends", "OK");
        ShadowAlertDialog.getLatestDialog().onBackPressed();
        // The back press reports canceled, and the size check shows that each dismissal sent
        // exactly one message.
        assertEquals("canceled", lastMessage()[2]);
        assertEquals(2, UnityPlayer.sentMessages.size());
    }
}
