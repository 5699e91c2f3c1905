/*
 * Custom view that only supplies the chip gift card layout for the inherited inflation.
 */
package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.util.AttributeSet;

import com.meldelix.livepoker.R;

public class ChipGiftCardView extends CustomView {

	public ChipGiftCardView(Context context) {
		super(context);
	}
	
	public ChipGiftCardView(Context context, AttributeSet attrs) {
		super (context, attrs);
	}

	@Override
	protected int getLayoutResource() 
	{
		return R.layout.chip_gift_card;
	}
}
