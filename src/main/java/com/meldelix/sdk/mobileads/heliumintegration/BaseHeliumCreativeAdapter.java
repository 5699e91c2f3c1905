package com.meldelix.sdk.mobileads.heliumintegration;

import android.content.Context;
import android.text.TextUtils;

import com.chartboost.heliumsdk.ad.HeliumAd;
import com.chartboost.heliumsdk.ad.HeliumAdError;
import com.chartboost.heliumsdk.domain.Keywords;
import com.meldelix.sdk.mobileads.AdConfiguration;
import com.meldelix.sdk.mobileads.AdReportService;
import com.meldelix.sdk.mobileads.AdValidation;
import com.meldelix.sdk.mobileads.BaseCreativeAdapter;
import com.meldelix.sdk.mobileads.CreativeAdapterDelegate;
import com.meldelix.sdk.mobileads.mediator.MediatorType;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.Map;

/**
 * This creative adapter should be inherited by Helium's Ad Unit implementations (e.g. BannerAd)
 *
 * Methods added explicitly in the context of Helium
 * 1) setIlrdInfo
 * 2) onAdClicked
 *
 * Methods used in a similar context to a standard creative adapter:
 * 1) abstract clearHeliumAd()
 * 2) destroyHeliumAd()
 * 3) loadHeliumAd()
 * 4) initLoadAd()
 */
public abstract class BaseHeliumCreativeAdapter extends BaseCreativeAdapter {

    private static final String LOG_TAG = BaseHeliumCreativeAdapter.class.getSimpleName();

    private static final String AD_NETWORK_TYPE_HELIUM = "Helium";

    private static final String HELIUM_PREFIX = "H";

    /**
     * Holds mediated ad data from Helium
     */
    protected HeliumIlrdInfo mIlrdInfo;

    /**
     * The context passed to the most recent {@link #initLoadAd(Context, HeliumAd)} call.
     */
    protected Context mContext;

    /**
     * The Placement Name associated with this adapter's {@link HeliumAd}
     */
    protected String mPlacementName;

    /**
     * @param ad The ad object related to this creative adapter
     * @param delegate Delegate that will be informed of events
     * @param reportservice Service for reporting ad data
     */
    BaseHeliumCreativeAdapter(final LineItem ad,
                              final CreativeAdapterDelegate delegate,
                              final AdReportService reportservice) {
        // Delegates with no ad configuration.
        this(ad, delegate, reportservice, null);
    }

    /**
     * @param ad The ad object related to this creative adapter
     * @param delegate Delegate that will be informed of events
     * @param reportService Service for reporting ad data
     * @param adConfiguration The adconfiguration that contains what to parse for.
     */
    BaseHeliumCreativeAdapter(final LineItem ad,
                              final CreativeAdapterDelegate delegate,
                              final AdReportService reportService,
                              final AdConfiguration adConfiguration) {
        super(ad, delegate, reportService, null, adConfiguration);
    }

    @Override
    public boolean isDirect() {
        return true;
    }

    @Override
    public void doExplicitClick() {
        if (AdLog.isEnabled()) {
            logDebug(LOG_TAG, "Explicit click not supported by Helium creative adapters");
        }
    }

    @Override
    public void onAdVisible() {
        // no-op, child classes should implement as needed
    }

    @Override
    public void onAdHidden() {
        // no-op, child classes should implement as needed
    }

    @Override
    public boolean isSafeToRotate() {
        // for now Helium is safe to rotate everywhere
        return true;
    }

    @Override
    public boolean isSafeToReuse() {
        // for now Helium is safe to reuse everywhere
        return true;
    }

    @Override
    public AdValidation validateAd() {

        // Base validation runs first, and a failure from it is returned unchanged.
        final AdValidation validation = super.validateAd();
        if (!validation.isValid()) {
            return validation;
        }

        // The vic doubles as the Helium placement name, so an empty one leaves nothing to
        // subscribe or load under.
        if (TextUtils.isEmpty(getVic())) {
            validation.errorMessage = "Helium placement name is missing";
        }

        return validation;
    }

    @Override
    public String getNetworkType() {
        // Before ILRD arrives the type is "Helium" plus the ad type, e.g. "Helium:BAN". Afterwards
        // it is "H" plus the network name plus the ad type, e.g. network "X" gives "HX:BAN". A
        // null network name is appended as the text "null".
        if (null == mIlrdInfo) {
            return AD_NETWORK_TYPE_HELIUM + getReportingAdType();
        } else {
            final StringBuffer sb = new StringBuffer();
            sb.append(HELIUM_PREFIX);
            sb.append(getNetworkName());
            sb.append(getReportingAdType());
            return sb.toString();
        }
    }

    @Override
    public String getAdGroupId() {
        // Falls back to the line item's own ad group id until ILRD arrives.
        return null == mIlrdInfo ? super.getAdGroupId() : mIlrdInfo.getLineItemId();
    }

    @Override
    public String getAdGroupName() {
        return null == mIlrdInfo ? null : mIlrdInfo.getLineItemName();
    }

    @Override
    public String getPrecision() {
        return null == mIlrdInfo ? null : mIlrdInfo.getPrecision();
    }

    @Override
    public String getCountry() {
        return null == mIlrdInfo ? null : mIlrdInfo.getCountry();
    }

    @Override
    public String getNetworkName() {
        return null == mIlrdInfo ? null : mIlrdInfo.getNetworkName();
    }

    /**
     * Returns the ad revenue from the ILRD info, or null if none was received
     */
    @Override
    public Double getRevenue() {
        // Null only while no ILRD has been stored; clearRevenueData brings this back to null.
        return null == mIlrdInfo ? null : Double.valueOf(mIlrdInfo.getAdRevenue());
    }

    @Override
    public void clearRevenueData() {
        // Also resets network type, ad group id, name, precision, country and network name to
        // their pre-ILRD values.
        mIlrdInfo = null;
    }

    //region HeliumAd Utility Methods

    /**
     * Children of the {@link BaseHeliumCreativeAdapter} should override this method
     * by clearing the loaded state of their own {@link HeliumAd}
     */
    abstract void clearHeliumAd();

    /**
     * Notifies the delegate of a click and reports it.
     * This method should NOT be directly overridden.
     * @param error the click error reported by Helium, may be null
     */
    protected void onAdClicked(final HeliumAdError error) {
        // The delegate is optional, but both click reports are always sent. The detail report
        // reads network type and ad group id at click time, so it reflects whether ILRD has
        // arrived yet.
        logDebug(LOG_TAG, "Received didClick. Error: " + error);

        if (null != mDelegate) {
            mDelegate.onClickedAd(this);
        }
        mReportService.reportClick(mAd, null);
        mReportService.reportClickDetails(mAd, getNetworkRequestID(), getNetworkType(), getAdGroupId());
    }

    /**
     * Destroys the given existing {@link HeliumAd}, stores the context and placement name
     * and subscribes to ilrd data
     *
     * @param heliumAd the existing ad to destroy, may be null
     */
    protected void initLoadAd(final Context activityContext, final HeliumAd heliumAd) {

        // Must run before the fields are overwritten. Subclasses clear their own ad field in
        // clearHeliumAd, so the ad passed here must be the one held in that field.
        destroyHeliumAd(heliumAd);

        mContext = activityContext;
        // Read once per load; subscribeIlrd, unsubscribeIlrd and logError all key off this stored
        // value.
        mPlacementName = getPlacementName();
        // Must follow the placement-name assignment, because the subscription is keyed by it.
        subscribeIlrd();
        logDebug(LOG_TAG, "initLoadAd");
    }

    /**
     * @return empty reporting ad type by default
     */
    protected String getReportingAdType() {
        return "";
    }

    /**
     * Subscribes to ilrd data for this placement
     */
    protected void subscribeIlrd() {
        HeliumIlrd.getInstance().subscribe(mPlacementName, this);
    }

    /**
     * Unsubscribes to ilrd data for this placement
     * use caution when overriding
     */
    protected void unsubscribeIlrd() {
        HeliumIlrd.getInstance().unsubscribe(mPlacementName);
    }

    /**
     * Child classes just need to call super after processing ilrd data
     *
     * @param ilrdInfo the ilrd data received for this placement
     */
    protected void setIlrdInfo(final HeliumIlrdInfo ilrdInfo) {
        logDebug(LOG_TAG, "setIlrdInfo: " + ilrdInfo);
        // Stored before unsubscribing and before notifying the delegate, so the delegate reads the
        // new ILRD values.
        mIlrdInfo = ilrdInfo;

        // unsubscribe as soon as we get ilrd info
        unsubscribeIlrd();

        if (null != mDelegate) {
            mDelegate.onReceivedIlrd();
        }
    }


    /**
     * Returns the vic of this adapter, which is used as the Helium placement name
     * @return the placement name
     */
    protected String getPlacementName() {
        return getVic();
    }

    /**
     * Destroys any existing {@link HeliumAd}
     *
     * @param heliumAd the ad to destroy, may be null
     */
    protected void destroyHeliumAd(final HeliumAd heliumAd) {

        // A null ad is ignored, so clearHeliumAd is never reached with nothing to clear.
        if (null != heliumAd) {
            logDebug(LOG_TAG, "Destroyed an existing Helium Ad.", heliumAd);
            // The loaded state is cleared before the ad is destroyed.
            clearHeliumAd();
            heliumAd.destroy();
        }
    }

    /**
     * Loads the given {@link HeliumAd}
     *
     * Key-values should be set prior to loading an ad on {@link HeliumAd}
     */
    protected void loadHeliumAd(final HeliumAd heliumAd) {

        // A null ad loads nothing, so no Helium callbacks will follow.
        if (null == heliumAd) {
            return;
        }
        logDebug(LOG_TAG, "loadHeliumAd:", heliumAd);

        if (null != mAd) {
            // Only targeting params filed under the Helium mediator key are applied.
            final String networkKey = MediatorType.HELIUM.toString();
            final Map<String, String> targetingParams = mAd.getTargetingParams(networkKey);
            if (!targetingParams.isEmpty()) {

                final Keywords keywords = heliumAd.getKeywords();
                if (null == keywords) {
                    AdLog.w(LOG_TAG, "Helium Ad keywords object was null");
                } else {
                    for (final Map.Entry<String, String> entry : targetingParams.entrySet()) {
                        // A failed key is logged and the remaining keys are still set; the load
                        // goes ahead regardless.
                        if(!keywords.set(entry.getKey(), entry.getValue())) {
                            AdLog.w(LOG_TAG, "Helium Ad keyword set failed " + keywords.toString());
                        }
                    }
                }
            }
        }

        // Runs last, after all keywords are in place.
        heliumAd.load();
    }

    protected void logDebug(final String logTag, final String message) {
        logDebug(logTag, message, null);
    }

    /**
     * Logs the message, followed by the placement name and hash code of the ad if one is given
     */
    protected void logDebug(final String logTag, final String message, final HeliumAd heliumAd) {
        final StringBuilder sb = new StringBuilder();
        sb.append(message);

        if (null != heliumAd) {
            sb.append(" placementName: ");
            sb.append(heliumAd.getPlacementName());
            sb.append(" heliumAd hashCode: ");
            sb.append(heliumAd.hashCode());
        }
        AdLog.d(logTag, sb.toString());
    }

    /**
     * Logs the message prefixed with the placement name
     */
    protected void logError(final String logTag, final String message) {
        // Before the first initLoadAd the prefix is "null".
        AdLog.e(logTag, mPlacementName + " " + message);
    }

    /**
     * Formats the {@link HeliumAdError} to readable {@link String}
     * @param heliumAdError the error to format
     * @return the error as "code:message"
     */
    protected String heliumErrorToString(final HeliumAdError heliumAdError) {
        // E.g. code 5 with message "timeout" gives "5:timeout". The error must be non-null.
        return heliumAdError.getCode() + ":" + heliumAdError.getMessage();
    }

    //endregion
}
