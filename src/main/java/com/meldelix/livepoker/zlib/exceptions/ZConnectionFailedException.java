/*
 * Adds no state to LivePokerBaseException; building it from a cause or a message logs it through
 * the base class.
 */
package com.meldelix.livepoker.zlib.exceptions;

public class ZConnectionFailedException extends LivePokerBaseException {

    private static final long serialVersionUID = 7380304920871019115L;

    public ZConnectionFailedException(Throwable cause) {
        super(cause);
    }

    public ZConnectionFailedException(String message) {
        super(message);
    }
}
