/*
 * Callbacks reporting that a shortcut popup was confirmed, cancelled or closed.
 */
package com.meldelix.livepoker.presentation.customviews.listeners;

public interface HomeShortCutPopupViewListener {

	public void onConfirm();
	public void onCancel();
	public void onClose();
}
