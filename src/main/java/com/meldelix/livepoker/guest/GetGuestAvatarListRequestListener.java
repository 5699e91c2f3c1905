/*
 * Receives a map of integer keys to avatar image URLs, or a failure notice.
 */
package com.meldelix.livepoker.guest;

import java.net.URL;
import java.util.Map;

public interface GetGuestAvatarListRequestListener {
	
	public void notifyGetGuestAvatarListRequestFinished(Map<Integer, URL> avatarList);
	public void notifyGetGuestAvatarListRequestFailed();

}
