package com.meldelix.livepoker.util;

/**
 * Receives the result of a device token upload.
 */
public interface SetDeviceTokenRequestListener {
	public void notifySetDeviceTokenRequestFinished(boolean success);
}
