/*
 * Hosts a help viewer in a fragment. The caller must pass callbacks through initCallbacks and set
 * the close listener before the view is created, because onCreateView uses both, initializing the
 * callbacks with the application context.
 */
package com.meldelix.livepoker.presentation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.livepoker.LivePokerApplication;
import com.meldelix.livepoker.R;

public class HelpFragment extends Fragment {

	HelpCallbacks helpCallbacks;
	View.OnClickListener closeButtonListener;
	
	public void initCallbacks(HelpCallbacks _helpCallbacks){
		helpCallbacks = _helpCallbacks;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		final View mainLayout = inflater.inflate(R.layout.help_frame, container, false);
		helpCallbacks.initializeUIElements(mainLayout, LivePokerApplication.getContext());
		// A listener that was never set is passed as null, which leaves the close button with no
		// click handler.
		mainLayout.findViewById(R.id.help_closebutton).setOnClickListener(closeButtonListener);
		return mainLayout;
	}

	public void setCloseButtonOnClick(View.OnClickListener listener){
		closeButtonListener = listener;
	}
}
