/*
 * Stores string key/value pairs in one private SharedPreferences file. After each save or clear,
 * it asks the platform backup service to schedule a cloud backup through ZBackupWrapper. Whether
 * that wrapper can load is probed once and cached in a static flag, so later writes skip the
 * probe. restore only reads and never triggers a backup.
 */
package com.meldelix.pokerlibrary.zlib.util.backup;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldelix.pokerlibrary.util.Log;

/**
 * Manager for the backup of data. Backs up locally in SharedPreferences and
 * nofities data changed for the ZBackupWrapper.
 */

public class ZBackupManager {

    private static final String TAG = "ZBackupManager";
    public static final String BACKUP_PREFERENCES_FILE_NAME = "persisting_preferences";
    /**
     * Null until the first save or clear probes for backup support; after that it holds the result
     * for the life of the process.
     */
    private static Boolean mCloudBackupAvailable;

    public static void save(final String key, final String value,
            final Context context) {

        SharedPreferences prefs = context.getSharedPreferences(
                BACKUP_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so a
        // restore right after save sees the new value.
        editor.apply();

        Log.d(TAG, "Backing up locally in shared preferences: " + key
                + " value: " + value);

        dataChanged(context);
    }

    public static String restore(final String key, final Context context) {

        SharedPreferences prefs = context.getSharedPreferences(
                BACKUP_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        // Null is returned when the key was never saved or the file was cleared.
        String value = prefs.getString(key, null);

        Log.d(TAG, "Retrieving key: " + key + " with value: " + value);

        return value;
    }

    public static void clear(final Context context) {

        SharedPreferences prefs = context.getSharedPreferences(
                BACKUP_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();

        Log.d(TAG, "Clearing backup preferences.");

        dataChanged(context);
    }

    private static void dataChanged(Context context) {
        if (mCloudBackupAvailable == null) {
            try {
                // Calling the empty static method forces ZBackupWrapper's class initialization,
                // which loads BackupManager. Catching Throwable rather than Exception also covers
                // linkage errors raised when that class is missing.
                ZBackupWrapper.checkAvailable();
                mCloudBackupAvailable = true;
            } catch (Throwable e) {
                mCloudBackupAvailable = false;
            }
        }
        if (null != mCloudBackupAvailable && mCloudBackupAvailable) {
            // A new wrapper is built for every change notification.
            ZBackupWrapper backup = new ZBackupWrapper(context);
            backup.dataChanged();
            Log.v(TAG, "Backing data up to google cloud");
        } else {
            Log.e(TAG, "Google cloud backup not available.");
        }
    }
}
