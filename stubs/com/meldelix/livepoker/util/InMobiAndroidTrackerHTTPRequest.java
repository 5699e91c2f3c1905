// Stand-in for InMobi's install tracker request (an ad network's helper, not rebuilt): it posts
// nothing and reports that it did not post, so nothing is remembered as sent.
package com.meldelix.livepoker.util;

import android.content.Context;

public class InMobiAndroidTrackerHTTPRequest {

    private final String appId;

    public InMobiAndroidTrackerHTTPRequest(Context context, String appId) {
        this.appId = appId;
    }

    public boolean setupConnection() {
        Log.d("InMobiTracker", "post of " + appId + " not sent (stand-in)");
        return false;
    }
}
