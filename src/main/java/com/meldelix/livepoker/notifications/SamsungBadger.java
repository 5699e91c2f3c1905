package com.meldelix.livepoker.notifications;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/**
 * A class to manage application badge management on Samsung devices.
 * 
 * Developers can use this to set, get and clear a badge count on their app icon on supported
 * Samsungs.
 */
public class SamsungBadger {
    
    /**
     * The Tag for logs.
     */
    private static final String TAG = SamsungBadger.class.getSimpleName();
    
    /**
     * The path of the CONTENT_URI as a string, can be used for hard-coding the Uri.
     */
    private static final String CONTENT_URI_RAW = "content://com.sec.badge/apps";

    /**
     * The CONTENT_URI for badging.
     */
    private static final Uri CONTENT_URI = Uri.parse(CONTENT_URI_RAW);
    
    
    /**
     * The column names used by the badge ContentProvider.
     */
    private interface SamsungBadgerColumns {
        public static final String ID = "_id";
        public static final String PACKAGE = "package";
        public static final String CLASS = "class";
        public static final String BADGECOUNT = "badgecount";
        public static final String ICON = "icon";
        public static final String EXTRADATA = "extraData";
    }
    
    
    /** The application context for this badger. */
    private Context mAppContext;
    
    /** The bool telling this class whether Samsung badging is supported. */
    private boolean mBadgingSupported;
    
    
    /** The singleton instance of this badger. */
    private static SamsungBadger INSTANCE;
    
    
    /**
     * Constructor for a SamsungBadger.
     * 
     * The system context passed here should be ApplicationContext or it will never
     * get garbage collected.
     * 
     * @param appContext The application context for this Android application.
     */
    private SamsungBadger(Context appContext) {
        // Throw an exception for invalid contexts.
        if (null == appContext) {
            throw new IllegalArgumentException("You must pass a valid context to use the badger!");
        }
        mAppContext = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        
        // Query the ContentProvider to see if Samsung badging is supported.
        mBadgingSupported = queryBadgeSupport();
    }
    
    /**
     * Getter for the singleton instance of this badger.
     * 
     * @param appContext The global application context.
     * @return A reference to the singleton badger.
     */
    public static synchronized SamsungBadger getInstance(Context appContext) {
        // If it doesn't exist, create it.
        if (null == INSTANCE) {
            // The first caller's context is kept for the life of the process, and later arguments
            // are ignored. Badge support is probed only once, here.
            INSTANCE = new SamsungBadger(appContext);
        }
        
        return INSTANCE;
    }
    
    /**
     * Getter for the boolean value for whether badging is supported.
     * 
     * @return Whether badging is supported.
     */
    public final boolean supportsBadging() {
        return mBadgingSupported;
    }

    /**
     * Get the current badge count value for the activity passed.
     * 
     * @param iconActivityClassName The fully qualified classname of the Activity
     *            whose badge value you would like to get. This classname will be used
     *            by the badger to track your badge count.
     * @return The badge count, as an int, or 0 if the entry cannot be found or read.
     */
    public final int getCurrentBadgeCount(String iconActivityClassName) {
        // A null class name throws even when badging is unsupported, whereas setCurrentBadgeCount
        // returns first.
        if (null == iconActivityClassName) {
            throw new IllegalArgumentException("iconActivityClassName must not be null!");
        }
        
        if (!mBadgingSupported) {
            return 0;
        }
        
        Cursor c = null;
        try {
            c = getCurrentBadgesCursor(iconActivityClassName);
            // An empty cursor means no row exists for this package and class, which is read as 0.
            if (null == c || !c.moveToFirst()) {
                return 0;
            }
            
            if (c.getCount() > 1) {
                Log.w(TAG, 
                    "Someone else has been manipulating badge count, and"
                    + " likely incorrectly, there is more than one entry found,"
                    + " returning first value only");
            }
            
            // Get the badgecount from the cursor and return it.
            return c.getInt(c.getColumnIndex(SamsungBadgerColumns.BADGECOUNT));
        } catch (Throwable t) {
            // Fall through and return 0 as the badge count value.
        } finally {
            if (null != c) {
                c.close();
            }
        }
        
        // Couldn't read it, return 0.
        return 0;
    }

    /**
     * Set the current badge count for the activity passed.
     * 
     * @param iconActivityClassName The fully qualified classname of the icon Activity.
     * @param newCount The new number to use as a badge count.
     */
    public final void setCurrentBadgeCount(String iconActivityClassName, int newCount) {
        // If we don't support Samsung badging, bail.
        if (!mBadgingSupported) {
            return;
        }
        
        // Sanity checking.
        if (null == iconActivityClassName) {
            throw new IllegalArgumentException("iconActivityClassName must not be null!");
        }
        // A negative count throws, and a count of 0 deletes the row instead of storing 0.
        if (newCount < 0) {
            throw new IllegalArgumentException("newCount must be greater than zero");
        } else if (newCount == 0) {
            // A count of 0 removes the badge entry.
            clearBadgeCount(iconActivityClassName);
            return;
        }
        
        ContentValues cv = new ContentValues();
        cv.put(SamsungBadgerColumns.PACKAGE, mAppContext.getPackageName());
        cv.put(SamsungBadgerColumns.CLASS, iconActivityClassName);
        cv.put(SamsungBadgerColumns.BADGECOUNT, newCount);
        
        // A stored 0 or an unreadable count also reads as 0 here, which leads to an insert instead
        // of an update.
        try {
            // Update the existing record if there is one, insert otherwise.
            if (getCurrentBadgeCount(iconActivityClassName) > 0) {
                String packageN = mAppContext.getPackageName();
                // The update matches package and class, so every matching row gets the new count.
                mAppContext.getContentResolver().update(
                    CONTENT_URI, cv, SamsungBadgerColumns.PACKAGE + " = ? AND "
                        + SamsungBadgerColumns.CLASS + " = ?",
                    new String[] { packageN, iconActivityClassName });
            } else {
                mAppContext.getContentResolver().insert(CONTENT_URI, cv);
            }
        } catch (Throwable t) {
            // Ignore errors here.
        } 
    }

    /**
     * Clear the icon badge count for the Activity passed, from this package.
     * 
     * @param iconActivityClassName The fully qualified classname of the Activity to clear
     *        the count for, or null for all of this package's badges.
     */
    public final void clearBadgeCount(String iconActivityClassName) {
        // If we do not support Samsung badging, bail.
        if (!mBadgingSupported) {
            return;
        }
        
        // If the delete below throws, the rows are left at 0, because the zeroing update has
        // already run.
        try {
            // Will set the badge to 0.
            setCountToZero(iconActivityClassName);
            
            // Start building the WHERE statement.
            StringBuilder where = new StringBuilder();
            where.append(SamsungBadgerColumns.PACKAGE).append(" = ?");
            // A null class name widens the match to every row for this package.
            String[] whereArgs;
    
            // If there is a classname associated with the icon, add it to the WHERE statement.
            if (null != iconActivityClassName) {
                where.append(" AND ").append(SamsungBadgerColumns.CLASS).append(" = ?");
                whereArgs = new String[] { mAppContext.getPackageName(), iconActivityClassName };
            } else {
                whereArgs = new String[] { mAppContext.getPackageName() };
            }
    
            mAppContext.getContentResolver().delete(CONTENT_URI, where.toString(), whereArgs);
        } catch (Throwable t) {
            // Ignore errors here.
        }
    }
    
    /**
     * Clear all of the badge counts for this package.
     */
    public final void clearAllBadges() {
        clearBadgeCount(null);
    }
    
    /**
     * Sets the rows in the ContentProvider to have 0 for their badge count.
     * 
     * This gives us a cheap method to clear the badge.
     * 
     * @param iconActivityClassName The fully qualified name of the activity to clear
     *        the badge for.
     */
    private final void setCountToZero(String iconActivityClassName) {
        Cursor c = null;
        try {
            // Get the cursor from the ContentResolver.
            c = getCurrentBadgesCursor(iconActivityClassName);
            // Nothing is written when no row matches.
            if (null == c || !c.moveToFirst()) {
                return;
            }
            
            ContentValues cv = new ContentValues();
            cv.put(SamsungBadgerColumns.BADGECOUNT, 0);
            
            StringBuilder where = new StringBuilder();
            where.append(SamsungBadgerColumns.PACKAGE).append(" = ?");
            String[] whereArgs;
            
            if (null != iconActivityClassName) {
                where.append(" AND ").append(SamsungBadgerColumns.CLASS).append(" = ?");
                whereArgs = new String[] { mAppContext.getPackageName(), iconActivityClassName };
            } else {
                whereArgs = new String[] { mAppContext.getPackageName() };
            }
            
            mAppContext.getContentResolver().update(CONTENT_URI, cv, where.toString(), whereArgs); 
        } catch (Throwable t) {
            // Ignore errors here.
        } finally {
            if (null != c) {
                c.close();
            }
        }
    }
    
    /**
     * Returns a cursor holding the rows that match the ActivityName and the current package name.
     * 
     * @param iconActivityClassName The fully qualified name for the icon activity classname to
     *        query from.
     * @return A cursor over the matching rows, or null if the query failed.
     */
    private final Cursor getCurrentBadgesCursor(String iconActivityClassName) {
        Cursor c = null;
        
        try{
            // The projection holds only package, class and badgecount, and callers read the count
            // by column name.
            String[] projection = new String[] { SamsungBadgerColumns.PACKAGE, SamsungBadgerColumns.CLASS,
                SamsungBadgerColumns.BADGECOUNT };
            StringBuilder where = new StringBuilder();
            where.append(SamsungBadgerColumns.PACKAGE).append(" = ?");
            String[] whereArgs;
            
            if (null != iconActivityClassName) {
                where.append(" AND ").append(SamsungBadgerColumns.CLASS).append(" = ?");
                whereArgs = new String[] { mAppContext.getPackageName(), iconActivityClassName };
            } else {
                whereArgs = new String[] { mAppContext.getPackageName() };
            }
            
            // The caller owns the returned cursor and must close it. Null means the query failed
            // or returned nothing.
            c = mAppContext.getContentResolver().query(CONTENT_URI, projection, where.toString(), 
                whereArgs, null);
        } catch (Throwable t) {
            // Handle any errors. Return null.
        }
        return c;
    }
    
    /**
     * Check the ContentProvider to see if Samsung has support for badging.
     * 
     * @return If the Samsung Badger is supported.
     */
    private final boolean queryBadgeSupport() {
        boolean supported = false;
        Cursor c = null;
        
        try {
            // Only a non-null cursor counts as support, and a null result or any exception means
            // unsupported. The cursor is opened only to probe and is always closed.
            c = mAppContext.getContentResolver().query(CONTENT_URI, null, null, null, null);
            
            if (null == c) {
                return false;
            } else {
                // Indicate that we could get a cursor from content://com.sec.badge/apps.
                supported = true;
            }
        } catch (Throwable t) {
            // Badging is not supported.
        } finally {
            if (null != c) {
                c.close();
            }
        }
        
        return supported;
    }

}
