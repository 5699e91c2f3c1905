/*
 * Parses a room description made of server id, room id, room name and optional stakes, then
 * rewrites the stakes into display text. isLobby and isHoldEmTable classify the room from its room
 * id and from the server type that the content data lists for its server id.
 */
package com.meldelix.livepoker.onlinefriends;

import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.util.JSONHelper;
import com.meldelix.livepoker.util.PokerUtil;
import com.meldelix.livepoker.zlib.ZContent;
import com.meldelix.livepoker.zlib.exceptions.ZUnhandledErrorException;

import java.net.URLDecoder;

import org.json.JSONObject;

public class OnlineFriendRoom {
    static final String TAG = "OnlineFriendRoom";
    private int serverId;
    private int roomId;
    private String roomName;
    private String stakes;
    
    /**
     * 
     * Factory method to return an OnlineFriendRoom from a message.
     * 
     * @param parts server id, room id, room name and optional stakes
     */
    static OnlineFriendRoom fromMessage(String[] parts) {
        OnlineFriendRoom room = new OnlineFriendRoom();
        
        int index = 0;
        // The first two fields must decode to integers, otherwise NumberFormatException propagates
        // to the caller.
        room.serverId = Integer.parseInt(URLDecoder.decode(parts[index++]));
        room.roomId = Integer.parseInt(URLDecoder.decode(parts[index++]));
        room.roomName = URLDecoder.decode(parts[index++]);
        
        // roomId is 0 or 1 in the lobby
        room.stakes = (parts.length > index && room.roomId > 1) ? URLDecoder.decode(parts[index++]) : null;
        
        StringBuilder formattedStakes = new StringBuilder();
        if ((room.stakes != null) && (!room.stakes.equals("n/a"))) {
            // Splits only at the first "-": for "50/100-2000/10000" the stakes are "50/100" and
            // the range is "2000/10000".
            String[] stakesandrange = room.stakes.split("-", 2);
            String str_stakes = stakesandrange[0];
            String str_range = (stakesandrange.length == 2) ? stakesandrange[1] : "";

            String[] stake_parts = str_stakes.split("/");
            for (String stake : stake_parts) {
                if (formattedStakes.length() > 0) formattedStakes.append("/");
                // Each numeric piece goes through formatBlind and non-numeric pieces are kept as
                // they are, so "50/100" becomes formatBlind(50) + "/" + formatBlind(100).
                formattedStakes.append(PokerUtil.isStringNumber(stake) ? PokerUtil.formatBlind(Long.parseLong(stake)) :stake);
            }
            // The range part is appended after a space without any formatting.
            if (stakesandrange.length == 2)
                formattedStakes.append(" " + str_range);
            
        }
        // After this line stakes is never null: it is empty for the lobby, for a missing field or
        // for "n/a".
        room.stakes = formattedStakes.toString();
        
        return room;
    }
    
    public int getServerId() {
        return serverId;
    }
    
    public int getRoomId() {
        return roomId;
    }
    
    public String getRoomName() {
        return roomName;
    }
    
    public String getStakes() {
        return stakes;
    }

    public boolean isLobby() {
        return (getRoomId() <= 1);
    }
    
    /**
     * Returns true only for a non-lobby room whose server id, used as a string key, maps to
     * "normal" in the server type data. A missing entry or a ZUnhandledErrorException during the
     * lookup yields false.
     */
    public boolean isHoldEmTable() {
      if(isLobby()) {
        return false;
      }
      
      String serverType = null;
      try {
            ZContent zContent = Device.getInstance().getZContent();
            JSONObject smartfoxTypes = zContent.getSmartfoxServersTypes();
            serverType = JSONHelper.getString(smartfoxTypes, String.valueOf(serverId));
        } catch (ZUnhandledErrorException e) {
            e.printStackTrace();
            return false;
        }
      
      return serverType != null ? serverType.equals("normal"): false;
    }
    
}
