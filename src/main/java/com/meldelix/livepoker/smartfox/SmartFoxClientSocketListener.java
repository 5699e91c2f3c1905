/*
 * Receives each message read from the socket, and an error when reading fails or the server
 * closes.
 */
package com.meldelix.livepoker.smartfox;

import java.io.IOException;

public interface SmartFoxClientSocketListener {
    void onMessageReceived(SmartFoxClientSocket socket, String message);

    void onError(SmartFoxClientSocket socket, IOException error);
}
