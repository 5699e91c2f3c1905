/*
 * Inflates either the guest or the full settings layout, passes it to the matching callbacks
 * helper, and sizes the modal from the screen height. The guest decision is made once in the
 * constructor, and stop handling is forwarded to the same helper.
 */
package com.meldelix.livepoker.presentation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.util.TabletHelper;
import com.meldelix.livepoker.zlib.ZContent;
import com.meldelix.livepoker.zlib.ZUser;

public class SettingsFragment extends Fragment {
	public SettingsCallbacks settingsCallbacks = new SettingsCallbacks();
	public SettingsGuestCallbacks settingsGuestCallbacks = new SettingsGuestCallbacks();
	private boolean mGuestMode;
	
	public SettingsFragment() {
    	ZContent zcontent = Device.getInstance().getZContent();
    	ZUser zuser = zcontent.getZUser();
    	if (zuser != null && zuser.isGuest()) mGuestMode = true;
    	else mGuestMode = false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mainView; 
		if (mGuestMode) {
			mainView = inflater.inflate(R.layout.settings_guest_fragment,container,false);
			// No root activity is passed here, so the helper holds none unless setRootActivity is
			// later called through the public field.
			settingsGuestCallbacks.InitializeUIElements(mainView, getFragmentManager(), null);
		} else {
			mainView = inflater.inflate(R.layout.settings_fragment,container,false);
			settingsCallbacks.InitializeUIElements(mainView, getFragmentManager(), null);
		}
	
	    View settingsFrame = mainView.findViewById(R.id.settings_contentview);
	    View settingsCenter = mainView.findViewById(R.id.settings_modal_center);
	    // size the modal to 78% of the screen height
	    int adjustedHeight = (int)(TabletHelper.getScreenResolution().y * 0.78f);
	    // On a 1000-pixel-tall screen, adjustedHeight is 780. The center then gets 780 and the
	    // content frame gets 740, leaving 40 pixels around the content.
	    settingsFrame.getLayoutParams().height = adjustedHeight - 40;
	    settingsCenter.getLayoutParams().height = adjustedHeight;
		
		return mainView;
	}

	public void onStop()
	{
		super.onStop();
		if (mGuestMode) settingsGuestCallbacks.onStop();
		else settingsCallbacks.onStop();
	}

}
