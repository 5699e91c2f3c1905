/*
 * Reports the single winner of a defaultWinner message by reading its seat from part 4. The hole
 * cards, hand type and hand cards are all returned as null.
 */
package com.meldelix.livepoker.impl;

import com.meldelix.livepoker.Card;
import com.meldelix.livepoker.Room;
import com.meldelix.livepoker.Winner;
import com.meldelix.livepoker.ZPlayer;

import java.util.Collection;

public class DefaultWinner implements Winner
{
    private final String[] messageParts;
    private final Room room;

    DefaultWinner(final String[] messageParts, final Room room)
    {
        this.messageParts = messageParts;
        this.room = room;
    }

    public ZPlayer getPlayer()
    {
        // The seat is resolved through the room on each call, not stored.
        return room.getPlayer(getSeatNumber());
    }

    public Collection<Card> getHoleCards()
    {
        return null;
    }

    public String getHandType()
    {
        return null;
    }

    public Collection<Card> getHandCards()
    {
        return null;
    }

    private int getSeatNumber()
    {
        // The part is parsed as a double and truncated to an int, so "2.0" gives seat 2.
        return Double.valueOf(messageParts[4]).intValue();
    }
}
