/*
 * Wraps a TCP socket that exchanges zero-terminated text messages. The constructor connects and
 * immediately starts a ClientSocketThread, which calls readMessage in a loop and delivers each
 * message to the listener through the shared handler. The owner may call writeMessage at any time
 * after construction. close shuts both directions down before releasing the socket, which ends the
 * reader thread's pending read.
 */
package com.meldelix.livepoker.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class ClientSocket {
    private static final String TAG = "ClientSocket";
    private Socket socket;
    
    public ClientSocket(String serverHostName, int port, ClientSocketListener listener) throws UnknownHostException,
                                                                           IOException {
        socket = new Socket();
        
        InetAddress inetAddress = InetAddress.getByName(serverHostName);
        SocketAddress socketAddress = new InetSocketAddress(inetAddress, port);
        
        // The connection attempt gives up after 8000 ms with an exception instead of blocking
        // indefinitely; a failed host lookup throws UnknownHostException before that.
        socket.connect(socketAddress, 8000);
        socket.setKeepAlive(true);
        // The reader starts only after a successful connect, so a constructor that throws leaves
        // no thread behind.
        new ClientSocketThread(this, listener, HandlerHelper.getHandlerInstance()).start();
    }
    
    public boolean isConnected() {
        return socket.isConnected() && !socket.isClosed();
    }

    public void close() throws IOException {
        // Each half is shut down separately, so a failure on one is logged and the other is still
        // tried; the final close runs in every case.
        if (socket.isConnected() && !socket.isClosed()) {
            if (!socket.isOutputShutdown()) {
                try {
                    socket.shutdownOutput();
                } catch (SocketException e) {
                    Log.e(TAG, "could not shutdown output", e);
                }
            }
            
            if (!socket.isInputShutdown()) {
                try {
                    socket.shutdownInput();
                } catch (SocketException e) {
                    Log.e(TAG, "could not shutdown input", e);
                }
            }
        }
        socket.close();
    }

    /**
     * Blocks until a zero byte ends a message and returns the bytes before it; at end of stream it
     * returns null and discards any partial message. Bytes are read one at a time.
     */
    public String readMessage() throws IOException {
        InputStream input = socket.getInputStream();
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        
        int value;
        while (true) {
            value = input.read();
            if (value < 0) {
                return null;
            } else if (value == 0) {
                break;
            }
            // Bytes are collected and decoded together with the platform default charset, as the writer uses.
            message.write(value);
        }
        
        return new String(message.toByteArray());
    }

    /**
     * A zero byte is appended as the terminator, so a message that itself contains a zero byte
     * would arrive as two messages.
     */
    public void writeMessage(String message) throws java.io.IOException {
        OutputStream output = socket.getOutputStream();
        output.write(message.getBytes());
        output.write(0);
    }
}
