package com.meldelix.pokerlibrary.zlib.util;

import android.content.Context;

import com.meldelix.pokerlibrary.util.Log;
import com.meldelix.pokerlibrary.zlib.util.backup.ZBackupManager;

import java.util.UUID;

/**
 * Class to manage the ZUUID for a user.
 */
public class ZUuidManager {
    // class variables
    private static final String TAG = "ZUuidManager";
    private static final String ZUUID_KEY = "zuuid";
    /**
     * Cached for the life of the process after the first lookup, so later calls skip preferences.
     */
    private static String mUuid;

    /**
     * Returns a ZUUID for a user
     */
    public static String getUuid(Context ctx) {
        Log.d(TAG, "In getUuid, mUuid=" + mUuid);
        // Lookup order: the cached value, then the stored value, then a new one that is saved so
        // it survives restarts.
        if (null==mUuid) {
            // Retrieve from shared preferences
            mUuid = ZBackupManager.restore(ZUUID_KEY, ctx);
            Log.d(TAG, "Retrieved mUuid=" + mUuid);

            if (null==mUuid) {
                // Generate a new one
                mUuid = generateNewUuid();

                Log.d(TAG, "Saving UUID: " + mUuid);
                // Save in shared preferences
                ZBackupManager.save(ZUUID_KEY, mUuid, ctx);
            }
        } else {
            Log.d(TAG, "UUID already exists: " + mUuid);
        }

        return mUuid;
    }

    private static String generateNewUuid() {
        // 32 lowercase hex characters with the hyphens removed.
        String uuid = UUID.randomUUID().toString().toLowerCase().replace("-", "");
        Log.d(TAG, "Generating a new UUID: " + uuid);
        return uuid;
    }
}
