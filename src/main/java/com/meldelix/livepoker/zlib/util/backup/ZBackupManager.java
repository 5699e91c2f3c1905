package com.meldelix.livepoker.zlib.util.backup;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldelix.livepoker.util.Log;
import com.meldelix.pokerlibrary.zlib.util.backup.ZBackupWrapper;

/**
 * <p>
 * Cross platform Backup manager that interacts with android backup manager.
 * </p>
 * <p>
 * Usage Example:
 * <pre>
 * // To backup/update keyvalue pair in android backup manager
 * ZBackupManager.save("savekey", "value", context);
 * // To retrieve from android backup manager
 * ZBackupManager.restore("savekey", context);
 * // To clear
 * ZBackupManager.clear(context);
 * </pre>
 * </p>
 * <p>
 * Usage Result:
 * <pre>
 * ZBackupManager.restore("savekey", context);
 * // Result will be "value"
 * </pre>
 * </p>
 */
public class ZBackupManager {

    /**
     * Every save, restore and clear uses this file. Renaming it leaves values saved under the old
     * name unreadable by restore.
     */
    public static final String BACKUP_PERFERENCES_FILE_NAME = "persisting_preferences";
    private static final String TAG = "ZBackupManager";

    /**
     * Tri-state: null means not yet probed. The probe runs at most once per process and its result
     * is reused.
     */
    private static Boolean mCloudBackupAvailable = null;

    /**
     * Save a key,value pair to the local shared preferences and backup manager.
     *
     * @param key The key to save the data to.
     * @param value The value of data to save.
     * @param context The context to save the data under.
     */
    public static void save(String key, String value, Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(BACKUP_PERFERENCES_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(key, value);
        // Synchronous commit, so the file is written before the backup is signalled below.
        editor.commit();
        Log.d(TAG, "Backing up locally in shared preferences: " + key + " value: " + value);
        // Every save and clear signals a backup when backup is available.
        dataChanged(context);
    }

    /**
     * Retrieve a key,value pair from the local shared preferences.
     *
     * @param key The key to read the data from.
     * @param context The context the data is saved under.
     */
    public static String restore(String key, Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(BACKUP_PERFERENCES_FILE_NAME,
                Context.MODE_PRIVATE);
        // Returns null for an absent key, which ZUuidManager treats as "generate a new UUID".
        String ret = sharedPrefs.getString(key, null);
        Log.d(TAG, "Retrieving key: " + key + " with value: " + ret);
        return ret;
    }

    /**
     * Clear all the shared preferences that are backed up
     *
     * @param context The context used to find the shared preferences.
     */
    public static void clear(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(BACKUP_PERFERENCES_FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.clear();
        editor.commit();
        Log.d(TAG, "Clearing backup preferences.");
        dataChanged(context);
    }

    /**
     * Update the value of the data in the backup manager.
     *
     * @param context The context under which the shared preferences data is saved.
     */
    private static void dataChanged(Context context) {
        if (mCloudBackupAvailable == null) {
            try {
                ZBackupWrapper.checkAvailable();  // Will throw error if classes missing
                mCloudBackupAvailable = true;
            } catch (Throwable e) {
                mCloudBackupAvailable = false;
            }
        }
        if (mCloudBackupAvailable != null && mCloudBackupAvailable) {
            ZBackupWrapper backupWrapper =
                    new ZBackupWrapper(context);
                    // Need to call this to backup value
            backupWrapper.dataChanged();
            Log.v(TAG, "Backing data up to google cloud");
        } else {
            // The local save has already succeeded; only the cloud signal is skipped.
            Log.e(TAG, "Google cloud backup not available.");
        }
    }
}
