package com.meldelix.livepoker.presentation.customviews.runnables;

import com.meldelix.livepoker.presentation.customviews.FrameTimeout;

import java.lang.ref.WeakReference;

/** A class that uses a Runnable for updating the FrameTimeout animation. */
public class TimeoutUpdateRunnable extends FrameTimeoutRunnable {

    /** Constructor for a runnable used to update the FrameTimeout animation.
     * @param frameTimeoutRef A WeakReference to the FrameTimeout object to animate
     * @param timeoutInterval The rate of the animation in ms
     */
    public TimeoutUpdateRunnable(WeakReference<FrameTimeout> frameTimeoutRef, int timeoutInterval) {
        super(frameTimeoutRef);
        // Delay in ms between updateCanvas calls. A value of 0 reposts with no delay. The base
        // class leaves it at 0, so it is set here.
        mIncrementInterval = timeoutInterval;
    }

    @Override
    protected void updateAction(FrameTimeout frameTimeout) {
        frameTimeout.updateCanvas();
    }
}
