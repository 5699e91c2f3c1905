/*
 * Unchecked base exception for the client. Each constructor logs the cause or message through
 * Log.e on construction, even if the exception is later caught.
 */
package com.meldelix.livepoker.zlib.exceptions;

import com.meldelix.livepoker.util.Log;

public class LivePokerBaseException extends RuntimeException {

    private static final long serialVersionUID = 4358380751636257836L;
    private static final String TAG = "LivePokerBaseException";

    public LivePokerBaseException(Throwable cause) {
        super(cause);
        Log.e(TAG, "An error has arised", cause);
    }

    public LivePokerBaseException(String message) {
        super(message);
        Log.e(TAG, message);
    }
}
