// Stand-in for BaseRequestListener of the old Facebook SDK's sample app: a RequestListener whose
// errors are only logged, so subclasses override onComplete alone.
package com.facebook.android;

import android.util.Log;

public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {
    public void onFacebookError(FacebookError e) {
        Log.e("Facebook", e.getMessage());
    }
}
