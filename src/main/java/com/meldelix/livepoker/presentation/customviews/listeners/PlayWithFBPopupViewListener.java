/*
 * Callbacks for the outcome of a PlayWithFBPopupView; the last one also carries a
 * PlayWithFBPopupView.FbPopupFeatureOrigin value.
 */
package com.meldelix.livepoker.presentation.customviews.listeners;

import com.meldelix.livepoker.presentation.customviews.PlayWithFBPopupView;

public interface PlayWithFBPopupViewListener {

	public void onFBPopupConfirm();
	public void onFBPopupCancel();
	public void onFBPopupClose();
	public void onFBPopupCloseWithCallback(PlayWithFBPopupView.FbPopupFeatureOrigin origin);
}
