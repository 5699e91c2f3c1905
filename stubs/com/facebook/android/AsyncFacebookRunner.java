// Stand-in for the old Facebook Android SDK's AsyncFacebookRunner: logout ends the session held
// in memory and reports on a background thread, as the SDK does; nothing is sent anywhere.
package com.facebook.android;

import android.content.Context;

public class AsyncFacebookRunner {

    private final Facebook facebook;

    public AsyncFacebookRunner(Facebook facebook) {
        this.facebook = facebook;
    }

    public void logout(Context context, final RequestListener listener) {
        new Thread() {
            @Override
            public void run() {
                facebook.setAccessToken(null);
                facebook.setAccessExpires(0);
                listener.onComplete("true");
            }
        }.start();
    }

    /** Callback of the asynchronous requests. */
    public static interface RequestListener {
        public void onComplete(String response);
        public void onFacebookError(FacebookError e);
    }
}
