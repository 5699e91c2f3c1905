/*
 * Shows the friends panel in leaderboard mode inside a fragment and hands setup and its start,
 * resume and stop steps to a FriendsCallbacks it owns. The view is inflated and the callbacks are
 * bound to the friends view. onCreate then gets a bundle that picks the leaderboard tab, and the
 * frame heights are set from the screen height.
 */
package com.meldelix.livepoker.presentation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.presentation.customviews.FriendsTabControl;
import com.meldelix.livepoker.util.TabletHelper;

public class LeaderboardsFragment extends Fragment
{
	private FriendsCallbacks friendsCallbacks = new FriendsCallbacks();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View mainView = inflater.inflate(R.layout.leaderboards_fragment, container, false);
		friendsCallbacks.initializeUIElements(mainView.findViewById(R.id.friends), getActivity());
		Bundle extras = new Bundle();
		// The tab goes in a new extras bundle rather than the saved state, so every creation opens
		// on the leaderboard tab.
		extras.putInt(FriendsCallbacks.TAB_KEY, FriendsTabControl.FriendsTab.TAB_LEADERBOARD.getValue());
		friendsCallbacks.onCreate(savedInstanceState, extras);
		friendsCallbacks.clearTopContent();
		View leaderboardCenter = mainView.findViewById(R.id.friends);
		View leaderboardFrame = mainView.findViewById(R.id.leaderboard_modal_frame);
		// The frame gets 78% of the screen height and the inner friends view 25 pixels less: a
		// screen 1000 px tall gives 780 and 755.
		int adjustedHeight = (int)(TabletHelper.getScreenResolution().y * .78f);
		leaderboardCenter.getLayoutParams().height = adjustedHeight - 25;
		leaderboardFrame.getLayoutParams().height = adjustedHeight;
		return mainView;
	}	
	
	@Override
	public void onResume()
	{
		super.onResume();
		friendsCallbacks.onResume();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		friendsCallbacks.onStart();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		friendsCallbacks.onStop();
	}
}
