/*
 * Variant of the Facebook prompt with its own layout that reports its view and click events under
 * the chip_limit location whatever origin it gets; each constructor logs the view and the
 * overridden trackClicked logs clicks.
 */
package com.meldelix.livepoker.presentation.customviews;

import android.content.Context;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.zlib.ZTracker;

public class PlayWithFBTablePopupView extends PlayWithFBPopupView {
	
	public PlayWithFBTablePopupView(Context context) {
		super(context);
		trackViewed();
	}
	
	public PlayWithFBTablePopupView(Context context, FbPopupFeatureOrigin clickOrigin) {
		super(context, clickOrigin);
		trackViewed();
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.play_with_fb_table_popup;
	}
	
	@Override
	public void confirmOnClick() {
		trackClicked();
		if (mListener != null) mListener.onFBPopupConfirm();
	}
	
	@Override
	protected void trackClicked() {
		ZTracker.getInstance().trackSocial("fb_prompt", "chip_limit", "clicked", null);
	}
	
	private void trackViewed() {
		ZTracker.getInstance().trackSocial("fb_prompt", "chip_limit", "view", null);
	}
}
