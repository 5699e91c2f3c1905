/*
 * Hosts the support panel as a full activity and hands view setup and back handling to
 * SupportCallbacks.
 */
package com.meldelix.livepoker.presentation;

import android.view.View;

import com.meldelix.livepoker.R;

public class SupportActivity extends ScreenActivity {

	SupportCallbacks supportCallbacks = new SupportCallbacks();

	@Override
	protected int getLayoutResource() {
		return R.layout.support;
	}

	@Override
	protected void onInitializeUIElements() {
		super.onInitializeUIElements();

		supportCallbacks.initializeUIElements(
				findViewById(R.id.supportview), this);
	}

	public void backButtonOnClick(View v) {
		// The first press only hides an open page or spinner; the activity's own back runs only
		// when nothing was showing.
		if (supportCallbacks.backButtonOnClick(v)) super.backButtonOnClick(v);
	}

}
