package com.meldelix.livepoker;

/**
 *  Contract for all standard playing card interaction, such as manipulation of ranks and suits.
 * 
 *
 */
public interface Card {

    /**
     * Gets the presentation rank of the card.
     *
     * @return the rank of the card.
     */
    public int getRank();

    /**
     * Gets the suit of the card.
     * 
     * @return the suit of the card
     */
    public Suit getSuit();
    
	/**
	 * Whether this card is a replayed card.
	 * 
	 * @return boolean
	 */
    public boolean isReplayedCard();
}
