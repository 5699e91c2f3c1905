/*
 * Decodes raw SmartFox server messages and turns them into callbacks on a LivePokerListener,
 * updating the current Room and the gift shop along the way. process picks the format from the
 * message prefix. Percent-delimited messages are split into parts and routed by the action in part
 * 2. Account-level actions run at once, and every other action runs only when the service reports
 * a joined room. XML messages are routed by their response type and action, and a successful room
 * join stores the Room in the service, which later table messages depend on.
 */
package com.meldelix.livepoker.smartfox;

import com.meldelix.livepoker.Card;
import com.meldelix.livepoker.LivePokerListener;
import com.meldelix.livepoker.LivePokerService;
import com.meldelix.livepoker.LoginInfo;
import com.meldelix.livepoker.PlayerUpdater;
import com.meldelix.livepoker.Pot;
import com.meldelix.livepoker.Room;
import com.meldelix.livepoker.SitStructure;
import com.meldelix.livepoker.Winner;
import com.meldelix.livepoker.ZPlayer;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.giftshop.Gift;
import com.meldelix.livepoker.giftshop.GiftCategory;
import com.meldelix.livepoker.giftshop.GiftShop;
import com.meldelix.livepoker.impl.AllInWarPlayer;
import com.meldelix.livepoker.impl.LivePokerObjectFactory;
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.util.ThreadPoolHelper;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LivePokerSmartFoxMessageHandler {
    static final String TAG = "LivePokerSmartFoxMessageHandler";
    
    /**
     * The format is chosen only from the first characters of the message: a leading "%" or a
     * leading "<msg"; anything else stays UNKNOWN.
     */
    private static enum SmartFoxMessageFormat{
        STRING_MESSAGE,
        XML_MESSAGE,
        UNKNOWN
    }
 
    /**
     * Held weakly so this handler does not keep the service or listener reachable; get() returns
     * null once the referent has been garbage collected, and the handlers below call get() each
     * time they need one.
     */
    private WeakReference<LivePokerService> service;
    private WeakReference<LivePokerListener> listener;
        
    public LivePokerSmartFoxMessageHandler(LivePokerService service, LivePokerListener listener){
        this.service=new WeakReference<LivePokerService>(service);
        this.listener=new WeakReference<LivePokerListener>(listener);
    }
    
    // Process messages from SmartFox
    public void process(String message){
        SmartFoxMessageFormat messageType=SmartFoxMessageFormat.UNKNOWN;
        
        // Checks run in order, so a message starting with "%" is always treated as a string
        // message even if it also contains XML.
        if(message.startsWith("%")){
            messageType=SmartFoxMessageFormat.STRING_MESSAGE;
        }
        else if(message.startsWith("<msg")){
            messageType=SmartFoxMessageFormat.XML_MESSAGE;
        }
        
        if (messageType==SmartFoxMessageFormat.UNKNOWN){
            Log.w(TAG, "Unknown message type: "+message);
        }
        else{
            // Only the two known formats reach this switch, because UNKNOWN was handled by the
            // branch above.
            switch (messageType){
                case STRING_MESSAGE:
                    processStringMessage(message);
                    break;
                case XML_MESSAGE:
                    processXMLMessage(message);
                    break;
            }
        }        
    }
    
    // Parse string messages
    private void processStringMessage(String message){
        // String.split drops trailing empty strings, so a message ending in "%" gets a space
        // appended to keep its last field: "%a%b%c%" splits to ["", "a", "b", "c"], but "%a%b%c% "
        // splits to ["", "a", "b", "c", " "].
        if(message.endsWith("%")){
            message += " ";
        }
        String[] dataObj = message.split("%");           
        // The leading "%" makes part 0 empty, so the action name sits at index 2; the handlers
        // below read their payload from index 4 onward.
        String actionStr=dataObj[2];
        
        if(actionStr!=null){
            SmartFoxActionType actionType=SmartFoxActionType.fromString(actionStr);
            
            // An action name that fromString cannot map yields null and is logged and dropped.
            if(actionType==null){
                Log.w(TAG, "Unhandled action: "+actionStr);
            }
            else{
                switch (actionType){
                    case USER_INFO:
                        onUserInfoAction(dataObj);
                        break;
                    
                    case POINTS_UPDATE:
                        onPointsUpdate(dataObj);
                        break;
                    
                    case ROUNDTRIP_RESPONSE:
                        onRoundTripResponse(dataObj);
                        break;
                    
                    // Actions that will be processed when joined to a room
                    default:
                        // All remaining actions are table events, so they need the Room stored by
                        // onJoinRoom; until then they are logged and ignored.
                        Room room=this.service.get().getRoom();            
                        
                        if(room==null){
                            Log.w(TAG, "Ignoring message because we are not joined to a room");
                        }
                        else{
                            processExtensionMessage(actionType, dataObj, room);
                        }

                        break;
                }                
            }
        }
        else{
            Log.w(TAG, "Action string is Null");
        }
    }
    
    // Parse XML Messages
    private void processXMLMessage(String message){
        SmartfoxXmlHelper xmlHandler=new SmartfoxXmlHelper(message);
        // The response type comes from the msg element's "t" attribute and the action from the
        // body's "action" attribute.
        SmartFoxXmlResponseType responseType=SmartFoxXmlResponseType.fromString(xmlHandler.getMsg().get("t"));
        SmartFoxActionType actionType=SmartFoxActionType.fromString(xmlHandler.getBody().get("action"));    
        
        if (actionType==null){
            Log.w(TAG, "Unhandled action: "+xmlHandler.getBody().get("action"));
        }
        else if (responseType == SmartFoxXmlResponseType.EXTENSION && actionType==SmartFoxActionType.XT_RESPONSE) {
            SmartFoxActionType command=SmartFoxActionType.fromString((String) xmlHandler.getVars().get("_cmd"));
            
            if(command==null){
                Log.w(TAG, "Unhandled XML Extension response: "+message);
            }
            else{
                switch (command){
                    case LOG_OK:
                        onLogin(xmlHandler);
                        break;
                    case LOG_KO:
                        onLoginFail(xmlHandler);
                        break;
                    case FIND_ROOM:
                        onFoundRoom();
                        break;
                }
            }
        }
        else if (responseType == SmartFoxXmlResponseType.SYSTEM){
            // System messages are dispatched on the body action alone, and actions without a case
            // in processSysMessage are ignored.
            processSysMessage(actionType, xmlHandler);
        }
        else{
            Log.w(TAG, "Unknown XML response type: "+message);
        }
    }
    
    // Process Extension Messages
    private void processExtensionMessage(SmartFoxActionType actionType, String[] dataObj, Room room){
        switch (actionType){
        
            case XP_EARNED:
            case USER_LEVEL_UP:
                // Both XP gains and level-ups carry the same level/xp/xpLevelEnd payload and are
                // reported through the same listener call.
                onLevelUp(dataObj);
                break;
            
            case INIT_TOURNEY:
            case SIT_STRUCTURE:
                // The listener learns that the room was joined only here, after the sit structure
                // is stored on the room, not when the XML join reply arrives.
                onInitTourney(dataObj, actionType.getText(), room);
                break;
            
            case SIT_TAKEN:
                onSitTaken(dataObj, room);
                break;
            
            case SIT_JOINED:
                onSitJoined(dataObj, room);
                break;
            
            case USER_LOST:
                onUserLost(dataObj, room);
                break;
            
            case CLEAR:
                onClear(room);
                break;
            
            case BC:
                onBc(dataObj, room);
                break;
            
            case TURN_CHANGED:
                onTurnChanged(dataObj, room);
                break;
            
            case POST_BLIND:
            case CALL:
            case RAISE:
            case ALL_IN:
                // The action is announced first, and then the same parts are parsed again for chip
                // updates, so the listener sees the bet before the updated stacks.
                onCallRaise(dataObj, room, actionType);
                onPlayerUpdated(dataObj, room);
                break;
            
            case ALL_IN_WAR:
                onAllInWar(dataObj, room);
                break;
            
            case FOLD:
                onFold(dataObj, room);
                break;
            
            case DEAL_HOLES:
            case REPLAY_HOLES:
                onHoles(dataObj, room);
                break;
            
            case REPLAY_PLAYERS:
                onReplayPlayers(dataObj, room);
                break;
            
            case REPLAY_CARDS:
                // A replay carries all board cards in one message; the flop is always notified,
                // while street and river are notified only when their parsers return a card.
                onFlop(dataObj, room);
                onStreet(dataObj, room);
                onRiver(dataObj, room);
                break;
            
            case FLOP:
                onFlop(dataObj, room);
                break;
            
            case STREET:
                onStreet(dataObj, room);
                break;
            
            case RIVER:
                onRiver(dataObj, room);
                break;
            
            case RAISE_OPTION:
                // A raise option also carries the call amount in part 4, so the call option is
                // sent first and the raise limits from parts 5 and 6 follow.
                onCallOption(dataObj, room);
                onRaiseOption(dataObj, room);
                break;
            
            case CALL_OPTION:
                onCallOption(dataObj, room);
                break;
            
            case MARK_TURN:
                onMarkTurn(dataObj, room, actionType);
                break;
            
            case MAKE_POT:
            case REPLAY_POTS:
                // onMarkTurn is given an action other than MARK_TURN here, so it clears the player
                // in turn before the pot is reported.
                onMarkTurn(dataObj, room, actionType);
                onPot(dataObj, room);
                break;
            
            case WINNERS:
            case DEFAULT_WINNER:
                // Winners are reported after the turn marker is cleared, and chip updates are
                // applied last, so stacks reflect the payout.
                onMarkTurn(dataObj, room, actionType);
                onWinner(dataObj, room);
                onPlayerUpdated(dataObj, room);
                break;
            
            case TOVER:
                onTover(dataObj, room);
                break;
            
            case UPDATE_CHIPS:
                onPlayerUpdated(dataObj, room);
                break;
            
            case GIFT_PRICES2:
                onGiftPrices2(dataObj, room);
                break;
            
            case GIFT_INFO2:
                onGiftInfo2(dataObj, room);
                break;
            
            case BOUGHT_GIFT2:
                onBoughtGift2(dataObj, room);
                break;
            
            case BUDDY_REQUEST:
                onBuddyRequest(dataObj, room);
                break;
                
            case BUDDY_REQUEST_ACCEPTED:
                onBuddyRequestAccepted(dataObj, room);
                break;
        }
    }

    // Process SysMessages
    private void processSysMessage(SmartFoxActionType actionType, SmartfoxXmlHelper xmlHandler){
        switch(actionType){
            case PUBLIC_MESSAGE:
                onPublicMessage(xmlHandler);
                break;
                
            case JOIN_OK:
                onJoinRoom(xmlHandler);
                break;
                
            case JOIN_KO:
                onJoinRoomError(xmlHandler);
                break;
                
            case USER_ENTERED_ROOM:
                onUserEnteredRoom(xmlHandler);
                break;
             
            case USER_GONE:
                onUserLeaveRoom(xmlHandler);
                break;
        }
    }
    
    //--------------------------------------------------------
    //                     Events
    //--------------------------------------------------------
    
    // Actions that will be processed when joined to a room
    private void onPublicMessage(SmartfoxXmlHelper xmlHandler){
        Room room = this.service.get().getRoom();
        
        if (room==null){
            Log.w(TAG, "Ignoring message because we are not joined to a room.");
            return;
        }
        
        // The sender's name is looked up in the room's user map by the message user id, so a
        // sender not in that map is passed through as whatever getUserName returns.
        String userName = room.getUserName(xmlHandler.getMessageUserId());
        int userId = xmlHandler.getMessageUserId();
        this.listener.get().notifyChatMessageReceived(service.get(), room, userId, userName, xmlHandler.getMessageText());
    }

    private void onLogin(SmartfoxXmlHelper xmlHandler){
        LoginInfo loginInfo = LoginInfo.createFromMap(xmlHandler.getVars());      
        this.listener.get().notifyLoggedIn(this.service.get(), loginInfo);
    }
    
    private void onLoginFail(SmartfoxXmlHelper xmlHandler){
        this.listener.get().notifyLogInFail(this.service.get());
    }
    
    private void onJoinRoom(SmartfoxXmlHelper xmlHandler){
        // Room "1" is the lobby; it is announced to the listener but never stored as the service's
        // Room.
        String roomNumber = xmlHandler.getBody().get("r");

        if(roomNumber.equals("1")){
            Log.d(TAG, "Join Lobby Room received");
            this.listener.get().notifyJoinedToLobby(this.service.get());
            if(Device.getZoomController() != null)
                Device.getZoomController().updateUser(Integer.parseInt(roomNumber), null);
        }
        else{
            Log.d(TAG, "Join Room received");
            // Any other room number builds a Room from the reply's variables and user names and
            // stores it in the service, which lets the room-gated handlers start working.
            Room room = Room.createFromMap(Integer.parseInt(roomNumber), xmlHandler.getVars(), xmlHandler.getUserNamesById());
            this.service.get().setRoom(room);
            if(Device.getZoomController() != null)
                Device.getZoomController().updateUser(Integer.parseInt(roomNumber), room);
        }
    }
    
    private void onJoinRoomError(SmartfoxXmlHelper xmlHandler){
        Log.w(TAG, "Error joining Room");
    }

    private void onFoundRoom(){
        Log.d(TAG, "Found Room");
    }
    
    private void onUserEnteredRoom(SmartfoxXmlHelper xmlHandler){
        Room room = this.service.get().getRoom();
        
        if (room==null){
            Log.w(TAG, "Ignoring message because we are not joined to a room.");
            return;
        }
        
        // New names are merged into the room's user map so later chat messages can resolve the
        // sender.
        room.updateUserNames(xmlHandler.getUserNamesById());
    }

    private void onUserLeaveRoom(SmartfoxXmlHelper xmlHandler){
        Room room = this.service.get().getRoom();
        
        if (room==null){
            Log.w(TAG, "Ignoring message because we are not joined to a room.");
            return;
        }
        
        room.removeUser(xmlHandler.getMessageUserId());
    }

    // -----------------------------------------------    
    // Actions that will be processed even when not joined to a room
    private void onRoundTripResponse(String[] dataObj){
        // The round-trip reply is only logged: its JSON "id" value is read as the elapsed time and
        // nothing is sent to the listener.
        String roundTripJSONString = dataObj[4];
            
        try{
            JSONObject roundTripObject = new JSONObject(roundTripJSONString);
            double elapsedTime = roundTripObject.getDouble("id");

            Log.d(TAG, "onRoundTripResponse elapsed: "+elapsedTime);
        }
        catch (JSONException e){
            e.printStackTrace();
            Log.e(TAG, "Error processing RoundTrip");
        }
    }

    private void onUserInfoAction(String[] dataObj){
        String userInfoJSONString = dataObj[4];
        
        try{
            JSONObject userInfoObject = new JSONObject(userInfoJSONString);
                
            // User info nests the experience values inside an "xp" object, whereas the level-up
            // payload in onLevelUp has them at the top level; both end in the same
            // notifyGetUserInfo call.
            JSONObject xpObject = userInfoObject.getJSONObject("xp");
            int level = xpObject.getInt("level");
            int xp = xpObject.getInt("xp");
            int xpLevelEnd = xpObject.getInt("xpLevelEnd");
            this.listener.get().notifyGetUserInfo(level, xp, xpLevelEnd);
        }
        catch (JSONException e){
            e.printStackTrace();
            Log.e(TAG, "Error processing UserInfo");
        }
    }
    
    private void onPointsUpdate(String[] dataObj){
         // The points total is parsed with Long.valueOf, so it must be a plain integer string,
         // unlike the fields below that go through Double first.
         Long totalPoints = Long.valueOf(dataObj[4]);
         this.listener.get().notifyPointsUpdate(totalPoints);
    }

    private void onLevelUp(String[] dataObj){
    	String userInfoJSONString = dataObj[4];
    	
    	try {
    		JSONObject userInfoObject = new JSONObject(userInfoJSONString);
    		int level = userInfoObject.getInt("level");
    		int xp = userInfoObject.getInt("xp");
    		int xpLevelEnd = userInfoObject.getInt("xpLevelEnd");
    		this.listener.get().notifyGetUserInfo(level, xp, xpLevelEnd);
    	}
    	catch(JSONException e) {
    		e.printStackTrace();
    		Log.e(TAG, "Error processing LevelUp");
    	}
    }

    private void onInitTourney(String[] dataObj, String action, Room room){
        SitStructure sitStructure = LivePokerObjectFactory.createSitStructure(dataObj);                
        room.setSitStructure(sitStructure);
        this.listener.get().notifyJoinedToRoom(this.service.get(), room);
    }
    
    private void onSitTaken(String[] dataObj, Room room){
        // Numeric fields are parsed as doubles and truncated, so "3.0" gives seat 3 and "2.9"
        // gives 2.
        int seatNumber = new Double(dataObj[4]).intValue();
        this.listener.get().notifySeatTaken(service.get(), room, seatNumber);
    }

    private void onSitJoined(String[] dataObj, Room room){
        ZPlayer player = ZPlayer.createFromSitJoinedMessageParts(dataObj);                
        room.addPlayer(player);
        this.listener.get().notifyPlayerSatIn(service.get(), room, player);
    }
    
    private void onUserLost(String[] dataObj, Room room){
        int seatNumber = new Double(dataObj[4]).intValue();
        ZPlayer player = room.getPlayer(seatNumber);
        
        // A seat with no known player is ignored silently; otherwise the player is removed from
        // the room before the listener is told, so the listener sees the room without them.
        if(player!=null){
            room.removePlayer(seatNumber);
            this.listener.get().notifyPlayerSatOut(this.service.get(), room, player);
        }
    }

    private void onClear(Room room){
        this.listener.get().notifyHandEnded(this.service.get(), room);
    }

    private void onBc(String[] dataObj, Room room){
        long bigBlind=new Double(dataObj[4]).longValue();        
        // Only the big blind is sent; the small blind is half of it by integer division, so a big
        // blind of 25 gives a small blind of 12.
        long smallBlind=bigBlind / 2;
        this.listener.get().notifyBlindsChanged(service.get(), room, smallBlind, bigBlind);
    }
    
    private void onTurnChanged(String[] dataObj, Room room){
        int dealerSeatNumber = new Double(dataObj[4]).intValue();
        ZPlayer dealer = room.getPlayer(dealerSeatNumber);
        // A new hand starts when the dealer seat changes; the dealer is looked up by seat and may
        // be null if that seat is empty.
        this.listener.get().notifyHandStarted(service.get(), room, dealer);
    }        
    
    private void onCallRaise(String[] dataObj, Room room, SmartFoxActionType actionType){
        int seatNumber = new Double(dataObj[4]).intValue();
        long amount = new Double(dataObj[5]).longValue();
        ZPlayer player = room.getPlayer(seatNumber);
        
        // A missing player is only logged; processing continues and the listener below receives a
        // null player.
        if(player==null){
            Log.w(TAG, "Player doesn't exist");
        }
        
        switch(actionType){
            case POST_BLIND:
                this.listener.get().notifyBlindPosted(service.get(), room, player, amount);
                break;
            case CALL:
                // A call of zero is reported as a check, and a positive amount as a call; a
                // negative amount produces no notification.
                if(amount==0){
                    this.listener.get().notifyPlayerChecked(service.get(), room, player);
                }
                else if (amount>0){
                    this.listener.get().notifyPlayerCalled(service.get(), room, player, amount);                    
                }
                break;
            case RAISE:
                this.listener.get().notifyPlayerRaised(service.get(), room, player, amount);
                break;
            case ALL_IN:
                this.listener.get().notifyPlayerAllIn(service.get(), room, player, amount);
                break;
        }
    }        
    
    private void onAllInWar(String[] dataObj, Room room){
        Collection<AllInWarPlayer> players=LivePokerObjectFactory.createAllinWar(dataObj, room);
        this.listener.get().notifyAllInWar(service.get(), room, players);
    }
    
    private void onFold(String[] dataObj, Room room){
        int seatNumber = new Double(dataObj[4]).intValue();
        ZPlayer player = room.getPlayer(seatNumber);        
        this.listener.get().notifyPlayerFolded(service.get(), room, player);        
    }
    
    private void onHoles(String[] dataObj, Room room){
        // A first payload field of "-1" means there are no hole cards to show, so nothing is
        // notified.
        if(!dataObj[4].equals("-1")){
            Collection<Card> holeCards = LivePokerObjectFactory.createHoleCards(dataObj);
            this.listener.get().notifyHoleCards(service.get(), room, holeCards);
        }
    }

    private void onReplayPlayers(String[] dataObj, Room room){
        int[] playersInHand=LivePokerObjectFactory.createPlayersInHand(dataObj);
        this.listener.get().notifyPlayersInHand(service.get(), room, playersInHand);
    }

    private void onFlop(String[] dataObj, Room room){
        Collection<Card> flop=LivePokerObjectFactory.createFlop(dataObj);
        this.listener.get().notifyFlopCards(service.get(), room, flop);
    }

    private void onStreet(String[] dataObj, Room room){
        Card street=LivePokerObjectFactory.createStreet(dataObj);
        
        if(street!=null){
            this.listener.get().notifyStreetCard(service.get(), room, street);
        }
    }

    private void onRiver(String[] dataObj, Room room){
        Card river=LivePokerObjectFactory.createRiver(dataObj);
        
        if(river!=null){
            this.listener.get().notifyRiverCard(service.get(), room, river);
        }
    }
    
    private void onCallOption(String[] dataObj, Room room){
        long amount=new Double(dataObj[4]).longValue();
        this.listener.get().notifyCallOption(service.get(), room, amount);
    }
    
    private void onRaiseOption(String[] dataObj, Room room){
        // The raise bounds come from parts 5 and 6; part 4 holds the call amount read by
        // onCallOption.
        long minimum=new Double(dataObj[5]).longValue();
        long maximum=new Double(dataObj[6]).longValue();
        this.listener.get().notifyRaiseOption(service.get(), room, minimum, maximum);
    }
    
    private void onMarkTurn(String[] dataObj, Room room, SmartFoxActionType actionType){
        ZPlayer player=null;
        // Only MARK_TURN carries a seat number; for pots and winners the player stays null, which
        // clears the turn.
        if(actionType==SmartFoxActionType.MARK_TURN){
            int seatNumber = new Double(dataObj[4]).intValue();
            player = room.getPlayer(seatNumber);
        }
        // The room is updated before the listener is notified, so listener code reading the room
        // sees the new player in turn.
        room.setPlayerInTurn(player);
        this.listener.get().notifyTurnChanged(this.service.get(), room, player);
    }
    
    private void onPot(String[] dataObj, Room room){
        Pot pot=Pot.createFromMakePotMessageParts(dataObj);
        this.listener.get().notifyPot(this.service.get(), room, pot);
    }
    
    private void onWinner(String[] dataObj, Room room){
        Collection<Winner> winners=LivePokerObjectFactory.createWinners(dataObj, room);
        this.listener.get().notifyWinners(this.service.get(), room, winners);
    }
    
    private void onTover(String[] dataObj, Room room){
        // The finishing place is numeric, while the winnings in part 5 are passed on as the raw
        // string.
        int place = new Double(dataObj[4]).intValue();
        String won=dataObj[5];
        this.listener.get().notifyTournamentResult(this.service.get(), room, place, won);
    }
    
    private void onPlayerUpdated(String[] dataObj, Room room){        
        Collection<PlayerUpdater> playerUpdaters=LivePokerObjectFactory.createPlayerUpdaters(dataObj, room);
        // Each updater applies its changes to the player first and the listener is notified
        // afterward with that updated player.
        for(PlayerUpdater playerUpdater:playerUpdaters){
            playerUpdater.updatePlayer();
            this.listener.get().notifyPlayerUpdated(this.service.get(), room, playerUpdater.getPlayer());
        }
    }
    
    // GiftShop        
    private void onGiftPrices2(String[] dataObj, Room room){
        try{
            final GiftShop giftShop=GiftShop.getInstance();
            String pricesJSONString=dataObj[4];
            JSONObject pricesObject=new JSONObject(pricesJSONString);
            // A reply with categories is the category list; any other is the gifts of one category.
            if(pricesObject.has("categories")){
                // We received the list of categories
                Collection<GiftCategory> categories=LivePokerObjectFactory.createGiftShopCategories(pricesObject.getJSONArray("categories"));
                giftShop.setCategories(categories);            
                this.listener.get().notifyGiftShopCategoriesReceived(this.service.get(), room, categories);
            }
            else{
                // We received the items of a category
                int categoryId=pricesObject.getInt("categoryId");
                Collection<Gift> items=LivePokerObjectFactory.createGiftShopItems(pricesObject.getJSONArray("gifts"));
                // The parsed gifts are stored as the category's loading items; onGiftInfo2 fills
                // in their details as the per-item info replies arrive.
                giftShop.setCategoryLoadingItems(categoryId, items);
                // These final copies let the anonymous Runnable capture the values; note that it
                // holds the service strongly rather than through the weak reference.
                final int _categoryId = categoryId;            
                final LivePokerService _service = this.service.get();
                final Room _room=room;
                ThreadPoolHelper.executeOnThread(new Runnable(){
                    @Override
                    public void run() {
                        // The loading items are copied into a new list before the loop, so the
                        // iteration runs over a snapshot; each gift gets its category id and then
                        // triggers one item-info request.
                        Collection<Gift> items = new LinkedList<Gift>(giftShop.findCategory(_categoryId).getLoadingItems());
                        for(Gift item:items){
                            item.setCategoryId(_categoryId);
                            _service.requestGiftShopItemInfo(_room, item.getId());
                        }
                    }
                });
            }
        }
        catch(JSONException e){
            e.printStackTrace();
            Log.e(TAG, "Exception received processing GiftPrices");
        }
    }
    
    private void onGiftInfo2(String[] dataObj, Room room){
        try{
            GiftShop giftShop=GiftShop.getInstance();
            String infoJSONString=dataObj[4];
            JSONArray giftsArray=new JSONArray(infoJSONString);
        
            Collection<Gift> items=LivePokerObjectFactory.createGiftShopItems(giftsArray);
            
            // The received details are merged into the shop's items before completion is checked,
            // so a category is complete only after its last info reply has been applied.
            giftShop.updateItems(items);
            
            // Check if we completed the Information Load for a Category
            GiftCategory category=giftShop.findItemCategory(items.iterator().next().getId());
            if(category != null && category.isLoadingComplete()){
                this.listener.get().notifyGiftShopCategoryItemsReceived(this.service.get(), room, category, category.getItems());
            }
        }        
        catch(JSONException e){
            e.printStackTrace();
            Log.e(TAG, "Exception received processing GiftInfo");
        }
    }
    
    private void onBoughtGift2(String[] dataObj, Room room){
        try{
            GiftShop giftShop=GiftShop.getInstance();
            
            String boughtJSONString=dataObj[4];
            JSONObject boughtObject=new JSONObject(boughtJSONString);
            int itemId=boughtObject.getInt("giftId");
            int fromSeatNumber=boughtObject.getInt("fromSit");
            int toSeatNumber=boughtObject.getInt("toSit");
            
            // The gift is looked up by id in the shop's current data, and the two seats are
            // resolved to players in this room.
            Gift gift=giftShop.findItem(itemId);
            ZPlayer fromPlayer=room.getPlayer(fromSeatNumber);
            ZPlayer toPlayer=room.getPlayer(toSeatNumber);
            
            // The purchase is announced only when both the sender and the receiver seats hold
            // known players; otherwise it is dropped without a log.
            if(fromPlayer!=null && toPlayer!=null){
                this.listener.get().notifyGiftBought(this.service.get(), room, gift, fromPlayer, toPlayer);
            }
        }
        catch(JSONException e){
            e.printStackTrace();
            Log.e(TAG, "Exception received processing BoughtGift");
        }
    }

    private void onBuddyRequest(String[] dataObj, Room room){
        // A buddy request reads its zid and name from parts 5 and 6, one position later than the
        // accepted message below, which uses parts 4 and 5.
        String zid = dataObj[5];
        String name = dataObj[6];
        this.listener.get().notifyBuddyRequestReceived(zid, name, room);
    }

    private void onBuddyRequestAccepted(String[] dataObj, Room room){
        String zid = dataObj[4];
        String name = dataObj[5];
        this.listener.get().notifyBuddyRequestAccepted(zid, name, room);
    }

    
}
