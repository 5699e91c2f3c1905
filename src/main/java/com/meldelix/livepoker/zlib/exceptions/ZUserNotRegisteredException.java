/*
 * Adds no state to LivePokerBaseException; building it from a cause or a message logs it through
 * the base class.
 */
package com.meldelix.livepoker.zlib.exceptions;

public class ZUserNotRegisteredException extends LivePokerBaseException {

    private static final long serialVersionUID = -2734181254062132903L;

    public ZUserNotRegisteredException(Throwable cause) {
        super(cause);
    }

    public ZUserNotRegisteredException(String message) {
        super(message);
    }

}
