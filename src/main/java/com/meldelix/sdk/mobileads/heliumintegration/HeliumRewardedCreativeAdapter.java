/*
 * Connects a Helium rewarded ad to this SDK's creative adapter delegate. loadAd creates a
 * HeliumRewardedAd for the placement with a listener that turns Helium's cache, show, close,
 * reward and click callbacks into delegate calls, then starts the load. showDirectAd shows the ad
 * only once it exists and reports ready. The mRewardedAd field is shared by loading, the listener,
 * showing and teardown, and is replaced on each load.
 */
package com.meldelix.sdk.mobileads.heliumintegration;

import android.content.Context;

import com.chartboost.heliumsdk.ad.HeliumAdError;
import com.chartboost.heliumsdk.ad.HeliumRewardedAd;
import com.chartboost.heliumsdk.ad.HeliumRewardedAdListener;
import com.meldelix.sdk.mobileads.AdConfiguration;
import com.meldelix.sdk.mobileads.AdContainer;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.model.LineItem;

import java.util.HashMap;

import org.json.JSONObject;

public class HeliumRewardedCreativeAdapter extends BaseHeliumCreativeAdapter {

    private static final String LOG_TAG = HeliumRewardedCreativeAdapter.class.getSimpleName();

    /**********
     * CONSTRUCTOR
     **********/
    HeliumRewardedCreativeAdapter(LineItem adLineItem, CreativeAdapterDelegate creativeAdapterDelegate, AdReportService adService, AdConfiguration adConfiguration) {
        super(adLineItem, creativeAdapterDelegate, adService, adConfiguration);
    }

    /**
     * Current Helium ad: null before the first load and after a failed cache, otherwise the
     * instance from the latest loadAd.
     */
    private HeliumRewardedAd mRewardedAd;

    /**********
     * CALLBACKS from base class
     **********/
    @Override
    public void loadAd(Context activityContext) {
        // Without a delegate no ad is created, so mRewardedAd keeps whatever value it had.
        if (mDelegate == null) {
            return;
        }
        // Receives the ad from any earlier load (null on the first call) before the field is
        // overwritten below.
        initLoadAd(activityContext, mRewardedAd);
        mRewardedAd = new HeliumRewardedAd(mPlacementName, new HeliumRewardedAdListener() {
            @Override
            public void didReceiveWinningBid(String placementName, HashMap<String, String> bidInfo) {
                logDebug(LOG_TAG, "didReceiveWinningBid bidInfo: " + bidInfo.toString());
            }

            @Override
            public void didCache(String placementName, final HeliumAdError heliumAdError) {
                if (heliumAdError != null) {
                    // Clearing the field on a failed cache makes a later showDirectAd log "wasn't
                    // ready yet" instead of calling show on a broken ad.
                    mRewardedAd = null;
                    String errMsg = heliumErrorToString(heliumAdError);
                    logError(LOG_TAG, "didCache failed with error: " + errMsg);
                    if (mDelegate != null) {
                        mDelegate.onFailedToLoadAd(HeliumRewardedCreativeAdapter.this, errMsg);
                    }
                } else {
                    logDebug(LOG_TAG, "didCache");
                    if (mDelegate != null) {
                        mDelegate.onLoadedAd(HeliumRewardedCreativeAdapter.this);
                    }
                }
            }

            @Override
            public void didShow(String placementName, HeliumAdError heliumAdError) {
                if (heliumAdError != null) {
                    logError(LOG_TAG, "didShow failed with error: " + heliumAdError.getMessage());
                    if (mDelegate != null) {
                        mDelegate.onFailedToDisplayDirectAd(HeliumRewardedCreativeAdapter.this);
                    }
                } else {
                    // A successful show is reported to the delegate as a displayed direct ad.
                    logDebug(LOG_TAG, "didShow", mRewardedAd);
                    if (mDelegate != null) {
                        mDelegate.onDisplayedDirectAd(HeliumRewardedCreativeAdapter.this);
                    }
                }
            }

            @Override
            public void didClose(String placementName, HeliumAdError heliumAdError) {
                if (heliumAdError != null) {
                    logError(LOG_TAG, "didClose failed with error: " + heliumAdError.getMessage());
                } else {
                    logDebug(LOG_TAG, "didClose");
                }
                // The ad is destroyed on every close, with or without an error, so a fresh loadAd
                // is needed before the next show.
                destroyHeliumAd(mRewardedAd);
                if (mDelegate != null) {
                    // The close request goes to the delegate before the closed notification.
                    mDelegate.onCreativeAdapterRequestClose(HeliumRewardedCreativeAdapter.this);
                    mDelegate.onDirectAdClosed(HeliumRewardedCreativeAdapter.this);
                }
            }

            @Override
            public void didReceiveReward(String placementName, String reward) {
                logDebug(LOG_TAG, "didReceiveReward: " + reward);
                if (mDelegate != null) {
                    // The reward string is only logged; the delegate is told a credit happened but
                    // gets no amount.
                    mDelegate.onIncentivizedAdCredit();
                }
            }

            @Override
            public void didClick(String placementName, HeliumAdError heliumAdError) {
                onAdClicked(heliumAdError);
            }

            @Override
            public void didRecordImpression(String placementName) {
                logDebug(LOG_TAG, "didRecordImpression");
            }
        });
        // Loading begins only after the listener is attached through the constructor above.
        loadHeliumAd(mRewardedAd);
    }

    @Override
    public void destroyAd() {
        logDebug(LOG_TAG, "destroyAd");
        destroyHeliumAd(mRewardedAd);
        super.destroyAd();
    }

    @Override
    public void showDirectAd(String surfaceName) {
        logDebug(LOG_TAG, "showDirectAd");
        if (mRewardedAd != null) {
            // When the ad is not ready, nothing is shown and no delegate callback fires, so the
            // caller only sees the debug log.
            if (mRewardedAd.readyToShow()) {
                // Custom data is rebuilt for each surface name just before showing.
                mRewardedAd.setCustomData(createCustomData(surfaceName));
                mRewardedAd.show();
            } else {
                logDebug(LOG_TAG, "not ready to show");
            }
        } else {
            logDebug(LOG_TAG, "wasn't ready yet");
        }
    }

    /**********
     * CALLBACKS from BaseHeliumCreativeAdapter
     **********/
    @Override
    protected void addCreativeId(JSONObject customData) throws Exception {
        // Stored under the key "creativeId" in the JSON custom data.
        customData.put("creativeId", getCreativeId());
    }

    @Override
    protected void addAdUnitId(JSONObject customData) throws Exception {
        // The placement name is sent as "adUnitId".
        customData.put("adUnitId", getPlacementName());
    }

    @Override
    protected void clearHeliumAd() {
        // Dereferences mRewardedAd without a check, so it relies on a load having created the ad.
        mRewardedAd.clearLoaded();
    }

    @Override
    protected String getReportingAdType() {
        // Suffix that marks report entries from this adapter as rewarded.
        return ":RWD";
    }

    /**
     * Display goes through showDirectAd, so an ad container has no use here.
     */
    @Override
    public void showAd(AdContainer adContainer) {
        // nothing to do here
    }

}
