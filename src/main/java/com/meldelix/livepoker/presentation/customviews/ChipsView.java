/*
 * Shows the chip image whose value in the denomination table lies closest to a pot amount, loading
 * the drawable named "chip_" plus that value.
 */
package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ChipsView extends ImageView{

	private int chips[] = {100000,50000, 20000, 10000, 5000, 2000, 1000,500 , 250, 100,  25, 10, 5 , 1  };
	
	public ChipsView(Context context) {
		super(context);
	
	}
	
	public ChipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		
	}

	public void setImageforChips(long potAmount){

		int previousVal = 1;
		int val = 0;

		for(int i = chips.length-1; i>=0; i--){
			val = chips[i];

			if(potAmount>=val){
				previousVal = val;
				continue;
			}

			// Ties go to the larger chip. For example, 30 falls between 25 and 50, and 50-30=20 >
			// 30-25=5, so chip_25 is chosen. Amounts of 0 or less pick chip_1.
			if((val-potAmount)>(potAmount-previousVal))
				val = previousVal;

			setImageResource(getResources().getIdentifier("chip_"+val, "drawable", "com.meldelix.livepoker"));
			return;
		}	
		// Reached only when the amount is at least the largest entry, so val is 100000 here.
		setImageResource(getResources().getIdentifier("chip_"+val, "drawable", "com.meldelix.livepoker"));
	}
}
