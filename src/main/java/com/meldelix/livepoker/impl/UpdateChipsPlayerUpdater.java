/*
 * Updates one player's chips and points from an updateChips message, where each player takes three
 * parts (seat, chips, points) starting at part 4 + 3 * playerIndex. The player is looked up
 * through the room by seat, and values are parsed from the shared array when updatePlayer runs.
 */
package com.meldelix.livepoker.impl;

import com.meldelix.livepoker.PlayerUpdater;
import com.meldelix.livepoker.Room;
import com.meldelix.livepoker.ZPlayer;
import com.meldelix.livepoker.util.Log;

public class UpdateChipsPlayerUpdater implements PlayerUpdater
{
    /**
     * Package-visible so that the factory can derive the player count from it.
     */
    static final int kUpdateChipsStructure_NumItemsPerPlayer = 3;

    private static final int kUpdateChipsStructure_SeatNumberItem = 0;
    private static final int kUpdateChipsStructure_TotalChipsItem = 1;
    private static final int kUpdateChipsStructure_TotalPointsItem = 2;

    private final String[] messageParts;
    private final int playerIndex;
    private final Room room;

    UpdateChipsPlayerUpdater(final String[] messageParts, final int playerIndex, final Room room)
    {
        this.messageParts = messageParts;
        this.playerIndex = playerIndex;
        this.room = room;
    }

    public ZPlayer getPlayer()
    {
        return room.getPlayer(getSeatNumber());
    }

    public void updatePlayer()
    {
        // The room is queried again for each use below. An empty seat logs and returns before any
        // value is parsed.
        if (getPlayer() == null)
        {
            Log.d("UpdateChipsPlayerUpdater", "player null");

            return;
        }

        if (messageParts == null) {
            Log.d("UpdateChipsPlayerUpdater", "messageParts null");
        }
        
        // Chips are written before points, and each write looks the player up again.
        getPlayer().setTotalChips(getTotalChips());
        getPlayer().setTotalPoints(getTotalPoints());
    }

    private int getSeatNumber()
    {
        return Double.valueOf(messageParts[getPlayerStartIndex() + kUpdateChipsStructure_SeatNumberItem]).intValue();
    }

    private long getTotalChips()
    {
        // Only the block start index is logged, not the value that is parsed.
        Log.d("UpdateChipsPlayerUpdater", "value 1" + getPlayerStartIndex());
        return Double.valueOf(messageParts[getPlayerStartIndex() + kUpdateChipsStructure_TotalChipsItem]).longValue();
    }

    private long getTotalPoints()
    {
        return Double.valueOf(messageParts[getPlayerStartIndex() + kUpdateChipsStructure_TotalPointsItem]).longValue();
    }

    private int getPlayerStartIndex()
    {
        // Player 2 starts at part 10, so its seat is part 10, its chips part 11 and its points
        // part 12.
        return (playerIndex * kUpdateChipsStructure_NumItemsPerPlayer) + 4;
    }
}
