/*
 * Puts an 11 MiB file in the external image cache, lets BitmapHelper initialise over it, deletes
 * the file behind its back, and checks that pushing a small image to disk still returns.
 */
package com.meldelix.livepoker.util;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** The images kept on the SD card, within their size limit. */
@RunWith(RobolectricTestRunner.class)
public class BitmapHelperTest {

    @Test
    public void aCacheEmptiedOutsideTheAppStillTakesNewImages() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/com.meldelix.livepoker/.bmpcache");
        cache.mkdirs();
        File old = new File(cache, "old.png");
        try (RandomAccessFile file = new RandomAccessFile(old, "rw")) {
            file.setLength(11 * 1024 * 1024);
        }
        BitmapHelper.Initialize();
        assertTrue(old.delete()); // the user clears the app's data

        URL url = new URL("http://localhost/gift.png");
        // The push runs on its own thread with ten seconds to finish, so a push that loops forever
        // fails the assertion instead of hanging the test.
        Thread push = new Thread(() -> BitmapHelper.pushImageToDisk(url, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
        push.start();
        push.join(10000);
        assertFalse("the eviction never ends", push.isAlive());
    }
}
