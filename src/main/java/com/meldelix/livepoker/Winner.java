/*
 * A read-only view of a winning hand: its player, cards and hand type.
 */
package com.meldelix.livepoker;

import java.util.Collection;

public interface Winner
{
    public Collection<Card> getHoleCards();
    public Collection<Card> getHandCards();
    public String getHandType();
    public ZPlayer getPlayer();
}
