/*
 * Sets the chip total of one winner from a winners message. It uses the same seven-part blocks as
 * SimpleWinner, with the seat at offset 0 and the new total at offset 1 of the block.
 */
package com.meldelix.livepoker.impl;

import com.meldelix.livepoker.PlayerUpdater;
import com.meldelix.livepoker.Room;
import com.meldelix.livepoker.ZPlayer;

public class SimpleWinnerPlayerUpdater implements PlayerUpdater
{
    private final String[] messageParts;
    private final int winnerIndex;
    private final Room room;

    SimpleWinnerPlayerUpdater(final String messageParts[], final int winnerIndex, final Room room)
    {
        this.messageParts = messageParts;
        this.winnerIndex = winnerIndex;
        this.room = room;
    }

    public ZPlayer getPlayer()
    {
        return room.getPlayer(getSeatNumber());
    }

    public void updatePlayer()
    {
        ZPlayer playerToUpdate = getPlayer();

        // Winners whose seat has no player in the room are skipped.
        if (playerToUpdate == null)
        {
            return;
        }

        playerToUpdate.setTotalChips(getTotalChips());
    }

    private int getSeatNumber()
    {
        return Double.valueOf(messageParts[getWinnerStartItem() + SimpleWinner.kWinnersStructure_SeatNumberItem]).intValue();
    }

    private long getTotalChips()
    {
        // For winner 1, the block starts at part 13, so the chips are read from part 14. Decimal
        // values are truncated to a long.
        return Double.valueOf(messageParts[getWinnerStartItem() + SimpleWinner.kWinnersStructure_TotalChipsItem]).longValue();
    }

    private int getWinnerStartItem()
    {
        // This must stay equal to SimpleWinner's start formula so that updater i and winner i read
        // the same block.
        return (winnerIndex * SimpleWinner.kWinnersStructure_NumItemsPerWinner) + 6;
    }
}
