/*
 * A single river card read from part 4 (rank) and part 5 (suit).
 */
package com.meldelix.livepoker.impl;

public class RiverCard extends GenericCard {
	RiverCard(final String[] messageParts) {
		super(messageParts, 4, 0);
	}
}
