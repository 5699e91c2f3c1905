/*
 * Keeps one player's lifetime stats in a SharedPreferences file whose name ends with that player's
 * id: the largest pot won, the number of hands played, and the best hand's name with five card
 * image names. getInstance shares a single instance and builds a new one from disk whenever the
 * current user id differs from the id it was built for. saveStats updates the values in memory and
 * then writes every key in one commit.
 */
package com.meldelix.livepoker;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.util.PokerUtil;

/**
 * Class that encapsulate Player stats, such as Best hand and max won pot
 * 
 */
public class PlayerStats {
    private static final String TAG = "PlayerStats";
    private static final String PREFS_NAME = "PlayerStats";
    private static final String MAX_POT_KEY = "maxWonPot";
    private static final String PLAYED_HANDS_KEY = "playedHands";
    private static final String CARD_HAND_NAME_KEY = "cardHandName";
    private static final String CARD_1_KEY = "card1";
    private static final String CARD_2_KEY = "card2";
    private static final String CARD_3_KEY = "card3";
    private static final String CARD_4_KEY = "card4";
    private static final String CARD_5_KEY = "card5";
    
    private long maxWonPot;
    private int playedHands;
    private String cardHandName;
    private String card1;
    private String card2;
    private String card3;
    private String card4;
    private String card5;
    private String[] winningCards;
    
    private SharedPreferences statsPreferences;
    private static PlayerStats playerStatsInstance;
    /**
     * Holds the id the current instance was loaded for, so getInstance can tell when the user has
     * changed.
     */
    private static String lastUserId = "";
    
    
    private PlayerStats(Context theContext) {
        lastUserId = getUserId();
        // Each user gets a separate file; for example, an id of "abc:42" gives the file name
        // "PlayerStats42".
        String prefsName = PREFS_NAME + lastUserId; 
        statsPreferences = theContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        maxWonPot = statsPreferences.getLong(MAX_POT_KEY, 0);
        playedHands = statsPreferences.getInt(PLAYED_HANDS_KEY, 0);
        cardHandName = statsPreferences.getString(CARD_HAND_NAME_KEY,"");
        
        // Until a best hand is saved, each slot holds the card-back image name.
        card1 = statsPreferences.getString(CARD_1_KEY, "card_back_small_noshadow");
        card2 = statsPreferences.getString(CARD_2_KEY, "card_back_small_noshadow");
        card3 = statsPreferences.getString(CARD_3_KEY, "card_back_small_noshadow");
        card4 = statsPreferences.getString(CARD_4_KEY, "card_back_small_noshadow");
        card5 = statsPreferences.getString(CARD_5_KEY, "card_back_small_noshadow");
        
        // saveStats writes into this array, not into card1 to card5, so those fields keep the
        // values loaded at construction.
        winningCards = new  String[]{card1, card2, card3, card4, card5};
    }
    
    private static String getUserId() {
        // Uses the part of the id after the first colon. An id with no colon, or a null anywhere
        // along the chain, throws.
        return Device.getInstance().getZContent().getZUser().getId().split(":")[1];
    }
    
    /**
     * Get the PlayerStats singleton instance, recreated when the current user changes
     */
    public final static PlayerStats getInstance(Context theContext) {
        if (playerStatsInstance == null) {
            playerStatsInstance = new PlayerStats(theContext);
        }else if (!lastUserId.equals(getUserId())) {
            playerStatsInstance = new PlayerStats(theContext);
        }
        
        return playerStatsInstance;
    }
    

    /**
     * Save player statistics
     * 
     * @param newPot
     *          Pot value
     * @param theWinner
     *          Winner object. It could be null it the player is not the winner
     * @return boolean indicating weather the operation was succeed or not
     */
    public boolean saveStats(long newPot, Winner theWinner) {
        Log.i(TAG, "saveStats: pot = " + newPot);
        boolean operationSucceed;
        // The maximum only grows: with 500 stored, a pot of 300 leaves it at 500 and a pot of 800
        // replaces it.
        if (newPot > maxWonPot) {
            maxWonPot = newPot;
        }
        
        if (theWinner != null) {
            int bestHandValue = PokerUtil.getCardHandNameValue(cardHandName);
            int currentHandValue = PokerUtil.getCardHandNameValue(theWinner.getHandType());
            
            // Hands are compared by PokerUtil's numeric rank, and only a strictly higher rank
            // replaces the stored best hand and its cards.
            if (currentHandValue > bestHandValue) {
                Log.i(TAG, "saveStats: new Best Hand type = " + theWinner.getHandType());
                cardHandName = theWinner.getHandType();
                int i = 0;
                // Fills slots starting from 0. There are five slots, so a hand with fewer cards
                // leaves the remaining slots with their earlier image names.
                for (Card theCard: theWinner.getHandCards()) {
                    winningCards[i++] = PokerUtil.getProfileCardImageName(theCard);
                }
                
            }
        }
        
        // Counted on every call, whether or not the player won.
        playedHands++;
        
        SharedPreferences.Editor editor = statsPreferences.edit();
        editor.putLong(MAX_POT_KEY, maxWonPot);
        editor.putInt(PLAYED_HANDS_KEY, playedHands);
        editor.putString(CARD_HAND_NAME_KEY, cardHandName);
        editor.putString(CARD_1_KEY, winningCards[0]);
        editor.putString(CARD_2_KEY, winningCards[1]);
        editor.putString(CARD_3_KEY, winningCards[2]);
        editor.putString(CARD_4_KEY, winningCards[3]);
        editor.putString(CARD_5_KEY, winningCards[4]);
        // commit writes synchronously and reports whether the write succeeded. The values in
        // memory are already updated even when it returns false.
        operationSucceed = editor.commit();
        
        return operationSucceed;
    }

    /**
     * @return the maxPotWon
     */
    public long getMaxWonPot() {
        return maxWonPot;
    }
    
    /**
     * @return the played hands
     */
    public int getPlayedHands() {
        return playedHands;
    }

    /**
     * @return the cardHandName
     */
    public String getCardHandName() {
        return cardHandName;
    }

    /**
     * @return the winningCard
     */
    public String[] getWinningCards() {
        // Returns the internal array itself, so changes made by a caller are written by the next
        // saveStats.
        return winningCards;
    }
}
