/*
 * Reads cross-promotion credentials from a content provider under a fixed authority, for Unity
 * code to call. readXPromoCredentials queries the provider through the current Unity activity's
 * application context and takes the credentials column of the first row. It then deletes the
 * provider's data at the same URI. Any exception is logged and yields null.
 */
package com.meldelix.pokerlibrary;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.unity3d.player.UnityPlayer;
import com.meldelix.pokerlibrary.util.Log;

/**
 * Provides packaged access to the XPromo cursor hosted by Poker Classic
 */
public final class ReadXPromoData {

    private static final String TAG = "ReadXPromoData";

    private ReadXPromoData() { }

    private static final String BASE_DATA_NAME = "xpromo_provider";
    private static final String XPROMO_TIMESTAMP = "xpromo_timestamp";
    private static final String XPROMO_CREDENTIALS = "xpromo_credentials";
    private static final String AUTHORITY = "com.meldelix.pokerlibrary.xpromo.XPromoContentProvider";

    private static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + '/' + BASE_DATA_NAME);

    public static String readXPromoCredentials()
    {
        String rtn = null;
        Cursor cursor = null;

        try
        {
            // Needs a current Unity activity; if it is null, the exception is caught below and
            // null is returned.
            Context ctx = UnityPlayer.currentActivity.getApplicationContext();

            cursor = ctx.getContentResolver().query(CONTENT_URI, null, null, null, null);
            if (cursor == null)
            {
                Log.i(TAG, "No XPromo Database (Poker Classic may be uninstalled)");
            }
            else
            {
                int timestampColumn = cursor.getColumnIndex(XPROMO_TIMESTAMP);
                int credentialsColumn = cursor.getColumnIndex(XPROMO_CREDENTIALS);

                // Only the first row is read, and an empty cursor leaves rtn null.
                if (cursor.moveToNext())
                {
                    cursor.getString(timestampColumn);
                    rtn = cursor.getString(credentialsColumn);
                }

                // Runs whenever the query returned a cursor, even when no row was found, so the
                // data is read at most once.
                ctx.getContentResolver().delete(CONTENT_URI, null, null);
            }
        }
        catch(Exception e)
        {
            Log.e(TAG, "method=\"readXPromoCredentials\" msg=\"Exception\"", e);
        }
        finally
        {
            if(cursor != null)
            {
                cursor.close();
            }
        }


        return rtn;
    }
}
