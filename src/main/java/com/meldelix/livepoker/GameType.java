/*
 * Two game types, each with a display name returned by toString and a separate login name, plus a
 * lookup from the display name back to the constant.
 */
package com.meldelix.livepoker;

import java.util.HashMap;
import java.util.Map;

public enum GameType {
    CHALLENGE("Challenge", "TexasHoldemUp"), 
    TOURNAMENT("Tournament", "PokerSitNGo");
    
    private final String string;
    private final String loginString;
    
    private static Map<String, GameType> gameTypesByString;
    /**
     * Created lazily because enum constructors run before static initializers and may not use
     * static fields directly; fromString is case-sensitive and returns null for unknown names.
     */
    private static Map<String, GameType> getGameTypesByString()
    {
	if (gameTypesByString == null) {
	    gameTypesByString = new HashMap<String, GameType>();
	}
	return gameTypesByString;
    }
    
    static GameType fromString(final String gameTypeString) 
    {
	return getGameTypesByString().get(gameTypeString);
    }
    
    GameType(final String string, final String loginString) 
    {
	this.string = string;
	this.loginString = loginString;
	getGameTypesByString().put(this.string, this);
    }
    
    @Override
    public String toString()
    {
	return this.string;
    }
    
    public String getLoginString()
    {
	return this.loginString;
    }
}
