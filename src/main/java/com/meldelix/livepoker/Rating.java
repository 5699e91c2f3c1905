package com.meldelix.livepoker;

import android.content.Context;

import com.meldelix.livepoker.mobileweb.ExperimentManager;
import com.meldelix.livepoker.mobileweb.MWMAttributesHelper;
import com.meldelix.livepoker.mobileweb.MWMessage;
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.zlib.ZTracker;

import java.util.Map;

public class Rating {
    private static final String TAG = "Rating";
    
    private Context mContext;
    
    /**
     * Default Constructor, counts a new session
     * @param context is the current context
     */
    public Rating(Context context) {
        mContext = context;
        // Each Rating instance counts one session and persists it at once.
        Settings.getInstance(mContext).setSessionCount(Settings.getInstance(mContext).getSessionCount() + 1);
        Settings.getInstance(mContext).save();
    }
	
	/**
	 * Checks whether a rating popup can be shown at the current moment.
	 * @return True if a rating popup can be shown.
	 */
	public boolean canShowRatingPopup() {
		
		// A rate control value below 3 keeps the user out of the experiment entirely.
		if (ExperimentManager.getInstance().getRateControl() < 3) {
			// This user is not part of the experiment, so don't show the popup.
			Log.i(TAG, "Rating: Not launching rating popup because you aren't in the experiment.");
			return false;

		} else if (Settings.getInstance(mContext).isAlreadyRated()) {
			// The user has already rated the app, no need to show the dialog.
			Log.i(TAG, "Rating: Not launching the rating prompt because user has already rated the app.");
			return false;

		} else if (Settings.getInstance(mContext).getRatingCloseCount() >= 3) {
			// The user has cancelled the dialog too many times.
			Log.i(TAG, "Rating: Not launching the rating prompt because user has cancelled too many times.");
			return false;

		} else {
			int sessionCount = Settings.getInstance(mContext).getSessionCount();
			
			// Counts 2 and 6 or more can show the popup, and showing resets the count to 2. The
			// next session becomes 3, counts 3 to 5 are blocked, and count 6 shows it again, so
			// the popup appears at most once every four sessions.
			if (sessionCount < 2) {
				// Don't show on the first sessions.
				Log.i(TAG, "Rating: Not launching the rating prompt because user not reach the 2 sessions limit.");
				return false;

			} else if (sessionCount > 2 && sessionCount < 6) {
				// Don't show the popup twice within 4 sessions.
				Log.i(TAG, "Rating: Not launching the rating prompt because user has less than 4 sessions.");
				return false;
			}
			

			Log.d(TAG, "Rating: Launching the rating prompt.");
			
			//Reset user session count
			Settings.getInstance(mContext).setSessionCount(2);
			Settings.getInstance(mContext).save();
			
			//Tracking rating dialog box displayed
			ZTracker.getInstance().trackMain("dialog_box", "1", "app_store_rating", "view",
	                  null, null, null, null, null);
			return true;
		}
	}
	
	public void handleRatingPopup(boolean closeDialog){
		// A dismissal is counted; after three, canShowRatingPopup never shows the prompt again.
		if(closeDialog){
			Settings.getInstance(mContext).setRatingCloseCount(Settings.getInstance(mContext).getRatingCloseCount() + 1);
			Settings.getInstance(mContext).save();
		}else{
			Settings.getInstance(mContext).setAlreadyRated(true);
			Settings.getInstance(mContext).save();
			
			// Only rate control exactly 3 sends the claim message. The send blocks the calling
			// thread, and a failure is only printed, so the rating stays recorded.
			if(ExperimentManager.getInstance().getRateControl() == 3){
				Map<String, String> mwAttributes = MWMAttributesHelper.generateIncentivizedRatingMessageAttributesToClaim(true);
				MWMessage message = new MWMessage(mwAttributes);
				try{
					message.sendSynchronously();
				}catch(MWMessage.MWMessageException ex){
					ex.printStackTrace();
				}
			}

			//Tracking rating dialog box confirmation event
			ZTracker.getInstance().trackMain("dialog_box", "1", "app_store_rating", "confirm",
					null, null, null, null, null);

		}

	}
}
