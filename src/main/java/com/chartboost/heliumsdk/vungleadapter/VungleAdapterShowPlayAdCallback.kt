package com.chartboost.heliumsdk.vungleadapter

import com.chartboost.heliumsdk.ad.HeliumAdError
import com.chartboost.heliumsdk.proxies.BasePartnerProxy
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.error.VungleException

/**
 * Called after an attempt was made to show an ad.
 * @param partnerAdapterAdListener The ad listener to notify the BasePartnerProxy with.
 * @param vungleAdapter The VungleAdapter instance.
 * @param adUnitID The ad unit whose cached ad markup is dropped once the ad ends or fails.
 */
class VungleAdapterShowPlayAdCallback internal constructor(
    private val partnerAdapterAdListener: BasePartnerProxy.PartnerAdapterAdListener,
    private val vungleAdapter: VungleAdapter,
    private val adUnitID: String
) : PlayAdCallback {

    override fun onAdStart(id: String) {
        partnerAdapterAdListener.onAdapterShowedAd(id, null)
    }

    /**
     * @deprecated Deprecated by Vungle. Use onAdEnd(String) instead.
     */
    @Deprecated("Deprecated by Vungle. Use onAdEnd(String) instead.")
    override fun onAdEnd(id: String, completed: Boolean, isCTAClicked: Boolean) {
        // Do nothing here
    }

    /**
     * Markup is keyed by adUnitID, not the id Vungle passes. It is removed before the close is
     * reported, so any work the close triggers finds it already gone.
     */
    override fun onAdEnd(id: String) {
        vungleAdapter.vungleADMs?.remove(adUnitID)
        partnerAdapterAdListener.onAdapterClosedAd(id, null)
    }

    override fun onAdClick(id: String) {
        partnerAdapterAdListener.onAdapterClickedAd(id, null)
    }

    override fun onAdRewarded(id: String) {
        partnerAdapterAdListener.onAdapterRewardedAd(id, "", null)
    }

    override fun onAdLeftApplication(id: String) {
        // Do nothing here
    }

    /**
     * A failed show is reported through onAdapterShowedAd with a HeliumAdError, the same call
     * onAdStart uses for success. The cached markup is dropped first so a failed ad is not shown
     * again.
     */
    override fun onError(placementReferenceId: String, exception: VungleException) {
        vungleAdapter.vungleADMs?.remove(adUnitID)
        partnerAdapterAdListener.onAdapterShowedAd(
            placementReferenceId,
            HeliumAdError("Vungle Show error $placementReferenceId ${exception.message}", 7)
        )
    }

    override fun onAdViewed(id: String) {
        partnerAdapterAdListener.onAdapterRecordedImpression(id, null)
    }

    override fun creativeId(creativeId: String) {
        // Do nothing here.
    }
}
