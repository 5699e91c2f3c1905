/*
 * Reads one winner from a winners message, where each winner takes a block of seven parts starting
 * at part 6 + 7 * index. The seat picks the player through the room, the two hole cards come from
 * rank/suit pairs two parts into the block, and the part at offset 6 holds a colon-separated hand
 * type and card list. Everything is parsed from the shared array on each call.
 */
package com.meldelix.livepoker.impl;

import com.meldelix.livepoker.Card;
import com.meldelix.livepoker.Room;
import com.meldelix.livepoker.Winner;
import com.meldelix.livepoker.ZPlayer;

import java.util.Collection;
import java.util.LinkedList;

public class SimpleWinner implements Winner
{
    /**
     * These are offsets within a winner's seven-part block: seat, chips, then a rank/suit pair for
     * each hole card, with the hand detail at offset 6.
     */
    static final int kWinnersStructure_SeatNumberItem = 0;
    static final int kWinnersStructure_TotalChipsItem = 1;
    static final int kWinnersStructure_Card1Item = 2;
    static final int kWinnersStructure_Suit1Item = 3;
    static final int kWinnersStructure_Card2Item = 4;
    static final int kWinnersStructure_Suit2Item = 5;
    static final int kWinnersStructure_NumItemsPerWinner = 7;
    static final int kWinnersStructure_WinningHandItem = 5;
    static final int kWinnersStructure_HandDetailItem = 6;
    static final int kWinnersStructure_NumUnusedItems = 7;

    private final String[] messageParts;
    private final int winnerIndex;
    private final Room room;

    SimpleWinner(final String[] messageParts, final int winnerIndex, final Room room)
    {
        this.messageParts = messageParts;
        this.winnerIndex = winnerIndex;
        this.room = room;
    }

    public ZPlayer getPlayer()
    {
        return room.getPlayer(getSeatNumber());
    }

    public Collection<Card> getHoleCards()
    {
        Collection<Card> holeCards = new LinkedList<Card>();
        // WinnerHoleCard starts its pairs two parts into the block, matching Card1Item. Winner 0
        // reads parts 8 and 9, then parts 10 and 11.
        holeCards.add(new WinnerHoleCard(messageParts, winnerIndex, 0));
        holeCards.add(new WinnerHoleCard(messageParts, winnerIndex, 1));
        return holeCards;
    }

    public String getHandType()
    {
        // Element 0 of the colon split is the hand type, and a detail with no colon gives the
        // whole string.
        String handDetailType = getHandDetailParts()[0];

        return handDetailType;
    }


    public Collection<Card> getHandCards()
    {
        // Element 1 is a space-separated card list, so a detail without a colon throws
        // ArrayIndexOutOfBoundsException.
        String handDetailCards = getHandDetailParts()[1];

        Collection<Card> winningCards = new LinkedList<Card>();
        // All five cards come from the same string, each selecting its own token by index. At
        // least five tokens are needed.
        winningCards.add(new WinnerHandCard(handDetailCards, 0));
        winningCards.add(new WinnerHandCard(handDetailCards, 1));
        winningCards.add(new WinnerHandCard(handDetailCards, 2));
        winningCards.add(new WinnerHandCard(handDetailCards, 3));
        winningCards.add(new WinnerHandCard(handDetailCards, 4));
        return winningCards;
    }

    private String[] getHandDetailParts()
    {
        String[] handDetailParts = messageParts[getWinnerStartItem() + kWinnersStructure_HandDetailItem].split(":");
        return handDetailParts;
    }

    private int getWinnerStartItem()
    {
        // Winner 1 starts at part 13, so its seat is part 13, its chips part 14 and its hand
        // detail part 19.
        return (winnerIndex * kWinnersStructure_NumItemsPerWinner) + 6;
    }

    private int getSeatNumber()
    {
        return Double.valueOf(messageParts[getWinnerStartItem() + kWinnersStructure_SeatNumberItem]).intValue();
    }
}
