/*
 * Holds the player's received chip gifts and the list of buddies already sent gifts, both filled
 * from mobile-web replies. refreshGiftsList or retrieveChipGiftLists registers this object for the
 * list commands and sends; onCommandSuccess dispatches each reply by command name to the matching
 * parser and unregisters. The received list is rebuilt on each reply, and its unclaimed count is
 * pushed to the optional ChipGiftsListener; the sent list feeds the limit and already-sent checks.
 * ChipGiftData and ChipGiftSender change these lists through removeChipGiftFromList and
 * getZMCGiftsSent.
 */
package com.meldelix.livepoker;

import com.meldelix.livepoker.mobileweb.MWMAttributesHelper;
import com.meldelix.livepoker.mobileweb.MWMessage;
import com.meldelix.livepoker.mobileweb.MWNotifications;
import com.meldelix.livepoker.mobileweb.MWNotifications.MWNotificationObserver;
import com.meldelix.livepoker.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChipGiftsUserData implements MWNotificationObserver {
    
    private static final String TAG = "ChipGiftsUserData";
    
	public static final int NO_PROMPT_CHIP_GIFT = 0;
    public static final int PROMPT_CHIP_GIFT_GO_LEADERBOARD = 1;
    public static final int PROMPT_CHIP_GIFT_GO_MFS = 2;
    public static final int PROMPT_CHIP_GIFT_MFS = 3;
	public static final int PROMPT_CHIP_GIFT_CLOSE_LIMIT = 5;
    
    /**
     * Indexes of the three prompt delays; the matching _VALUE constants give each delay in
     * milliseconds.
     */
    public static final int PROMPT_CHIP_GIFT_TIME_10 = 0;
    public static final int PROMPT_CHIP_GIFT_TIME_30 = 1;
    public static final int PROMPT_CHIP_GIFT_TIME_60 = 2;
    public static final int PROMPT_CHIP_GIFT_TIME_10_VALUE = 1000*10;	// 10	sec.
    public static final int PROMPT_CHIP_GIFT_TIME_30_VALUE = 1000*30;	// 30	sec.
    public static final int PROMPT_CHIP_GIFT_TIME_60_VALUE = 1000*60;	// 60	sec.
    /**
     * Seven days in milliseconds, 604,800,000, which still fits in an int.
     */
    public static final int PROMPT_CHIP_GIFT_RESET_TIME = 1000*60*60*24*7;// One	week
   
    
    private List<ChipGiftData> mChipGiftsReceived;
    private List<String> mZMCGiftsSent = new ArrayList<String>();

    private ChipGiftsListener listener;

	
    /**
     * Poll period in milliseconds, five minutes by default; a gift-list reply with a positive poll
     * value replaces it for every instance.
     */
    public static int GIFT_LIST_POLL_INTERVAL = 300000;
    public void setListener(ChipGiftsListener pListener) {
        this.listener = pListener;
    }

    public interface ChipGiftsListener {
        public void receiveRequestsList();
        public void updateRequestsCount(int pCount);
    }

    /**
     * Triggers the retrieval of the ChipGifts list.
     */
    public void refreshGiftsList() {
        final Map<String, String> zmcListArgs = MWMAttributesHelper.generateGetZMCChipGiftListAttributes();
        MWNotifications.getInstance().addObserver(MWMAttributesHelper.MWMCOMMAND_CHIP_GIFT_LIST, this);
        final MWMessage m = new MWMessage(zmcListArgs);
        m.send();
    }
    
    /**
     * Triggers the retrieval of the ChipGifts list and Sent Gifts.
     */
    public void retrieveChipGiftLists() { 
        Log.d(TAG, "receiveZMCEnabled");
        final Map<String, String> zmcListArgs = MWMAttributesHelper.generateGetZMCChipGiftListAttributes();

        MWNotifications.getInstance().addObserver(MWMAttributesHelper.MWMCOMMAND_CHIP_GIFT_LIST, this);
        final Map<String, String> zmcSentListArgs = MWMAttributesHelper.generateGetZMCSentGiftsListAttributes();
        MWNotifications.getInstance().addObserver(MWMAttributesHelper.MWMCOMMAND_SENT_GIFT_LIST, this);
        // Both request maps go in one message, with an observer registered for each command name.
        final MWMessage m = new MWMessage(zmcListArgs, zmcSentListArgs);
        m.send();
    }
    private void receiveZMCSentGiftsList(JSONObject pTuple) {
        
        Log.d(TAG, "receiveZMCSentGiftsList: " + pTuple.toString());
        try {
        	if (mZMCGiftsSent == null){
        		mZMCGiftsSent = new ArrayList<String>();
        	}
            final int errorCode =  pTuple.getInt("err");
        	// Entries are appended as "snid:uid" to any already in the list, which is not cleared
        	// here; a non-positive err adds nothing.
        	if (errorCode > 0) {
                String values = pTuple.getString("res");
                final JSONArray obj = new JSONArray(values);
                for (int i = 0; i < obj.length(); i++) {
                	String zid = obj.getJSONObject(i).getString("snid") + ":"+obj.getJSONObject(i).getString("uid"); 
                    mZMCGiftsSent.add(zid);
                }
            }
        }catch (JSONException e) {
        	e.printStackTrace();
        }
    }

    private void receiveZMCChipGiftList(JSONObject pTuple) {
        
        Log.d(TAG, "receiveZMCChipGiftList: " + pTuple.toString());
        try {
            final int errorCode =  pTuple.getInt("err");
            // The list is cleared on every reply, so a reply with a non-positive err leaves no
            // received gifts.
            if (mChipGiftsReceived == null) {
                mChipGiftsReceived = new ArrayList<ChipGiftData>();
            } else {
                // empty the list at each round-trip
                mChipGiftsReceived.clear();
            }
            if (errorCode > 0) {
                String values = pTuple.getString("res");
                final JSONArray obj = new JSONArray(values);
                for (int i = 0; i < obj.length(); i++) {
                    String zid = obj.getJSONObject(i).getString("sender");
                    if (!zid.equals("1:1")) { // exclude the 1:1 sender
                        String token = obj.getJSONObject(i).getString("id");
                        ChipGiftData giftData = new ChipGiftData(zid, token);
                        mChipGiftsReceived.add(giftData);
                    }
                }
                // The listener hears of the new list before poll is read; a reply without poll
                // throws, which skips the interval update, but the count is still sent below.
                if (listener != null) {
                    listener.receiveRequestsList();
                }
                int poll = pTuple.getInt("poll");
                if (poll > 0){
                	// Seconds become milliseconds: a poll of 120 gives 120,000.
                	int miliseconds = poll * 1000;
                	ChipGiftsUserData.GIFT_LIST_POLL_INTERVAL = miliseconds;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (listener != null) {
            listener.updateRequestsCount(badgeCount());
        }
    }

    /**
     * Return the local array of gifts received.
     * 
     * @return the gifts received
     */
    public List<ChipGiftData> getChipGiftsReceived() {
        return mChipGiftsReceived;
    }
    
    public List<String> getZMCGiftsSent() {
    	return mZMCGiftsSent;
    }

    /**
     * Remove a chip gift if found already received.
     *     
     * @param giftToRemove the gift to remove
     */
    public void removeChipGiftFromList(ChipGiftData giftToRemove) {
        if (mChipGiftsReceived != null) {
            // Removal relies on ChipGiftData.equals, which matches by sender zid.
            mChipGiftsReceived.remove(giftToRemove);
        }
        if (listener != null) {
            listener.updateRequestsCount(badgeCount());
        }
    }
    
    /**
     * Return the number of gift requests that has not been claimed yet.
     * 
     * @return the number of unclaimed gifts
     */
    public int badgeCount() {
        int theBadgeCount = 0;
        if (mChipGiftsReceived != null) {
            for (ChipGiftData giftData : mChipGiftsReceived) {
                // Failed claims count as claimed too, since failedToClaim also sets that flag.
                if (!giftData.isClaimed()) {
                    theBadgeCount++;
                }
            }
        }
        return theBadgeCount;
    }

    public void refreshBadgeCount() {
        if (listener != null) {
            listener.updateRequestsCount(badgeCount());
        }
    }
    
   
    /**
     * Determines if a chipgift has already been casted to the specified user
     * @param uid the zid of the user
     */
    public boolean hasAlreadySentChipGiftToFriend(String uid){
    	boolean sentBefore = false;
    	// An empty or absent sent list means no gift was sent, and the saved copy is not
    	// consulted.
    	if(mZMCGiftsSent != null && mZMCGiftsSent.size() != 0){
    		
    		Date curDate = new Date();
    		long currentDateMillis = curDate.getTime();
    		// the current date is within the interval
    		if(currentDateMillis - Settings.getInstance(LivePokerApplication.getContext()).getGiftsSentDate() < 5*60*1000){
    			// The saved list is the sent list's text, such as "[1:200, 1:201]".
    			String savedList = Settings.getInstance(LivePokerApplication.getContext()).getGiftsSent();
    			// Brackets and spaces are stripped and the text is split on commas, so "[1:200,
    			// 1:201]" becomes 1:200 and 1:201, and uid 200 matches.
    			sentBefore = isInSentList(mZMCGiftsSent, uid) || isInSentList(Arrays.asList(savedList.replaceAll("[\\[\\] ]", "").split(",")), uid);
    		}
    		else{
    			sentBefore = isInSentList(mZMCGiftsSent, uid);
    		}
    	}
    	return sentBefore;
    }

    private static boolean isInSentList(List<String> sentList, String uid) {
        for (String sent : sentList) {
            // An entry matches the full value or a ":uid" suffix, so "1:200" matches both "1:200"
            // and "200", but not "00".
            if (sent.equals(uid) || sent.endsWith(":" + uid)) {
                return true;
            }
        }
        return false;
    }
	
	public int remainingChipGiftCount() {
		// At most 60 gifts count: 45 sent leaves 15, and more than 60 still gives 0 rather than a
		// negative number.
		return Math.max(0, 60 - (mZMCGiftsSent == null ? 0 : mZMCGiftsSent.size()));
	}
	
	public int giftsSentCount() {
		if (mZMCGiftsSent != null) {
			return mZMCGiftsSent.size();
		} else {
			return 0;
		}
	}
	
	public boolean hasReachedChipGiftLimit() {
		// The limit holds once 60 or more gifts are recorded as sent.
		return remainingChipGiftCount() == 0;
	}
	
    /**
     * Failures are logged, and the observer is removed as after a response.
     */
    public void onCommandFailure(MWMessage mwMessage, String commandName, Exception e) {
        e.printStackTrace();
        MWNotifications.getInstance().removeObserver(commandName, this);
    }

    public void onCommandSuccess(MWMessage mwMessage, String commandName,  
            JSONObject response) {
        if (commandName.equals(MWMAttributesHelper.MWMCOMMAND_CHIP_GIFT_LIST)) {
            receiveZMCChipGiftList(response);
        }
        if (commandName.equals(MWMAttributesHelper.MWMCOMMAND_SENT_GIFT_LIST)) {
            receiveZMCSentGiftsList(response);
        }
        // Only the replying command's observer is removed; after a combined retrieveChipGiftLists,
        // the other stays registered until its own reply arrives.
        MWNotifications.getInstance().removeObserver(commandName, this);
    }
    
}
