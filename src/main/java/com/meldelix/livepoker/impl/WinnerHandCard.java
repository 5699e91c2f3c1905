/*
 * Reads one card from a space-separated list of two-character tokens, with the rank character
 * first and the suit character second. The list is split again on each access, and the card index
 * selects the token.
 */
package com.meldelix.livepoker.impl;

import com.meldelix.livepoker.Card;
import com.meldelix.livepoker.Suit;

public class WinnerHandCard implements Card
{
    private final String handDetailCards;
    private final int cardIndex;

    WinnerHandCard(final String handDetailCards, final int cardIndex)
    {
        this.handDetailCards = handDetailCards;
        this.cardIndex = cardIndex;
    }

    public int getRank()
    {
        String rank = getRankString();

        // T, J, Q and K map to 10–13, and A maps to 1, the same ace value that GenericCard
        // reports. Any other character must be a digit, so "9h" gives 9.
        return rank.equals("T") ? 10 : (rank.equals("J") ? 11 : (rank.equals("Q") ? 12 : (rank.equals("K") ? 13 : (rank.equals("A") ? 1 : Integer.parseInt(rank)))));
    }

    public Suit getSuit()
    {
        String suit = getSuitString();

        // Suit letters other than d, h, c and s give null.
        return suit.equals("d") ? Suit.DIAMONDS : (suit.equals("h") ? Suit.HEARTS : (suit.equals("c") ? Suit.CLUBS : (suit.equals("s") ? Suit.SPADES : null)));
    }

    private String getRankString()
    {
        String card = getCardString();

        // Only the first character is read, so a token shorter than two characters throws when its
        // suit is requested.
        return card.substring(0, 1);
    }

    private String getSuitString()
    {
        String card = getCardString();

        return card.substring(1, 2);
    }

    private String getCardString()
    {
        String[] cards = handDetailCards.split(" ");

        return cards[cardIndex];
    }
	
	public boolean isReplayedCard() {
		return false;
	}
}
