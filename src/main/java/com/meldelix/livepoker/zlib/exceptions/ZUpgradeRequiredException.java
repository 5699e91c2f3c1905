/*
 * Adds no state to LivePokerBaseException; building it from a cause or a message logs it through
 * the base class.
 */
package com.meldelix.livepoker.zlib.exceptions;

public class ZUpgradeRequiredException extends LivePokerBaseException {

    private static final long serialVersionUID = 7503552248888179910L;

    public ZUpgradeRequiredException(Throwable cause) {
        super(cause);
    }

    public ZUpgradeRequiredException(String message) {
        super(message);
    }

}
