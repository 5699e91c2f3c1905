/*
 * Callbacks reporting that a rating popup was confirmed, cancelled or closed.
 */
package com.meldelix.livepoker.presentation.customviews.listeners;

public interface RatingPopupViewListener {
	public void onConfirm();
	public void onCancel();
	public void onClose();
}
