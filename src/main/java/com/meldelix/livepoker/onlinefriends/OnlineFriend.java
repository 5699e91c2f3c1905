/*
 * Builds a friend record from a space-split presence message whose fields are URL-decoded one by
 * one. The room field is decoded again, split on spaces and handed to OnlineFriendRoom, and update
 * messages can later replace the room through setRoomInfo.
 */
package com.meldelix.livepoker.onlinefriends;

import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.util.URLHelper;

import java.net.URL;
import java.net.URLDecoder;

public class OnlineFriend {
    private static final String TAG = "OnlineFriend";
    private String uid;
    private String name;
    private URL pictureURL;
    private OnlineFriendRoom roomInfo;
    
    static OnlineFriend fromMessage(String[] parts) {
        OnlineFriend of = new OnlineFriend();
        
        // Field layout traced from the index: uid at parts[1], parts[2] and parts[3] skipped, name
        // at parts[4], picture URL at parts[5], room at parts[6]. A message with fewer than seven
        // fields throws ArrayIndexOutOfBoundsException.
        int index = 1;
        of.uid = URLDecoder.decode(parts[index++]);
        index += 2; // skip elements 2 and 3
        of.name = URLDecoder.decode(parts[index++]);
        of.pictureURL = URLHelper.createURL(URLDecoder.decode(parts[index++]));
        
        // room
        of.roomInfo = OnlineFriendRoom.fromMessage(URLDecoder.decode(parts[index++]).split(" "));
        
        // log every part
        for (int i = 0; i < parts.length; i++) {
            Log.v(TAG, "Online friend: " + parts[i]);
        }
        
        return of;
    }

    public String getUid() {
        return uid;
    }
    
    public String getName() {
        return name;
    }
    
    /**
     * Returns the text before the first space; for the name "Ann Lee" this gives "Ann", and a name
     * without spaces is returned whole.
     */
    public CharSequence getFristName() {
        String[] parts = name.split(" ");
        return parts[0];
    }

    public URL getPictureURL() {
        return pictureURL;
    }
    
    public OnlineFriendRoom getRoomInfo() {
        return roomInfo;
    }
    
    public void setRoomInfo(OnlineFriendRoom room) {
        roomInfo = room;
    }
}
