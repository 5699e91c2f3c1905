// Stand-in for Millennial Media's MMAdView (an ad network, not rebuilt): the app only uses it for
// the install conversion ping, which the stand-in does not send.
package com.millennialmedia.android;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

public class MMAdView extends FrameLayout {

    private final String appId;

    public MMAdView(Activity activity, String appId, String adType, int refreshInterval) {
        super(activity);
        this.appId = appId;
    }

    public void startConversionTrackerWithGoalId(String goalId) {
        Log.i("MMAdView", "conversion " + goalId + " of " + appId + " not sent (stand-in)");
    }
}
