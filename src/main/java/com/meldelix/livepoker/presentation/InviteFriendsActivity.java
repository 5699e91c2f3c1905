/*
 * Friend-selector screen for invitations that forwards onCreate (with the intent's extras),
 * onResume, UI initialization and onDestroy to an InviteFriendsCallbacks instance.
 */
package com.meldelix.livepoker.presentation;

import android.os.Bundle;

import com.meldelix.livepoker.R;

public class InviteFriendsActivity extends FriendSelectorActivity {

	InviteFriendsCallbacks inviteFriendsCallback = new InviteFriendsCallbacks();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // getExtras returns null when the intent carries no extras.
        inviteFriendsCallback.onCreate(savedInstanceState, getIntent().getExtras());
    }
	
	@Override
	protected void onResume() {
		super.onResume();
        inviteFriendsCallback.onResume();
	}
	
	@Override
	protected void onInitializeUIElements() {
		super.onInitializeUIElements();
        inviteFriendsCallback.initializeUIElements(findViewById(R.id.friend_selector), this);
	}

	@Override
	public void onDestroy(){
        // The callbacks are torn down before the base activity's own onDestroy runs.
        inviteFriendsCallback.onDestroy();
		super.onDestroy();
	}

}
