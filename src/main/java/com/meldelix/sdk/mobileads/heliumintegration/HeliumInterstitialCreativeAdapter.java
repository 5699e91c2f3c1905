package com.meldelix.sdk.mobileads.heliumintegration;

import android.content.Context;

import com.chartboost.heliumsdk.ad.HeliumAdError;
import com.chartboost.heliumsdk.ad.HeliumInterstitialAd;
import com.chartboost.heliumsdk.ad.HeliumInterstitialAdListener;
import com.meldelix.sdk.mobileads.AdContainer;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.model.LineItem;

import java.util.HashMap;

/**
 * Creative Adapter for Interstitial/Full-Screen ad types
 *
 * Returns reportable line item/mediator data/granular revenue data
 */
public class HeliumInterstitialCreativeAdapter extends BaseHeliumCreativeAdapter {

    private static final String LOG_TAG = HeliumInterstitialCreativeAdapter.class.getSimpleName();

    private HeliumInterstitialAd mInterstitialAd;

    /**
     * @param adObj The ad object related to this creative adapter
     * @param delegate Delegate that will be informed of events
     * @param reportservice Service for reporting ad data
     */
    HeliumInterstitialCreativeAdapter(final LineItem adObj,
                                      final CreativeAdapterDelegate delegate,
                                      final AdReportService reportservice) {

        super(adObj, delegate, reportservice);
    }

    @Override
    public void loadAd(final Context activityContext) {

        // Without a delegate nothing is loaded.
        if (null == mDelegate) {
            return;
        }

        // initialize the load ad
        initLoadAd(activityContext, mInterstitialAd);

        // The previous interstitial was destroyed by initLoadAd just before, so this replaces it
        // under the placement name stored there.
        mInterstitialAd = new HeliumInterstitialAd(mPlacementName, new HeliumInterstitialAdListener() {
            @Override
            public void didReceiveWinningBid(String placementName, HashMap<String, String> bidInfo) {
                logDebug(LOG_TAG, "didReceiveWinningBid bidInfo: " + bidInfo.toString());
            }

            @Override
            public void didCache(final String placementName, final HeliumAdError heliumAdError) {

                if (null != heliumAdError) {

                    final String errorStr = heliumErrorToString(heliumAdError);
                    logError(LOG_TAG, "didCache failed with error: " + errorStr);
                    if (null != mDelegate) {
                        mDelegate.onFailedToLoadAd(HeliumInterstitialCreativeAdapter.this, errorStr);
                    }
                } else {

                    logDebug(LOG_TAG, "didCache");
                    if (null != mDelegate) {
                        mDelegate.onLoadedAd(HeliumInterstitialCreativeAdapter.this);
                    }
                }
            }

            @Override
            public void didShow(final String placementName, final HeliumAdError heliumAdError) {

                // Whether the show succeeded or failed, the field is nulled afterwards. After
                // that, destroyAd and didClose find nothing to destroy, and showDirectAd logs that
                // no ad exists.
                if (null != heliumAdError) {
                    logError(LOG_TAG, "didShow failed with error: " + heliumAdError.getMessage());

                    if (null != mDelegate) {
                        mDelegate.onFailedToDisplayDirectAd(HeliumInterstitialCreativeAdapter.this);
                    }
                } else {
                    // Logged before the field is nulled, so the ad's placement and hash code still
                    // appear.
                    logDebug(LOG_TAG, "didShow", mInterstitialAd);
                    if (null != mDelegate) {
                        mDelegate.onDisplayedDirectAd(HeliumInterstitialCreativeAdapter.this);
                    }
                }

                // we cleanup on the adapter side of things
                mInterstitialAd = null;
            }

            @Override
            public void didClose(final String placementName, final HeliumAdError heliumAdError) {
                if (null != heliumAdError) {
                    logError(LOG_TAG, "didClose failed with error: " + heliumAdError.getMessage());
                } else {
                    logDebug(LOG_TAG, "didClose");
                }

                // this takes care of cleaning up.
                destroyHeliumAd(mInterstitialAd);

                // After a show the field is already null, so the destroy above does nothing; the
                // delegate is told of the close either way.
                if (null != mDelegate) {
                    mDelegate.onDirectAdClosed(HeliumInterstitialCreativeAdapter.this);
                }
            }

            @Override
            public void didClick(final String placementName, final HeliumAdError heliumAdError) {
                // purposeful propagation to the base class "helper" method
                onAdClicked(heliumAdError);
            }

            @Override
            public void didRecordImpression(final String placementName) {
                logDebug(LOG_TAG, "didRecordImpression");
            }
        });

        // All of our startup logic has been covered, load the new ad.
        loadHeliumAd(mInterstitialAd);
    }

    @Override
    public void destroyAd() {
        // The Helium ad is destroyed before the base adapter's own teardown.
        destroyHeliumAd(mInterstitialAd);
        super.destroyAd();
    }

    /**
     * Shows the interstitial ad if it exists and Helium reports it ready to show
     *
     * @param surfaceName the surface to show the ad on
     */
    @Override
    public void showDirectAd(final String surfaceName) {

        logDebug(LOG_TAG, "showDirectAd");

        // if the directAd was created
        if (null != mInterstitialAd) {

            // An ad that is not ready is only logged; the delegate gets no failure callback.
            if (mInterstitialAd.readyToShow()) {
                mInterstitialAd.show();
            } else {

                // the ad was not ready
                logDebug(LOG_TAG, "not ready to show");
            }

        } else {
            // the ad wasn't ready yet
            logDebug(LOG_TAG, "wasn't ready yet");
        }
    }

    /**
     * Helper method to call the appropriate {@link HeliumInterstitialAd#clearLoaded()}
     */
    @Override
    protected void clearHeliumAd() {
        // Acts on the field, so it relies on destroyHeliumAd being passed mInterstitialAd, which
        // is non-null there.
        mInterstitialAd.clearLoaded();
    }

    /**
     * Interstitials deal with Direct Ads so this is an "I" for interstitial
     *
     * @return the reporting ad type suffix
     */
    @Override
    protected String getReportingAdType() {
        // E.g. a network type of "Helium:I12", or "HX:I12" after ILRD from network "X".
        return ":I12";
    }

    @Override
    public void showAd(final AdContainer adContainer) {
        // interstitials are shown through showDirectAd
    }
}
