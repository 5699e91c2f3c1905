package com.meldelix.livepoker.impl;

/**
 * A street message holds one card, at parts 4 and 5.
 */
public class StreetCard extends GenericCard {
	StreetCard(final String[] messageParts) {
		super(messageParts, 4, 0);
	}
}
