// Stand-in for the Tapjoy SDK's TapjoyConnect (an ad/offer network, not rebuilt): the connect
// call is only logged; nothing is sent.
package com.tapjoy;

import android.content.Context;

public class TapjoyConnect {
    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        TapjoyLog.i("TapjoyConnect", "connect of " + appId + " not sent (stand-in)");
    }
}
