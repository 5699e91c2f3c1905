package com.meldelix.livepoker.presentation.customviews.runnables;

import android.os.Handler;

import com.meldelix.livepoker.presentation.customviews.FrameTimeout;

import java.lang.ref.WeakReference;

/** Abstract class for the Runnabe used in FrameTimeouts. */
public abstract class FrameTimeoutRunnable implements Runnable {
    private Handler mTimerThreadHandler = null;
    private WeakReference<FrameTimeout> mFrameTimeoutRef = null;
    protected int mIncrementInterval = 0;
    private boolean _go;

    /** Constructor for FrameTimeout runnables.
     * @param frameTimeoutReference A reference to the FrameTimeout object this Runnable will call back to
     */
    public FrameTimeoutRunnable(WeakReference<FrameTimeout> frameTimeoutReference) {
        mFrameTimeoutRef = frameTimeoutReference;
        _go = true;
    }

    @Override
    public void run() {
        // Once terminated, run neither updates nor reposts, so the loop stops for good. A stop
        // alone can be undone by calling run again.
        if (_go) {
            if (mTimerThreadHandler == null) {
                // Created on first run, so it binds to the Looper of the thread that first calls
                // run; that thread must have a Looper.
                mTimerThreadHandler = new Handler();
            }
            FrameTimeout frameTimeout = mFrameTimeoutRef.get();
            // Clears any queued post so only one repost is pending at a time. If the FrameTimeout
            // was collected, nothing is reposted and the loop ends.
            mTimerThreadHandler.removeCallbacks(this);
            if (frameTimeout == null) {
                return;
            }
            updateAction(frameTimeout);
            mTimerThreadHandler.postDelayed(this, mIncrementInterval);
        }
    }

    /**
     * Null until run has been called once.
     */
    public Handler getHandler() {
        return mTimerThreadHandler;
    }

    /** Stop the Handler */
    public void stop() {
        if (mTimerThreadHandler != null) {
            mTimerThreadHandler.removeCallbacks(this);
        }
    }

    /** Terminate this runnable. */
    public void terminate() {
        _go = false;
    }

    /** The subclass defines the action to take in the Frame Timeout.
     * @param frameTimeout The FrameTimeout object to take the action on.
     */
    protected abstract void updateAction(FrameTimeout frameTimeout);
}
