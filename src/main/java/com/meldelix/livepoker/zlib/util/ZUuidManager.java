package com.meldelix.livepoker.zlib.util;

import android.content.Context;

import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.zlib.util.backup.ZBackupManager;

import java.util.UUID;

/**
 * <p>
 * Provides a persistent, locally generated UUID.
 * </p>
 */
public class ZUuidManager {

    private static final String TAG = "ZUuidManager";

    // Used for backup
    private static final String ZUUID_KEY = "zuuid";
    // Cached UUID, restored from backup or generated locally
    private static String mUuid = null;

    /**
     * Return the stored UUID, generating and saving a new one if none exists.
     *
     * @return The UUID.
     */
    public static String getUuid(Context context) {
        Log.d(TAG, "In getUuid, mUuid=" + mUuid);
        // Lookup order: memory cache, then the backed-up preference, then a new UUID. The new UUID
        // is saved so later launches and restored backups return the same value.
        if (mUuid == null) {
            // Check preferences to see if there is a saved UUID.
            mUuid = ZBackupManager.restore(ZUUID_KEY, context);
            Log.d(TAG, "Retrieved mUuid=" + mUuid);
            if (mUuid == null) {
                // Generate a UUID and Save it.
                mUuid = generateNewUuid();
                Log.d(TAG, "Saving UUID: " + mUuid);
                ZBackupManager.save(ZUUID_KEY, mUuid, context);
            }
        } else {
            Log.d(TAG, "UUID already exists: " + mUuid);
        }
        return mUuid;
    }

    /**
     * <p>
     * Generates a new random UUID in lower case without dashes.
     * </p>
     *
     * @return The generated UUID String.
     */
    private static String generateNewUuid() {
        String uuid = UUID.randomUUID().toString();
        uuid = uuid.toLowerCase();
        // Without dashes the result is 32 hex characters, e.g.
        // "123e4567-e89b-12d3-a456-426614174000" becomes "123e4567e89b12d3a456426614174000".
        uuid = uuid.replace("-", "");
        Log.d(TAG, "Generating a new UUID: " + uuid);
        return uuid;
    }
}
