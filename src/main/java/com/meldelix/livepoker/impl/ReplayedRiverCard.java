/*
 * The fifth replayed card, pair index 4 at parts 12 and 13, reported as replayed.
 */
package com.meldelix.livepoker.impl;

public class ReplayedRiverCard extends GenericCard {
	ReplayedRiverCard(final String[] messageParts) {
		super(messageParts, 4, 4);
	}
	
	@Override
	public boolean isReplayedCard() {
		return true;
	}
}
