/*
 * Two-tab header for a friends screen: a leaderboard tab, and a requests tab with a count badge
 * and a no-requests label, built on CustomView's hooks. The outlets hook finds the child views and
 * may hide the requests tab. Click listeners then route to setCurrentTab, which swaps the tab
 * images and asks the registered listener to load that tab's content. The requests tab is hidden
 * when gifts data is missing or the ZMC experiment flag is off, and switching to requests and
 * badge updates also check that flag.
 */
package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.application.SoundManager;
import com.meldelix.livepoker.mobileweb.ExperimentManager;
import com.meldelix.livepoker.presentation.customviews.listeners.FriendsTabControlListener;

public class FriendsTabControl extends CustomView {
	/**
	 * These fields have no initializers, so the values assigned by the hooks during the superclass
	 * constructor are kept.
	 */
	ImageButton mLeaderboard;
	ImageButton mRequests;

    TextView mNoRequests;
	
	NumberBadgeView mRequestsCounter;
	FriendsTab mCurrentTab;
	
	FriendsTabControlListener mListener;
	
	public enum FriendsTab {
		TAB_LEADERBOARD(1), TAB_REQUESTS(2);
		private int code;
		private FriendsTab(int c) {
			this.code = c;
		}
		public int getValue() {return this.code;}
	};

	public FriendsTabControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FriendsTabControl(Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResource() {
		return R.layout.friends_tab;
	}
	
	@Override
	protected void onInitializeOutlets() {
		super.onInitializeOutlets();

		mLeaderboard = (ImageButton)findViewById(R.id.FriendsTabControl_leaderboardTab);
		mRequests = (ImageButton)findViewById(R.id.FriendsTabControl_requestsTab);
		mRequestsCounter = (NumberBadgeView) findViewById(R.id.FriendsTabControl_requestsCounter);
        mNoRequests = (TextView)findViewById(R.id.FriendsTabControl_noRequests);
		
		// Whether to hide the tab is decided once, at construction; later changes to gifts data or
		// the flag do not show the tab again.
		if (Device.getInstance().getGiftsData() == null || !ExperimentManager.getInstance().isZmcEnabled()) {
			hideRequestsTab();
		}
	}

    /**
     * Shows or hides the no-requests label
     * @param val
     */
	public void showNoRequests(boolean val){
        // INVISIBLE keeps the label's layout space.
        mNoRequests.setVisibility(val ? View.VISIBLE : View.INVISIBLE);
	}

    /**
     * Hide the requests tab
     */
	private void hideRequestsTab() {
		// GONE removes the tab, badge and separator from the layout. setRequestsCount checks this
		// GONE state to skip badge updates.
		mRequests.setVisibility(View.GONE);
		mRequestsCounter.setVisibility(View.GONE);

        mNoRequests.setVisibility(View.INVISIBLE);
		ImageView v = (ImageView)findViewById(R.id.FriendsTabControl_headerSep1);
		v.setVisibility(View.GONE);
	}
	@Override
	protected void onInitializeEventListeners() {
		super.onInitializeEventListeners();

		// The buttons are already assigned here, because the outlets hook runs before this one.
		mLeaderboard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.play(getContext(), R.raw.button_click);
				setCurrentTab(FriendsTab.TAB_LEADERBOARD);
			}
		});
		
		mRequests.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SoundManager.play(getContext(), R.raw.button_click);
				setCurrentTab(FriendsTab.TAB_REQUESTS);
			}
		});
	}

	public void setListener(FriendsTabControlListener mListener) {
		this.mListener = mListener;
	}

	public void setRequestsCount(int count) {
		// Does nothing while the flag is off or the tab is hidden. A zero or negative count hides
		// the badge rather than showing a number.
		if (ExperimentManager.getInstance().isZmcEnabled() && mRequests.getVisibility() != View.GONE)
		{
			if(count <= 0){
				mRequestsCounter.setVisibility(View.INVISIBLE);
			} else {
				mRequestsCounter.setNumber(count);
				mRequestsCounter.setVisibility(View.VISIBLE);
			}
		}
	}

	public ListView getList() {
		// Looked up on every call, not cached.
		return (ListView)findViewById(R.id.FriendsTabControl_listView);
	}
	
	public FriendsTab getCurrentTab() {
		return mCurrentTab;
	}
	
	public void setCurrentTab(FriendsTab friendsTab) {
		// The tab is recorded before the switch, so with the flag off getCurrentTab still reports
		// TAB_REQUESTS even though the images and listener are left alone. A null tab throws
		// NullPointerException at the switch.
		mCurrentTab = friendsTab;
		
		switch (friendsTab) {
			case TAB_LEADERBOARD:
				mRequests.setImageResource(R.drawable.tab_requests_selector);
				mLeaderboard.setImageResource(R.drawable.tab_leaderboard_on);

                mNoRequests.setVisibility(View.INVISIBLE);
				
				// With no listener set, the tab images still change but nothing is loaded.
				if(mListener!=null)
					mListener.notifyLoadLeaderboard();
				break;
				
			case TAB_REQUESTS:
				if (ExperimentManager.getInstance().isZmcEnabled())
				{
					mRequests.setImageResource(R.drawable.tab_requests_on);
					mLeaderboard.setImageResource(R.drawable.tab_leaderboard_selector);
					if(mListener!=null)
					{
						mListener.notifyLoadRequests();
					}
				}
				break;
		} 
	}
}
