/*
 * Routes network status checker callbacks to the game activity through a weak reference, dropping
 * them once the activity is collected. A timeout and a connection error both end in the activity's
 * notifyConnectionError.
 */
package com.meldelix.livepoker.table.listeners;

import com.meldelix.livepoker.presentation.LivePokerGameActivity;
import com.meldelix.livepoker.util.NetworkStatusChecker;

import java.lang.ref.WeakReference;

public class NetworkListener implements NetworkStatusChecker.NetworkStatusCheckerListener {

	private WeakReference<LivePokerGameActivity> mGameReference;
	
	public NetworkListener(LivePokerGameActivity theActivity) {
		mGameReference = new WeakReference<LivePokerGameActivity>(theActivity);
	}

	@Override
	public void notifyConnectionError() {
		if(mGameReference != null && mGameReference.get() != null)
			mGameReference.get().notifyConnectionError();		

	}

	@Override
	public void notifyConnectionTimeout() {
		// A timeout is deliberately reported as a connection error, so the activity cannot tell
		// the two apart.
		if(mGameReference != null && mGameReference.get() != null)
			mGameReference.get().notifyConnectionError();		

	}

	@Override
	public void notifySlowConnection() {
		// A slow connection keeps its own callback on the activity.
		if(mGameReference != null && mGameReference.get() != null)
			mGameReference.get().notifySlowConnection();		

	}

}
