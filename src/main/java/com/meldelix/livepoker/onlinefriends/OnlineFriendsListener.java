/*
 * Callbacks that OnlineFriendsController uses to report friends coming online, going offline or
 * changing room, and the closing of its socket.
 */
package com.meldelix.livepoker.onlinefriends;

public interface OnlineFriendsListener {
	public void onFriendOnline(OnlineFriendsController controller, OnlineFriend friend);
	public void onFriendOffline(OnlineFriendsController controller, OnlineFriend friend);
	public void onFriendUpdated(OnlineFriendsController controller, OnlineFriend friend);
	public void onDisconnected(OnlineFriendsController controller);
}
