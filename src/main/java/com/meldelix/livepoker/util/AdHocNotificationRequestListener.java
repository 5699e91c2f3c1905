/*
 * Callback for a finished ad hoc notification poll.
 */
package com.meldelix.livepoker.util;

public interface AdHocNotificationRequestListener {
	/**
	 * A value of 0 means back off exponentially and -1 means stop polling.
	 */
	public void notifyAdHocNotificationRequestFinished(int pollInterval);
	public void notifyAdHocNotificationRequestFinished(LivePokerNotification notification);
}
