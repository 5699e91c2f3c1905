/*
 * Starts the MoPub SDK by reflection through MeldelixMoPubSdkWrapper, reports start timing and
 * adapter metadata to an AdReportService, and forwards MoPub impressions to an AdsDelegate. The
 * singleton must first get its context, delegate and report service from initialize. After that,
 * initializeMoPubSdkIfNecessary starts MoPub directly when no networks are pre-initialized.
 * Otherwise preInitializeNetworkSdks starts the listed networks first, and its completion callback
 * posts the full start to a Handler. A missing MoPub SDK shows up as ClassNotFoundException and is
 * skipped without logging.
 */
package com.meldelix.sdk.mobileads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.meldelix.sdk.mobileads.util.AdLog;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton that starts the MoPub SDK through MeldelixMoPubSdkWrapper and forwards impression data to
 * the AdsDelegate.
 */
class MeldelixMoPubMediator implements MoPubImpressionTrackDelegate {

    private static final String LOG_TAG = MeldelixMoPubMediator.class.getSimpleName();

    // Ad Unit Id used to initialize the MoPub SDK when none is given.
    private static final String DEFAULT_INIT_AD_UNIT_ID = "YOUR_MOPUB_AD_UNIT_ID";

    /**
     * Eager singleton whose fields are overwritten by each initialize call, so all callers share
     * one configuration.
     */
    private final static MeldelixMoPubMediator INSTANCE = new MeldelixMoPubMediator();

    private Context context;
    private String adUnitId;
    private String[] preInitializedNetworks;
    private AdsDelegate delegate;
    private boolean isMoPubDebugLogEnabled;
    /**
     * Holds the result of createImpressionTracker and stays null if creation failed.
     */
    private Object meldelixMoPubImpressionTracker;

    private AdReportService reportService;

    static MeldelixMoPubMediator getInstance() {
        return INSTANCE;
    }

    // Initialize MoPub Adapter
    public void initialize(Context context,
                           String adUnitId,
                           AdsDelegate delegate,
                           AdReportService reportService,
                           boolean isMoPubDebugLogEnabled) {
        AdLog.i(LOG_TAG, "Initialize");

        this.context = context;
        this.delegate = delegate;
        // A null ad unit id falls back to DEFAULT_INIT_AD_UNIT_ID.
        this.adUnitId = adUnitId != null ? adUnitId : DEFAULT_INIT_AD_UNIT_ID;
        this.reportService = reportService;
        // Clears any earlier pre-init list, so a later initializeMoPubSdkIfNecessary starts MoPub
        // directly unless preInitializeNetworkSdks is called again.
        this.preInitializedNetworks = null;
        this.isMoPubDebugLogEnabled = isMoPubDebugLogEnabled;
    }

    // Initializes the MoPub SDK.
    public void initializeMoPubSdkIfNecessary()
    {
        AdLog.i(LOG_TAG, "Initialize MoPub Sdk.");

        // When networks are pre-initialized, this does nothing, because the full start is then
        // posted by the pre-init callback.
        if (!hasPreInitializedNetworks()) {
            doInitializeMoPubSdk();
        }
    }

    /**
     * Each call builds a fresh wrapper and registers another consent receiver.
     */
    private void doInitializeMoPubSdk()
    {
        AdLog.i(LOG_TAG, "Do initialize MoPub Sdk.");

        try {
            final MeldelixMoPubSdkWrapper mopubWrapper = new MeldelixMoPubSdkWrapper(adUnitId);
            mopubWrapper.enableMoPubLogger(isMoPubDebugLogEnabled);
            // Passes the pre-initialized networks, possibly null, to the wrapper as the excluded
            // networks for this start.
            mopubWrapper.setExcludedNetworks(preInitializedNetworks);

            Object sdkConfiguration = mopubWrapper.buildSdkConfiguration();

            // Captured just before the call, so the callback's difference is the start duration: a
            // start at 1000 ms whose callback runs at 1350 ms reports 350.
            final long moPubInitTime = System.currentTimeMillis();

            mopubWrapper.callMoPubInitializationMethod("initializeSdk",
                    context,
                    sdkConfiguration,
                    new Runnable() {

                        public void run() {

                            long timeToInitialize = System.currentTimeMillis() - moPubInitTime;

                            // The callback reads the preInitializedNetworks field when it runs and
                            // reports with the last flag false, which marks the full start.
                            reportService.reportMoPubInitialized(
                                    getNetworksMetadata(preInitializedNetworks, true),
                                    timeToInitialize,
                                    false);

                            // Consent is applied once MoPub is up, and again on each consent
                            // broadcast registered below.
                            MeldelixMoPubSdkWrapper.updateConsent();

                            if (delegate != null) {
                                // Notify the delegate that the mediator SDK initialization is finished in the Android platform.
                                delegate.mediatorSdkInitializationFinished("mopub", "Initialization has been finished!");
                            }

                            AdLog.i(LOG_TAG, "MoPub SDK initialized.");
                        }
                    });

            // Initializes the implression tracker.
            initMoPubImpressionTracker();

        } catch (ClassNotFoundException e) {
            // MoPub SDK hasn't been integrated, skip MoPub initialization.
            return;

        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Failed to create SdkConfiguration$Builder: " + e.getMessage());
            }

        } catch (Exception e) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Failed to initialize MoPub SDK. " + e.getMessage());
            }
        }

        // Reached after every outcome except a missing MoPub class, which returns early; the
        // receiver reapplies consent on each local broadcast of the consent-changed action.
        BroadcastReceiver receiver = new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent)
            {
                MeldelixMoPubSdkWrapper.updateConsent();
            }
        };

        IntentFilter intentFilter = new IntentFilter("com.meldelix.ads.consent.changed");
        LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(receiver, intentFilter);
    }

    /**
     * Stores the list first, even when empty; a null or empty list returns here without starting
     * anything, which leaves the start to initializeMoPubSdkIfNecessary.
     */
    public void preInitializeNetworkSdks(String[] preInitializedNetworks) {
        AdLog.i(LOG_TAG, "Pre-initialize network SDKs.");
        this.preInitializedNetworks = preInitializedNetworks;

        if (!hasPreInitializedNetworks()) {
            return;
        }

        try {
            final MeldelixMoPubSdkWrapper mopubWrapper = new MeldelixMoPubSdkWrapper(adUnitId);

            mopubWrapper.enableMoPubLogger(isMoPubDebugLogEnabled);
            // The listed networks go to the wrapper as alternative networks, the counterpart of
            // setExcludedNetworks in the full start.
            mopubWrapper.setAlternativeNetworks(this.preInitializedNetworks);

            Object sdkConfiguration = mopubWrapper.buildSdkConfiguration();

            final long moPubInitTime = System.currentTimeMillis();

            mopubWrapper.callMoPubInitializationMethod("meldelixInitializeNetworkSdks",
                    context,
                    sdkConfiguration,
                    new Runnable() {

                        public void run() {

                            long timeToInitialize = System.currentTimeMillis() - moPubInitTime;

                            // Uses the captured argument rather than the field, with false so
                            // getNetworksMetadata reports every adapter, and the last flag true
                            // marks a pre-initialization.
                            reportService.reportMoPubInitialized(
                                    getNetworksMetadata(preInitializedNetworks, false),
                                    timeToInitialize,
                                    true);

                            AdLog.i(LOG_TAG, "Network SDK pre-initialized.");

                            // Initializes the MoPub SDK in next runloop.
                            (new Handler()).post(new Runnable() {

                                @Override
                                public void run() {
                                    // Runs after the callback returns, on the looper of the thread
                                    // that ran it; unless initialize has reset the field
                                    // meanwhile, the full start excludes the same networks.
                                    doInitializeMoPubSdk();
                                }
                            });
                        }
                    });

        } catch (ClassNotFoundException e) {
            // MoPub SDK hasn't been integrated, skip MoPub initialization.

        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException e) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Failed to create SdkConfiguration$Builder: " + e.getMessage());
            }

        } catch (Exception e) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Failed to pre-initialize network SDKs. " + e.getMessage());
            }
        }
    }

    private boolean hasPreInitializedNetworks() {
        return preInitializedNetworks != null && preInitializedNetworks.length > 0;
    }

    /**
     * Builds a map from adapter name to its sdkVersion and adapterVersion for each adapter config
     * entry. When callFromMoPubSDK is true, adapters whose class name is in networks are skipped.
     * For example, with networks holding adapter A's class name and configs for A and B, the full
     * start reports only B, while the pre-init call reports both. An entry that throws is logged
     * and left out.
     */
    private static Map<String, Map<String, String>> getNetworksMetadata(String[] networks, boolean callFromMoPubSDK) {
        Map<String, Map<String, String>> result = new HashMap<>();

        Map<String, Object> adapterConfigObjects = MeldelixMoPubSdkWrapper.getAdapterConfigObjects();
        for (Map.Entry<String, Object> entry : adapterConfigObjects.entrySet()) {
            try {
                Class adapterClz = MeldelixMoPubSdkWrapper.getMoPubClass(entry.getKey());

                if (callFromMoPubSDK) {
                    if (networks != null && Arrays.asList(networks).contains(adapterClz.getName())) {
                        continue;
                    }
                }

                final String adapterName = MeldelixMoPubSdkWrapper.getAdapterName(adapterClz, entry);
                final String sdkVersion = MeldelixMoPubSdkWrapper.getSdkVersion(adapterClz, entry);
                final String adapterVersion = MeldelixMoPubSdkWrapper.getAdapterVersion(adapterClz, entry);

                // A repeated adapter name replaces the earlier entry.
                result.put(adapterName, new HashMap<String, String>() {{
                    put("sdkVersion", sdkVersion);
                    put("adapterVersion", adapterVersion);
                }});

            } catch (Exception e) {
                // Ignores all exception.
                if (AdLog.isEnabled()) {
                    AdLog.e(LOG_TAG, "getNetworksMetadata failed for " + entry.getKey() + " with message: " + e.getMessage());
                }
            }
        }
        return result;
    }

    private void initMoPubImpressionTracker() {
        try {
            // Passes this mediator as the delegate, so tracked impressions arrive in
            // didTrackMoPubImpression; any failure is only logged and leaves the field unchanged.
            meldelixMoPubImpressionTracker = MeldelixMoPubSdkWrapper.createImpressionTracker(this);

        } catch (ClassNotFoundException e) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Failed to load class: " + e);
            }
        } catch (NoSuchMethodException e) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Failed to find method: " + e);
            }
        } catch (IllegalAccessException | InstantiationException | InvocationTargetException e) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Failed to initialize meldelixMoPubImpressionTracker: ", e);
            }
        } catch (Exception e) {
            if (AdLog.isEnabled()) {
                AdLog.e(LOG_TAG, "Failed to initialize meldelixMoPubImpressionTracker: ", e);
            }
        }
    }

    // Tracks the MoPub impression data.
    @Override
    public void didTrackMoPubImpression(JSONObject data) {
        // Impressions are dropped while no delegate is set, before any conversion work.
        if (delegate == null) {
            return;
        }

        MeldelixImpressionData meldelixImpressionData = MeldelixImpressionData.createMoPubImpressionData(data);
        // A null result from createMoPubImpressionData is not forwarded.
        if (meldelixImpressionData != null) {
            delegate.didTrackImpression(meldelixImpressionData);
        }
    }
}
