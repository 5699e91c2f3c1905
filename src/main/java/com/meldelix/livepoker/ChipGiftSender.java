/*
 * Sends one chip gift to a single recipient through a mobile-web message and reports the outcome
 * to its delegate. giftChipsToBuddyThroughZMC records the recipient and the message, registers for
 * the send-gift command, and sends. The reply callbacks ignore other messages, call the delegate
 * with a one-element list or null, and unregister.
 */
package com.meldelix.livepoker;

import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.mobileweb.MWMAttributesHelper;
import com.meldelix.livepoker.mobileweb.MWMessage;
import com.meldelix.livepoker.mobileweb.MWNotifications;
import com.meldelix.livepoker.mobileweb.MWNotifications.MWNotificationObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChipGiftSender implements MWNotificationObserver  {
    private ChipGiftSenderDelegate mDelegate;
    private String mRecipient;
    public interface ChipGiftSenderDelegate {
        public void chipGiftsSentTozIDs(List<String> pListSentTo);
    }
    private String mSnid;
    // Every sender hears every gift reply, so each one answers only the reply to its own message.
    private MWMessage mMessage;

    public ChipGiftSender(ChipGiftSenderDelegate pDelegate) {
        mDelegate = pDelegate;
    }
    
    /**
     * A second call replaces mRecipient, mSnid and mMessage, so replies to the earlier message are
     * ignored from then on.
     */
    public void giftChipsToBuddyThroughZMC(final String pToUid, final String pSnid, final String pToken) {
        mRecipient = pToUid;
        mSnid = pSnid;
        final Map<String, String> args =
            MWMAttributesHelper.generateZMCSendGiftMessageAttributesWithRecipient(pToUid, pToken);
        mMessage = new MWMessage(args);

        MWNotifications.getInstance().addObserver(MWMAttributesHelper.MWMCOMMAND_ZMC_SEND_GIFT, this);
        mMessage.send();
    }

    public void onCommandFailure(MWMessage mwMessage, String commandName, Exception e) {
        if (mwMessage != mMessage) {
            return;
        }
        // Failure reports null to the delegate before unregistering.
        mDelegate.chipGiftsSentTozIDs(null);    
        MWNotifications.getInstance().removeObserver(MWMAttributesHelper.MWMCOMMAND_ZMC_SEND_GIFT, this);
        
    }

    public void onCommandSuccess(MWMessage mwMessage, String commandName, 
            JSONObject response) {
        if (mwMessage != mMessage) {
            return;
        }
        try{
        	final int err = response.getInt("err");
        	// A positive err counts as a successful send.
        	if(err > 0){
        		// Recording is skipped when no gifts data exists.
        		// The pair is stored as "snid:uid", the form ChipGiftsUserData uses for its sent list.
        		if (Device.getInstance().getGiftsData() != null) {
        			Device.getInstance().getGiftsData().getZMCGiftsSent().add(mSnid+":"+mRecipient);
        		}
        		List<String> uids = new ArrayList<String>();
        		uids.add(mRecipient);
        		mDelegate.chipGiftsSentTozIDs(uids);    
        	}else{
        		mDelegate.chipGiftsSentTozIDs(null);
        	}
        }catch (JSONException e) {
			// When the reply cannot be parsed, the delegate is not called; the observer is still
			// removed below.
			e.printStackTrace();
		}
        
        MWNotifications.getInstance().removeObserver(MWMAttributesHelper.MWMCOMMAND_ZMC_SEND_GIFT, this);

    } 
}
