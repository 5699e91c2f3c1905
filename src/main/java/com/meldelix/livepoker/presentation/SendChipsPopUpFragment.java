/*
 * Reuses the send-chips fragment view and makes its friend-selector title visible. It counts each
 * stop of the fragment as a close of the chip-gift pop-up.
 */
package com.meldelix.livepoker.presentation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.livepoker.LivePokerApplication;
import com.meldelix.livepoker.R;
import com.meldelix.livepoker.Settings;
import com.meldelix.livepoker.zlib.ZTracker;

import java.util.Date;

public class SendChipsPopUpFragment extends SendChipsFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    View mainView = super.onCreateView(inflater, container, savedInstanceState);
	    mainView.findViewById(R.id.friend_selector_title).setVisibility(View.VISIBLE);
	    return mainView;
	}
    
	@Override
	public void onStop()
	{
		super.onStop();
		// Android calls onStop whenever the fragment leaves the screen, whether or not the user
		// dismissed it. Each stop adds one to the close count, so a fragment stopped twice counts
		// twice. It also overwrites the close date with the current epoch milliseconds.
		Settings.getInstance(LivePokerApplication.getContext()).setChipGiftCloseCount(Settings.getInstance(LivePokerApplication.getContext()).getChipGiftCloseCount() + 1);
		Settings.getInstance(LivePokerApplication.getContext()).setChipGiftCloseDate(new Date().getTime());
		Settings.getInstance(LivePokerApplication.getContext()).save();	
        // Closing the pop-up is tracked as an opt-out.
        ZTracker.getInstance().trackMain("opt_out", "1", "chip_gift", "mfs", null, null, null, null, "count");
        Settings.getInstance(LivePokerApplication.getContext()).save();
	}
}
