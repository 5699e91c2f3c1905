/*
 * Tracks one received chip gift, keyed by its sender's zid and server token, through claim,
 * send-back and delete. claim and deleteGift send a mobile-web message and register this object as
 * observer for that command; onCommandSuccess and onCommandFailure route accept-gift replies to
 * claimed or failedToClaim and then unregister. sendGiftToSender hands the return gift to a
 * ChipGiftSender, which reports back through chipGiftsSentTozIDs. The in-progress flags block
 * repeated requests until a reply arrives, and each outcome is announced to the optional
 * ChipGiftDataListener.
 */
package com.meldelix.livepoker;

import com.meldelix.livepoker.ChipGiftSender.ChipGiftSenderDelegate;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.mobileweb.MWMAttributesHelper;
import com.meldelix.livepoker.mobileweb.MWMessage;
import com.meldelix.livepoker.mobileweb.MWNotifications;
import com.meldelix.livepoker.mobileweb.MWNotifications.MWNotificationObserver;
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.util.PokerUtil;
import com.meldelix.livepoker.zlib.ZTracker;

import java.net.URL;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChipGiftData implements MWNotificationObserver, ChipGiftSenderDelegate{

    private static final String TAG = "ChipGiftData";

    private String mzid;    
    private String mToken;
    private long mAmount;
    private boolean mClaimed;
    private boolean mIsClaiming;
    private boolean mSentBack;
    private boolean mIsSendingBack;
    private boolean mIsEligibleForRegift;
    private boolean mClaimSuccess;
    private String mAcceptMessage;
    private ChipGiftDataListener mListener;
    private String mSnid;
    private String mUid;
    
    public interface ChipGiftDataListener {
        public void notifyGiftClaimed();
        public void notifyGiftClaimedFail();
        public void notifySentBack();
        public void notifyDeleteGift();
       
    }
    
    public ChipGiftData(String pZid, String pToken) {
        mzid = pZid;
        mToken = pToken;
        // The sender's zid is split once here so that a return gift can be addressed by snid and
        // uid.
        mSnid = PokerUtil.snidFromZid(pZid);
        mUid = PokerUtil.uidFromZid(pZid);
        mClaimed = false;
        mIsClaiming = false;
        mSentBack = false;
        mIsSendingBack = false;
        mIsEligibleForRegift = false;
        mClaimSuccess = false;
    }

    public void setListener(ChipGiftDataListener pListener) {
        mListener = pListener;
    }
    
    public String getUserName() {
    	String name = "";
    	try{
    		// Any missing link in the friend lookup raises NullPointerException, which is logged
    		// and yields an empty name.
    		name = Device.getInstance().getZContent().getZFriends().getFriend(mzid).getFirstName();
		} catch(NullPointerException e) {
			Log.e(TAG, "Error retrieving gift sender username");
		}
        return name;
    }
    
    public String getZid() {
        return mzid;
    }
    
    public String getToken() {
        return mToken;
    }

    public boolean isClaimed() {
        return mClaimed;
    }

    public boolean isSentBack() {
        return mSentBack;
    }
    
    public long getAmount() {
        return mAmount;
    }
    
    public boolean isEligibleForRegift(){
    	return mIsEligibleForRegift;
    }
    
    public String getAcceptMessage(){
    	return mAcceptMessage;
    }
    
    public URL getPictureUrl() {
    	URL mPictUrl = null;
    	try{
    		// As in getUserName, a failed lookup is logged and the method returns null.
    		mPictUrl = Device.getInstance().getZContent().getZFriends().getFriend(mzid).getPictureURL();
		} catch(NullPointerException e) {
			Log.e(TAG, "Error retrieving friend picture URL");
		}
    	return mPictUrl;
    }

    public boolean isClaiming() {
        return mIsClaiming;
    }

    public boolean isSendingBack() {
        return mIsSendingBack;
    }
    
    public boolean claimSuccess(){
    	return mClaimSuccess;
    }
    
    /**
     * Returns the amount in a formatted form.
     */
    public String formattedGiftAmount() {
        return PokerUtil.formatNumberWithSeparator(mAmount);
    }
    
    /**
     * Tell the server that the gift is claimed.
     *         
     * @return boolean Return immediately the claiming status.
     */
    public boolean claim() {
        boolean result = false;
        // A claim starts only when the gift is neither claimed nor awaiting a reply; mIsClaiming
        // stays set until claimed or failedToClaim runs, so a second call returns false.
        if (!mClaimed && !mIsClaiming) {
            mIsClaiming = true;
            final Map<String, String> args = MWMAttributesHelper.generateZMCAcceptGiftMessageAttributesWithEvent(this.mToken);
            final MWMessage expMessage = new MWMessage(args);      
            MWNotifications.getInstance().addObserver(MWMAttributesHelper.MWMCOMMAND_ZMC_ACCEPT_GIFT, this);
            expMessage.send();
            
            result = true;
        }
        return result;
    }

    /**
     * Call from the Observer when the claim message is received.
     * This is to update the item and the list as well.
     */
    public void claimed(JSONObject response) {
        
        Log.d(TAG, "Claimed response: " + response.toString());
        
        // The gift is marked claimed before parsing, so even a malformed reply leaves it claimed
        // and out of the badge count.
        mClaimed = true;
        mIsClaiming = false;
        try {
            final int errorCode =  response.getInt("err");
            // A positive err marks a reply carrying res; otherwise amount, success and message are
            // reset, so the balance below gains nothing.
            if (errorCode > 0) {
            	final JSONObject values = response.getJSONObject("res");
                mIsEligibleForRegift = values.getBoolean("tygift");
                mAmount = values.getLong("chips");
                mClaimSuccess = values.getBoolean("success");
                mAcceptMessage = values.getString("message");
            }else{
            	mIsEligibleForRegift = false;
                mAmount = 0;
                mClaimSuccess = false;
                mAcceptMessage = null;
            }
        } catch (JSONException el) {
            el.printStackTrace();
        }
        
        // The claimed chips are added to the cached login balance; for example, 10,000 points plus
        // a 500-chip gift gives 10,500.
        LoginInfo info = Device.getInstance().getService().getLoginInfo();
        if (info != null) {
            info.setPoints(info.getPoints() + mAmount);
        }
        
        // Only a reply whose res reports success is tracked as accepted.
        if (mClaimSuccess) {
        	ZTracker.getInstance().trackMain("send_free_chips", "1", "accepted", null, null, null, null, null, "count");
        }
        
        if (mListener != null) {
            mListener.notifyGiftClaimed();
        }
    }

    /**
     * A failure also counts as claimed, so the gift cannot be claimed again and no longer counts
     * toward the badge.
     */
    public void failedToClaim() {
        mClaimed = true;
        mIsClaiming = false;
        mClaimSuccess = false;
        mAcceptMessage = null;
        if (mListener != null) {
            mListener.notifyGiftClaimedFail();
        }
    }
    /**
     * Send a gift back to the gift sender's zid if not already done and not already in progression.
     */
    public void sendGiftToSender() {
        // Same guard as claim: a gift already sent back, or one whose send is pending, is ignored.
        if (!mSentBack && !mIsSendingBack) {
            mIsSendingBack = true;
            ChipGiftSender sender = new ChipGiftSender(this);           
            
            sender.giftChipsToBuddyThroughZMC(mUid, mSnid, mToken);
            
                        
        }
    }
    
    public void deleteGift() {
    	// The ignore message is sent only for gifts not claimed or claiming, but the gift is
    	// removed from the shared list and the listener is told in every case.
    	if (!mClaimed && !mIsClaiming) {
            final Map<String, String> args = MWMAttributesHelper.generateZMCIgnoreGiftMessageAttributesWithEvent(this.mToken);
            final MWMessage expMessage = new MWMessage(args);      
            // Replies to the ignore command reach onCommandSuccess or onCommandFailure, which only
            // unregister for it.
            MWNotifications.getInstance().addObserver(MWMAttributesHelper.MWMCOMMAND_ZMC_IGNORE_GIFT, this);
            expMessage.send();
        }
    	Device.getInstance().getGiftsData().removeChipGiftFromList(this);
    	if (mListener != null) {
            mListener.notifyDeleteGift();
        }
    }
    
    @Override
    public boolean equals(Object pOther) {
        boolean result = false;
        // Equality compares sender zids only, so removing this gift from a list removes the first
        // gift there from the same sender.
        if (pOther instanceof ChipGiftData) {
            ChipGiftData obj = (ChipGiftData) pOther;
            result = obj.getZid().equals(mzid);
        }
        return result;
    }


    public void onCommandFailure(MWMessage mwMessage, String commandName, Exception e) {
        if (commandName.equals(MWMAttributesHelper.MWMCOMMAND_ZMC_ACCEPT_GIFT)) {
            failedToClaim();
        }
        // The observer is removed for whichever command replied, accept or ignore.
        MWNotifications.getInstance().removeObserver(commandName, this);
    }


    public void onCommandSuccess(MWMessage mwMessage, String commandName, 
            JSONObject response) {
        if (commandName.equals(MWMAttributesHelper.MWMCOMMAND_ZMC_ACCEPT_GIFT)) {
            claimed(response);
        }
        MWNotifications.getInstance().removeObserver(commandName, this);
    }



    /**
     * ChipGiftSender calls this with the recipient list on success or null on failure; both cases
     * end the send-back, and only success is tracked.
     */
    public void chipGiftsSentTozIDs(final List<String> pZIDs) {
        mSentBack = true;
        mIsSendingBack = false;
        
        if(pZIDs != null) {
            ZTracker.getInstance().trackMain("send_free_chips", "1", "accepted", "send_back_gift", null, null, null, null, "count");
        }
        
        if (mListener != null) {
            mListener.notifySentBack();
        }
    }

   
}
