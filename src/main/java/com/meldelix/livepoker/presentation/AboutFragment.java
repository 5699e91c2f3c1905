/*
 * Builds a view that shows the user id and device id taken from the Device singleton, plus a close
 * button. The host must call setCloseButtonOnClick before onCreateView runs, because the listener
 * is attached from the field only while the view is being built; a later call does not reach an
 * existing view.
 */
package com.meldelix.livepoker.presentation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.application.Device;

/**
 * The about window displays the device and user account.
 */
public class AboutFragment extends Fragment {

    
    /**
     * Set by setCloseButtonOnClick and read once in onCreateView; null until set.
     */
    View.OnClickListener closeButtonListener;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater,container,savedInstanceState);
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        View mainView = inflater.inflate(R.layout.about_frame, container,false);
        
        TextView accountView= (TextView)mainView.findViewById(R.id.about_account);
        accountView.setText(Device.getInstance().getUserId());
        
        TextView deviceView = (TextView)mainView.findViewById(R.id.about_device);
        deviceView.setText(Device.getInstance().getDeviceId());

        // If no listener was set yet, null is passed and the button gets no click handler.
        mainView.findViewById(R.id.about_closebutton).setOnClickListener(closeButtonListener);
        return mainView;
    }
    
    public void setCloseButtonOnClick(View.OnClickListener listener){
        closeButtonListener=listener;
        
    }
}
