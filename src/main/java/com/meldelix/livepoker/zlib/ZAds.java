package com.meldelix.livepoker.zlib;

import java.net.URL;

/**
 * The ad settings AdsManager reads: how many ads a session shows, the weights of the ad kinds,
 * and the internal ad's texts and links. Nothing sets ZContent's ZAds yet, so no ad is shown.
 */
public class ZAds {
    private int adsLimit;
    private int adMobWeight;
    private int internalAdWeight;
    private int mobClixAdWeight;
    private CharSequence internalAdHeaderText;
    private CharSequence internalAdFooterText;
    private URL internalAdContentImageURL;
    private URL internalAdTargetURL;

    public int getAdsLimit() {
        return adsLimit;
    }

    public int getAdMobWeight() {
        return adMobWeight;
    }

    public int getInternalAdWeight() {
        return internalAdWeight;
    }

    public int getMobClixAdWeight() {
        return mobClixAdWeight;
    }

    public CharSequence getInternalAdHeaderText() {
        return internalAdHeaderText;
    }

    public CharSequence getInternalAdFooterText() {
        return internalAdFooterText;
    }

    public URL getInternalAdContentImageURL() {
        return internalAdContentImageURL;
    }

    public URL getInternalAdTargetURL() {
        return internalAdTargetURL;
    }
}
