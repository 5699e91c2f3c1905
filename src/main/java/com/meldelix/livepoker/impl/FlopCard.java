/*
 * A flop card whose rank/suit pairs start at part 4, so card 2 reads parts 8 and 9.
 */
package com.meldelix.livepoker.impl;

public class FlopCard extends GenericCard
{
    FlopCard(final String[] messageParts, final int cardIndex)
    {
        super(messageParts, 4, cardIndex);
    }
}
