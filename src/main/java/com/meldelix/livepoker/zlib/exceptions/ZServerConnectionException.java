/*
 * Wraps only a cause, which the LivePokerBaseException constructor logs when this is created.
 */
package com.meldelix.livepoker.zlib.exceptions;

public class ZServerConnectionException extends LivePokerBaseException {

    private static final long serialVersionUID = -8223991088538493497L;

    public ZServerConnectionException(Throwable cause) {
        super(cause);
    }
}
