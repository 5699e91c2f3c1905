/*
 * Reads a card from the shared message array on each access rather than when it is built. Each
 * card takes two parts, rank then suit, starting at baseIndex + 2 * cardIndex, so baseIndex 4 with
 * cardIndex 2 reads parts 8 and 9.
 */
package com.meldelix.livepoker.impl;

import com.meldelix.livepoker.Card;
import com.meldelix.livepoker.Suit;

public class GenericCard implements Card
{
	private final String[] messageParts;
	private final int baseIndex;
	private final int cardIndex;
	
	GenericCard(final String[] messageParts, final int baseIndex, final int cardIndex)
	{
		this.messageParts = messageParts;
		this.baseIndex = baseIndex;
		this.cardIndex = cardIndex;
	}

	public int getRank()
	{
		// A rank part that is not an integer throws NumberFormatException here, not when the card
		// is built.
		int rank_value = getRankValue();
		
		// Aces arrive as 14 and are reported as rank 1.
		if (rank_value == 14)
		{
			rank_value = 1;
		}

		return rank_value;
	}

	public Suit getSuit()
	{
		// A suit value outside 0–3 matches no case, so null is returned.
		Suit suit = null;

		int suit_value = getSuitValue();

		switch (suit_value)
		{
			case 0: suit = Suit.DIAMONDS; break;
			case 1: suit = Suit.HEARTS; break;
			case 2: suit = Suit.SPADES; break;
			case 3: suit = Suit.CLUBS; break;
		}
		
		return suit;
	}
	
	private int getRankValue()
	{
		return Integer.parseInt(messageParts[getCardStartIndex() + 0]);
	}
	
	private int getSuitValue()
	{
		return Integer.parseInt(messageParts[getCardStartIndex() + 1]);
	}

	private int getCardStartIndex()
	{
		// Cards sit two parts apart, so each card index moves the start by two.
		return baseIndex + (cardIndex * 2);
	}
	
	public boolean isReplayedCard() {
		return false;
	}
}
