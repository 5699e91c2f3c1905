/*
 * Holds one player's seat and two cards from an all-in message, taking five parts from a given
 * index: the seat, then a rank/suit pair for each card. The player is resolved through the room
 * whenever it is asked for.
 */
package com.meldelix.livepoker.impl;

import com.meldelix.livepoker.Card;
import com.meldelix.livepoker.Room;
import com.meldelix.livepoker.ZPlayer;

import java.util.Collection;
import java.util.LinkedList;

public class AllInWarPlayer {
	
	private int mSeatNumber;
	private Collection<Card> mHandCards;
	private Room mRoom;
	
	/**
	 * With playerIdx 4, the seat is read from part 4, card 0 from parts 5 and 6, and card 1 from
	 * parts 7 and 8.
	 */
	AllInWarPlayer(String[] messageParts, int playerIdx, Room room) {
		mSeatNumber = Integer.parseInt(messageParts[playerIdx]);
		mHandCards = new LinkedList<Card>();
		mHandCards.add(new GenericCard(messageParts, playerIdx + 1, 0));
		mHandCards.add(new GenericCard(messageParts, playerIdx + 1, 1));
		
		mRoom = room;
	}
	
	public Collection<Card> getHandCards() {
		return this.mHandCards;
	}
	
	public int getSeatNumber() {
		return this.mSeatNumber;
	}
	
	/**
	 * The player is looked up in the room on each call, so an empty seat gives whatever the room
	 * returns for it.
	 */
	public ZPlayer getPlayer() {
		return this.mRoom.getPlayer(getSeatNumber());
	}
}
