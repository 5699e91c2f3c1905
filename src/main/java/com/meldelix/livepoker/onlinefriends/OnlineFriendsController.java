/*
 * Maintains a socket connection to a friend-presence server and keeps a map of online friends
 * keyed by uid. Constructing or reconnecting opens a socket on a pool thread and sends a session
 * line with the user id, friend list, session key, name, picture and lobby game info. Incoming
 * lines are dispatched by their first word: presence lines add or remove friends, and update lines
 * replace a friend's room. Each change is reported to a weakly held listener. updateUser reports
 * the user's own room, and an error on the current socket triggers reconnect.
 */
package com.meldelix.livepoker.onlinefriends;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.meldelix.livepoker.GameType;
import com.meldelix.livepoker.Room;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.util.ClientSocket;
import com.meldelix.livepoker.util.ClientSocketListener;
import com.meldelix.livepoker.util.HandlerHelper;
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.util.PokerUtil;
import com.meldelix.livepoker.util.ThreadPoolHelper;
import com.meldelix.livepoker.zlib.ZContent;
import com.meldelix.livepoker.zlib.ZUser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class OnlineFriendsController implements ClientSocketListener {
	/**
	 * Command words are matched against the first field of incoming lines; ONLINE is the presence
	 * value that marks a friend as online.
	 */
	static final String UPDATE = "updateNotify";
	static final  String PRESENCE = "pres";
	static final  String ONLINE = "on";
	
	private static final String TAG = "OnlineFriendsController";
	private ClientSocket socket;
	private String host;
	private int port;
	/**
	 * The listener is held weakly, so the controller does not keep it alive; each notification
	 * first checks that get() is not null.
	 */
	private WeakReference<OnlineFriendsListener> listener;
	/**
	 * Holds only friends last reported online; presence lines for other values remove the entry.
	 */
	private Map<String, OnlineFriend> onlineFriends;
	private ConnectivityManager conMgr;
	private NetworkInfo networkInfo;
	
	public OnlineFriendsController(String host, int port, OnlineFriendsListener listener) {
		this.host = host;
		this.port = port;
		this.listener = new WeakReference<OnlineFriendsListener>(listener);

		// setup data structures
		this.onlineFriends = new HashMap<String, OnlineFriend>();
		
		Log.d(TAG, "Calling reconnect from Constructor");
		// Connecting runs on a pool thread, so the constructor returns before any socket exists;
		// with no network nothing is started until reconnect is called again.
		reconnect();
	}
	
	/**
	 * Does nothing when there is no socket. onDisconnected is posted to the shared handler only
	 * after a socket was closed; if close throws, the socket field keeps its old value.
	 */
	public void close() {
	    Log.d(TAG, "close()");
	    
	    try {
	        if (null != socket) {
	            Log.d(TAG, "[close()] socket set to null");
	            socket.close();
	            socket = null;
	            // notify the listener on the handler thread
	            HandlerHelper.getHandlerInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        if ((null != listener) && (null != listener.get()))
                            listener.get().onDisconnected(OnlineFriendsController.this);
                    }
	            });
	        }
        } catch (IOException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Builds and sends the session line for the newly created socket. The server id is the
	 * tournament server in tourney mode and the challenge server otherwise, and room id 1 marks
	 * the lobby.
	 */
	private void createSession() {
		ZContent zContent = Device.getInstance().getZContent();
		ZUser user = zContent.getZUser();
		
		try {
    		String encoding = "UTF8";
    		
    		// pick the server id for the current game mode
    		int challengeServerId = user.getChallengesServerId();
    		int tournamentServerId = user.getTournamentsServerId();
    		int saveServerId = user.getTourneyMode() ? tournamentServerId : challengeServerId;
    		
    		int roomId = 1;
    		// For server 12 this gives "12 1 n/a", which URLEncoder turns into "12+1+n%2Fa".
    		String unencodedGameInfo = String.format("%d %d n/a", saveServerId, roomId);
    		String gameInfo = URLEncoder.encode(unencodedGameInfo, encoding);
    		String name = URLEncoder.encode(user.getName(), encoding);
    		String image = URLEncoder.encode(user.getProfilePictureURL().toExternalForm(), encoding);
    
    		String friends = zContent.getZFriends().getFriendsString();
    		// A null or empty friend list is sent as "n/a", so the space-separated session line
    		// keeps its field count.
    		if ((null == friends) || (friends.equals("")))
    			friends = "n/a";
    			
    		// The first piece of the hash is sent as SKEY and the second as timestamp. A hash
    		// without ":" throws ArrayIndexOutOfBoundsException, which is not caught here and
    		// makes the current connect attempt count as failed.
    		String[] zoomServerHashParts = user.getZoomServerHash().split(":");
    		String zoomServerUrlEnc =	URLEncoder.encode(zoomServerHashParts[0],encoding);
    		String message = String.format("3 session %s 1 %s n/a n/a SKEY:%s timestamp:%s name:%s image:%s gameInfo:%s", user.getId(), friends, zoomServerUrlEnc, zoomServerHashParts[1], name, image, gameInfo);
    		// log the message without the session key
    		Log.d("PSBT", String.format("3 session %s 1 %s n/a n/a SKEY:%s timestamp:%s name:%s image:%s gameInfo:%s", user.getId(), friends, "<hidden>", zoomServerHashParts[1], name, image, gameInfo));
    		// sendMessage turns a write IOException into a RuntimeException, which the connect
    		// loop also counts as a failed attempt.
    		sendMessage(message);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	// Check to make sure networking is still available
	private boolean checkNetworkAvailable() {
	    boolean result = false;
	    
	    if (Device.getInstance().getContext() != null) {
            conMgr = (ConnectivityManager) Device.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMgr != null) {
                networkInfo = conMgr.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
                    result = true;
                }
            }
        } else {
            Log.e(TAG, "Device context is null!");
        }
	    
	    return result;
	}
	
	public void reconnect() {
	    Log.d(TAG, "reconnect()");
	    
	    // Without a network nothing is scheduled and any existing socket is left as it is.
	    if (checkNetworkAvailable()) {
	        ThreadPoolHelper.executeOnThread(new Runnable() {
                private static final int RECONNECT_RETRY_ATTEMPTS = 5;
                @Override
                public void run() {
                    // Closing first makes the listener receive onDisconnected for the old socket
                    // before a new one is opened.
                    close();
                    // Makes up to five attempts back to back with no delay and stops at the first
                    // success. If the constructor fails each time, the socket is left null.
                    int count = RECONNECT_RETRY_ATTEMPTS;
                    while (count-- > 0) {
                        // see if our attempt to create a connection to the server was successful
                        boolean sockectConnect = sockectConnect();
                        if (sockectConnect) {
                            break;
                        }
                    }
                }

                private boolean sockectConnect() {
                    Log.d(TAG, "socketConnect()");
                    boolean success = true;
                    try {
                        if (null != socket) {
                            Log.d(TAG, "[sockectConnect()] socket set to null");
                            
                            socket.close();
                            socket = null;
                       } 
                        
                        // The controller passes itself as the socket listener, so lines arrive in
                        // onMessageReceived and failures arrive in onError.
                        socket = new ClientSocket(host, port, OnlineFriendsController.this);
                        createSession();
                    }
                    catch (Exception e) {
                        success = false;
                        Log.e(TAG, "There was a problem with reconnecting connection", e);
                    }
                    
                    return success;
                }
                
            });;
	    }
	}

	public boolean isConnected() {
	    return ((null != socket) && (socket.isConnected()));
	}
	
	/**
	 * Returns the map's live values view, so it reflects later presence changes.
	 */
	public Collection<OnlineFriend> getOnlineFriends() {
		return onlineFriends.values();
	}
	
	@Override
	public void onMessageReceived(ClientSocket socket, String message) {
		Log.d(TAG, "message: [" + message + "]");
		
		// Fields are separated by single spaces; the handlers URL-decode the fields they use.
		String[] parts = message.split(" ");
		
		Log.d("PSBT", "-----------------");
		Log.d("PSBT", "Message received:");
		for (int i = 0; i < parts.length; i++) {
			Log.d("PSBT", "\t" + parts[i]);
		}
		Log.d("PSBT", "-----------------");
		
		final String command = parts[0];
		
		// is this a presence change?
		if (command.equals(PRESENCE))
			friendPresenceHandler(parts);
		// is this an update
		else if (command.equals(UPDATE))
			friendUpdateHandler(parts);
		// unhandled message
		else {
			Log.d(TAG, "unhandled message: [" + message + "]");
		}
	}

	@Override
	public void onError(ClientSocket socket, IOException e) {
		// An error of the open socket asks for a reconnect, and that does nothing while the
		// network is down. The reader of a socket closed or replaced here fails too; that is no
		// lost connection.
		Log.e(TAG, "onError", e);
		if (socket != this.socket)
			return;
		// try to reconnect
		this.reconnect();
	}
	
	private void sendMessage(String message) {
		try {
			this.socket.writeMessage(message);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * parts[1] is the uid and parts[3] the presence value. Any value other than "on" counts as
	 * offline, and an "on" line for a uid already present replaces the entry and notifies again.
	 */
	private void friendPresenceHandler(String[] parts) {
		// message fields
		final String uid = parts[1];
		final String presence = parts[3];

		// ignore our own presence
		if (uid.equals(Device.getInstance().getZContent().getZUser().getId()))
			return;
		
		if (presence.equals(ONLINE)) {
			OnlineFriend of = OnlineFriend.fromMessage(parts);
			onlineFriends.put(uid, of);
			
			// notify
			if ((listener != null) && (listener.get() != null))
				listener.get().onFriendOnline(this, of);
		} else {
			// An offline line for a uid not in the map changes nothing and sends no notification.
			OnlineFriend of = onlineFriends.remove(uid);
			
			// notify
			if ((of != null) && (listener != null) && (listener.get() != null))
				listener.get().onFriendOffline(this, of);
		}
	}
	
	/**
	 * Ignores updates for friends not in the map.
	 */
	private void friendUpdateHandler(String[] parts) {
		final String uid = parts[1];
		final OnlineFriend of = onlineFriends.get(uid);
		
		// don't care if it isn't an online friend
		if (of == null)
			return;
		
		// For a field such as "gameInfo:12%201%20Lobby", the text after the colon is decoded to
		// "12 1 Lobby" and parsed as a room; without a colon the whole field is used.
		String[] gInfo = parts[2].split(":");
		for (int i = 0; i < gInfo.length; i++) {
			Log.d("PSBT", gInfo[i]);
		}
		String roomInfo = gInfo.length == 2 ? gInfo[1] : gInfo[0];
		String[] roomFields = URLDecoder.decode(roomInfo).split(" ");
		OnlineFriendRoom room = OnlineFriendRoom.fromMessage(roomFields);
		of.setRoomInfo(room);
		
		// notify
		if ((listener != null) && (listener.get() != null))
			listener.get().onFriendUpdated(this, of);
	}
	
	/**
	 * The reported room number comes from the room and is -1 when the room is null or has no
	 * positive max buy-in. Numbers of 1 or less, including -1, are sent as "Lobby". Blinds are
	 * sent only for challenge games with a non-zero blind.
	 */
	public void updateUser(Integer roomNumber, Room room) {
	    if (null == socket) {
	        Log.w(TAG, "Socket is null!");
	        return;
	    }
	    
        long sb = 0;
        long bb = 0;
        GameType gameType = null;
        
        if (room!= null) {
           sb = room.getSmallBlind();
           bb = room.getBigBlind();
           roomNumber = room.getNumber();
           gameType = room.getGameType();
        }
        
        // without a room or a buy-in the room number is reported as -1
        roomNumber = (room == null || room.getMaxBuyIn() <= 0) ? -1 : roomNumber;
        
        String isSeated = "1";    // Always seated
        
        // Room numbers of 1 or less are shown as "Lobby"
        String tableName = (roomNumber > 1) ? "n/a" : "Lobby";
        
        String blinds = "n/a";
        if ((sb > 0 || bb > 0) && (gameType != null && gameType == GameType.CHALLENGE))
            blinds = String.format("%s/%s", PokerUtil.formatBlind(sb), PokerUtil.formatBlind(bb));
        
        Integer serverId;
        if (gameType == GameType.TOURNAMENT)
            serverId = Device.getInstance().getZContent().getZUser().getTournamentsServerId();
        else
            serverId = Device.getInstance().getZContent().getZUser().getChallengesServerId();

	    try {
	        // A challenge room 7 on server 12 with blinds 50/100 gives "12 7 n/a " +
	        // formatBlind(50) + "/" + formatBlind(100) + " 1".
	        String unencodedGameInfo = String.format("%d %d %s %s %s", serverId, roomNumber, tableName, blinds, isSeated);
			// URLEncoder already turns a literal "+" into "%2B", so this replacement changes only
			// encoded spaces, sending them as "%20".
			String gameInfo = URLEncoder.encode(unencodedGameInfo, "UTF8").replace("+", "%20");
			String message = String.format("1 update %s both gameInfo:%s", Device.getInstance().getZContent().getZUser().getId(), gameInfo);
            Log.d("PSBT", message);
            this.socket.writeMessage(message);
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write leads to reconnect, which resends the lobby session but not this
            // update.
            reconnect();
        }

	}

	public void setListener(OnlineFriendsListener paramListener) {
	    listener = new WeakReference<OnlineFriendsListener>(paramListener);
	}

    public OnlineFriendsListener getListener() {
        return (null != listener) ? listener.get() : null;
    }
}
