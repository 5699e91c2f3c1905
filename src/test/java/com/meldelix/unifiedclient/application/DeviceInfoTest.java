/*
 * Checks under Robolectric what DeviceInfo's static methods report for the test application:
 * package name, locale, app version, SDK level, memory figures, which device id it returns with
 * the second argument false or true, and whether the Amazon store is chosen. Tests that need other
 * inputs first change the emulated secure settings or the package manager's install source, then
 * call DeviceInfo again to see the new answer.
 */
package com.meldelix.unifiedclient.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.meldelix.livepoker.zlib.util.ZUuidManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    /**
     * JUnit makes a new test instance for each test and Robolectric resets the application between
     * tests, so settings or install sources changed in one test do not reach the next.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void answersTheDevicesFacts() {
        // The expected strings and the SDK level 35 are those of the package, resources and SDK
        // this Robolectric run is set up with, so they change if any of these do.
        assertEquals("com.meldelix.livepoker", DeviceInfo.GetAndroidPackageName(context));
        assertEquals("en", DeviceInfo.GetLocale(context));
        assertEquals("1.0", DeviceInfo.GetAppVersion(context));
        assertEquals(35, DeviceInfo.GetSdkVersion());
        // Only bounds are checked, since the figures differ between runs: available memory must be
        // above zero and no more than the maximum.
        assertTrue(DeviceInfo.GetAvailableMemory() > 0 && DeviceInfo.GetAvailableMemory() <= DeviceInfo.GetMaxMemory());
        // no Gmail-based id from Android 8 on: the stored uuid
        assertEquals(ZUuidManager.getUuid(context), DeviceInfo.GetAndroidUuidOrEmailHash(context, false));
        // No install source has been set in this test, so the Amazon store must not be chosen.
        assertFalse(DeviceInfo.ShouldUseAmazonAppStore(context));
    }

    @Test
    public void kindleIdIsTheHashedAndroidIdOrElseTheStoredUuid() {
        // An empty Android id makes the method fall back to the same stored uuid that ZUuidManager
        // returns.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        assertEquals(ZUuidManager.getUuid(context), DeviceInfo.GetAndroidUuidOrEmailHash(context, true));

        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // With a non-empty id the result must be exactly forty lowercase hex digits; passing hash
        // as the message shows the actual value if the match fails.
        String hash = DeviceInfo.GetAndroidUuidOrEmailHash(context, true);
        assertTrue(hash, hash.matches("[0-9a-f]{40}"));
        // A different id must give a different result, so the value comes from the id and is not a
        // fixed string.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "fedcba9876543210");
        assertFalse(hash.equals(DeviceInfo.GetAndroidUuidOrEmailHash(context, true)));
    }

    @Test
    public void anAmazonInstallerMeansTheAmazonStore() {
        PackageManager packageManager = context.getPackageManager();
        shadowOf(packageManager).setInstallSourceInfo("com.meldelix.livepoker", "com.amazon.venezia", "com.amazon.venezia");
        assertTrue(DeviceInfo.ShouldUseAmazonAppStore(context));
        // Switching the installer to the Play Store must switch the answer back to false, so the
        // install source is read on each call.
        shadowOf(packageManager).setInstallSourceInfo("com.meldelix.livepoker", "com.android.vending", "com.android.vending");
        assertFalse(DeviceInfo.ShouldUseAmazonAppStore(context));
    }
}
