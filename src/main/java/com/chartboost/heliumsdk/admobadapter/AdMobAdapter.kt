package com.chartboost.heliumsdk.admobadapter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.ad.HeliumBannerAd
import com.chartboost.heliumsdk.domain.AdIdentifier
import com.chartboost.heliumsdk.domain.Bid
import com.chartboost.heliumsdk.domain.PartnerAdLoadRequest
import com.chartboost.heliumsdk.proxies.BasePartnerProxy
import com.chartboost.heliumsdk.utils.HeliumAdapter
import com.chartboost.heliumsdk.utils.LogController
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * AdMob Mediation Partner Adapter available for the Helium SDK.
 *
 * Interstitials, Rewarded, and Banner formats supported.
 */

class AdMobAdapter : HeliumAdapter {

    /**
     * The version of this adapter.
     * */
    override val adapterVersion = "3.3.2.0"

    private var isGDPR = false
    private var personalizedAds = true
    private var ccpaHasGivenConsent: Boolean? = null

    companion object {
        private const val IS_HYBRID_SETUP_KEY = "is_hybrid_setup"
    }

    override suspend fun getBidderMutables(adIdentifier: AdIdentifier?) = hashMapOf<String, String>()

    /**
     * Get the AdMob SDK version.
     *
     * @return String representing the AdMob SDK version.
     */
    override val version: String
        get() = MobileAds.getVersion().toString()

    /**
     * Initialize the AdMob SDK so that it is ready to request ads.
     *
     * @param context The current [Context].
     * @param credentials The partner credentials.
     * @param partnerAdapterInitListener Your network adapter’s init handler. Call
     * [BasePartnerProxy.PartnerAdapterInitListener.onAdapterInit] (or equivalent) when your
     * network’s SDK init completes with success or error.
     */
    override fun setUp(context: Context, credentials: HashMap<*,*>, partnerAdapterInitListener: BasePartnerProxy.PartnerAdapterInitListener) {
        // This call must come before initialize so that MobileAds does not start its own mediation
        // adapters during init.
        MobileAds.disableMediationAdapterInitialization(context)
        MobileAds.initialize(context) { initializationStatus ->
            val status = initializationStatus.adapterStatusMap[MobileAds::class.java.name]
            if (status == null) partnerAdapterInitListener.onAdapterInit(Error("Failed to start AdMob. Initialization status is null."))
            else if (status.initializationState == AdapterStatus.State.READY) partnerAdapterInitListener.onAdapterInit(null)
            else partnerAdapterInitListener.onAdapterInit(Error("Failed to start. Initialization State: ${status.initializationState}. Description: ${status.description}"))
        }
    }

    /**
     * Discard of any unnecessary resources for the given [ad] object.
     */
    override fun invalidate(context: Context?, ad: Any) {
        // Only an AdView is destroyed. Other ad objects are left as they are.
        if (ad is AdView) ad.destroy()
    }

    override fun load(context: Context, adType: Int, bid: Bid, partnerAdLoadRequest: PartnerAdLoadRequest, partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener) {
        val loadRequestIdentifier = partnerAdLoadRequest.identifier
        // A missing setting becomes the string "null", which toBoolean reads as false. Only
        // "true", in any case, turns the hybrid setup on.
        val isHybridSetup = partnerAdLoadRequest.partnerSettings[IS_HYBRID_SETUP_KEY].toString().toBoolean()

        // Every load is started on the main thread. An adType other than 0, 1 or 2 starts nothing
        // and never calls the listener.
        CoroutineScope(Dispatchers.Main).launch {
            val adUnitId = bid.partnerPlacementName
            when (adType) {
                // interstitial
                0 -> {
                    loadInterstitial(context, loadRequestIdentifier, isHybridSetup, adUnitId, partnerAdapterAdListener)
                }
                // rewarded
                1 -> {
                    loadRewarded(context, loadRequestIdentifier, isHybridSetup, adUnitId, partnerAdapterAdListener)
                }
                // banner
                2 -> {
                    loadBanner(context, loadRequestIdentifier, isHybridSetup, adUnitId, bid.size, partnerAdapterAdListener)
                }
            }
        }
    }

    override fun show(context: Context, adUnitID: String, adType: Int, ad: Any, partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener) {
        when (adType) {
            // interstitial
            0 -> {
                // A full-screen show needs an Activity. Without one, the failure is reported
                // through onAdapterShowedAd with error code 7.
                if (context !is Activity) partnerAdapterAdListener.onAdapterShowedAd(
                    ad,
                    HeliumAdError("Failed to show ad: Context is not an Activity", 7)
                )
                else CoroutineScope(Dispatchers.Main).launch {
                    (ad as InterstitialAd).show(context)
                }
            }
            // rewarded
            1 -> {
                if (context !is Activity) partnerAdapterAdListener.onAdapterShowedAd(
                    ad,
                    HeliumAdError("Failed to show ad: Context is not an Activity", 7)
                )
                else CoroutineScope(Dispatchers.Main).launch {
                    (ad as RewardedAd).show(context) { rewardItem ->
                        partnerAdapterAdListener.onAdapterRewardedAd(ad, "${rewardItem.type} : ${rewardItem.amount}", null)
                    }
                }
            }
            // banner
            2 -> {
                // Nothing is displayed here for a banner. Only success is reported, on the main
                // thread.
                CoroutineScope(Dispatchers.Main).launch {
                    partnerAdapterAdListener.onAdapterShowedAd(ad, null)
                }
            }
        }
    }

    override fun readyToShow(adType: Int, ad: Any): Boolean {
        // The answer depends only on the ad's type. adType is ignored, and an ad that was already
        // shown still counts as ready.
        return ad is InterstitialAd
                || ad is RewardedAd
                || ad is AdView
    }

    override fun setGDPR(isSubjectToGDPR: Boolean) {
        isGDPR = isSubjectToGDPR
        LogController.d("[Privacy] isGDPR set $isSubjectToGDPR")
    }

    override fun setUserConsent(hasGivenGDPRConsent: Boolean) {
        // Only a consent value given while GDPR applies changes personalizedAds, so
        // setGDPR(true) must come first for it to count.
        if (isGDPR) {
            personalizedAds = hasGivenGDPRConsent
            LogController.d("[Privacy] personalizedAds set $hasGivenGDPRConsent")
        }
    }

    override fun setCCPA(hasGivenCCPAConsent: Boolean) {
        ccpaHasGivenConsent = hasGivenCCPAConsent
        LogController.d("[Privacy] ccpaHasGivenConsent set $hasGivenCCPAConsent")
    }

    override fun setCOPPA(isSubjectToCoppa: Boolean) {
        // true maps to 1 and false maps to 0.
        val tagForChildDirectedTreatment = if (isSubjectToCoppa) 1 else 0
        LogController.d("[Privacy] tagForChildDirectedTreatment set $tagForChildDirectedTreatment")

        // The current configuration is rebuilt through toBuilder, so settings made elsewhere on it
        // are kept.
        MobileAds.setRequestConfiguration(
            MobileAds.getRequestConfiguration()
                .toBuilder()
                .setTagForChildDirectedTreatment(tagForChildDirectedTreatment)
                .build()
        )
        LogController.d("[Privacy] MobileAds#setRequestConfiguration(MobileAds#getRequestConfiguration##setTagForChildDirectedTreatment($tagForChildDirectedTreatment))")
    }

    override fun getBidderConstants() = hashMapOf<String, String>()

    /**
     * A fresh bundle is built for each request, so privacy changes apply from the next load
     * onward. A CCPA value that was never set (null) gives "1YY-", the same as false.
     */
    private fun buildPrivacyConsents() = Bundle().apply {
        // if the user has NOT given personalized ads consent
        if (!personalizedAds) {
            // The key is added only when consent was refused. Otherwise it is left out entirely.
            putString("npa", "1")
            LogController.d("[Privacy] buildPrivacyConsents npa set 1")
        }

        // "1YN-" if the user HAS given CCPA consent, "1YY-" otherwise
        putString("IABUSPrivacy_String", if (ccpaHasGivenConsent == true) "1YN-" else "1YY-")
        LogController.d("[Privacy] buildPrivacyConsents \"IABUSPrivacy_String\" set ${if (ccpaHasGivenConsent == true) "1YN-" else "1YY-"}")
    }

    private fun buildRequest(loadRequestIdentifier: String, isHybridSetup: Boolean): AdRequest {
        val bundle = buildPrivacyConsents().apply {
            // The request id and hybrid flag are sent only for hybrid setups. Other requests carry
            // only the privacy extras.
            if (isHybridSetup) {
                putString("placement_req_id", loadRequestIdentifier)
                putBoolean(IS_HYBRID_SETUP_KEY, isHybridSetup)
            }
        }

        // The extras are keyed to Google's AdMob mediation adapter class, not to this class of the
        // same simple name.
        return AdRequest.Builder()
            .addNetworkExtrasBundle(com.google.ads.mediation.admob.AdMobAdapter::class.java, bundle)
            .build()
    }

    /**
     * Attempt to load an interstitial ad.
     *
     * @param context The current [Context].
     * @param loadRequestIdentifier The identifier of the load request.
     * @param isHybridSetup Whether the placement is set up as hybrid.
     * @param adUnitID The AdMob ad unit ID.
     * @param partnerAdapterAdListener A [BasePartnerProxy.PartnerAdapterAdListener] to be notified of fullscreen ad events.
     */
    fun loadInterstitial(context: Context, loadRequestIdentifier: String, isHybridSetup: Boolean, adUnitID: String, partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener) {
        val interstitialLoadCallback =
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    // The full-screen callback is attached before the load is reported, so no
                    // show, impression or dismiss event is lost.
                    interstitialAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdImpression() {
                            partnerAdapterAdListener.onAdapterRecordedImpression(interstitialAd)
                        }
                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            partnerAdapterAdListener.onAdapterShowedAd(interstitialAd, HeliumAdError("Failed to show interstitial: $adError", 7))
                        }
                        override fun onAdShowedFullScreenContent() {
                            partnerAdapterAdListener.onAdapterShowedAd(interstitialAd)
                        }
                        override fun onAdDismissedFullScreenContent() {
                            partnerAdapterAdListener.onAdapterClosedAd(interstitialAd)
                        }
                    }
                    partnerAdapterAdListener.onAdapterLoadedAd(interstitialAd)
                }
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    // Every failure in this adapter uses error code 7. The loaded ad is omitted
                    // and only the error is passed.
                    partnerAdapterAdListener.onAdapterLoadedAd(error = HeliumAdError("Failed to load interstitial ad: $loadAdError", 7))
                }
            }

        InterstitialAd.load(
                context,
                adUnitID,
                buildRequest(loadRequestIdentifier, isHybridSetup),
                interstitialLoadCallback
        )
    }

    /**
     * Attempt to load a rewarded ad.
     *
     * @param context The current [Context].
     * @param loadRequestIdentifier The identifier of the load request.
     * @param isHybridSetup Whether the placement is set up as hybrid.
     * @param adUnitID The AdMob ad unit ID.
     * @param partnerAdapterAdListener A [BasePartnerProxy.PartnerAdapterAdListener] to be notified of fullscreen ad events.
     */
    fun loadRewarded(context: Context, loadRequestIdentifier: String, isHybridSetup: Boolean, adUnitID: String, partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener) {
        val rewardedLoadCallback =
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    // The callback is set before onAdapterLoadedAd for the same reason as for
                    // interstitials.
                    rewardedAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                        override fun onAdImpression() {
                            partnerAdapterAdListener.onAdapterRecordedImpression(rewardedAd)
                        }
                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            partnerAdapterAdListener.onAdapterShowedAd(rewardedAd, HeliumAdError("Failed to show rewarded ad: $adError", 7))
                        }
                        override fun onAdShowedFullScreenContent() {
                            partnerAdapterAdListener.onAdapterShowedAd(rewardedAd)
                        }
                        override fun onAdDismissedFullScreenContent() {
                            partnerAdapterAdListener.onAdapterClosedAd(rewardedAd)
                        }
                    }
                    partnerAdapterAdListener.onAdapterLoadedAd(rewardedAd)
                }
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    partnerAdapterAdListener.onAdapterLoadedAd(error = HeliumAdError("Failed to load rewarded ad: $loadAdError", 7))
                }
            }

        RewardedAd.load(
                context,
                adUnitID,
                buildRequest(loadRequestIdentifier, isHybridSetup),
                rewardedLoadCallback
        )
    }

    /**
     * Attempt to load a banner ad.
     *
     * @param context The current [Context].
     * @param loadRequestIdentifier The identifier of the load request.
     * @param isHybridSetup Whether the placement is set up as hybrid.
     * @param adUnitID The AdMob ad unit ID.
     * @param size The requested Helium banner size.
     * @param partnerAdapterAdListener A [BasePartnerProxy.PartnerAdapterAdListener] to be notified of banner ad events.
     */
    fun loadBanner(context: Context, loadRequestIdentifier: String, isHybridSetup: Boolean, adUnitID: String, size: HeliumBannerAd.HeliumBannerSize?, partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener) {
        // The listener, size and unit id are all set on the view before loadAd is called.
        val adView = AdView(context)
        val adListener = object: AdListener() {
            override fun onAdImpression() {
                partnerAdapterAdListener.onAdapterRecordedImpression(adView)
            }
            override fun onAdClicked() {
                partnerAdapterAdListener.onAdapterClickedAd(adView)
            }
            // Close and open events are deliberately not forwarded for banners.
            override fun onAdClosed() {}
            override fun onAdLoaded() {
                partnerAdapterAdListener.onAdapterLoadedAd(adView)
            }
            override fun onAdOpened() {}
            override fun onAdFailedToLoad(adError: LoadAdError) {
                partnerAdapterAdListener.onAdapterLoadedAd(error = HeliumAdError("Failed to load banner ad: $adError", 7))
            }
        }

        adView.adListener = adListener
        adView.adSize = heliumToAdMobBannerSize(size)
        adView.adUnitId = adUnitID
        adView.loadAd(buildRequest(loadRequestIdentifier, isHybridSetup))
    }

    /**
     * A null size, or any size not listed, falls back to the standard 320x50 BANNER.
     */
    private fun heliumToAdMobBannerSize(size: HeliumBannerAd.HeliumBannerSize?): AdSize {
        return when (size) {
            HeliumBannerAd.HeliumBannerSize.MEDIUM -> AdSize.MEDIUM_RECTANGLE
            HeliumBannerAd.HeliumBannerSize.LEADERBOARD -> AdSize.LEADERBOARD
            else -> AdSize.BANNER
        }
    }
}
