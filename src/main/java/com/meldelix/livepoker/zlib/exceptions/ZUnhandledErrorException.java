/*
 * ZUser throws this when a JSON field it reads is missing or mistyped; the base class logs it on
 * construction.
 */
package com.meldelix.livepoker.zlib.exceptions;

public class ZUnhandledErrorException extends LivePokerBaseException {

    private static final long serialVersionUID = -209421215869232751L;

    public ZUnhandledErrorException(Throwable cause) {
        super(cause);
    }

    public ZUnhandledErrorException(String message) {
        super(message);
    }

}
