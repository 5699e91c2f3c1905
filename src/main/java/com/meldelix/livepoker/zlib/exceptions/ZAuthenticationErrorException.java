/*
 * Adds no state to LivePokerBaseException; building it from a cause or a message logs it through
 * the base class.
 */
package com.meldelix.livepoker.zlib.exceptions;

public class ZAuthenticationErrorException extends LivePokerBaseException {

    private static final long serialVersionUID = -6209411949663663828L;

    public ZAuthenticationErrorException(Throwable cause) {
        super(cause);
    }

    public ZAuthenticationErrorException(String message) {
        super(message);
    }
}
