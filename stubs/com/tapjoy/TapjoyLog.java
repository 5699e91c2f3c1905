// Stand-in for the Tapjoy SDK's TapjoyLog: whether the SDK logs.
package com.tapjoy;

import android.util.Log;

public class TapjoyLog {
    private static boolean enabled;

    public static void enableLogging(boolean enable) {
        enabled = enable;
    }

    static void i(String tag, String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }
}
