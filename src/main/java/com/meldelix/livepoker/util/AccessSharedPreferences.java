package com.meldelix.livepoker.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.unity3d.player.UnityPlayer;

/**
 * Static helpers that read and write preferences owned by another package, reached through the
 * Unity activity's context. Every method handles its own failures and returns null, the default or
 * false instead of throwing.
 */
public final class AccessSharedPreferences {
    private static final String TAG = "AccessSharedPreferences";

    /**
     * Only static methods, so instances are not allowed.
     */
    private AccessSharedPreferences() { }

    /**
     * <p>
     * Reads a string value from shared preferences.
     * </p>
     *
     * @param packageName package name e.g., "com.package.example".
     * @param preferencesKey the shared preferences key.
     * @param dataKey the extra/bundle key.
     *
     * @return the string value from shared preferences.
     */
    public static String readString(String packageName, String preferencesKey, String dataKey) {
        // Stays null if the package context can't be created, the key is absent, or an exception
        // is caught.
        String stringValue = null;

        try {
            SharedPreferences sp = sharedPreferences(packageName, preferencesKey);

            if (sp != null) {
                stringValue = sp.getString(dataKey, null);
            }
        } catch (PackageManager.NameNotFoundException nnfe) {
            // ignore, will return null
        } catch (Exception e) {
            // Other failures are logged and still return null. This includes the
            // ClassCastException that getString throws when the stored value isn't a String.
            Log.e(TAG, "method=\"readString\" msg=\"Exception\"", e);
        }
        return stringValue;
    }

    /**
     * <p>
     * Reads a boolean value from shared preferences.
     * </p>
     *
     * @param packageName package name e.g., "com.package.example".
     * @param preferencesKey the shared preferences key.
     * @param dataKey the extra/bundle key.
     * @param defaultValue the value to return if not found.
     *
     * @return the boolean value from shared preferences.
     */
    public static boolean readBoolean(String packageName, String preferencesKey, String dataKey,
            boolean defaultValue) {
        boolean booleanValue = defaultValue;

        try {
            SharedPreferences sp = sharedPreferences(packageName, preferencesKey);

            if (sp != null) {
                booleanValue = sp.getBoolean(dataKey, defaultValue);
            }
        } catch (PackageManager.NameNotFoundException nnfe) {
            // ignore, will return the default value
        } catch (Exception e) {
            Log.e(TAG, "method=\"readBoolean\" msg=\"Exception\"", e);
        }

        return booleanValue;
    }

    /**
     * <p>
     * Writes a boolean value to shared preferences.
     * </p>
     *
     * @param packageName package name e.g., "com.package.example".
     * @param preferencesKey the shared preferences key.
     * @param dataKey the extra/bundle key.
     * @param value the boolean value to write.
     *
     * @return true if value was committed, false otherwise.
     */
    public static boolean writeBoolean(String packageName, String preferencesKey, String dataKey,
            boolean value) {
        try {
            SharedPreferences sp = sharedPreferences(packageName, preferencesKey);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean(dataKey, value);
                // commit writes synchronously and returns whether the write reached storage.
                return editor.commit();
            }
        } catch (Exception e) {
            Log.e(TAG, "method=\"writeBoolean\" msg=\"Exception\"", e);
        }

        // Reached when no preferences were obtained or any exception was thrown. Here
        // NameNotFoundException is also logged by the general handler.
        return false;
    }

    /**
     * <p>
     * Removes the key-value pair from the shared preferences.
     * </p>
     *
     * @param packageName package name e.g., "com.package.example".
     * @param preferencesKey the shared preferences key.
     * @param dataKey the extra/bundle key.
     */
    public static void remove(String packageName, String preferencesKey, String dataKey) {
        try {
            SharedPreferences sp = sharedPreferences(packageName, preferencesKey);

            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                editor.remove(dataKey);
                // The commit result is dropped, so callers can't tell whether the removal was
                // stored.
                editor.commit();
            }
        } catch (Exception e) {
            Log.e(TAG, "method=\"remove\" msg=\"Exception\" ", e);
        }
    }

    /**
     * <p>
     * Attempts to access the shared preferences of a package.
     * </p>
     *
     * @param packageName package name e.g., "com.package.example".
     * @param key the shared preferences key.
     *
     * @return the shared preferences reference.
     *
     * @throws PackageManager.NameNotFoundException if package description is not found.
     */
    private static SharedPreferences sharedPreferences(String packageName, String key)
            throws PackageManager.NameNotFoundException {
        // If currentActivity is null, the next line throws NullPointerException. Every caller
        // catches and logs it.
        Activity activity = UnityPlayer.currentActivity;
        Context currentContext = activity.getApplicationContext();
        // Throws NameNotFoundException when no package with this name is installed.
        Context packageContext = currentContext.createPackageContext(packageName, 0);

        SharedPreferences sharedPreferences = null;

        if (packageContext != null) {
            sharedPreferences = packageContext.getSharedPreferences(key, Context.MODE_PRIVATE);
        }

        return sharedPreferences;
    }
}
