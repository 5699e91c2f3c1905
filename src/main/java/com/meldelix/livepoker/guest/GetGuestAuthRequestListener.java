/*
 * Receives the result of a guest auth request: a parsed Guest, an upgrade notice, or failure.
 */
package com.meldelix.livepoker.guest;

import com.meldelix.livepoker.zlib.ZNews;

public interface GetGuestAuthRequestListener {
	
	public void notifyGetGuestAuthRequestFinished(Guest guest);
	public void notifyGetGuestAuthRequestFinished(ZNews news);
	public void notifyGetGuestAuthRequestFailed();

}
