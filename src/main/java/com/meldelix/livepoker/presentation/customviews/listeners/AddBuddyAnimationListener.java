/*
 * Animation listener that makes a given ImageView invisible and clears its animation when the
 * animation ends; start and repeat events do nothing.
 */
package com.meldelix.livepoker.presentation.customviews.listeners;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * AddBuddyAnimationListener: Hides the added friend image after its animation
 */
public class AddBuddyAnimationListener implements AnimationListener {
	
	FrameLayout mLayout;
	ImageView mAnimatedView;
	
	public AddBuddyAnimationListener(FrameLayout gameLayout,
			ImageView animatedView) {
		mLayout = gameLayout;
		mAnimatedView = animatedView;
	}

	@Override
	public void onAnimationEnd(Animation animation) {	
		mAnimatedView.setVisibility(View.INVISIBLE);
		mAnimatedView.clearAnimation();
		
		// With the reference dropped, this instance handles a single end event, so each animation
		// needs its own listener.
		mAnimatedView = null;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	
}
