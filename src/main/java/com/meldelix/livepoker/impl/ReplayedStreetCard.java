/*
 * The fourth replayed card, pair index 3 at parts 10 and 11, reported as replayed.
 */
package com.meldelix.livepoker.impl;

public class ReplayedStreetCard extends GenericCard {
	ReplayedStreetCard(final String[] messageParts) {
		super(messageParts, 4, 3);
	}
	
	@Override
	public boolean isReplayedCard() {
		return true;
	}
}
