// Stand-in for the SafeDK logger (com.safedk.android.utils.Logger) that SafeDK's instrumentation
// calls before the calls it watches: it writes the line to the Android log.
package com.safedk.android.utils;

public class Logger
{
    public static void d( String message )
    {
        android.util.Log.d( "SafeDK", message );
    }
}
