package com.meldelix.livepoker.zlib;

import com.meldelix.livepoker.util.PokerUtil;

import java.net.URL;
import java.util.Map;

/**
 * Read-only view of one friend record held in ZObject's attribute map. Name fields pass through
 * PokerUtil.decodeString, and numeric fields are parsed on each call.
 */
public class ZFriend extends ZObject
{
    public ZFriend(Map<String, String> attributes)
    {
        super(attributes);
    }

    public String getId()
    {
        return getStringValue("zid");
    }
    
    public String getFirstName()
    {
        return PokerUtil.decodeString(getStringValue("first_name"));
    }
    
    public URL getPictureURL()
    {
        return getURLValue("pic_url");
    }
    
    public long getScore()
    {
        return getLongValue("score");
    }
    
    public int getRank()
    {
        return getIntValue("game_rank");
    }    
    
    /**
     * Reads the same zid attribute as getId.
     */
    public String getZid()
    {
        return getStringValue("zid");
    }    
    
    public String getLastName()
    {
        return PokerUtil.decodeString(getStringValue("last_name"));
    }    
    
    public String getName()
    {
        return PokerUtil.decodeString(getStringValue("name"));
    } 
    
    /**
     * An absent value reads as 0, as do score and rank.
     */
    public int getLevel()
    {
        return getIntValue("xp_level");
    }
    
    /**
     * A missing part becomes a single space, so with no last name "Ann" yields "Ann" followed by
     * two spaces, and with neither part the result is three spaces.
     */
    public String getFullName()
    {
        String lastName, firstName;
        
        lastName = (this.getLastName() != null) ? this.getLastName() : " ";
        firstName = (this.getFirstName() != null) ? this.getFirstName() : " ";
        
        
        return firstName + " " + lastName;
    }
}
