/*
 * Shows an integer as text inside a badge layout. MenuBarView hides the badge for counts of zero
 * or less and calls setNumber otherwise.
 */
package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.meldelix.livepoker.R;

public class NumberBadgeView extends CustomView {

	TextView mCounter;
	
	public NumberBadgeView(Context context) {
		super(context);
	}
	
	public NumberBadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onInitializeOutlets() {
		super.onInitializeOutlets();
		
		mCounter = (TextView) findViewById(R.id.numberBadgeView_txtCounter);
	}
	@Override
	protected int getLayoutResource() {
		return R.layout.number_badge_view;
	}
	
	public void setNumber(int theNumber) {
		// The value is written in decimal with no cap, so large counts widen the text.
		mCounter.setText(Integer.toString(theNumber));		
	}
}
