package com.meldelix.livepoker.presentation;

import com.meldelix.livepoker.R;

/**
 * Friend selector activity.
 */
public  abstract class FriendSelectorActivity extends ScreenActivity{

    /**
	 * Gets the layout resource for this activity.
	 * @return The layout resource for this activity.
	 */
	@Override
	protected int getLayoutResource() {
		// Subclasses share this layout and supply the remaining behaviour.
		return R.layout.friend_selector;
	}
	
}
