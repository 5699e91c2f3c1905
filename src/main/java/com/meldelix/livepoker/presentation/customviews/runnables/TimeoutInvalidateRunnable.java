package com.meldelix.livepoker.presentation.customviews.runnables;

import com.meldelix.livepoker.presentation.customviews.FrameTimeout;

import java.lang.ref.WeakReference;

/** A class that uses a Runnable for updating the timer bar of a {@link FrameTimeout}. */
public class TimeoutInvalidateRunnable extends FrameTimeoutRunnable {

    /** Constructor for the runnable to update a FrameTimeout's timer bar.
     * @param frameTimeoutRef A WeakReference to the FrameTimeout to redraw
     */
    public TimeoutInvalidateRunnable(WeakReference<FrameTimeout> frameTimeoutRef) {
        super(frameTimeoutRef);
        // Redraw the timer bar every 20 ms, up to 50 times a second. This overrides the base
        // default of 0.
        mIncrementInterval = 20;
    }

    @Override
    protected void updateAction(FrameTimeout frameTimeout) {
        frameTimeout.updateTimerBar();
    }

}
