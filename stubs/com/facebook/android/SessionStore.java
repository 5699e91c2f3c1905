// Stand-in for SessionStore of the old Facebook SDK's sample app: keeps the access token and its
// expiry in SharedPreferences, so that a later launch can restore the session.
package com.facebook.android;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionStore {

    private static final String KEY = "facebook-session";

    public static boolean save(Facebook session, Context context) {
        return context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit()
                .putString(Facebook.TOKEN, session.getAccessToken())
                .putLong(Facebook.EXPIRES, session.getAccessExpires())
                .commit();
    }

    public static boolean restore(Facebook session, Context context) {
        SharedPreferences saved = context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
        session.setAccessToken(saved.getString(Facebook.TOKEN, null));
        session.setAccessExpires(saved.getLong(Facebook.EXPIRES, 0));
        return session.isSessionValid();
    }

    public static void clear(Context context) {
        context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
