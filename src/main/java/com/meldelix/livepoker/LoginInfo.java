/*
 * Holds the account and session data returned at login, built in one pass from a string-keyed map
 * by createFromMap, which fills every field except level, xp and xpLevelEnd. Those three start at
 * zero and change only through their setters. Points are the one value with a side effect:
 * setPoints reads the current user from the Device singleton and may send a tracking event before
 * storing the new amount.
 */
package com.meldelix.livepoker;

import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.zlib.ZContent;
import com.meldelix.livepoker.zlib.ZTracker;
import com.meldelix.livepoker.zlib.ZUser;

import java.util.Map;

public class LoginInfo {
    private int vipDays;
	private int playLevel;
	private int rejoinRoom;
	private String vipStatusMsg;
	private String email;
	private String name;
	private boolean hideVIP;
	private int usersOnline;
	private int bonus;
	private long points;
	private boolean isVIP;
	private int level;
	private int xp;
	private int xpLevelEnd;
    
    public LoginInfo() {
    }

    /**
     * Each key is read with a fixed expected type: vipDays, hideVIP and isVIP must be numeric
     * strings, and the other numeric keys must be Number instances. A missing key or a value of
     * another type throws an exception; nothing falls back to a default.
     */
    public static LoginInfo createFromMap(Map<String, Object> loginInfoMap) {
        LoginInfo loginInfo = new LoginInfo();
        
        loginInfo.vipDays = Integer.parseInt((String) loginInfoMap.get("vipDays"));
        Object playLevel = loginInfoMap.get("playLevel");
        // playLevel is the only value accepted either as a numeric string or as a Number.
        if(playLevel instanceof String){
        	loginInfo.playLevel = Integer.parseInt((String) playLevel);
        }else{
        	loginInfo.playLevel = ((Number)playLevel).intValue();
        }
        loginInfo.vipStatusMsg = (String) loginInfoMap.get("vipStatusMsg");
        loginInfo.rejoinRoom = ((Number)loginInfoMap.get("rejoinRoom")).intValue();
        loginInfo.email = (String) loginInfoMap.get("email");
        loginInfo.name = (String) loginInfoMap.get("name");
        // A value of "0" gives false, and any other integer string, such as "1" or "2", gives
        // true.
        loginInfo.hideVIP = Integer.parseInt((String) loginInfoMap.get("hideVIP")) != 0;
        loginInfo.usersOnline = ((Number)loginInfoMap.get("usersOnline")).intValue();
        loginInfo.bonus = ((Number)loginInfoMap.get("bonus")).intValue();
        loginInfo.points = ((Number)loginInfoMap.get("points")).longValue();
        loginInfo.isVIP = Integer.parseInt((String) loginInfoMap.get("isVIP")) != 0;
        
        return loginInfo;
    }
    
	public int getRejoinRoom() {
	    
	    return rejoinRoom;
    }

	public long getPoints() {
	    return points;
	}
	
	/**
	 * Sets user points <br/>
	 *  For a guest user whose chip limit is at least the new points a tracking event will be sent
	 * 
	 * @param thePoints the new points
	 */
	public void setPoints(long thePoints) {
	    // With no ZContent or no user, the tracking check is skipped and the points are still
	    // stored. For a guest with a chip limit of 5000, setPoints(5000) sends the event and
	    // setPoints(5001) does not.
	    ZContent zContent = Device.getInstance().getZContent();
	    
	    if (zContent != null) {
    	    ZUser user = zContent.getZUser();
    	    
    	    if (user != null && user.isGuest() && user.getChipLimit() >= thePoints) {
    	     ZTracker.getInstance().trackSocial("chip_limit", null, null, null);  
    	    }
	    }
	    
		this.points = thePoints;
	}

    public boolean isAlreadyJoinedToRoom() {
        // A value of -1 means there is no room to rejoin; any other value, including 0, counts as
        // already joined.
        return rejoinRoom != -1;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getXp() {
        return xp;
    }

    public void setXp(int xp) {
        this.xp = xp;
    }

    public int getXpLevelEnd() {
        return xpLevelEnd;
    }

    public void setXpLevelEnd(int xpLevelEnd) {
        this.xpLevelEnd = xpLevelEnd;
    }
    
    public String getName() {
        return name;
    }
}
