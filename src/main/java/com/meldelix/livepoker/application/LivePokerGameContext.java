/*
 * Acts as the single app-wide receiver of poker service events and passes each one on to whichever
 * activity listener is currently registered, so screens can come and go while the service keeps
 * one fixed callback. Most callbacks log the event and then forward it unchanged. A few also act
 * on their own first: joining a room asks for gift shop categories, receiving categories asks for
 * items in selected categories, and a tournament result sends a tracking event. The context also
 * holds the lobby activity and starts a challenge or tournament connection through the Device
 * service.
 */
package com.meldelix.livepoker.application;

import android.app.Activity;

import com.meldelix.livepoker.Card;
import com.meldelix.livepoker.GameType;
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
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.zlib.ZTracker;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;

public class LivePokerGameContext implements LivePokerListener {

    private static final String TAG = "LivePokerGameContext";

	/**
	 * Held weakly so this long-lived singleton does not keep a finished lobby activity in memory.
	 * getLobbyActivity returns null both before any activity was set and after the garbage
	 * collector has cleared it.
	 */
	private WeakReference<Activity> lobbyActivity;

	public Activity getLobbyActivity() {
		if (lobbyActivity == null)
			return null;
		else
			return lobbyActivity.get();
	}

	public void setLobbyActivity(Activity theLobbyActivity) {

		lobbyActivity = new WeakReference<Activity>(theLobbyActivity);
	}

	/**
	 * Current forwarding target for every notify method. While it is null, events are still logged
	 * and the built-in side effects still run, but nothing reaches the UI.
	 */
	private LivePokerListener activitylistener;

	public LivePokerListener getActivityListener() {
		return activitylistener;
	}

	/**
	 * Created lazily by getInstance and cleared by close. Creation is not synchronized, so it
	 * relies on being called from one thread.
	 */
	private static LivePokerGameContext INSTANCE;

	private LivePokerGameContext() {

	}

	/**
	 * After close, the next call builds a fresh context with no listener and no lobby activity, so
	 * callers must register them again.
	 */
	public static LivePokerGameContext getInstance() {
		if (INSTANCE == null) {
			Log.d("LivePokerService", "**************CONTEXT NEW INSTANCE************");
			INSTANCE = new LivePokerGameContext();
		}
		return INSTANCE;
	}

	/**
	 * Only GameType.CHALLENGE selects the challenge path; every other value, null included,
	 * connects to a tournament.
	 */
	public void connect(GameType gameType) {

		if (gameType == GameType.CHALLENGE)
			connectChallenge();
		else
			connectTournament();
	}
	public void close() {

		INSTANCE = null;

	}
	/**
	 * Unlike isConnected, this path calls getService() without a null check, so the Device service
	 * must already exist before connect is called.
	 */
	private void connectChallenge() {

		Device.getInstance().getService().connectChallenge();
	}

	private void connectTournament() {

		Device.getInstance().getService().connectTournament();
	}

	public boolean isConnected() {
		if (Device.getInstance().getService() != null)
			return Device.getInstance().getService().isConnected();
		else
			return false;
	}

	/**
	 * Replaces any previous listener, so only one screen receives events at a time; passing null
	 * stops forwarding.
	 */
	public void setActivityListener(LivePokerListener theListener) {

    if (theListener != null)
			Log.d(TAG, "setActivityListener: " + theListener.getClass().toString());
    else
      Log.d(TAG, "setActivityListener: NULL");
		activitylistener = theListener;
	}

	@Override
	public void notifyLostConnection() {
		if(activitylistener != null)  activitylistener.notifyLostConnection();
	}

	@Override
	public void notifyLoggedIn(LivePokerService service, LoginInfo loginInfo) {

		Log.d(TAG, "logged in");

		if(activitylistener != null)  activitylistener.notifyLoggedIn(service, loginInfo);
	}

	@Override
	public void notifyJoinedToLobby(LivePokerService lps) {

		Log.d(TAG, "joined to lobby");

		if(activitylistener != null)  activitylistener.notifyJoinedToLobby(lps);
	}

	@Override
	public void notifyJoinedToRoom(LivePokerService service, Room room) {

		// room is dereferenced here, so this callback expects a non-null room.
		Log.d(TAG, "joined to room "+ room.getNumber());

		// The gift shop request goes out on every room join, whether or not a listener is set; its
		// reply comes back through notifyGiftShopCategoriesReceived below.
		service.requestGiftShopCategories(room);

		if(activitylistener != null)  activitylistener.notifyJoinedToRoom(service, room);
	}

	@Override
	public void notifySeatTaken(LivePokerService service, Room room, int seat) {

		Log.d(TAG, "seat taken");
		if(activitylistener != null)  activitylistener.notifySeatTaken(service,room,seat);

	}

	@Override
	public void notifyPlayerSatIn(LivePokerService service, Room room, ZPlayer player) {

		if (player != null) {
			Log.d(TAG, "player: " + player.getName() + " sat in");
		}

		if(activitylistener != null)  activitylistener.notifyPlayerSatIn(service,room,player);
	}

	@Override
	public void notifyPlayerSatOut(LivePokerService service, Room room, ZPlayer player) {

		if (player != null) {
			Log.d(TAG, "player: " + player.getName() + " sat out");
		}

		if(activitylistener != null)  activitylistener.notifyPlayerSatOut(service,room,player);
	}

	@Override
	public void notifyHandEnded(LivePokerService service, Room room) {

		Log.d(TAG, "hand ended");
		if(activitylistener != null)  activitylistener.notifyHandEnded(service,room);
	}

	@Override
	public void notifyBlindsChanged(LivePokerService service, Room room,
			long smallBlind, long bigBlind) {

		Log.d(TAG, "blinds changed. small blind: " + smallBlind + " big blind: "+ bigBlind);
		if(activitylistener != null)  activitylistener.notifyBlindsChanged(service,room,smallBlind,bigBlind);
	}

	@Override
	public void notifyHandStarted(LivePokerService service,Room room, ZPlayer dealer) {

		// Unlike the other player events, a hand start with a null dealer is neither logged nor
		// forwarded, so listeners never see a null dealer here.
		if (dealer != null) {
			Log.d(TAG, "new hand started with dealer: " + dealer.getName());

			if(activitylistener != null)  activitylistener.notifyHandStarted(service,room,dealer);
		}
	}

	@Override
	public void notifyBlindPosted(LivePokerService service,Room room, ZPlayer player, long amount) {

		if (player != null) {
			Log.d(TAG, "blind posted by: " + player.getName() + " amount: " + amount + " chips");
		}

		if(activitylistener != null)  activitylistener.notifyBlindPosted(service,room,player,amount);
	}

	@Override
	public void notifyPlayerFolded(LivePokerService service,Room room, ZPlayer player) {

		if (player != null) {
			Log.d(TAG, "player: " + player.getName() + " folded");
		}

		if(activitylistener != null)  activitylistener.notifyPlayerFolded(service,room,player);
	}

	@Override
	public void notifyPlayerChecked(LivePokerService service,Room room, ZPlayer player) {

		if (player != null) {
			Log.d(TAG, "player: " + player.getName() + " checked");
		}

		if(activitylistener != null)  activitylistener.notifyPlayerChecked(service,room,player);
	}

	@Override
	public void notifyPlayerCalled(LivePokerService service,Room room,
			ZPlayer player, long amount) {

		if (player != null) {
			Log.d(TAG, "player: " + player.getName() + " called: " + amount
					+ " chips");
		}

		if(activitylistener != null)  activitylistener.notifyPlayerCalled(service,room,player,amount);
	}

	@Override
	public void notifyPlayerAllIn(LivePokerService service,Room room,
			ZPlayer player, long amount) {

		if (player != null) {
			Log.d(TAG, "player: " + player.getName() + " all in: " + amount
					+ " chips");
		}

		if(activitylistener != null)  activitylistener.notifyPlayerAllIn(service,room,player,amount);
	}

	@Override
	public void notifyPlayerRaised(LivePokerService service,Room room,
			ZPlayer player, long amount) {

		if (player != null) {
			Log.d(TAG, "player: " + player.getName() + " raised: " + amount
					+ " chips");
		}

		if(activitylistener != null)  activitylistener.notifyPlayerRaised(service,room,player,amount);
	}

	@Override
	public void notifyHoleCards(LivePokerService service,Room room, Collection<Card> hole) {

		// hole must be non-null and every card must have a non-null suit, otherwise logging throws
		// before the event is forwarded.
		Iterator<Card> it = hole.iterator();

		while (it.hasNext()) {
			Card theCard = it.next();
			Log.d(TAG, "hole card rank: " + theCard.getRank() + " suit: "
					+ theCard.getSuit().toString());
		}

		if(activitylistener != null)  activitylistener.notifyHoleCards(service,room,hole);
	}

	@Override
	public void notifyFlopCards(LivePokerService service,Room room, Collection<Card> flop) {

		Iterator<Card> it = flop.iterator();

		while (it.hasNext()) {
			Card theCard = it.next();
			Log.d(TAG, "flop card rank: " + theCard.getRank() + " suit: "
					+ theCard.getSuit().toString());
		}

		if(activitylistener != null)  activitylistener.notifyFlopCards(service,room,flop);
	}

	@Override
	public void notifyStreetCard(LivePokerService service,Room room, Card street) {

		Log.d(TAG, "street card rank: " + street.getRank() + " suit: "
				+ street.getSuit().toString());

		if(activitylistener != null)  activitylistener.notifyStreetCard(service,room,street);
	}

	@Override
	public void notifyRiverCard(LivePokerService service,Room room, Card river) {

		Log.d(TAG, "river card rank: " + river.getRank() + " suit: "
				+ river.getSuit().toString());

		if(activitylistener != null)  activitylistener.notifyRiverCard(service,room,river);
	}

	@Override
	public void notifyCallOption(LivePokerService service,Room room, long amount) {

		Log.d(TAG, "option to call: " + amount + " chips");

		if(activitylistener != null)  activitylistener.notifyCallOption(service,room,amount);
	}

	@Override
	public void notifyRaiseOption(LivePokerService service,Room room, long min, long max) {

		Log.d(TAG, "option to raise between: " + min + " and: " + max
				+ " chips");

		if(activitylistener != null)  activitylistener.notifyRaiseOption(service,room,min,max);
	}

	@Override
	public void notifyTurnChanged(LivePokerService service,Room room, ZPlayer nextPlayer) {

		// A null nextPlayer means the round of turns is over, and it is still forwarded so the
		// listener can react.
		if (nextPlayer != null) {
			Log.d(TAG, "turn changed to: " + nextPlayer.getName());
		} else {
			Log.d(TAG, "turns ended.");
		}

		if(activitylistener != null)  activitylistener.notifyTurnChanged(service,room,nextPlayer);
	}

	@Override
	public void notifyPot(LivePokerService service,Room room, Pot pot) {

		Log.d(TAG, "pot ready");

		// The pot iterator yields one amount per pot; the total is logged separately from
		// getTotalAmount, for example pots of 100 and 40 log a total of 140.
		for (Iterator<Long> i = pot.iterator(); i.hasNext();)
			Log.d(TAG, " pot amount: " + i.next().longValue() + " chips.");

		Log.d(TAG, "pot total: " + pot.getTotalAmount() + " chips.");

		if(activitylistener != null)  activitylistener.notifyPot(service,room,pot);
	}

	@Override
	public void notifyWinners(LivePokerService service,Room room, Collection<Winner> winners) {

		Log.d(TAG, "winners: " + winners.size());

		Iterator<Winner> wIt = winners.iterator();

		// Every Winner field is optional, so each one is checked before logging, and a winner with
		// nothing set logs no detail lines.
		while (wIt.hasNext()) {
			Winner w = wIt.next();
			if (w.getPlayer() != null) {
				Log.d(TAG, " winner: " + w.getPlayer().getName());
			}

			if (w.getHoleCards() != null) {
				Log.d(TAG, "  hole cards:");
				Iterator<Card> cIt = w.getHoleCards().iterator();
				while (cIt.hasNext()) {
					Card theCard = cIt.next();
					Log.d(TAG, "   rank: " + theCard.getRank() + " suit: "
							+ theCard.getSuit().toString());
				}
			}

			if (w.getHandType() != null) {
				Log.d(TAG, "  hand type: " + w.getHandType());
			}

			if (w.getHandCards() != null) {
				Log.d(TAG, "  hand cards:");
				Iterator<Card> cIt = w.getHandCards().iterator();
				while (cIt.hasNext()) {
					Card theCard = cIt.next();
					Log.d(TAG, "   rank: " + theCard.getRank() + " suit: "
							+ theCard.getSuit().toString());
				}
			}
		}

		if(activitylistener != null)  activitylistener.notifyWinners(service,room,winners);
	}

	@Override
	public void notifyTournamentResult(LivePokerService service,Room room, int place, String won) {

		Log.d(TAG, "tournament result place: " + place + " won: " + won);

		// Tracking runs only when the place maps to a non-null tracking string. The buy-in comes
		// from the service's current room, not from the room parameter.
		String strPlace = ZTracker.getPlaceZTrackString(place);
		if (strPlace != null) {
			ZTracker.getInstance().trackMain(
					"tournament",
					"1",
					"sit_and_go",
					ZTracker.getBuyInZTrackString(service.getRoom().getEntryFee()),
          strPlace);
		}

		if(activitylistener != null)  activitylistener.notifyTournamentResult(service,room,place, won);

	}

	@Override
	public void notifyPlayerUpdated(LivePokerService service,Room room, ZPlayer updatedPlayer) {

		if (updatedPlayer != null) {
			Log.d(TAG, "player: " + updatedPlayer.getName() + " updated"
					+ " chips: " + updatedPlayer.getTotalChips() + " and"
					+ " points: " + updatedPlayer.getTotalPoints());
		}
		if(activitylistener != null)  activitylistener.notifyPlayerUpdated(service,room,updatedPlayer);
	}
	/**
	 * Points updates stop here and are not passed on to the activity listener.
	 */
	@Override
	public void notifyPointsUpdate(Long points) {


		return;
	}

	@Override
	public void notifyGiftShopCategoriesReceived(LivePokerService service, Room room, Collection<GiftCategory> categories) {

		Log.d(TAG, "GiftCategories:");
		for (GiftCategory giftCategory : categories) {
			Log.d(TAG, "    " + giftCategory.getName());
		}

		// Only categories with id 4 or 11 trigger an item request; items then arrive through
		// notifyGiftShopCategoryItemsReceived. The request uses the service's current room, not
		// the room parameter.
		for (GiftCategory category : categories) {
			if (category.getId() == 4 || category.getId() == 11) {
				service.requestGiftShopItems(service.getRoom(), category);
			}
		}

		if (activitylistener != null)
			activitylistener.notifyGiftShopCategoriesReceived(service, room, categories);
	}

	@Override
	public void notifyGiftShopCategoryItemsReceived(LivePokerService service, Room room,
													GiftCategory category, Collection<Gift> items) {
		Log.d(TAG, "Gifts (" + category.getName() + "):");
		for (Gift gift : items) {
			Log.d(TAG, "    " + gift.getName() + " " + gift.getPrice());
		}

		if (activitylistener != null)
			activitylistener.notifyGiftShopCategoryItemsReceived(service, room, category, items);
	}

	/**
	 * This method will be called when someone gives a gift to a player.
	 *
	 * @param service    the LivePokerService object, which can be used to make service calls in
	 *                   response to this notification.
	 * @param room       the room this event happened in.
	 * @param gift       the gift itself
	 * @param fromPlayer the player giving the gift
	 * @param toPlayer   the receiver of this gift
	 */
	@Override
	public void notifyGiftBought(LivePokerService service, Room room, Gift gift, ZPlayer fromPlayer,
							   ZPlayer toPlayer) {

		// A gift event with no gift is logged and dropped without forwarding. Once a gift is
		// present, both players must be non-null because their names are logged.
		if (gift == null) {
			Log.d(TAG, "notifyGiftBought: The gift has not been set yet.");
			return;
		}

		Log.d(TAG, "player " + fromPlayer.getName() + " bought gift " + gift.getName() +
				" to player " + toPlayer.getName());

		if (activitylistener != null)
			activitylistener.notifyGiftBought(service, room, gift, fromPlayer, toPlayer);
	}

	@Override
	public void notifyChatMessageReceived(LivePokerService service,Room room, int userId, String userName, String chatMessage) {

		Log.d(TAG, "chat message received from user: " + userName + " message: " + chatMessage);

		if(activitylistener != null)  activitylistener.notifyChatMessageReceived(service,room,userId,userName,chatMessage);
	}


	/**
	 * The three values are logged as they are and forwarded; none of them is checked for null.
	 */
	@Override
	public void notifyGetUserInfo(Integer level,Integer xp,Integer xpLevelEnd) {

		Log.d(TAG, "User Info Received: Level" + level + ", XP: " + xp + ", xpLevelEnd: " + xpLevelEnd);

		if(activitylistener != null)  activitylistener.notifyGetUserInfo(level,xp,xpLevelEnd);

		return;
	}

	@Override
	public void notifyNoPlayer() {

		if(activitylistener != null)  activitylistener.notifyNoPlayer();

		return;
	}

	/**
	 * Logs each all-in player's name and cards when present, then forwards the whole collection
	 * unchanged.
	 */
	@Override
	public void notifyAllInWar(LivePokerService service,Room room, Collection<AllInWarPlayer> players) {


		Log.d(TAG, "players: " + players.size());

		Iterator<AllInWarPlayer> wIt = players.iterator();

		while (wIt.hasNext()) {
			AllInWarPlayer w = wIt.next();
			if (w.getPlayer() != null) {
				Log.d(TAG, " player: " + w.getPlayer().getName());
			}

			if (w.getHandCards() != null) {
				Log.d(TAG, "  hole cards:");
				Iterator<Card> cIt = w.getHandCards().iterator();
				while (cIt.hasNext()) {
					Card theCard = cIt.next();
					Log.d(TAG, "   rank: " + theCard.getRank() + " suit: "
							+ theCard.getSuit().toString());
				}
			}
		}

		if(activitylistener != null)  activitylistener.notifyAllInWar(service,room,players);

		return;
	}

	/**
	 * The error and social callbacks from here on forward without logging, so they produce no log
	 * line when no listener is set.
	 */
	@Override
	public void notifyConnectionError() {
		if(activitylistener != null)  activitylistener.notifyConnectionError();
		return;
	}

	@Override
	public void notifyServerError() {
		if(activitylistener != null)  activitylistener.notifyServerError();
		return;
	}

	@Override
	public void notifyPlayersInHand(LivePokerService service, Room room,
			int[] serverSeats) {
		if(activitylistener != null)  activitylistener.notifyPlayersInHand(service,room,serverSeats);
		return;
	}

	@Override
	public void notifyBuddyRequestReceived(String buddyZid,
			String buddyFirstName,
			Room room) {
		if(activitylistener != null)  activitylistener.notifyBuddyRequestReceived(buddyZid, buddyFirstName, room);
		return;
	}

	@Override
	public void notifyBuddyRequestAccepted(String buddyZid, String fromPlayerName, Room room) {
		if(activitylistener != null)  activitylistener.notifyBuddyRequestAccepted(buddyZid, fromPlayerName, room);
		return;
	}

	/**
	 * A failed login is always logged, then forwarded if a listener is registered.
	 */
	@Override
	public void notifyLogInFail(LivePokerService service) {
		Log.d(TAG, "login failed");

		if(activitylistener != null)  activitylistener.notifyLogInFail(service);
	}
}
