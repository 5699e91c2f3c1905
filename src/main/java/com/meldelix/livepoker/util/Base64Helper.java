package com.meldelix.livepoker.util;

import android.util.Base64;

/**
 * Base64 of the framework, under the name the app calls it by.
 */
public class Base64Helper {

    public static byte[] encode(byte[] input, int flags) {
        return Base64.encode(input, flags);
    }
}
