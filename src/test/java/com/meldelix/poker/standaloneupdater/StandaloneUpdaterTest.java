/*
 * Checks that installApk, given the path of a file under the app's files directory, starts an
 * install intent on the app provider's content URI rather than the file path. The intent must
 * carry the APK MIME type and only the read-grant flag.
 */
package com.meldelix.poker.standaloneupdater;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StandaloneUpdaterTest {

    @Test
    public void installApkOpensTheInstallerOnTheProvidersUri() throws Exception {
        Activity activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        File apk = new File(activity.getFilesDir(), "updates/livepoker.apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();

        new StandaloneUpdater().installApk(apk.getPath());

        // The intent is looked for on the activity set up first, even though installApk is given
        // only the path.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("content://com.meldelix.livepoker.provider/files/updates/livepoker.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags());
    }
}
