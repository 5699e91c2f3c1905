/*
 * Gives each purchase level a numeric code as a decimal string, so LIVE_POKER_10K_FREE yields
 * "1000".
 */
package com.meldelix.livepoker.zlib.util;

public enum ZPurchaseLevel {
    LIVE_POKER_FREE(0),
    LIVE_POKER_10K_FREE(1000);

    private int pl;

    ZPurchaseLevel(int pl) {
        this.pl = pl;
    }

    public String getPurchaseLevel() {
        return Integer.toString(this.pl);
    }

}
