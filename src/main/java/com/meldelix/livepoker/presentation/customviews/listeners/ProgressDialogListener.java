package com.meldelix.livepoker.presentation.customviews.listeners;

/**
 * ProgressDialogListener: Notify the current screen to show progress dialog
 */
public interface ProgressDialogListener {
	
	/**
	 * showDialog: request the game screen to show progress dialog
	 */
	public void showDialog();
	
	/**
	 * hideDialog: request the game screen to hide progress dialog
	 */
	public void hideDialog();
	
}
