/*
 * Turns a game action button into one that can carry an optional left-hand checkbox icon and be
 * faded and disabled as a whole. Two flags hold the state: checkboxAvailable controls whether
 * check and toggle have any effect, and checked is true only while the box is available, because
 * every path that clears availability also clears it. setVisible and setInvisible swap between
 * full and 20% opacity using zero-length alpha animations.
 */
package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.util.TabletHelper;

public class PlayButtonView extends Button {

	private boolean checkboxAvailable;
	private Drawable buttonCheckBoxEmpty;
	private Drawable buttonCheckBoxChecked;
	private boolean checked;
	private Animation mAlphaDown;
	private Animation mAlphaUp;

	public PlayButtonView(Context context, AttributeSet attrs) {
		
		super(context, attrs);
		
		Resources resources = context.getResources();
		// Both checkbox drawables are loaded once and swapped into the left compound slot as the
		// state changes.
		buttonCheckBoxEmpty = resources.getDrawable(R.drawable.checkbox);
		buttonCheckBoxChecked = resources.getDrawable(R.drawable.check_and_box);
		checked = false;

		// prepare the animations.
		mAlphaDown = new AlphaAnimation(1f, 0.2f);
		// A zero duration with fill-after applies the alpha at once and keeps it after the
		// animation ends.
		mAlphaDown.setDuration(0);
		mAlphaDown.setFillAfter(true);
		mAlphaUp = new AlphaAnimation(0.2f, 1f);
		mAlphaUp.setDuration(0);
		mAlphaUp.setFillAfter(true);
		
		if (TabletHelper.isTablet()) {				
			
			// On tablets the text is centred with zero top padding and 10 pixels of bottom
			// padding.
			this.setPadding(getPaddingLeft(), 0, getPaddingRight(), 10);				
			this.setGravity(Gravity.CENTER);			
		}
	}
	
	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		// Tablet padding and gravity are set again after every text change, as well as in the
		// constructor.
		super.setText(text, type);
		
		if (TabletHelper.isTablet()) {				
			
			this.setPadding(getPaddingLeft(), 0, getPaddingRight(), 10);				
			this.setGravity(Gravity.CENTER);			
		}
	}
	
	// Methods
	public void toggleChecked() {
		
		if (isCheckboxAvailable()) {

			if (checked) {
				uncheck();
			} else {
				check();
			}
		}
	}

	public void check() {
		
		if (isCheckboxAvailable()) {
			setCompoundDrawablesWithIntrinsicBounds(buttonCheckBoxChecked, null, null, null);
			checked = true;
		}
	}

	public void uncheck() {
		
		if (isCheckboxAvailable()) {
			setCompoundDrawablesWithIntrinsicBounds(buttonCheckBoxEmpty, null, null, null);
		}
		// Cleared even when no checkbox is shown, so uncheck always leaves the button unchecked.
		checked = false;
	}	

	public void enableCheckBox() {
		
		// Enabling an already available box does nothing, so an existing checked state is not
		// reset to empty.
		if (!isCheckboxAvailable()) {
			setCompoundDrawablesWithIntrinsicBounds(buttonCheckBoxEmpty, null, null, null);
			checkboxAvailable = true;
		}
	}
	
	public void disableCheckBox() {
		
		// Removes every compound drawable and resets both flags; check and toggleChecked then do
		// nothing until enableCheckBox is called.
		setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		checkboxAvailable = false;
		checked = false;
	}

	public void setVisible() {

		this.setAnimation(mAlphaUp);
		mAlphaUp.startNow();
		this.setEnabled(true);
		this.setPressed(false);
	}

	public void setInvisible() {

		this.setAnimation(mAlphaDown);
		mAlphaDown.startNow();
		// The button fades to 20% and stops taking clicks; clearing the pressed state drops any
		// highlight held from a touch in progress.
		this.setEnabled(false);
		this.setPressed(false);
	}

	public boolean isChecked() {
		return checked;
	}

	public boolean isCheckboxAvailable() {
		return checkboxAvailable;
	}
}
