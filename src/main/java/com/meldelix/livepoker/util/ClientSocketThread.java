/*
 * Reads messages from a ClientSocket on its own thread and posts each one to the listener through
 * the given handler, so callbacks run on that handler's thread in arrival order. The listener is
 * held weakly, and once it has been collected, dispatched messages are dropped. The loop ends
 * silently at end of stream, or after posting one error when a read throws.
 */
package com.meldelix.livepoker.util;

import android.os.Handler;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class ClientSocketThread extends Thread {
    private ClientSocket socket;
    /**
     * The weak reference lets the listener be garbage collected while the socket is still open.
     */
    private WeakReference<ClientSocketListener> listener;
    private Handler handler;
    
    ClientSocketThread(ClientSocket socket, ClientSocketListener listener, Handler handler) {
        this.socket = socket;
        this.listener = new WeakReference<ClientSocketListener>(listener);
        this.handler = handler;
    }
    
    private class MessageDispatcher implements Runnable {
        private static final String TAG = "ClientSocketThread.MessageDispatcher";
        private final WeakReference<ClientSocketListener> listener;
        private final ClientSocket socket;
        private final String message;
        
        public MessageDispatcher(WeakReference<ClientSocketListener> listener, ClientSocket socket, String message) {
            this.listener = listener;
            this.socket = socket;
            this.message = message;
        }

        public void run() {
            if (listener.get() != null) {
                // Exceptions thrown by the listener are logged here instead of escaping into the
                // handler's message loop.
                try {
                    listener.get().onMessageReceived(socket, message);
                } catch (Exception e) {
                    Log.e(TAG, "Unhandled Exception inside ClientSocketListener.onMessageReceived", e);
                }
            }
        }
    }
    
    private class ErrorDispatcher implements Runnable {
        private static final String TAG = "ClientSocketThread.ErrorDispatcher";
        private final WeakReference<ClientSocketListener> listener;
        private final ClientSocket socket;
        private final IOException error;
        
        public ErrorDispatcher(WeakReference<ClientSocketListener> listener, ClientSocket socket, IOException error) {
            this.listener = listener;
            this.socket = socket;
            this.error = error;
        }

        public void run() {
            if (listener.get() != null) {
                try {
                    listener.get().onError(socket, error);
                } catch (Exception e) {
                    Log.e(TAG, "Unhandled Exception inside ClientSocketListener.onError", e);
                }
            }
        }
    }
    
    @Override
    public void run() {
        // This call does nothing, since the thread was created without a Runnable target.
        super.run();
        
        try {
            // A null message marks end of stream, and the thread then exits without calling
            // onError.
            while (true) {
                String message = socket.readMessage();
                if (message == null) {
                    break;
                }
                handler.post(new MessageDispatcher(listener, socket, message));
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException, including one caused by close, reaches the listener as a single
            // onError call, and no further reads happen.
            handler.post(new ErrorDispatcher(listener, socket, e));
        }
    }
}
