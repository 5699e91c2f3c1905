package com.meldelix.livepoker;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.application.LivePokerGameContext;
import com.meldelix.livepoker.giftshop.Gift;
import com.meldelix.livepoker.giftshop.GiftCategory;
import com.meldelix.livepoker.impl.AllInWarPlayer;
import com.meldelix.livepoker.smartfox.LivePokerSmartFoxMessageHandler;
import com.meldelix.livepoker.smartfox.SmartFoxClientSocket;
import com.meldelix.livepoker.smartfox.SmartFoxClientSocketListener;
import com.meldelix.livepoker.smartfox.SmartFoxCommandType;
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.zlib.ZTable;
import com.meldelix.livepoker.zlib.ZUser;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Collection;

/**
 * LivePokerService will wrap command messages to Smart Fox and notify player
 * with game messages received.
 */
public class LivePokerService implements SmartFoxClientSocketListener, LivePokerListener {
    
	private static final String TAG = "LivePokerService";
	
	private GameType gameType;
    
    private String serverHostName;
	private int serverPort;
	
	private SmartFoxClientSocket pokerSocket;
	
    private LivePokerListener listener;
    
	private LoginInfo _loginInfo;
	private ZUser _zuser;
	private ZTable _table;
	private Room _room;
	private ZPlayer _player;
	private long _timeLastMessage;
	private long _timeConnect;
	private long _timeJoined;
	private int  _reconnectCount;
	private boolean _shouldAutoSit;
	
	
	private ConnectivityManager conMgr;
	private NetworkInfo networkInfo;

	
	public LivePokerService() {
		Log.d(TAG, "***CREATED NEW INSTANCE***");
		
		// All notifications are forwarded to the game context singleton.
		listener = LivePokerGameContext.getInstance();
		
		// Auto-sit starts disabled until setAutoSit is called.
		_shouldAutoSit = false;		
	}

	public void connectChallenge() {
	    Log.d(TAG, "***CONNECT CHALLENGE***");
	    
	    try {
    	    // Any open socket is closed first, because connect() replaces pokerSocket without
    	    // closing the old one.
    	    if(isConnected()) disconnect();
    	    
    	    _zuser = Device.getInstance().getZContent().getZUser();
    		serverHostName = _zuser.getChallengesServerHostName();
    		serverPort = _zuser.getChallengesServerPort();
    	
    		gameType = GameType.CHALLENGE;
    
    		connect();
	    } catch (Exception e) {
	        Log.e(TAG, "Exception thrown in connectChallenge()", e);
	        notifyConnectionError();
	    }
	}
	
    public void connectTournament() {
        Log.d(TAG, "***CONNECT TOURNAMENT***");

        try {
            if (isConnected())
                disconnect();
        
            _zuser = Device.getInstance().getZContent().getZUser();
        	serverHostName = _zuser.getTournamentsServerHostName();
        	serverPort = _zuser.getTournamentsServerPort();

        	gameType = GameType.TOURNAMENT;
            
        	connect();
        } catch (Exception e) {
            Log.e(TAG, "Exception thrown in connectChallenge()", e);
            notifyConnectionError();
        }
    }
    
    private void connect() {
    	try {
    		// Each fresh connect restarts timing and the retry budget. A _timeJoined of 0 means no
    		// lobby or room join yet on this connection.
    		_timeConnect = System.currentTimeMillis();
    		_timeJoined = 0;
    		_reconnectCount = 0;
    		
            Log.d(TAG, "***CONNECT***");
            
        	pokerSocket = new SmartFoxClientSocket(serverHostName, serverPort, this);
            login();
    	} catch (Exception e) {
    		Log.e(TAG, "Exception thrown in connect()", e);
    		notifyConnectionError();
    	}
    }

	/**
	 * Closes the current socket, creates a new one and logs in again.
	 * If the user was already joined to a room, the room is rejoined after login.
	 */
	public void reconnect() {
		try {
			Log.w(TAG, "***RECONNECTING***");

			    // disconnect() keeps host and port, which the new socket below reuses. After
			    // close() the host is null and the port -1.
			    disconnect();
			    pokerSocket = null;
			    _reconnectCount++;

            pokerSocket = new SmartFoxClientSocket(serverHostName, serverPort, this);
            login();
            
            // Every attempt increments the counter before creating the socket, and it is cleared
            // once socket creation and login return. notifyConnectionError and notifyLostConnection
            // stop retrying once it reaches 4. Repeated failures therefore end the reconnect chain
            // after at most four more attempts.
            _reconnectCount = 0;
		} catch (Exception e) {
			Log.e(TAG, "Exception thrown in reconnect()", e);
			notifyConnectionError();
		}
	}
	
	public void disconnect() {
		try {
		    if (pokerSocket != null) {
                Log.d(TAG, "***DISCONNECT***");
		        pokerSocket.close();
		    }
        }
        catch (IOException e) {
            Log.e(TAG, "Exception thrown in disconnect()", e);
        }
	}
	
	public boolean isConnected() {
	    // No socket counts as not connected.
	    return pokerSocket != null ? pokerSocket.isConnected() : false;
	}
	
	/**
	 * Closes connection.
	 */
	public void close() {
		try {
			Log.d(TAG, "***CLOSE***");

			// Unlike disconnect(), this forgets the server, so a later reconnect() needs
			// connectChallenge or connectTournament first.
			serverHostName = null;
			serverPort = -1;

			if (pokerSocket != null)
				pokerSocket.close();
			pokerSocket = null;
		} catch (IOException e) {
			Log.e(TAG, "IOException thrown in close()", e);
		}
	}
	
	public boolean checkAtLobby() {
		// The room is null until a room is joined, and is cleared again when the lobby is joined.
		return (_room == null);
	}
	
	/**
	 * Controls if automatically should sit the player when joined to room...
	 */
	public void setAutoSit(boolean newAutoSit) {
		_shouldAutoSit = newAutoSit;
	}
	
	/**
	 * Reports if autosit option is enabled.
	 */
	public boolean getAutoSit() {
		return _shouldAutoSit;
	}
	
	
	public GameType getGameType() {
		return gameType;
	}

	public LoginInfo getLoginInfo() {
		return _loginInfo;
	}
		
	/**
	 * Returns Table currently playing. 
	 */
	public ZTable getTable() {
		return _table;
	}	
	
	/**
	 * Returns Room currently joined by user, or null when at lobby.
	 */
	public Room getRoom() {
		return _room;
	}
	
	public void setRoom(Room room) {
	    _room = room;
	}
	
	/**
	 * Returns current player attending game
	 * 
	 */
	public ZPlayer getPlayer() {
		return _player;
	}

	public void resetPlayer() {
		_player = null;
	}

	/**
	 * Requests user info from server.
	 */
	public void getUserInfo() {
		String sentence = SmartFoxCommandType.GET_USER_INFO.toString();
        writeMessage(pokerSocket, sentence);
	}
	
	public long getTimeLastMessageReceived() {
		return _timeLastMessage;
	}

	public long getTimeConnection() {
		return _timeConnect;
	}
	
	public long getTimeJoined() {
		return _timeJoined;
	}
	
	/**
	 * Send login request message to server. This will authenticate user in server.
	 */
	private void login() {
		// get all relevant info from zuser and send them to validate and parse in server
		FBRestrictions hideGiftIds = FBRestrictions.getInstance();
		
		String json = String.format(
				"{\"user\":\"%s\",\"pic_url\":\"%s\",\"rank\":%d,\"network\":\"%s\",\"pic_lrg_url\":\"%s\",\"sn_id\":%d,\"profile_url\":\"%s\",\"tourneyState\":%d,\"protoVersion\":8,\"capabilities\":0,\"clientType\":\"Android\",\"clientId\":%s,\"autoJoin\":-1,\"hideGifts\":%d}",
				_zuser.getId(),
				_zuser.getProfilePictureURL() != null ? _zuser.getProfilePictureURL().toExternalForm() : "",
				_zuser.getRank(),
				_zuser.getNetwork(),
				_zuser.getProfilePictureURL() != null ? _zuser.getProfilePictureURL().toExternalForm() : "",
				_zuser.getSocialNetworkId(),
				_zuser.getProfileURL() != null ? _zuser.getProfileURL().toExternalForm() : "",
				_zuser.getTourneyState(),
				"3",
				hideGiftIds.isAlcoholRestricted() ? 1 : 0);
				
		// Requires _zuser and gameType, which only connectChallenge/connectTournament set. The
		// JSON is URL-encoded with the single-argument encode, which uses the platform default
		// charset.
		String sentence = String.format(SmartFoxCommandType.LOGIN.toString(), getGameType().getLoginString(), URLEncoder.encode(json), _zuser.getHash());		
		writeMessage(pokerSocket, sentence);
	}
	
	/**
	 * Rejoins the previous challenge room, or sends a find room request with buy in
	 */
	public void join() {
		// Does nothing while a room is joined.
		if (_room == null) {
            // Rejoining applies only to challenges. A tournament user flagged as already joined
            // gets a fresh find-room request instead.
            if (_loginInfo != null && _loginInfo.isAlreadyJoinedToRoom() && gameType.equals(GameType.CHALLENGE)) {
                Log.d(TAG, "rejoining to room");
                rejoinRoom(_loginInfo.getRejoinRoom());
            }
            else {
                Log.d(TAG, "joining to a new room");
                joinRoom(getJoinRoomBuyIn());
            }
        }
	}
	
	/**
	 * Returns the buy in used to join a room: all points below 600, otherwise a third of them.
	 */
	private long getJoinRoomBuyIn() {
		long points = getPoints();
		// Small balances go in whole, larger ones are split in three. For example, 450 points buys
		// in for 450, 599 for 599, 600 for 200 and 900 for 300.
		return points < 600 ? points : points / 3;
	}

	private long getPoints() {
		// Prefers the seated player's live total, then the points reported at login, and falls
		// back to 0 before login.
		return _player != null ? _player.getTotalPoints() : ((_loginInfo != null) ? _loginInfo.getPoints() : 0);
	}
	
	/**
	 * Send a find room request for specific table
	 */
	public void joinTable(ZTable table) {
		joinRoom(table.getMaximumNumberOfPlayers(), 
				table.getBuyIn(), 
				table.getSmallBlind(), 
				table.getBigBlind(), 
				table.getSpeed() != null ? table.getSpeed() : ZTable.TableSpeed.NORMAL
				);
		// Remembered only after the find-room request has been written. A missing speed is sent as
		// NORMAL.
		_table = table;
	}  
	
	/**
	 * Send a find room request with buy in
	 */
	protected void joinRoom(long buyIn) {
		// Sends -1 for table size and both blinds, so only buy-in, game type and NORMAL speed
		// carry a value.
		joinRoom(-1, buyIn, -1, -1, ZTable.TableSpeed.NORMAL);
	}
	
	/**
	 * Send a find room request with room requirements
	 */
	private void joinRoom(int tsize, long buyIn, long smallBlind, long bigBlind, ZTable.TableSpeed speed) {
		// Argument order is size, small blind, big blind, buy-in, game type, speed, which differs
		// from the parameter order. It must match the FIND_ROOM template.
		String sentence = String.format(SmartFoxCommandType.FIND_ROOM.toString(), tsize, smallBlind, bigBlind, buyIn, getGameType().toString(), speed.toString());
		writeMessage(pokerSocket, sentence);
	}
		
	/**
	 * Send join message to server, current player will rejoin
	 */
	public void rejoinRoom(int room) {
		String sentence = String.format(SmartFoxCommandType.JOIN_ROOM.toString(), room);
		writeMessage(pokerSocket, sentence);
	}
	
	/**
	 * Send leave message to server
	 */
	public void leaveRoom(Room room) {
		// The room number is sent twice, with a literal 1 between the two.
		String sentence = String.format(SmartFoxCommandType.LEAVE_ROOM.toString(), room.getNumber(), 1, room.getNumber());
		writeMessage(pokerSocket, sentence);
	}
	
	/**
	 * Send sit message to server
	 * 
	 */
	public void sitInRoom(Room room, int seat, long buyIn) {
		if(room != null) {
			String sentence = String.format(SmartFoxCommandType.SIT.toString(), room.getNumber(), seat, buyIn);
			writeMessage(pokerSocket, sentence);
		}
	}

	/**
	 * Send request replay of room state to server
	 */
	public void replayRoomState(Room room) {
		String sentence = String.format(SmartFoxCommandType.REPLAY_STATE.toString(), room.getNumber());
		writeMessage(pokerSocket, sentence);
	}

	/**
	 * Send fold message to server
	 */
	public void fold(Room room) {
		String sentence = String.format(SmartFoxCommandType.FOLD.toString(), room.getNumber());
		writeMessage(pokerSocket, sentence);
	}

	/**
	 * Send check message to server
	 */
	public void check(Room room) {
		String sentence = String.format(SmartFoxCommandType.CHECK.toString(), room.getNumber());
		writeMessage(pokerSocket, sentence);
	}

	/**
	 * Send call message to server
	 */
	public void call(Room room) {
		String sentence = String.format(SmartFoxCommandType.CALL.toString(), room.getNumber());
		writeMessage(pokerSocket, sentence);
	}

	/**
	 * Send allin message to server
	 * 
	 * This command is an call without amount
	 */
	public void allIn(Room room) {
		// Uses the same CALL command as call(); no amount is sent.
		call(room);
	}
	
	/**
	 * Send bet message to server 
	 */
	public void bet(Room room, long callAmount) {
		String sentence = String.format(SmartFoxCommandType.BET.toString(), room.getNumber(), callAmount);
		writeMessage(pokerSocket, sentence);
	}

	/**
	 * Send raise message to server
	 * 
	 * This command is an bet with amount
	 */
	public void raise(Room room, long raiseAmount) {
		// Uses the BET command with the raise amount.
		bet(room, raiseAmount);
	}	

	/**
	 * Requests server for gift shop categories, using category id -1, it is, all categories
	 */
	public void requestGiftShopCategories(Room room) {
		// A null category is sent as id -1, meaning all categories.
		requestGiftShopPrices(room, null);
	}
	
	/**
	 * Requests server for items of a gift category
	 */
	public void requestGiftShopPrices(Room room, GiftCategory category) {
		String sentence = String.format(SmartFoxCommandType.GET_GIFT_PRICES.toString(), room.getNumber(), _zuser.getId(), category != null ? category.getId() : -1);
		writeMessage(pokerSocket, sentence);
	}
	
	/**
	 * Requests server for items in the gift category
	 */
	public void requestGiftShopItems(Room room, GiftCategory category) {
		// Sends the same GET_GIFT_PRICES request as requestGiftShopPrices.
		requestGiftShopPrices(room, category);
	}
	
	/**
	 * Requests server for information on item
	 */
	public void requestGiftShopItemInfo(Room room, int itemId) {
		String sentence = String.format(SmartFoxCommandType.GET_GIFT_INFO.toString(), room.getNumber(), itemId);
		writeMessage(pokerSocket, sentence);
	}
	
	/**
	 * Buy a gift to all other players. 
	 * 
	 * Use player's id set to 'all' when sending this command to server.
	 */
	public void buyGiftToAll(Room room, Gift gift) {
		// The literal "all" replaces a player id as the recipient.
		String sentence = String.format(SmartFoxCommandType.BUY_GIFT.toString(), room.getNumber(), "all", gift.getId(), gift.getCategoryId());
		writeMessage(pokerSocket, sentence);
	}
	
	/**
	 * Buy a gift to a specific player.
	 */
	public void buyGiftToPlayer(Room room, Gift gift, ZPlayer player) {
		String sentence = String.format(SmartFoxCommandType.BUY_GIFT.toString(), room.getNumber(), player.getId(), gift.getId(), gift.getCategoryId());
		writeMessage(pokerSocket, sentence);
	}

	
	/**
	 * Add a player to buddy's list. This methods sends AddBuddy request to server
	 * that will further notify the player added with ConfirmBuddyRequest message.
	 */
	public void addBuddy(Room room, ZPlayer player) {
		String sentence = String.format(SmartFoxCommandType.ADD_BUDDY.toString(), room.getNumber(), player.getId());
		writeMessage(pokerSocket, sentence);
	}
	
	
	/**
	 * Confirm a buddy request. This method is invoked in response to a server notification 
	 * that a user added a new buddy. This method sends an AcceptBuddy request message 
	 * that will further notify other player with BuddyRequestAccepted request message.
	 */
	public void confirmBuddyRequest(Room room, String playerZid) {
		String sentence = String.format(SmartFoxCommandType.ACCEPT_BUDDY.toString(), room.getNumber(), playerZid);
		writeMessage(pokerSocket, sentence);
	}
	
	/**
	 * Send a chat to other players
	 */
	public void chat(Room room, String message) {
		String sentence = String.format(SmartFoxCommandType.CHAT.toString(), room.getNumber(), message);
		writeMessage(pokerSocket, sentence);
	}
	
	private boolean checkNetworkAvailable() {
		// False when the context or connectivity manager is missing, or when the active network is
		// absent, not connected or not available. The lookups are kept in the conMgr and
		// networkInfo fields.
		boolean networkFound = false;
		if (Device.getInstance().getContext() != null) {
			conMgr = (ConnectivityManager)Device.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);  
			if(conMgr != null) {
				networkInfo = conMgr.getActiveNetworkInfo();					
				if(networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
					// network connected
					networkFound = true;
				} else {
					// network not available
					networkFound = false;
				}
			}
		}
		else {
			Log.e(TAG, "Device context is null!");
		}
		return networkFound;
	}
	
	private void writeMessage(SmartFoxClientSocket socket, String message) {
		Log.d(TAG, "### Service will Send: " + message);
        try {
            socket.writeMessage(message);
        } catch (Exception e) {
            Log.e(TAG, "Error trying to write message. Notify LostConnection if possible");
            
            // Write failures never reach the caller. They turn into a lost-connection notification
            // when a listener is present, and are otherwise only logged.
            if (LivePokerGameContext.getInstance().getActivityListener() != null || listener != null){
                notifyLostConnection();
            }
            else {
                Log.e(TAG, "Exception thrown in writeMessage()", e);    
            }
        } 
	}
	
	@Override
    public void onMessageReceived(SmartFoxClientSocket socket, String message) {
	    _timeLastMessage = System.currentTimeMillis();

	    Log.d(TAG, "### Service Received: " + message);

	    // Messages from a socket that has since been replaced still refresh the last-message time
	    // but are not processed. A new handler is built for every message.
	    if (socket == pokerSocket) {
            LivePokerSmartFoxMessageHandler handler = new LivePokerSmartFoxMessageHandler(this, this);
            handler.process(message);
	    }
	}

	@Override
	public void onError(SmartFoxClientSocket socket, IOException e) {
        Log.e(TAG, "onError", e);
		try {
			// Without a network, or from a socket that has since been replaced, the error is only
			// logged; no listener is notified.
			if (socket == pokerSocket && checkNetworkAvailable()) {
				reconnect();				
			}
		} catch (Exception ex) {
		    Log.e(TAG, "Exception thrown in onError()", ex);
			// Only exceptions thrown by the network check or reconnect lead here.
			notifyLostConnection();
		}
	}

    public void notifyLoggedIn(LivePokerService service, LoginInfo loginInfo) {
    	// Stored before anything else because join(), getPoints() and the later
    	// notifyPointsUpdate/notifyGetUserInfo calls all read _loginInfo.
    	_loginInfo = loginInfo;
    	// If the server says the user is still seated, the previous room is rejoined at once. In
    	// that case neither user info nor the listener's logged-in notification is sent from here.
    	if(_loginInfo.isAlreadyJoinedToRoom()) {
    		rejoinRoom(_loginInfo.getRejoinRoom());
    	} else {   		    
    		getUserInfo();
    		listener.notifyLoggedIn(service, loginInfo);
    	}
    }

    public void notifyJoinedToLobby(LivePokerService service) {
   		// Joining the lobby means leaving any room, so the room is cleared and user info is
   		// refreshed.
   		_timeJoined = System.currentTimeMillis();
        Log.d(TAG, "notifyJoinedToLobby, setting _room = null");
   		_room = null;
   		getUserInfo();
   		listener.notifyJoinedToLobby(service);
    }

    public void notifyJoinedToRoom(LivePokerService service, Room room) {
		_timeJoined = System.currentTimeMillis();
		_room = room;
		// _player becomes whatever room.findPlayer returns for this user's id, replacing any
		// earlier player.
		_player = room.findPlayer(_zuser.getId());

		listener.notifyJoinedToRoom(service, room);
	}

    public void notifySeatTaken(LivePokerService service, Room room, int seat) {
    	listener.notifySeatTaken(service, room, seat);
    }

	public void notifyPlayerSatIn(LivePokerService service, Room room, ZPlayer player) {
	    // Only the local user's own sit-in replaces _player. Everyone else's is just forwarded.
	    if (player.getId().equals(_zuser.getId()))
            _player = player;
        
			listener.notifyPlayerSatIn(service, room, player);
    }

    public void notifyPlayerSatOut(LivePokerService service, Room room, ZPlayer player) {
			listener.notifyPlayerSatOut(service, room, player);
    }

    public void notifyHandEnded(LivePokerService service, Room room) {
			listener.notifyHandEnded(service, room);
    }

    public void notifyBlindsChanged(LivePokerService service, Room room, long smallBlind, long bigBlind) {
    	listener.notifyBlindsChanged(service, room, smallBlind, bigBlind);
    }

    public void notifyHandStarted(LivePokerService service, Room room, ZPlayer player) {
			listener.notifyHandStarted(service, room, player);
    }

    public void notifyBlindPosted(LivePokerService service, Room room, ZPlayer player, long amount) {
			listener.notifyBlindPosted(service, room, player, amount);
    }

    public void notifyPlayerFolded(LivePokerService service, Room room, ZPlayer player) {
			listener.notifyPlayerFolded(service, room, player);
    }

    public void notifyPlayerChecked(LivePokerService service, Room room, ZPlayer player) {
			listener.notifyPlayerChecked(service, room, player);
    }

    public void notifyPlayerCalled(LivePokerService service, Room room, ZPlayer player, long amount) {
			listener.notifyPlayerCalled(service, room, player, amount);
    }

    public void notifyPlayerAllIn(LivePokerService service, Room room, ZPlayer player, long amount) {
			listener.notifyPlayerAllIn(service, room, player, amount);
    }

    public void notifyPlayerRaised(LivePokerService service, Room room, ZPlayer player, long amount) {
			listener.notifyPlayerRaised(service, room, player, amount);
    }

    public void notifyPlayersInHand(LivePokerService service, Room room, int[] seats) {
			listener.notifyPlayersInHand(service, room, seats);
    }

    public void notifyHoleCards(LivePokerService service, Room room, Collection<Card> cards) {
			listener.notifyHoleCards(service, room, cards);
    }

    public void notifyFlopCards(LivePokerService service, Room room, Collection<Card> cards) {
			listener.notifyFlopCards(service, room, cards);
    }

    public void notifyStreetCard(LivePokerService service, Room room, Card street) {
			listener.notifyStreetCard(service, room, street);
    }

    public void notifyRiverCard(LivePokerService service, Room room, Card river) {
			listener.notifyRiverCard(service, room, river);
    }

    public void notifyCallOption(LivePokerService service, Room room, long callSize) {
			listener.notifyCallOption(service, room, callSize);
    }

    public void notifyRaiseOption(LivePokerService service, Room room, long minRaise, long maxRaise) {
			listener.notifyRaiseOption(service, room, minRaise, maxRaise);
    }

    public void notifyTurnChanged(LivePokerService service, Room room, ZPlayer player) {
			listener.notifyTurnChanged(service, room, player);
    }

    public void notifyPot(LivePokerService service, Room room, Pot pot) {
			listener.notifyPot(service, room, pot);
    }

    public void notifyWinners(LivePokerService service, Room room, Collection<Winner> winners) {
			listener.notifyWinners(service, room, winners);
    }

    public void notifyAllInWar(LivePokerService service, Room room, Collection<AllInWarPlayer> allInWarInfo) {
			listener.notifyAllInWar(service, room, allInWarInfo);
    }

	public void notifyTournamentResult(LivePokerService service, Room room, int place, String score) {
			listener.notifyTournamentResult(service, room, place, score);
    }

    public void notifyPlayerUpdated(LivePokerService service, Room room, ZPlayer player) {
        // Null players are logged and not forwarded.
        if (player == null) {
            Log.d("LivePokerService.notifyPlayerUpdated", "player is null");
        }
        else {
            listener.notifyPlayerUpdated(service, room, player);
        }
    }

    public void notifyGiftShopCategoriesReceived(LivePokerService service, Room room, Collection<GiftCategory> category) {
    	listener.notifyGiftShopCategoriesReceived(service, room, category);
    }

    public void notifyGiftShopCategoryItemsReceived(LivePokerService service, Room room, GiftCategory category, Collection<Gift> items) {
    	listener.notifyGiftShopCategoryItemsReceived(service, room, category, items);
    }

    public void notifyGiftBought(LivePokerService service, Room room, Gift gift, ZPlayer playerFrom, ZPlayer playerTo) {
    	listener.notifyGiftBought(service, room, gift, playerFrom, playerTo);
    }
    
    public void notifyChatMessageReceived(LivePokerService service, Room room, int userId, String userName, String message) {
			listener.notifyChatMessageReceived(service, room, userId, userName, message);
    }
    
	public void notifyPointsUpdate(Long points) {	    
		// Requires a completed login, since _loginInfo is set only in notifyLoggedIn.
		_loginInfo.setPoints(points);
	}

	public void notifyGetUserInfo(Integer playerLevel, Integer playerXP,
			Integer playerLevelNextXP) {		
		// Cached in the login info before the listener is told, so level and XP are current when
		// it reads them.
		_loginInfo.setLevel(playerLevel);
		_loginInfo.setXp(playerXP);
		_loginInfo.setXpLevelEnd(playerLevelNextXP);
		listener.notifyGetUserInfo(playerLevel, playerXP, playerLevelNextXP);		
	}
	
	public void notifyNoPlayer() {
		listener.notifyNoPlayer();
	}
	
	public void notifyLogInFail(LivePokerService service){
	    listener.notifyLogInFail(service);
	}
    
	public void notifyConnectionError() {
		Log.e(TAG, "***CONNECTION ERROR***");
		// Retries only while fewer than 4 consecutive reconnects have failed and a network is up.
		// The listener is told about the error whether or not a retry was started.
		if(checkNetworkAvailable() && _reconnectCount < 4) {
			reconnect();
		}
		listener.notifyConnectionError();
	}
	
	public void notifyServerError() {
	    Log.e(TAG, "***SERVER ERROR***");
	    // Only disconnects, with no reconnect attempt. With no network the socket is left as is.
	    if(checkNetworkAvailable()) {
	        disconnect();
	    }
	    listener.notifyServerError();
	}
	
	public void notifyLostConnection() {
	    Log.e(TAG, "***LOST CONNECTION***");
	    
		if(checkNetworkAvailable() && _reconnectCount < 4) {
            reconnect();
		    listener.notifyLostConnection();
		}
		else {
		    // Reached with no network or after 4 chained reconnect attempts, so notifyConnectionError
		    // will not reconnect either. It just informs the listener of a connection error.
		    notifyConnectionError();
		}
	}
	
	public void notifyBuddyRequestReceived(String playerZid, String playerName, Room room) {
		listener.notifyBuddyRequestReceived(playerZid, playerName, room);
	}
	
	public void notifyBuddyRequestAccepted(String playerZid, String playerName, Room room) {
		listener.notifyBuddyRequestAccepted(playerZid, playerName, room);
	}
}
