package com.meldelix.livepoker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;
import com.meldelix.livepoker.util.Log;

/**
 * Class to read Account Link XPromo credentials that were stored by Classic through
 * the XPromoContentProvider.
 */
public final class ReadXPromoData
{
    /** The logging tag for this class */
    private static final String TAG = "ReadXPromoData";

    /** Authority for the content provider used by Classic to store the XPromo credentials */
    private static final String AUTHORITY = "com.meldelix.livepoker.xpromo.XPromoContentProvider";

    /** Table in the XPromo Database used to get the XPromo credentials */
    private static final String BASE_DATA_NAME = "xpromo_provider";

    /** URL to access the XPromo provider */
    private static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + BASE_DATA_NAME);

    /** Table column for the account linking stored credentials */
    private static final String XPROMO_CREDENTIALS = "xpromo_credentials";

    /** Table column for the timestamp when the credentials were stored */
    private static final String XPROMO_TIMESTAMP = "xpromo_timestamp";

    /**
     * Holds only static helpers and is never instantiated.
     */
    private ReadXPromoData()
    {
    }

    /**
     * Attempt to read the XPromo credentials that are stored in the content provider
     * by Classic.  Once the credentials are read they will be deleted
     * from the XPromo database.
     *
     * @return The XPromo credentials that were stored by Classic, or null if not found
     */
    public static String readXPromoCredentials()
    {
        // Attempt to find the content provider
        Cursor db = null;
        String accountLinkingData = null;

        try
        {
            // If there is no current activity, the NullPointerException goes to the catch below
            // and null is returned.
            Activity ac = UnityPlayer.currentActivity;
            Context context = ac.getApplicationContext();
            ContentResolver content = context.getContentResolver();

            db = content.query(CONTENT_URI, null, null, null, null);

            // A null cursor means the provider could not be resolved, so there is nothing to read
            // or delete.
            if (db == null)
            {
                Log.i(TAG, "No XPromo Database (Poker Classic may be uninstalled)");
            }
            else
            {
                final int timestampIndex = db.getColumnIndex(XPROMO_TIMESTAMP);
                // Only the first row is read. The delete runs whether or not a row was found, so
                // the credentials can be read only once.
                final int accountLinkingIndex = db.getColumnIndex(XPROMO_CREDENTIALS);

                // Look to see if we have a row entry for the XPromo credentials
                if (db.moveToNext())
                {
                    db.getString(timestampIndex);

                    accountLinkingData = db.getString(accountLinkingIndex);
                }

                // Once we have the account linking data we must delete it from the database
                content.delete(CONTENT_URI, null, null);
            }

            // Finally return what we have
            return accountLinkingData;
        }
        catch (Exception e)
        {
            // Any failure, including one in the delete, still returns whatever was read before it.
            Log.e(TAG, "method=\"readXPromoCredentials\" msg=\"Exception\"", e);
            return accountLinkingData;
        }
        finally
        {
            // Make sure we close the database
            if (db != null)
                db.close();
        }
    }
    
}
