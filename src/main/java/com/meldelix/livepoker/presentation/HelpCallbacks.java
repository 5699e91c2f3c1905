/*
 * Runs a paged help viewer: a subclass fills images with drawable ids, and the next and previous
 * buttons step screenIndex and animate the new page in. Two image views work together: the
 * temporary one slides and fades the new page in while the main one fades out, and when the slide
 * ends the main view takes the new image, the buttons' visibility is updated and input is enabled
 * again. pressButtonEnabled blocks further presses while a transition runs.
 */
package com.meldelix.livepoker.presentation;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class HelpCallbacks {
	
	protected ImageView helpImage;
	protected ImageView helpImageTmp;
	protected ImageButton nextScreen;
	protected ImageButton previousScreen;
	protected List<Integer> images = new ArrayList<Integer>();
	/**
	 * Index into images of the page being shown or animated to.
	 */
	protected int screenIndex = 0;
	private String TAG = HelpCallbacks.class.getSimpleName();
	/**
	 * False until initialization finishes and during each transition; a press clears it, and the
	 * end of the slide or an unanimated update sets it again.
	 */
	private boolean pressButtonEnabled = false;
	
	abstract protected void initImages();
	
	protected void initializeUIElements(View view, Context context) {
		Log.v(TAG, "Initializing help callbacks from view: "+view);
		initImages();
		helpImage = (ImageView) view.findViewById(R.id.HelpDetailHelpImage);
		helpImageTmp = (ImageView) view.findViewById(R.id.HelpDetailHelpImageTmp);
		nextScreen = (ImageButton) view.findViewById(R.id.HelpDetailNextScreen);
		nextScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onNextScreenButtonPressed();
			}
			});
		previousScreen = (ImageButton) view.findViewById(R.id.HelpDetailPreviousScreen);
		previousScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPreviousScreenButtonPressed();
			}
			});
		// A null direction shows the first page at once, with no animation.
		updateScreen(null,screenIndex);
		pressButtonEnabled = true;
	}
	
	private boolean haveNext() {
		// With two images the next button is shown only on index 0.
		return (screenIndex < (images.size() - 1));
	}
	
	private boolean havePrevious() {
		return (screenIndex > 0);
	}
	
	protected void onNextScreenButtonPressed() {
		if (screenIndex < images.size() && pressButtonEnabled) {
			// Input stays locked until the slide animation ends.
			pressButtonEnabled = false;
			screenIndex++;
			updateScreen(true, screenIndex);
		}
	}

	protected void onPreviousScreenButtonPressed() {
		if (screenIndex > 0 && pressButtonEnabled) {
			pressButtonEnabled = false;
			screenIndex--;
			updateScreen(false, screenIndex);
		}
	}
	
	private void updateNextPreviousButton() {
	  
		if (haveNext()) {
			nextScreen.setVisibility(View.VISIBLE);
		} else {
			nextScreen.setVisibility(View.INVISIBLE);
		}
		
		if (havePrevious()) {
			previousScreen.setVisibility(View.VISIBLE);
		} else {
			previousScreen.setVisibility(View.INVISIBLE);
		}	
	}
	
	/**
	 * The new page slides in from 400 pixels to the right for next, or to the left for previous,
	 * over 800 ms while its alpha rises from 0.5 to 1.
	 */
	private Animation getScreenAnimation(boolean isNext, final int newIndex) {
		Animation shiftAnimation;
		long duration = 800;
		int fromXValue = 400;
		if (isNext) {
		  shiftAnimation = new TranslateAnimation(fromXValue, 0, 0, 0);
		} else {
			shiftAnimation = new TranslateAnimation(-fromXValue, 0, 0, 0);			
		}
		shiftAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            	// Nothing
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Nothing
            }

			@Override
			public void onAnimationEnd(Animation animation) {
				updateNextPreviousButton();
				helpImage.setImageResource(images.get(newIndex));
				pressButtonEnabled = true;
			}
        });
		shiftAnimation.setDuration(duration);
		Animation alphaAnimation = new AlphaAnimation(0.5f , 1.0f );
		alphaAnimation.setDuration(duration);
		// true makes both animations share one interpolator.
		AnimationSet result = new AnimationSet(true);
		result.addAnimation(shiftAnimation);
		result.addAnimation(alphaAnimation);
		return result;
	}
	
	private Animation getHideAnimation() {
		long duration = 800;
		Animation result;
		// Fades the old page out over the same 800 ms as the slide, so both finish together; with
		// no fill-after, the view shows its content again at the end, by which time it holds the
		// new page.
		result = new AlphaAnimation(1, 0);
		result.setDuration(duration);
		return result;
	}
	
	private void updateScreen(Boolean isNext, int newIndex) {
		// Out-of-range indices are ignored and nothing changes on screen.
		if (images.size() > newIndex && newIndex >= 0) {
			helpImageTmp.setImageResource(images.get(newIndex));
			if (isNext != null) {
				helpImageTmp.startAnimation(getScreenAnimation(isNext,newIndex));
				helpImage.startAnimation(getHideAnimation());
			} else {
				updateNextPreviousButton();
				helpImage.setImageResource(images.get(newIndex));
				pressButtonEnabled = true;
			}
		}
	}
}
