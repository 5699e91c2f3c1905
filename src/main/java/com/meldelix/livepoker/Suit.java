package com.meldelix.livepoker;

/**
 * The four suits of a card. The first letter of a name, lower-cased, names the card images.
 */
public enum Suit {
	DIAMONDS, HEARTS, SPADES, CLUBS
}
