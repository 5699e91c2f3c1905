// Stand-in for the old Facebook Android SDK's Facebook class (sign-in service, not rebuilt).
// authorize() completes as the run says: the system property "facebook.authorize" holds the access
// token to hand out, or "cancel", or "error" (a FacebookError) or "dialog_error" (a DialogError).
// Unset, the sign-in is cancelled. The result arrives on the main thread, as after the SDK's dialog.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Facebook {

    public static final String TOKEN = "access_token";
    public static final String EXPIRES = "expires_in";
    public static final String AUTHORIZE_PROPERTY = "facebook.authorize";

    private String accessToken;
    private long accessExpires;

    /** The app id only names the app to the service, which the stand-in does not ask. */
    public Facebook(String appId) {
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        authorize(activity, permissions, 0, listener);
    }

    public void authorize(Activity activity, String[] permissions, int activityCode, final DialogListener listener) {
        final String answer = System.getProperty(AUTHORIZE_PROPERTY, "cancel");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (answer.equals("cancel")) {
                    listener.onCancel();
                } else if (answer.equals("error")) {
                    listener.onFacebookError(new FacebookError("authorization refused"));
                } else if (answer.equals("dialog_error")) {
                    listener.onError(new DialogError("login dialog failed"));
                } else {
                    accessToken = answer;
                    accessExpires = 0;
                    Bundle values = new Bundle();
                    values.putString(TOKEN, answer);
                    values.putString(EXPIRES, "0");
                    listener.onComplete(values);
                }
            }
        });
    }

    /** The single sign-on result; the stand-in has no sign-on activity, so there is nothing to do. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public boolean isSessionValid() {
        return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String token) {
        accessToken = token;
    }

    public long getAccessExpires() {
        return accessExpires;
    }

    public void setAccessExpires(long time) {
        accessExpires = time;
    }

    /** Callback of authorize(). */
    public static interface DialogListener {
        public void onComplete(Bundle values);
        public void onFacebookError(FacebookError e);
        public void onError(DialogError e);
        public void onCancel();
    }
}
