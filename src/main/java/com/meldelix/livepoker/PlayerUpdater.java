/*
 * Contract for objects that supply a ZPlayer and refresh it on request.
 */
package com.meldelix.livepoker;

public interface PlayerUpdater {
	
	public ZPlayer getPlayer();
	
	public void updatePlayer();

}
