/*
 * Callbacks for events from a poker service: login, joining the lobby and rooms, seating, and each
 * stage of a hand from blinds and bets through community cards to the winners. They also cover
 * chat and gift-shop traffic, tournament results, connection failures, and updates to player level
 * and points. Most methods receive the service and the room the event belongs to, and bet amounts
 * are longs.
 */
package com.meldelix.livepoker;

import com.meldelix.livepoker.giftshop.Gift;
import com.meldelix.livepoker.giftshop.GiftCategory;
import com.meldelix.livepoker.impl.AllInWarPlayer;

import java.util.Collection;

public interface LivePokerListener {
	/**
	 * Receives no service or room.
	 */
	void notifyNoPlayer();
	void notifyLoggedIn(LivePokerService service, LoginInfo loginInfo);
	void notifyLogInFail(LivePokerService service);
	void notifyJoinedToLobby(LivePokerService service);
	void notifyJoinedToRoom(LivePokerService service, Room room);
	void notifySeatTaken(LivePokerService service, Room room, int seat);
	/**
	 * Buddy events identify the other player by zid and name strings rather than a ZPlayer, and
	 * they carry no service argument.
	 */
	void notifyBuddyRequestReceived(String zid, String name, Room room);
	void notifyBuddyRequestAccepted(String zid, String name, Room room);
	void notifyPlayerSatIn(LivePokerService service, Room room, ZPlayer player);
	void notifyPlayerSatOut(LivePokerService service, Room room, ZPlayer player);
	void notifyHandStarted(LivePokerService service, Room room, ZPlayer dealer);
	void notifyHandEnded(LivePokerService service, Room room);
	void notifyBlindPosted(LivePokerService service, Room room, ZPlayer player, long amount);
	void notifyTurnChanged(LivePokerService service, Room room, ZPlayer player);
	void notifyPlayerFolded(LivePokerService service, Room room, ZPlayer player);
	void notifyPlayerChecked(LivePokerService service, Room room, ZPlayer player);
	void notifyPlayerCalled(LivePokerService service, Room room, ZPlayer player, long amount);
	void notifyPlayerRaised(LivePokerService service, Room room, ZPlayer player, long amount);
	void notifyPlayerAllIn(LivePokerService service, Room room, ZPlayer player, long amount);
	void notifyPot(LivePokerService service, Room room, Pot pot);
	void notifyPlayerUpdated(LivePokerService service, Room room, ZPlayer player);
	/**
	 * The sender arrives as an int id and a name, not as a ZPlayer.
	 */
	void notifyChatMessageReceived(LivePokerService service, Room room, int userId, String userName, String message);
	void notifyGiftShopCategoriesReceived(LivePokerService service, Room room, Collection<GiftCategory> categories);
	void notifyGiftShopCategoryItemsReceived(LivePokerService service, Room room, GiftCategory category, Collection<Gift> items);
	void notifyGiftBought(LivePokerService service, Room room, Gift gift, ZPlayer from, ZPlayer to);
	void notifyCallOption(LivePokerService service, Room room, long amount);
	/**
	 * Gives the allowed size of a raise as a minimum and a maximum amount.
	 */
	void notifyRaiseOption(LivePokerService service, Room room, long minAmount, long maxAmount);
	void notifyAllInWar(LivePokerService service, Room room, Collection<AllInWarPlayer> players);
	void notifyBlindsChanged(LivePokerService service, Room room, long small, long big);
	/**
	 * Single community cards arrive through this method and notifyRiverCard, while the flop
	 * arrives as a collection.
	 */
	void notifyStreetCard(LivePokerService service, Room room, Card card);
	void notifyRiverCard(LivePokerService service, Room room, Card card);
	void notifyFlopCards(LivePokerService service, Room room, Collection<Card> cards);
	void notifyHoleCards(LivePokerService service, Room room, Collection<Card> cards);
	void notifyWinners(LivePokerService service, Room room, Collection<Winner> winners);
	/**
	 * Players in the hand arrive as seat numbers, not ZPlayer objects.
	 */
	void notifyPlayersInHand(LivePokerService service, Room room, int[] seats);
	/**
	 * The finishing place is an int, sent with accompanying text.
	 */
	void notifyTournamentResult(LivePokerService service, Room room, int place, String text);
	/**
	 * These three error callbacks take no arguments, so they tell the listener nothing about the
	 * room or service.
	 */
	void notifyServerError();
	void notifyLostConnection();
	void notifyConnectionError();
	/**
	 * Takes boxed Integers, so null can be passed for any of the three values.
	 */
	public void notifyGetUserInfo(Integer level, Integer xp, Integer xpLevelEnd);
	void notifyPointsUpdate(Long newTotal);
}
