/*
 * Table selection screen that shows the selected table's buy-in range and blinds and centers the
 * play button. When the player's chips cannot cover buy-in plus fee, it greys out the labels and
 * disables play. newTableSelected updates the labels and then calls checkLimit. validateTable
 * applies a separate, stricter rule of twenty times the buy-in.
 */
package com.meldelix.livepoker.presentation;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.TextView;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.util.PokerUtil;
import com.meldelix.livepoker.zlib.ZTable;

public class ChallengeTableSelectionActivity extends TableSelectionActivity {

	@Override
    protected int getLayoutResource() {		
        return R.layout.holdem_tables;
    }
	
	private TextView mBuyIn;
	private TextView mStakes;	
	
	@Override
	protected void onInitializeUIElements() {	
		super.onInitializeUIElements();
		
		mStakes = (TextView) findViewById(R.id.holdemTables_stakes);
		mBuyIn = (TextView) findViewById(R.id.holdemTables_buyin);				
		// Center the play button and shift it down slightly
		Button playButton = mTables.getPlayNowButton();
		// Gravity CENTER together with a top margin from PokerUtil places the button slightly
		// below center.
		FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,Gravity.CENTER);
		buttonParams.setMargins(0, PokerUtil.convertDIPToPixelVerticalCorrection(getApplication(),2), 0, 0);
		playButton.setLayoutParams(buttonParams);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {		
		super.onResume();		
		// Refreshes the player-count and speed buttons on every resume, using fields inherited
		// from the base class.
		mTables.setPlayerButtons(this.numberOfplayers, this.speed);
	}
	private void checkLimit(ZTable table)
	{
		// Example: a buy-in of 1000 with a fee of 50 needs at least 1050 chips; with 1049 the
		// labels turn gray and play is disabled.
		if (this.getPlayerChipsAmount() < table.getBuyIn() + table.getFee())
		{
			mBuyIn.setTextColor(getResources().getColor(R.color.gray));
			mStakes.setTextColor(getResources().getColor(R.color.gray));
			super.disablePlayNow();
		}
		else
		{
			mBuyIn.setTextColor(Color.WHITE);
			mStakes.setTextColor(Color.WHITE);
			super.enablePlayNow();
		}					
	}
	
	@Override
	protected void newTableSelected(ZTable table) {
		// A null table leaves the labels and the play button state unchanged.
		if (table != null)
		{
			long minBuyIn = table.getBuyIn();
			// The maximum is twice the minimum for table index 0 and twenty times the minimum
			// otherwise. For example, a buy-in of 500 at index 3 shows 500/10000 in short format.
			long maxBuyIn = minBuyIn * (mTables.getSelectedTableIndex() == 0 ? 2 : 20);
	 		mBuyIn.setText(PokerUtil.formatAmountShort(minBuyIn)+"/"+ PokerUtil.formatAmountShort(maxBuyIn));
	 		mStakes.setText(PokerUtil.formatAmountShort(table.getSmallBlind()) + "/" + PokerUtil.formatAmountShort(table.getBigBlind()));	 		
	 		checkLimit(table);
		}
	}
	
	@Override
	protected boolean validateTable(ZTable table){		
		// Stricter than checkLimit: with a buy-in of 1000, 20000 chips are required. The 20L keeps
		// the multiplication in long arithmetic.
		return this.getPlayerChipsAmount() >= ( table.getBuyIn() * 20L);
	}
	
}
