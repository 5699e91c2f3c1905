/*
 * Wraps a TCP socket that carries UTF-8 text messages, each ended by a zero byte. The constructor
 * connects and then starts a SmartFoxClientSocketThread, which loops on readMessage and passes
 * each message or error to the listener through the handler from HandlerHelper; writeMessage may
 * be called from other threads. close shuts output, then input, interrupts the reader and closes
 * the socket. Because input is shut down first, the reader's end of stream finds isInputShutdown
 * true and is not reported as a server close.
 */
package com.meldelix.livepoker.smartfox;

import com.meldelix.livepoker.util.HandlerHelper;
import com.meldelix.livepoker.util.Log;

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

public class SmartFoxClientSocket {
    private static final String TAG = "SmartFoxClientSocket";

    private Socket socket;

    private SmartFoxClientSocketThread thread;

    public SmartFoxClientSocket(String serverHostName, int serverPort,
                                SmartFoxClientSocketListener listener) throws UnknownHostException,
                                                                              IOException {
        this.socket = new Socket();
        InetAddress inteAddress = InetAddress.getByName(serverHostName);
        SocketAddress socketAddress = new InetSocketAddress(inteAddress, serverPort);
        // Waits at most 8000 ms; a failure throws from the constructor before any reader thread
        // exists.
        this.socket.connect(socketAddress, 8000);
        this.socket.setKeepAlive(true);
        this.thread = new SmartFoxClientSocketThread(this, listener, HandlerHelper.getHandlerInstance());
        this.thread.start();
    }

    public boolean isConnected() {
        return socket.isConnected() && !socket.isClosed();
    }

    /** True once this side has shut the input down, as close() does before the reader stops. */
    public boolean isInputShutdown() {
        return socket.isInputShutdown();
    }

    public void close() throws IOException {
        // Shutdowns and the interrupt run only on a connected, open socket, so a second close
        // skips them and only calls Socket.close, which has no effect once closed.
        if (this.socket.isConnected() && !this.socket.isClosed()) {
            if (!this.socket.isOutputShutdown()) {
                try {
                    this.socket.shutdownOutput();
                } catch (SocketException e) {
                    Log.e(TAG, "could not shutdown output", e);
                }
            }

            if (!this.socket.isInputShutdown()) {
                try {
                    this.socket.shutdownInput();
                } catch (SocketException e) {
                    Log.e(TAG, "could not shutdown input", e);
                }
            }

            this.thread.interrupt();
            this.thread = null;
        }
        this.socket.close();
    }

    public String readMessage() throws IOException {
        InputStream input = this.socket.getInputStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        // Messages are terminated by a zero byte; end of stream yields null
        for (;;) {
            int b = input.read();
            if (b < 0) {
                return null;
            } else if (b == 0) {
                // Two zero bytes in a row give an empty string, not null. Null means only end of
                // stream, and any bytes read before it are dropped.
                return new String(buffer.toByteArray(), "UTF-8");
            } else {
                // Bytes are collected and decoded as UTF-8 once the message is complete.
                buffer.write(b);
            }
        }
    }

    /** Synchronized: pool threads send too, and two messages must not interleave on the wire. */
    public synchronized void writeMessage(String message) throws IOException {
        // The text must contain no zero character, as that byte would end the message early in the
        // framing readMessage uses.
        OutputStream output = this.socket.getOutputStream();
        output.write(message.getBytes("UTF-8"));
        output.write(0);
    }
}
