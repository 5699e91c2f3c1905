package com.meldelix.livepoker.presentation;

import android.widget.TextView;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.application.Device;

/**
 * The about window displays the device and user account.
 */
public class AboutActivity extends ScreenActivity {

       
    /**
     * Gets the layout resource for this activity.
     * @return The layout resource for this activity.
     */
	@Override
	protected int getLayoutResource() {
        return R.layout.about;
    }

	/**
	 * Runs after the base class has set up the layout. Both labels are read from the Device
	 * singleton once, when the screen is built, and are not refreshed afterwards.
	 */
	@Override
    protected void onInitializeUIElements(){
        super.onInitializeUIElements();

        TextView accountView = (TextView)findViewById(R.id.about_account);
        accountView.setText(Device.getInstance().getUserId());

        TextView deviceView = (TextView)findViewById(R.id.about_device);
        deviceView.setText(Device.getInstance().getDeviceId());
    }
    
}
