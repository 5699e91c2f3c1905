/*
 * Friend selector for sending chips. After the base UI setup it binds a SendChipsCallbacks to the
 * friend_selector view, and it passes onStop on so any open popup is removed.
 */
package com.meldelix.livepoker.presentation;

import com.meldelix.livepoker.R;

public class SendChipsActivity extends FriendSelectorActivity
{
	SendChipsCallbacks sendChipsCallbacks = new SendChipsCallbacks();
	
	@Override
	protected void onStop()
	{
		super.onStop();
		sendChipsCallbacks.onStop();
	}
	
	@Override
	protected void onInitializeUIElements()
	{
		super.onInitializeUIElements();
		sendChipsCallbacks.initializeUIElements(findViewById(R.id.friend_selector), this);
	}
}
