/*
 * Connects a third-party ad SDK to the app's FuseAdDelegate. start reads an application ID from
 * the manifest meta-data and initialises the SDK with this object as its listener, and from then
 * on the SDK calls the listener methods below. loadFuseAd and showFuseAd pass a zone ID straight
 * to the SDK. The SDK's later availability, show, close, display-failure and reward callbacks go
 * to whichever delegate was last set through setFuseAdDelegate. That delegate field is the only
 * state, and it is null-checked before every forward, so callbacks that arrive with no delegate
 * set are dropped, while the remaining callbacks only log or do nothing.
 */
package com.meldelix.fuseintegration;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.zalvebex.FuseError;
import com.zalvebex.FuseSDK;
import com.zalvebex.FuseSDKListener;
import com.zalvebex.IAPOfferInfo;
import com.zalvebex.RewardedInfo;
import com.zalvebex.VGOfferInfo;
import com.zalvebex.player.Player;
import com.meldelix.sdk.mobileads.AdsDelegate;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.ArrayList;
import java.util.Date;

/**
 * Default implementation of the {@link FuseService} with the various communication
 * delegate methods overridden here.
 */
public class DefaultFuseService implements FuseSDKListener, FuseService {
	
	/**
	 * Log tag for this class.
	 */
	private static final String LOG_TAG = DefaultFuseService.class.getSimpleName();
	
	/**
	 * The name of our Android Manifest meta data section specifying the app ID.
	 */
	private static final String FUSE_APP_ID = "com.meldelix.sdk.mobileads.fuse.ApplicationId";

	/**
	 * Communication delegate for ad events.
	 */
	private FuseAdDelegate mFuseAdDelegate = null;

	/* (non-Javadoc)
	 * @see com.meldelix.fuseintegration.FuseService#start(android.content.Context, com.meldelix.sdk.mobileads.AdsDelegate)
	 */
	@Override
	public void start(Context context, AdsDelegate adsDelegate) {
		// appId stays null until both the meta-data bundle and the key are found, and each failure
		// path logs and returns before init, so the SDK is not initialised without an ID.
		String appId = null;

		// Grab the fuse application ID from the manifest.
		try {
			ApplicationInfo ai =
					context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data entries for the application
			// at all, which is a separate case from the key being absent.
			if (ai.metaData == null) {
				AdLog.e(LOG_TAG, "FUSE: Fuse App ID is not defined in the Android Manifest!");
				return;
			}
			// getString returns null for a missing key, so we log and return in that case too.
			appId = ai.metaData.getString(FUSE_APP_ID);
			if (appId == null) {
				AdLog.e(LOG_TAG, "FUSE: Fuse App ID is not defined in the Android Manifest!");
				return;
			}
		} catch (PackageManager.NameNotFoundException e) {
			// The lookup uses the app's own package name; if it fails, the same message is logged
			// and initialisation is skipped.
			AdLog.e(LOG_TAG, "FUSE: Fuse App ID is not defined in the Android Manifest!");
			return;
		}

		// context must be an Activity instance, because an application or service context makes
		// this cast throw ClassCastException; passing this registers the listener callbacks below.
		FuseSDK.init(appId,  (Activity) context, null, this);
	}

	/* (non-Javadoc)
	 * @see com.meldelix.fuseintegration.FuseService#destroy()
	 */
	@Override
	public void destroy() {

		// The delegate is cleared before the listener is removed, so any callback still delivered
		// meets the null checks and is not forwarded to a released delegate.
		mFuseAdDelegate = null;
		FuseSDK.removeListener();
	}

	/* (non-Javadoc)
	 * @see com.meldelix.fuseintegration.FuseService#setAdsDelegate(com.meldelix.sdk.mobileads.AdsDelegate)
	 */
	@Override
	public void setAdsDelegate(AdsDelegate adsDelegate) {
		// Do nothing.
	}

	/* (non-Javadoc)
	 * @see com.meldelix.fuseintegration.FuseService#pause()
	 */
	@Override
	public void pause() {
		// Do nothing.
	}

	/* (non-Javadoc)
	 * @see com.meldelix.fuseintegration.FuseService#resume()
	 */
	@Override
	public void resume() {
		// Do nothing.
	}

	/* (non-Javadoc)
	 * @see com.meldelix.fuseintegration.FuseService#setFuseAdDelegate(com.meldelix.fuseintegration.FuseAdDelegate)
	 */
	@Override
	public void setFuseAdDelegate(FuseAdDelegate fuseAdDelegate) {
		// This replaces any earlier delegate, and passing null stops all forwarding without
		// detaching the SDK listener.
		mFuseAdDelegate = fuseAdDelegate;
	}

	/* (non-Javadoc)
	 * @see com.meldelix.fuseintegration.FuseService#loadFuseAd(java.lang.String)
	 */
	@Override
	public void loadFuseAd(String zoneId) {
		// The preload result comes later through adAvailabilityResponse, not as a return value.
		FuseSDK.preloadAdForZoneID(zoneId);
	}

	/* (non-Javadoc)
	 * @see com.meldelix.fuseintegration.FuseService#showFuseAd(java.lang.String)
	 */
	@Override
	public void showFuseAd(String zoneId) {
		// The display outcome comes back later through adDidShow, adFailedToDisplay and
		// adWillClose.
		FuseSDK.showAdForZoneID(zoneId, null);
	}

	@Override
	public void sessionStartReceived() {
		AdLog.d(LOG_TAG, "FUSE: "+"Session Start Received");

	}

	@Override
	public void sessionLoginError(FuseError fuseError) {
		AdLog.d(LOG_TAG, "FUSE: "+"Session Login failed! "+fuseError.toString());
	}

	@Override
	public void accountLoginComplete(int isNewAccount, String fuseID) {
	}

	@Override
	public void accountLoginError(String fuseID, FuseError fuseError) {
	}

	@Override
	public void gameConfigurationReceived() {
	}

	@Override
	public void adAvailabilityResponse(boolean avail, String zoneID, int error) {

		// The error code and the avail flag are handled separately: the error is only logged,
		// while the delegate call depends on avail alone. For example, avail true with a non-NONE
		// error logs the error and still calls onLoadedAd.
		if (FuseError.fromValue(error) != FuseError.NONE) {
			AdLog.e(LOG_TAG, "FUSE: "+"Ad is unavailable! "+FuseError.fromValue(error).toString());
		}

		if (mFuseAdDelegate != null) {
			if (avail) {
				mFuseAdDelegate.onLoadedAd();
			} else {
				mFuseAdDelegate.onFailedToLoadAd();
			}
		}
	}

	@Override
	public void adWillClose() {
		AdLog.d(LOG_TAG, "FUSE: "+"Ad will close");

		if (mFuseAdDelegate != null) {
			mFuseAdDelegate.onDismissedAd();
		}
	}

	@Override
	public void adFailedToDisplay() {
		AdLog.d(LOG_TAG, "FUSE: "+"Ad failed to display");

		if (mFuseAdDelegate != null) {
			mFuseAdDelegate.onFailedToDisplayAd();
		}
	}

	@Override
	public void notificationAction(String actionType) {
	}

	@Override
	public void notificationWillClose() {
	}

	@Override
	public void adDidShow(int networkID, int networkType) {
		// Only networkID is logged, and networkType is not used.
		AdLog.d(LOG_TAG, "FUSE: "+"Ad did show for network : "+networkID);
		
		if (mFuseAdDelegate != null) {
			mFuseAdDelegate.onDisplayedAd();
		}
	}

	@Override
	public void friendAdded(String fuseID, FuseError error) {
	}

	@Override
	public void friendRemoved(String fuseID, FuseError error) {
	}

	@Override
	public void friendAccepted(String fuseID, FuseError error) {
	}

	@Override
	public void friendRejected(String fuseID, FuseError error) {
	}

	@Override
	public void friendsMigrated(String friendID, FuseError error) {
	}

	@Override
	public void friendsListUpdated(ArrayList<Player> playerList) {
	}

	@Override
	public void friendsListError(FuseError error) {
	}

	@Override
	public void IAPOfferAcceptedWithObject(IAPOfferInfo unityOfferInfo) {
	}

	@Override
	public void virtualGoodsOfferAcceptedWithObject(VGOfferInfo offerInfo) {
	}

	@Override
	public void rewardedAdCompleteWithObject(RewardedInfo rewardedInfo) {
		// The rewardedInfo contents are not passed on; the delegate is only told that the reward
		// completed.
		AdLog.d(LOG_TAG, "FUSE: Rewarded ad complete");

		if(mFuseAdDelegate != null) {
			mFuseAdDelegate.onRewardedAdCompleted();
		}
	}

	/*
	 *  These callbacks are for features that are not used here
	 */
	
	@Override
	public void purchaseVerification(int status, String transactionId, String originalTransactionId) {
		// Do nothing.
	}

	@Override
	public void timeUpdated(Date time) {
		// Do nothing.
	}

	@Override
	public void didReceiveGCMRegistrationToken(String token) {
		// Do nothing.
	}

	@Override
	public void handleAdClickWithUrl(String url) {
		// Do nothing.
	}
}
