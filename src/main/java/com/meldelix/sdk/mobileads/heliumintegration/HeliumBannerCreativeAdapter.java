package com.meldelix.sdk.mobileads.heliumintegration;

import android.app.Activity;
import android.content.Context;

import com.chartboost.heliumsdk.ad.HeliumAdError;
import com.chartboost.heliumsdk.ad.HeliumBannerAd;
import com.chartboost.heliumsdk.ad.HeliumBannerAdListener;
import com.meldelix.sdk.mobileads.AdContainer;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.ClientId;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.ZMobileAdUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creative Adapter for Banner (Standard and Video) Ad Types
 */
public class HeliumBannerCreativeAdapter extends BaseHeliumCreativeAdapter {

    private static final String LOG_TAG = HeliumBannerCreativeAdapter.class.getSimpleName();

    /**
     * Banner ads keyed by placement name, shared by all instances of this class
     */
    private static Map<String, HeliumBannerAd> mHeliumBannerAdMap = new ConcurrentHashMap<>();

    /**
     * Ad which is retrieved from the static {@link #mHeliumBannerAdMap}
     */
    private HeliumBannerAd mBannerAd;

    /**
     * @param bannerAd The ad object related to this creative adapter
     * @param delegate Delegate that will be informed of events
     * @param reportService Service for reporting ad data
     */
    HeliumBannerCreativeAdapter(final LineItem bannerAd,
                                final CreativeAdapterDelegate delegate,
                                final AdReportService reportService) {
        super(bannerAd, delegate, reportService);
    }

    @Override
    public void loadAd(final Context activityContext) {

        // Without a delegate nothing is loaded, since no one could receive the callbacks.
        if (null == mDelegate) {
            return;
        }

        // destroy via base
        this.initLoadAd(activityContext, mBannerAd = removeHeliumBannerAd(getPlacementName()));

        // mBannerAd was set to the ad removed from the map before initLoadAd ran, so clearHeliumAd
        // acted on that ad. It is replaced here, and mPlacementName has already been set by
        // initLoadAd.
        mBannerAd = createHeliumBannerAd(activityContext, mPlacementName);

        // Registering the ad lets the next load for this placement, from any instance, destroy it.
        // ConcurrentHashMap throws NullPointerException on a null key, so the placement name must
        // be set.
        mHeliumBannerAdMap.put(mPlacementName, mBannerAd);

        loadHeliumAd(mBannerAd);
    }

    /**
     * Unlike the base class, setIlrdInfo leaves a banner subscribed after the first ILRD.
     */
    @Override
    protected void unsubscribeIlrd() {
        // banners keep their ilrd subscription
    }

    @Override
    public void showAd(final AdContainer adContainer) {
        // The container is kept even when there is no banner to show.
        mContainer = adContainer;

        if (null != mBannerAd) {
            logDebug(LOG_TAG, "showAd:", mBannerAd);
            mContainer.showAd(mBannerAd);
        } else {
            logDebug(LOG_TAG, "showAd: no banner ad");
        }
    }


    @Override
    public void onReusedAd(final LineItem lineItem) {
        logDebug(LOG_TAG, "onReusedAd");
        // The same banner object is cleared and reloaded. This calls load directly, so targeting
        // keywords are not reapplied here.
        if (null != mBannerAd) {
            clearHeliumAd();
            mBannerAd.load();
        }
    }

    /**
     * This method returns the appropriate size of the BannerAd based on the Meldelix ClientId, and orientation
     *
     * @param activity The activity is necessary in order to get the screen orientation.
     * @return the banner size to request
     */
    private HeliumBannerAd.HeliumBannerSize getBannerSize(final Activity activity) {
        // A null result from findByIntValue would make the switch throw NullPointerException.
        final ClientId type = ClientId.findByIntValue(getClientId());
        switch (type) {
            // Tablets get MEDIUM in portrait and LEADERBOARD in landscape; every other client id
            // gets STANDARD.
            case AndroidTablet:
                // Need to ensure banner size when a tablet
                if (ZMobileAdUtils.isDeviceInPortrait(activity)) {
                    // Treat tablets as Medium sized ads
                    return HeliumBannerAd.HeliumBannerSize.MEDIUM;
                }
                // Treat tablets as leaderboards in landscape
                return HeliumBannerAd.HeliumBannerSize.LEADERBOARD;
            default:
                break;
        }
        return HeliumBannerAd.HeliumBannerSize.STANDARD;
    }

    //region HeliumAd Utility Methods

    @Override
    protected String getReportingAdType() {
        // E.g. a network type of "Helium:BAN", or "HX:BAN" after ILRD from network "X".
        return ":BAN";
    }

    @Override
    protected void clearHeliumAd() {
        // Acts on the field, not the ad passed to destroyHeliumAd, so it relies on loadAd
        // assigning the removed ad to mBannerAd first.
        mBannerAd.clearAd();
    }

    /**
     * Creates the {@link HeliumBannerAd} with a size based on the type of device emitting the request
     *
     * @return The {@link HeliumBannerAd} object ready to be loaded onto
     */
    private HeliumBannerAd createHeliumBannerAd(final Context activityContext, final String placementName) {

        // size is determined based on the device and orientation
        final HeliumBannerAd.HeliumBannerSize size = getBannerSize((Activity) activityContext);

        // create the Banner Ad object with the proper banner size
        return new HeliumBannerAd(activityContext, mPlacementName, size, new HeliumBannerAdListener() {
            @Override
            public void didReceiveWinningBid(String placementName, HashMap<String, String> bidInfo) {
                logDebug(LOG_TAG, "didReceiveWinningBid bidInfo: " + bidInfo.toString());
            }

            @Override
            public void didCache(String placementName, HeliumAdError heliumAdError) {
                // A non-null error means the load failed; only a null error counts as loaded.
                if (null != heliumAdError) {
                    final String errorStr = heliumErrorToString(heliumAdError);
                    logError(LOG_TAG, "didCache failed with error: " + errorStr);
                    if (null != mDelegate) {
                        mDelegate.onFailedToLoadAd(HeliumBannerCreativeAdapter.this, errorStr);
                    }
                } else {
                    logDebug(LOG_TAG, "didCache");
                    if (null != mDelegate) {
                        mDelegate.onLoadedAd(HeliumBannerCreativeAdapter.this);
                    }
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
                // A banner impression is reported as banner expand details, using ILRD values if
                // they have arrived.
                mReportService.reportBannerExpandDetails(mAd, getNetworkRequestID(), getNetworkType(), getAdGroupId());
            }
        });
    }

    /**
     * Removes the {@link HeliumBannerAd} from the {@link #mHeliumBannerAdMap}
     * @param placementName the placement name, may be null
     * @return the removed ad, or null
     */
    private static HeliumBannerAd removeHeliumBannerAd(final String placementName) {
        // A null name returns null without touching the map, since ConcurrentHashMap.remove throws
        // on a null key.
        return null == placementName ? null : mHeliumBannerAdMap.remove(placementName);
    }
}
