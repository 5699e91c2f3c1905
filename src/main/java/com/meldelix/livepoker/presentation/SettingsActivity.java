/*
 * Hosts the settings screen and chooses between a guest and a full layout, each driven by its own
 * callbacks helper. The guest flag is fixed in the constructor. Layout choice, UI setup, stop
 * handling and the avatar reload on resume all follow the user state at the time the activity was
 * created.
 */
package com.meldelix.livepoker.presentation;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.zlib.ZContent;
import com.meldelix.livepoker.zlib.ZUser;

public class SettingsActivity extends ScreenActivity
{
	protected int getLayoutResource() { return mGuestMode ? R.layout.settings_guest : R.layout.settings; }
	
	SettingsCallbacks settingsCallbacks = new SettingsCallbacks();
	SettingsGuestCallbacks settingsGuestCallbacks = new SettingsGuestCallbacks();
	private boolean mGuestMode;
	
	
    public SettingsActivity()
    {
    	ZContent zcontent = Device.getInstance().getZContent();
    	ZUser zuser = zcontent.getZUser();
    	// A missing user is treated as non-guest, which selects the full settings layout and
    	// SettingsCallbacks.
    	if (zuser != null && zuser.isGuest()) mGuestMode = true;
    	else mGuestMode = false;
    }	
    
	protected void onInitializeUIElements()
	{
		super.onInitializeUIElements();
		if (mGuestMode) settingsGuestCallbacks.InitializeUIElements(findViewById(R.id.settings_guest), getSupportFragmentManager(), this);
		else settingsCallbacks.InitializeUIElements(findViewById(R.id.settings), getSupportFragmentManager(), this);		
	}
	
	protected void onStop()
	{
		super.onStop();
		if (mGuestMode) settingsGuestCallbacks.onStop();
		else settingsCallbacks.onStop();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mGuestMode) settingsGuestCallbacks.reloadAvatarPic();
	}

}
