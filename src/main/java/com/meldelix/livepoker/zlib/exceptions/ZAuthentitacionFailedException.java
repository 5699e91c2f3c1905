/*
 * Adds no state to LivePokerBaseException; building it from a cause or a message logs it through
 * the base class.
 */
package com.meldelix.livepoker.zlib.exceptions;

public class ZAuthentitacionFailedException extends LivePokerBaseException {

    private static final long serialVersionUID = -4845567814003111105L;

    public ZAuthentitacionFailedException(Throwable cause) {
        super(cause);
    }

    public ZAuthentitacionFailedException(String message) {
        super(message);
    }
}
