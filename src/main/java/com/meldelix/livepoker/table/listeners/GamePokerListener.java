/*
 * Relays LivePokerListener callbacks from the poker service to a LivePokerGameActivity that is
 * held only through a weak reference. Registering this listener therefore does not by itself keep
 * the activity in memory. Each forwarding method first checks that the reference still yields an
 * activity and passes its arguments on unchanged, so an event that arrives after the activity is
 * collected is dropped, not queued. Point totals and user info are accepted but never passed on.
 */
package com.meldelix.livepoker.table.listeners;

import com.meldelix.livepoker.Card;
import com.meldelix.livepoker.LivePokerListener;
import com.meldelix.livepoker.LivePokerService;
import com.meldelix.livepoker.LoginInfo;
import com.meldelix.livepoker.Pot;
import com.meldelix.livepoker.Room;
import com.meldelix.livepoker.Winner;
import com.meldelix.livepoker.ZPlayer;
import com.meldelix.livepoker.giftshop.Gift;
import com.meldelix.livepoker.giftshop.GiftCategory;
import com.meldelix.livepoker.impl.AllInWarPlayer;
import com.meldelix.livepoker.presentation.LivePokerGameActivity;

import java.lang.ref.WeakReference;
import java.util.Collection;

/**
 * Forwards LivePokerService events to the game activity, as long as it is still alive.
 */
public class GamePokerListener implements LivePokerListener {

	/**
	 * Weak, so the service holding this listener does not keep a finished activity alive; once it
	 * is collected, get() returns null and the forwarding checks below fail.
	 */
	private WeakReference<LivePokerGameActivity> mGameReference;
	
	/**
	 * Has no arguments to pass on; if the activity is gone, the lost connection is dropped
	 * silently.
	 */
	public void notifyLostConnection() {
		
		// The null test guards the field itself and the get() test guards an activity that has
		// already been collected; both must pass before the call is made.
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyLostConnection();
	}

	/**
	 * The caller must keep its own strong reference to the activity for events to keep arriving.
	 */
	public GamePokerListener(LivePokerGameActivity theActivity) {
		mGameReference = new WeakReference<LivePokerGameActivity>(theActivity);
	}

	/**
	 * Player and amount go straight to the activity, since this class keeps no per-hand state of
	 * its own.
	 */
	public void notifyBlindPosted(LivePokerService service, Room room,
			ZPlayer player, long amount) {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyBlindPosted(service, room, player, amount);
	}

	/**
	 * Small blind comes before big blind, both here and in the forwarded call.
	 */
	public void notifyBlindsChanged(LivePokerService service, Room room, long smallBlind,
			long bigBlind) {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyBlindsChanged(service, room, smallBlind, bigBlind);
	}

	/**
	 * The amount to call is passed as received, so any limits or formatting are left to the
	 * activity.
	 */
	public void notifyCallOption(LivePokerService service, Room room, long amount) {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyCallOption(service, room, amount);
	}

	/**
	 * Sender id, name and text are forwarded in the same order they arrive.
	 */
	public void notifyChatMessageReceived(LivePokerService service, Room room,
			int userId, String userName, String message) {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyChatMessageReceived(service, room, userId, userName, message);
	}

	/**
	 * The flop collection handed over is the same object the service passed in.
	 */
	public void notifyFlopCards(LivePokerService service, Room room, Collection<Card> flop) {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyFlopCards(service, room, flop);
	}

	/**
	 * The giver comes before the receiver, both here and in the forwarded call.
	 */
	public void notifyGiftBought(LivePokerService service, Room room, Gift gift, ZPlayer fromPlayer, ZPlayer toPlayer) {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyGiftBought(service, room, gift, fromPlayer,toPlayer );
	}

	public void notifyGiftShopCategoriesReceived(LivePokerService service, Room room,
			Collection<GiftCategory> categories) {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyGiftShopCategoriesReceived(service, room, categories);
	}
	/**
	 * The category and its gift collection are forwarded together in one call.
	 */
	public void notifyGiftShopCategoryItemsReceived(LivePokerService service,
			Room room, GiftCategory category, Collection<Gift> gifts) {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyGiftShopCategoryItemsReceived(service,room, category, gifts);
	}
	/**
	 * Carries only the service and room, with no result data.
	 */
	public void notifyHandEnded(LivePokerService service, Room room) {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyHandEnded(service,room);		
	}

	/**
	 * The dealer for the new hand reaches the activity as given.
	 */
	public void notifyHandStarted(LivePokerService service, Room room, ZPlayer dealer) {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyHandStarted(service,room,dealer);
	}

	/**
	 * The same hole-card collection is passed on.
	 */
	public void notifyHoleCards(LivePokerService service, Room room, Collection<Card> holeCards) {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyHoleCards(service,room,holeCards);
	}

	/**
	 * Joining the lobby carries only the service and no room.
	 */
	public void notifyJoinedToLobby(LivePokerService service) {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyJoinedToLobby(service);
	}

	public void notifyJoinedToRoom(LivePokerService service,Room room) {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyJoinedToRoom(service,room);
	}

	/**
	 * Login info goes through untouched, while a failed login arrives separately through
	 * notifyLogInFail.
	 */
	public void notifyLoggedIn(LivePokerService service, LoginInfo loginInfo) {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyLoggedIn(service, loginInfo);
	}

	/**
	 * The all-in amount is forwarded without being checked against the player's stack.
	 */
	public void notifyPlayerAllIn(LivePokerService service, Room room, ZPlayer player,
			long amount) {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyPlayerAllIn(service, room, player, amount);
	}

	public void notifyPlayerCalled(LivePokerService service, Room room, ZPlayer player,
			long amount) {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyPlayerCalled(service, room, player, amount);
	}

	public void notifyPlayerChecked(LivePokerService service, Room room, ZPlayer player) {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyPlayerChecked(service, room, player);
	}

	public void notifyPlayerFolded(LivePokerService service, Room room, ZPlayer player) {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyPlayerFolded(service, room, player);
	}

	/**
	 * The raise amount is passed on in the form the service reports it.
	 */
	public void notifyPlayerRaised(LivePokerService service, Room room, ZPlayer player,
			long amount) {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyPlayerRaised(service, room, player, amount);
	}

	public void notifyPlayerSatIn(LivePokerService service, Room room, ZPlayer player) {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyPlayerSatIn(service, room, player);
	}

	public void notifyPlayerSatOut(LivePokerService service, Room room, ZPlayer player) {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyPlayerSatOut(service, room, player);
	}

	/**
	 * A general player refresh that goes to the activity as is.
	 */
	public void notifyPlayerUpdated(LivePokerService service, Room room, ZPlayer player) {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyPlayerUpdated(service, room, player);
	}

	/**
	 * The pot object is shared with the activity, not copied.
	 */
	public void notifyPot(LivePokerService service, Room room, Pot pot) {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyPot(service, room,pot);
	}

	/**
	 * Minimum comes before maximum here and in the forwarded call, and the compiler would not
	 * catch the two longs being swapped.
	 */
	public void notifyRaiseOption(LivePokerService service, Room room, long minimum, long maximum) {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyRaiseOption(service, room, minimum, maximum);
	}

	public void notifyRiverCard(LivePokerService service, Room room, Card river) {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyRiverCard(service, room, river);
	}

	/**
	 * Only the seat number is forwarded, with no player attached.
	 */
	public void notifySeatTaken(LivePokerService service, Room room, int seatNumber) {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifySeatTaken(service, room, seatNumber);
	}

	/**
	 * Passes on one community card, as notifyRiverCard does.
	 */
	public void notifyStreetCard(LivePokerService service, Room room, Card street) {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyStreetCard(service, room, street);
	}

	/**
	 * Place and the won string are forwarded as received, without parsing.
	 */
	public void notifyTournamentResult(LivePokerService service, Room room, int place, String won) {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyTournamentResult(service, room, place,won);
	}

	public void notifyTurnChanged(LivePokerService service, Room room, ZPlayer player) {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyTurnChanged(service, room, player);
	}

	/**
	 * The winners collection reaches the activity as the same object.
	 */
	public void notifyWinners(LivePokerService service, Room room, Collection<Winner> winners) {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyWinners(service, room, winners);
	}

	/**
	 * Point totals are dropped here, so the activity never receives them.
	 */
	public void notifyPointsUpdate(Long totalPoints) {
	}

	/**
	 * Level and xp values are dropped and never reach the activity.
	 */
	@Override
	public void notifyGetUserInfo(Integer level, Integer xp, Integer xpLevelEnd) {
	}

	/**
	 * Has no arguments and is forwarded only while the activity is alive.
	 */
	@Override
	public void notifyNoPlayer() {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyNoPlayer();
	}

	/**
	 * The all-in war participants are forwarded as the same collection.
	 */
	public void notifyAllInWar(LivePokerService service, Room room,
			Collection<AllInWarPlayer> players) {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyAllInWar(service, room, players);
	}

	/**
	 * Connection errors raised by the service take this path, while the network checker's errors
	 * reach the activity through a separate listener.
	 */
	public void notifyConnectionError() {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyConnectionError();
	}

	public void notifyServerError() {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyServerError();
	}

	/**
	 * The int array is the caller's own, so any change the activity makes to it is visible to the
	 * service.
	 */
	public void notifyPlayersInHand(LivePokerService service, Room room,
			int[] players) {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyPlayersInHand(service, room, players);
		
	}

	/**
	 * The zId and name come before the room, matching the order of the activity's parameters.
	 */
	public void notifyBuddyRequestReceived(String zId, String name, Room room) {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyBuddyRequestReceived(zId, name, room);
		
	}

	@Override
	public void notifyBuddyRequestAccepted(String zId, String name, Room room) {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyBuddyRequestAccepted(zId, name, room);
		
	}

	/**
	 * The only failure callback here that carries the service.
	 */
	@Override
	public void notifyLogInFail(LivePokerService service) {
		if(mGameReference!= null && mGameReference.get()!= null)
			mGameReference.get().notifyLogInFail(service);
	}
}
