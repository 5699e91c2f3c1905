/*
 * Callbacks a game popup uses to report closing, a notification opt-in choice, and navigation
 * requests.
 */
package com.meldelix.livepoker.presentation.customviews.listeners;

public interface GamePopupViewListener {
	
	public void close();
	public void setNotifOptIn(boolean optIn);
	public void goToInviteFriendsByEmail();
	public void goToNewsLink();
	public void goToInviteFriendsBySMS();
	public void returnToMenu();
	public void goToBuyChips();
	
}
