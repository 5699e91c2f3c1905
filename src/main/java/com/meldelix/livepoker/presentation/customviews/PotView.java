package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The pot in the middle of the table: a chip stack with the total amount, like a seat's bet.
 */
public class PotView extends PlayerPotView {

	public PotView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
