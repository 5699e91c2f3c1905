/*
 * A hole card whose rank/suit pairs start at part 5, so card 1 reads parts 7 and 8.
 */
package com.meldelix.livepoker.impl;

public class HoleCard extends GenericCard
{
	HoleCard(final String[] messageParts, final int cardIndex)
	{
		super(messageParts, 5, cardIndex);
	}
}
