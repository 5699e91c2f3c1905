/*
 * Sets a player's chip total from a single bet-type message (blind, call, raise or all-in). The
 * seat number is read from part 4 and the new chip total from part 6.
 */
package com.meldelix.livepoker.impl;

import com.meldelix.livepoker.PlayerUpdater;
import com.meldelix.livepoker.Room;
import com.meldelix.livepoker.ZPlayer;

public class BetPlayerUpdater implements PlayerUpdater
{
    private final String[] messageParts;
    private final Room room;

    BetPlayerUpdater(final String messageParts[], final Room room)
    {
        this.messageParts = messageParts;
        this.room = room;
    }

    public ZPlayer getPlayer()
    {
        return room.getPlayer(getSeatNumber());
    }

    public void updatePlayer()
    {
        // A seat with no player is skipped, so no chips are written.
        if (getPlayer() == null)
        {
            return;
        }

        getPlayer().setTotalChips(getTotalChips());
    }

    private int getSeatNumber()
    {
        // The part is parsed as a double and then truncated, so "3.0" and "3" both give seat 3.
        return Double.valueOf(messageParts[4]).intValue();
    }

    private long getTotalChips()
    {
        // Decimal chip values are truncated toward zero, so "150.9" becomes 150.
        return Double.valueOf(messageParts[6]).longValue();
    }
}
