/*
 * Build-time switches: the server to connect to, the purchase level, and the credit-service keys.
 * AdsManager.shouldDisplayAd reads PURCHASE_LEVEL, so changing it changes whether ads appear.
 */
package com.meldelix.livepoker.application;

import com.meldelix.livepoker.zlib.util.ZPurchaseLevel;
import com.meldelix.livepoker.zlib.util.ZServer;

public class BuildSettings {

    public static final ZServer SERVER = ZServer.PRODUCTION;

    public static final ZPurchaseLevel PURCHASE_LEVEL = ZPurchaseLevel.LIVE_POKER_10K_FREE;

    // tapjoy credit stuff
    public static final String TAPJOY_APP_ID = "YOUR_TAPJOY_APP_ID";
    public static final String TAPJOY_SECURITY_KEY = "YOUR_TAPJOY_SECURITY_KEY";

}
