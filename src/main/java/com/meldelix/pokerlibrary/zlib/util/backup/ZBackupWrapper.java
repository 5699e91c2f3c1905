package com.meldelix.pokerlibrary.zlib.util.backup;

import android.app.backup.BackupManager;
import android.content.Context;

import com.meldelix.pokerlibrary.util.Log;

/**
 * Wrapper class for backup to handle when SDK level is below supported level. Implements backup to google cloud.
 *
 */

public class ZBackupWrapper {

    private static final String TAG = "ZBackupWrapper";
    private BackupManager backupManagerInstance;

    static {
        // Fails class initialization when BackupManager is absent, so checkAvailable can probe
        // before any instance is built.
        try {
            Class.forName("android.app.backup.BackupManager");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public void dataChanged() {
        Log.d(TAG, "Notifying data changed");
        backupManagerInstance.dataChanged();
    }

    public ZBackupWrapper(Context context) {
        // Only reached after checkAvailable has succeeded.
        backupManagerInstance = new BackupManager(context);
    }

    // Calling this triggers the static check above; it fails if BackupManager is missing
    public static void checkAvailable() {
    }
}
