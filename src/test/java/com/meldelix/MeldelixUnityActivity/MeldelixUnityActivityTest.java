/*
 * Opens MeldelixUnityActivity the way the system would for a VIEW link, resolving it through the
 * manifest. It checks what the activity sends to Unity through UnityPlayer.sentMessages, and what
 * GetDeepLinksURIString holds at launch and after later intents. A last test calls the
 * MeldelixUnityUtils helpers: class lookup by name, the manufacturer check, and invokeConfigs with
 * entries of the form class:method:parameter type. sentMessages is static, so setUp clears it
 * before each test.
 */
package com.meldelix.MeldelixUnityActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.meldelix.cxx.ZDK;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;

/** Deep links into Unity, and the helpers Unity calls. */
@RunWith(RobolectricTestRunner.class)
public class MeldelixUnityActivityTest
{
    @Before
    public void setUp()
    {
        UnityPlayer.sentMessages.clear();
    }

    /** The system resolves a link to the activity from the manifest and starts it with the intent. */
    private ActivityController<MeldelixUnityActivity> open(String link)
    {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Resolving proves that the manifest's intent filter accepts the link; a null target would
        // fail on the next line.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
        view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        // setup runs create, start and resume with the link as the starting intent.
        return Robolectric.buildActivity(MeldelixUnityActivity.class, view).setup();
    }

    @Test
    public void deepLinkIsSentToUnityAtStartAndOnNewIntent()
    {
        ActivityController<MeldelixUnityActivity> controller = open("livepoker://table/holdem?stakes=100");
        // Each message holds the object, the method and the full link string.
        assertArrayEquals(new String[] {"MeldelixUnityCallbacks", "OnDeepLinkingCalled", "livepoker://table/holdem?stakes=100"},
                UnityPlayer.sentMessages.get(0));
        assertEquals("livepoker://table/holdem?stakes=100", MeldelixUnityActivity.GetDeepLinksURIString());

        // newIntent reaches the running activity as onNewIntent.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("livepoker://bonus")));
        assertArrayEquals(new String[] {"MeldelixUnityCallbacks", "OnDeepLinkingCalled", "livepoker://bonus"},
                UnityPlayer.sentMessages.get(1));
        assertEquals("livepoker://bonus", MeldelixUnityActivity.GetDeepLinksURIString());
        // The activity's own intent is replaced too, so getIntent shows the new link.
        assertEquals("livepoker://bonus", controller.get().getIntent().getDataString());
    }

    @Test
    public void onlyViewIntentsReplaceTheLink()
    {
        ActivityController<MeldelixUnityActivity> controller = open("livepoker://lobby");
        // A non-VIEW intent sends nothing and keeps the stored link.
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals(1, UnityPlayer.sentMessages.size());
        assertEquals("livepoker://lobby", MeldelixUnityActivity.GetDeepLinksURIString());

        // A VIEW intent without data sends nothing, but it sets the stored link to null.
        controller.newIntent(new Intent(Intent.ACTION_VIEW));
        assertEquals(1, UnityPlayer.sentMessages.size());
        assertNull(MeldelixUnityActivity.GetDeepLinksURIString());
    }

    @Test
    public void utilsAnswerUnity()
    {
        MeldelixUnityActivity activity = open("livepoker://lobby").get();
        // isClass takes the activity and a fully qualified name; a missing class gives false
        // rather than an exception.
        assertTrue(MeldelixUnityUtils.isClass(activity, "com.meldelix.cxx.ZDK"));
        assertFalse(MeldelixUnityUtils.isClass(activity, "com.meldelix.cxx.Missing"));

        // isKindle goes by the device manufacturer: Amazon gives true and Google gives false.
        ShadowBuild.setManufacturer("Amazon");
        assertTrue(MeldelixUnityUtils.isKindle());
        ShadowBuild.setManufacturer("Google");
        assertFalse(MeldelixUnityUtils.isKindle());

        // The reset means the assertion below can only pass if invokeConfigs called the method.
        ZDK.mainActivity = null;
        // Only the third entry's Activity parameter type fits the activity. The Service entry and
        // the malformed "no config" must not stop that third entry from running.
        MeldelixUnityUtils.invokeConfigs(activity, new String[] {"com.meldelix.cxx.ZDK:onCreateMainActivity:android.app.Service",
                "no config", "com.meldelix.cxx.ZDK:onCreateMainActivity:android.app.Activity"});
        assertSame(activity, ZDK.mainActivity);
    }
}
