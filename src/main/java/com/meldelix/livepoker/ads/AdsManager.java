/*
 * Decides whether an ad may be shown and picks one at random. A single lazily created instance
 * counts how many ad activities it has started. shouldDisplayAd compares that count with the limit
 * taken from the device's content. createRandomAd draws a source by weight, and only the
 * internal-ad share yields an Ad object.
 */
package com.meldelix.livepoker.ads;

import android.content.Context;
import android.content.Intent;

import com.meldelix.livepoker.ads.impl.SimpleBitmapWithLinkAd;
import com.meldelix.livepoker.application.BuildSettings;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.util.IntentExtraDataHelper;
import com.meldelix.livepoker.zlib.ZAds;
import com.meldelix.livepoker.zlib.util.ZPurchaseLevel;

import java.net.URL;
import java.util.Random;

public class AdsManager {

    // ******************************************************************************
    // Data members
    
    private static AdsManager INSTANCE;
    
    /**
     * Only startAdActivity increments this count and nothing resets it, so the limit holds for the
     * life of the instance.
     */
    private int adsDisplayed;
    
    // ******************************************************************************
    // Lifetime
    
    public static AdsManager getInstance() {
        if(INSTANCE == null) {
            INSTANCE = new AdsManager();
        }
        return INSTANCE;
    }
    
    // ******************************************************************************
    // Other interface
    
    public boolean shouldDisplayAd() {
        ZAds zAds = Device.getInstance().getZContent().getZAds();
        // Without ad configuration no ad is shown.
        if(zAds == null)
            return false;
        if(this.adsDisplayed >= zAds.getAdsLimit())
            return false;
        // Ads are shown only for the two free purchase levels. The current build level,
        // LIVE_POKER_10K_FREE, passes this test.
        if((BuildSettings.PURCHASE_LEVEL == ZPurchaseLevel.LIVE_POKER_FREE) || (BuildSettings.PURCHASE_LEVEL == ZPurchaseLevel.LIVE_POKER_10K_FREE))
            return true;
        return false;
    }
    
    public void startAdActivity(Ad ad, Context context) {
        Intent intent = new Intent(context, AdActivity.class);
        // The ad reaches AdActivity as an intent extra under the key "ad". The counter rises as
        // soon as the start is requested.
        IntentExtraDataHelper.putExtraData(intent, "ad", ad);
        context.startActivity(intent);
        this.adsDisplayed++;
    }
    
    public Ad createRandomAd() {
        ZAds zAds = Device.getInstance().getZContent().getZAds();
        int totalWeight = zAds.getAdMobWeight() + zAds.getInternalAdWeight() + zAds.getMobClixAdWeight();
        // The draw runs from 0 to totalWeight-1. For weights 5, 3 and 2, choices 0 to 4 return
        // null, choices 5 to 7 build an internal ad from the configured texts and URLs, and every
        // other value also returns null. If all three weights are 0, nextInt throws
        // IllegalArgumentException.
        int choice = new Random().nextInt(totalWeight);
        if(choice < zAds.getAdMobWeight()) {
            return null;
        } else if(choice < zAds.getAdMobWeight() + zAds.getInternalAdWeight()) {
            CharSequence headerText = zAds.getInternalAdHeaderText();
            CharSequence footerText = zAds.getInternalAdFooterText();
            URL contentURL = zAds.getInternalAdContentImageURL();
            URL targetURL = zAds.getInternalAdTargetURL();
            return new SimpleBitmapWithLinkAd(headerText, footerText, contentURL, targetURL);
        } else if(choice < zAds.getMobClixAdWeight()) {
            return null;
        } else {
            return null;
        }
    }
    
}
