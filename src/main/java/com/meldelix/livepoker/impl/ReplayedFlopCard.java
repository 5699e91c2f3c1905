/*
 * A flop card from a replayCards message, with the same pairs from part 4, reported as replayed.
 */
package com.meldelix.livepoker.impl;

public class ReplayedFlopCard extends GenericCard {
	ReplayedFlopCard(final String[] messageParts, final int cardIndex) {
		super(messageParts, 4, cardIndex);
	}
	
	@Override
	public boolean isReplayedCard() {
		return true;
	}
}
