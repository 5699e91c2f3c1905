/*
 * Sets the chip total of the single player named in a defaultWinner message. The seat is read from
 * part 4 and the chips from part 5, one part earlier than the chip total in bet messages.
 */
package com.meldelix.livepoker.impl;

import com.meldelix.livepoker.PlayerUpdater;
import com.meldelix.livepoker.Room;
import com.meldelix.livepoker.ZPlayer;

public class DefaultWinnerPlayerUpdater implements PlayerUpdater
{
    private final String[] messageParts;
    private final Room room;

    DefaultWinnerPlayerUpdater(final String[] messageParts, final Room room)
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
        ZPlayer player = getPlayer();

        // A seat with no player is skipped, so a message about an empty seat changes nothing.
        if (player == null)
        {
            return;
        }

        getPlayer().setTotalChips(getTotalChips());
    }

    private int getSeatNumber()
    {
        return Double.valueOf(messageParts[4]).intValue();
    }

    private long getTotalChips()
    {
        // The chip value is parsed as a double and truncated to a long, so "1200.0" gives 1200.
        return Double.valueOf(messageParts[5]).longValue();
    }
}
