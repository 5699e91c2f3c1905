package com.meldelix.livepoker.presentation.customviews.listeners;

/**
 * FriendsTabControlListener: Notifies the screen of data load requests.
 */
public interface FriendsTabControlListener {
	
	/**
	 * notifyLoadRequests: When loading the requests tab
	 */
	public void notifyLoadRequests();
	
	/**
	 * notifyLoadLeaderboard: When loading the leaderboard tab
	 */
	public void notifyLoadLeaderboard();
	
}
