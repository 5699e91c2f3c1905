/*
 * Embeds the support panel as a fragment inside a legal frame layout and uses SupportCallbacks for
 * the web content. Its close button first lets the callbacks dismiss an open page. Only after that
 * does it call the listener given to setCloseButtonOnClick, which must be set before the first
 * click. The panel's own back button and background are hidden.
 */
package com.meldelix.livepoker.presentation;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.util.TabletHelper;

import java.lang.ref.WeakReference;

public class SupportFragment extends Fragment {

	WeakReference<Activity> rootActivity;
	View.OnClickListener closeButtonListener;
	SupportCallbacks supportCallbacks;

	/**
	 * Used when the framework recreates the fragment; rootActivity then falls back to
	 * getActivity() in onCreateView.
	 */
	public SupportFragment() {
	}

	public SupportFragment(Activity _rootActivity) {
		rootActivity = new WeakReference<Activity>(_rootActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		supportCallbacks = new SupportCallbacks();

		if (rootActivity == null) {
			rootActivity = new WeakReference<Activity>(getActivity());
		}

		View mainView = inflater.inflate(R.layout.legal_frame, container,
				false);

		// The root activity is cast to ScreenActivity, so the fragment must be hosted by one.
		supportCallbacks.initializeUIElements(mainView,
				(ScreenActivity) rootActivity.get());

		mainView.findViewById(R.id.legal_closebutton).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (supportCallbacks.backButtonOnClick(v)) {
							closeButtonListener.onClick(v);
						}
					}
				});

		View backButton = mainView.findViewById(R.id.Support_BackButton);
		// Back and background are hidden because the frame's close button takes over dismissal.
		backButton.setVisibility(View.GONE);

		View backgroundFrame = mainView.findViewById(R.id.Support_Background);
		backgroundFrame.setVisibility(View.GONE);

		TabletHelper.reMargin(rootActivity.get(), mainView, false);

		return mainView;
	}

	public void setCloseButtonOnClick(View.OnClickListener listener) {
		closeButtonListener = listener;
	}
}
