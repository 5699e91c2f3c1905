/*
 * The hole card of winner i, read from pairs starting at part 8 + 7i, two parts past that winner's
 * seat part.
 */
package com.meldelix.livepoker.impl;

public class WinnerHoleCard extends GenericCard
{
    WinnerHoleCard(final String[] messageParts, final int winnerIndex, final int cardIndex)
    {
        super(messageParts, (winnerIndex * SimpleWinner.kWinnersStructure_NumItemsPerWinner) + 8, cardIndex);
    }
}
