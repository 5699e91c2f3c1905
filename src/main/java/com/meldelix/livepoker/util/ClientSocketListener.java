/*
 * Callbacks, run through a handler, for each message a ClientSocket reads and for its read errors.
 */
package com.meldelix.livepoker.util;

import java.io.IOException;

public interface ClientSocketListener {
    public void onMessageReceived(ClientSocket socket, String message);
    public void onError(ClientSocket socket, IOException e);
}
