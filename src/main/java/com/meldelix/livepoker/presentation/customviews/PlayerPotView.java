/*
 * Shows a player's bet as a chip stack plus a short-form amount label, inflated from its own
 * layout. setAmount updates both the label and the chip image, and setRightDirection moves the
 * chips to the right edge, which also flips the side that gets label padding. Screen-location
 * queries point at the chips, and animations hide the label.
 */
package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.util.PokerUtil;

public class PlayerPotView extends FrameLayout {

	private ChipsView potChips;
	private TextView potAmountLabel;
	private long amount;
	private boolean leftDirection = true;
	
	public PlayerPotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Load the layout
		LayoutInflater.from(context).inflate(R.layout.player_pot_view, this, true);
		
		potAmountLabel = ((TextView)findViewById(R.id.PlayerPotView_Amount));
		potAmountLabel.getPaint().setAntiAlias(true);
		
		potChips = (ChipsView)findViewById(R.id.PlayerPotView_Chips);
	}
	
	// Moves the chips to the right side of the pot
	public void setRightDirection(){
		
		// Right-aligned and vertically centred, with a 1dp top and 4dp right margin converted by
		// PokerUtil.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		layoutParams.setMargins(0, PokerUtil.convertDIPToPixelVerticalCorrection(getContext().getApplicationContext(), 1), 
								PokerUtil.convertDIPToPixelVerticalCorrection(getContext().getApplicationContext(), 4),
								0);	
		
		potChips.setLayoutParams(layoutParams);
		leftDirection = false;
	}
	
	public void setAmount(long theAmount) {
		potAmountLabel.setVisibility(View.VISIBLE);
		amount = theAmount;
		// This local shadows the field; the field already holds the raw value returned by
		// getAmount.
		String amount = PokerUtil.formatAmountShortRounded(theAmount);
		potAmountLabel.setText(amount);
		//Fix chips distance to the pot
		if(amount.length() >= 7){
			if(leftDirection)
				potAmountLabel.setPadding(PokerUtil.convertDIPToPixelVerticalCorrection(getContext().getApplicationContext(), 4), 
						0, 0, 0);
			else
				potAmountLabel.setPadding(0, 0, 
						PokerUtil.convertDIPToPixelVerticalCorrection(getContext().getApplicationContext(), 4), 0);	
		}
		else 
			potAmountLabel.setPadding(0, 0,	0, 0);
		
		potChips.setImageforChips(theAmount);
	}
	
	public long getAmount() { 
		return amount; 
	}
	
	@Override
	public void getLocationOnScreen (int[] xy) {
		potChips.getLocationOnScreen(xy);
	}

	public void unbindDrawables() {
	}
	
	@Override
	public void startAnimation(Animation animation) {
		// The label stays hidden after the animation until the next setAmount call.
		potAmountLabel.setVisibility(View.INVISIBLE);
		super.startAnimation(animation);
	}
}
