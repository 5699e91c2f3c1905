/*
 * Reads messages on a background thread and hands them to a listener on the handler's thread. run
 * blocks in readMessage and posts a MessageDispatcher per message in arrival order. At end of
 * stream or on an IOException it posts at most one ErrorDispatcher and returns, so the thread
 * reads until the connection ends. Both dispatchers hold the listener weakly and look it up when
 * they run, and they log anything the listener throws so it does not propagate out of the posted
 * Runnable.
 */
package com.meldelix.livepoker.smartfox;

import android.os.Handler;

import com.meldelix.livepoker.util.Log;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class SmartFoxClientSocketThread extends Thread {

    /**
     * Weak, so this thread does not keep the listener alive; it may be cleared while posted work
     * is still queued.
     */
    private WeakReference<SmartFoxClientSocketListener> listener;
    private Handler handler;
    private SmartFoxClientSocket socket;

    SmartFoxClientSocketThread(SmartFoxClientSocket socket, SmartFoxClientSocketListener listener, Handler handler) {
        this.socket = socket;
        this.listener = new WeakReference<SmartFoxClientSocketListener>(listener);
        this.handler = handler;
    }

    @Override
    public void run() {
        super.run();
        // End of stream ends the reading, and is posted as an error unless this side closed the
        // input. After an IOException the error is posted and reading ends. An interrupt also
        // ends the outer loop.
        while (!interrupted()) {
            try {
                String message;
                // The handler runs posted Runnables in the order posted, so the listener sees
                // messages in wire order.
                while ((message = this.socket.readMessage()) != null) {
                    this.handler.post(new MessageDispatcher(listener, this.socket, message));
                }
                if (!this.socket.isInputShutdown()) {
                    this.handler.post(new ErrorDispatcher(listener, this.socket, new IOException("connection closed by the server")));
                }
                return;
            } catch (IOException e) {
                e.printStackTrace();
                this.handler.post(new ErrorDispatcher(listener, this.socket, e));
                return;
            }
        }
    }

    /**
     * Carries one message to the listener when the handler runs it.
     */
    private class MessageDispatcher implements Runnable {
        private static final String TAG = "SmartFoxClientSocketThread.MessageDispatcher";

        private final WeakReference<SmartFoxClientSocketListener> listener;
        private final SmartFoxClientSocket socket;
        private final String message;

        public MessageDispatcher(WeakReference<SmartFoxClientSocketListener> listener,
                                 SmartFoxClientSocket socket, String message) {
            this.listener = listener;
            this.socket = socket;
            this.message = message;
        }

        @Override
        public void run() {
            // A listener cleared before delivery makes the message drop silently.
            if (this.listener.get() != null) {
                try {
                    this.listener.get().onMessageReceived(this.socket, this.message);
                } catch (Exception e) {
                    Log.e(TAG,
                            "Unhandled Exception inside SmartFoxClientSocketListener.onMessageReceived",
                            e);
                }
            }
        }
    }

    /**
     * Carries the error that ended reading, delivered the same way as a message.
     */
    private class ErrorDispatcher implements Runnable {
        private static final String TAG = "SmartFoxClientSocketThread.ErrorDispatcher";

        private final WeakReference<SmartFoxClientSocketListener> listener;
        private final SmartFoxClientSocket socket;
        private final IOException error;

        public ErrorDispatcher(WeakReference<SmartFoxClientSocketListener> listener,
                               SmartFoxClientSocket socket, IOException error) {
            this.listener = listener;
            this.socket = socket;
            this.error = error;
        }

        @Override
        public void run() {
            if (this.listener.get() != null) {
                try {
                    this.listener.get().onError(this.socket, this.error);
                } catch (Exception e) {
                    Log.e(TAG,
                            "Unhandled Exception inside SmartFoxClientSocketListener.onError",
                            e);
                }
            }
        }
    }

}
