package com.meldelix.pokerlibrary.notifications;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/**
 * Sets app icon badge counts through the Samsung badge content provider.
 */
public class SamsungBadger {
    private static final String TAG = SamsungBadger.class.getSimpleName();

    /**
     * Devices without this provider return a null cursor or throw, and queryBadgeSupport reads
     * either as no support.
     */
    private static final String CONTENT_URI_RAW = "content://com.sec.badge/apps";
    private static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_RAW);

    /**
     * One instance per process. Only the application context of the first getInstance call is kept,
     * and later contexts are ignored.
     */
    private static SamsungBadger INSTANCE;

    private Context mAppContext;
    private boolean mBadgingSupported;

    private SamsungBadger(final Context pContext) {
        if (pContext == null) {
            throw new IllegalArgumentException("You must pass a valid context to use the badger!");
        }

        mAppContext = pContext.getApplicationContext() != null ? pContext.getApplicationContext() : pContext;
        // Support is probed once here and never checked again for the life of the instance.
        mBadgingSupported = queryBadgeSupport();
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized SamsungBadger getInstance(final Context pContext) {
        if (INSTANCE == null) {
            INSTANCE = new SamsungBadger(pContext);
        }

        return INSTANCE;
    }

    /**
     * When testing a new device, if this method returns false, you know you need to investigate further
     * as it most likely means that there is no samsung badging support
     *
     * @return true if badging is supported, false if not
     */
    public final boolean supportsBadging() {
        return mBadgingSupported;
    }

    /**
     * Returns the current badge count found for this app currently
     * @return the current badge count
     */
    public final int getCurrentBadgeCount(final String iconActivityClassName) {
        if (iconActivityClassName == null) {
            throw new IllegalArgumentException("iconActivityClassName must not be null!");
        }

        if (!mBadgingSupported) {
            return 0;
        }

        // No matching row, an unsupported device and any swallowed failure all yield 0, so 0 alone
        // cannot tell them apart.
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = getCurrentBadgesCursor(iconActivityClassName);
            if (cursor != null && cursor.moveToFirst()) {
                // There should only ever be one value found for each unique row, so if there is more, log an error message
                if (cursor.getCount() > 1) {
                    // Only the first row's count is returned when several rows match.
                    Log.w(TAG, "Someone else has been manipulating badge count, and likely incorrectly, there is more than one entry found, returning first value only");
                }
                count = cursor.getInt(cursor.getColumnIndexOrThrow(SamsungBadgerColumns.BADGECOUNT));
            }
        } catch (Throwable pThrowable) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Sets the current badge count number.  if passed number is zero, this will clear the badges instead
     * @param newCount the number to set the badge count to.  Must be zero or greater
     * @param iconActivityClassName the activity that is being launched when the icon is clicked
     */
    public final void setCurrentBadgeCount(final String iconActivityClassName, final int newCount) {
        // On unsupported devices this returns before the argument checks, so a null class name or
        // a negative count does not throw there.
        if (!mBadgingSupported) {
            return;
        }

        if (iconActivityClassName == null) {
            throw new IllegalArgumentException("iconActivityClassName must not be null!");
        }

        // remember, the function name is set badge, not increment
        if (newCount < 0) {
            throw new IllegalArgumentException("newCount must be greater than zero");
        }

        // If putting it to zero, go the clear route instead
        if (newCount == 0) {
            // Zero deletes the row through clearBadgeCount rather than storing a 0.
            clearBadgeCount(iconActivityClassName);
            return;
        }

        // figure out if we're updating a value or inserting a value
        ContentValues values = new ContentValues();
        values.put(SamsungBadgerColumns.PACKAGE, mAppContext.getPackageName());
        values.put(SamsungBadgerColumns.CLASS, iconActivityClassName);
        values.put(SamsungBadgerColumns.BADGECOUNT, newCount);

        try {
            // A current count above 0 updates the existing row. A count of 0 inserts instead,
            // whether there is no row, a row holding 0, or a failed read. Example: an existing
            // count of 3 updated to 5 takes the update path.
            int currentCount = getCurrentBadgeCount(iconActivityClassName);
            if (currentCount > 0) {
                // If we're updating it, then we need to update everything that matches this app (should be one value max)
                String packageName = mAppContext.getPackageName();
                mAppContext.getContentResolver().update(
                        CONTENT_URI,
                        values,
                        SamsungBadgerColumns.PACKAGE + " = ? AND " + SamsungBadgerColumns.CLASS + " = ?",
                        new String[] { packageName, iconActivityClassName });
            } else {
                // if value hasn't been set to a valid number, insert the new one
                mAppContext.getContentResolver().insert(CONTENT_URI, values);
            }
        } catch (Throwable pThrowable) {
        }
    }

    /**
     * Clears the badge count for given activity
     * @param iconActivityClassName the activity that is being canceled
     */
    public final void clearBadgeCount(final String iconActivityClassName) {
        if (!mBadgingSupported) {
            return;
        }

        try {
            // simplest way to handle this is to simply set the number back to zero
            setCountToZero(iconActivityClassName);

            // The delete still runs if zeroing failed, because setCountToZero swallows its own
            // errors.
            StringBuilder where = new StringBuilder();
            where.append(SamsungBadgerColumns.PACKAGE);
            where.append(" = ?");
            String[] whereArgs = new String[] { mAppContext.getPackageName() };

            // A null class name widens the match to every row for this package, which
            // clearAllBadges relies on.
            if (iconActivityClassName != null) {
                where.append(" AND ");
                where.append(SamsungBadgerColumns.CLASS);
                where.append(" = ?");
                whereArgs = new String[] { mAppContext.getPackageName(), iconActivityClassName };
            }

            mAppContext.getContentResolver().delete(CONTENT_URI,
                    where.toString(),
                    whereArgs);
        } catch (Throwable pThrowable) {
        }

    }

    public final void clearAllBadges() {
        clearBadgeCount(null);
    }

    /**
     * Writes 0 only when at least one matching row exists, so no row is ever inserted here.
     */
    private void setCountToZero(String iconActivityClassName) {
        Cursor cursor = null;
        try {
            cursor = getCurrentBadgesCursor(iconActivityClassName);
            if (cursor != null && cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put(SamsungBadgerColumns.BADGECOUNT, 0);

                StringBuilder where = new StringBuilder();
                where.append(SamsungBadgerColumns.PACKAGE);
                where.append(" = ?");
                String[] whereArgs = new String[] { mAppContext.getPackageName() };

                if (iconActivityClassName != null) {
                    where.append(" AND ");
                    where.append(SamsungBadgerColumns.CLASS);
                    where.append(" = ?");
                    whereArgs = new String[] { mAppContext.getPackageName(), iconActivityClassName };
                }

                mAppContext.getContentResolver().update(
                        CONTENT_URI,
                        values,
                        where.toString(),
                        whereArgs);
            }
        } catch (Throwable pThrowable) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The caller owns the returned cursor and must close it. It is null if the query failed or the
     * provider returned none.
     */
    private Cursor getCurrentBadgesCursor(String iconActivityClassName) {
        Cursor cursor = null;
        try {
            final String[] projection = {
                    SamsungBadgerColumns.PACKAGE,
                    SamsungBadgerColumns.CLASS,
                    SamsungBadgerColumns.BADGECOUNT};
            StringBuilder where = new StringBuilder();
            where.append(SamsungBadgerColumns.PACKAGE);
            where.append(" = ?");
            String[] whereArgs = new String[] { mAppContext.getPackageName() };
            if (iconActivityClassName != null) {
                where.append(" AND ");
                where.append(SamsungBadgerColumns.CLASS);
                where.append(" = ?");
                whereArgs = new String[] { mAppContext.getPackageName(), iconActivityClassName };
            }
            cursor = mAppContext.getContentResolver().query(
                    CONTENT_URI, projection, where.toString(), whereArgs, null);
        } catch (Throwable pThrowable) {
        }

        return cursor;
    }

    /**
     * Any non-null cursor counts as support, even an empty one.
     */
    private boolean queryBadgeSupport() {
        boolean supported = false;
        try {
            Cursor cursor = mAppContext
                    .getContentResolver()
                    .query(CONTENT_URI, null, null, null, null);

            if (cursor != null) {
                supported = true;
                cursor.close();
            }
        } catch (Throwable pThrowable) {
        }

        return supported;
    }

    /**
     * Column names of the Samsung badge content provider
     */
    private interface SamsungBadgerColumns {
        public static final String ID = "_id";
        public static final String PACKAGE = "package";
        public static final String CLASS = "class";
        public static final String BADGECOUNT = "badgecount";
        public static final String ICON = "icon";
        public static final String EXTRADATA = "extraData";
    }
}
