/*
 * Puts the chip-sending friend selector in a fragment, hides its close button and sizes its frames
 * from the screen resolution. onStop is passed on so the callbacks remove any open popup.
 */
package com.meldelix.livepoker.presentation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.util.TabletHelper;

public class SendChipsFragment  extends Fragment
{
	SendChipsCallbacks sendChipsCallbacks = new SendChipsCallbacks();
	
	@Override
	public void onStop()
	{
		super.onStop();
		sendChipsCallbacks.onStop();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View mainView = inflater.inflate(R.layout.sendchips_fragment, container, false);
		sendChipsCallbacks.initializeUIElements(mainView, getActivity());
		sendChipsCallbacks.hideCloseButton();
		View modalFrame = mainView.findViewById(R.id.mfs_modal_frame);
		View bigFrame = mainView.findViewById(R.id.sendchips_bigframe);
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)bigFrame.getLayoutParams();
		// The right margin is 15% of the screen width plus 170 pixels: a screen 1280 px wide gives
		// 192 + 170 = 362.
		mlp.rightMargin = (int)(0.15000000000000002 * TabletHelper.getScreenResolution().x) + 170;
		bigFrame.setLayoutParams(mlp);
		// The modal frame takes 78% of the screen height, the same sizing the leaderboard fragment
		// uses.
		int adjustedHeight = (int)(TabletHelper.getScreenResolution().y * .78f);
		modalFrame.getLayoutParams().height = adjustedHeight;
		// Gives the send button focus from the start.
		mainView.findViewById(R.id.action_button).requestFocus();
		return mainView;
	}
}
