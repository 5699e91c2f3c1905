/*
 * Shows the send-chips screen with the friend-selector title made visible. When the back button is
 * used, it adds one to the stored chip-gift close count, stores the current time in milliseconds
 * as the close date and saves settings. It then passes the click to the parent screen and reports
 * an opt_out event through ZTracker. Settings are saved again when the activity stops.
 */
package com.meldelix.livepoker.presentation;

import android.view.View;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.Settings;
import com.meldelix.livepoker.zlib.ZTracker;

import java.util.Date;

public class SendChipsPopUpActivity extends SendChipsActivity
{
	protected void onInitializeUIElements()
	{
		super.onInitializeUIElements();
		findViewById(R.id.friend_selector_title).setVisibility(View.VISIBLE);
	}
	
	
	public void backButtonOnClick(View v) 
	{
		Settings.getInstance(getApplicationContext()).setChipGiftCloseCount(Settings.getInstance(getApplicationContext()).getChipGiftCloseCount() + 1);
		Settings.getInstance(getApplicationContext()).setChipGiftCloseDate(new Date().getTime());
		Settings.getInstance(getApplicationContext()).save();
		super.backButtonOnClick(v);
		ZTracker.getInstance().trackMain("opt_out", "1", "chip_gift", "mfs", null, null, null, null, "count");
	}
	protected void onStop()
	{
		super.onStop();
		Settings.getInstance(getApplicationContext()).save();	
	}
}
