/*
 * Remembers, for each buddy uid, when chips were last sent, and answers whether a day has passed
 * since. getInstance returns one shared object but rebinds its context and reloads the private
 * preferences file on each call, so it must run before setBuddy or isValidToSendChips.
 */
package com.meldelix.livepoker;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class ChipGiftingPreferences {
    private static SharedPreferences preferences;
    /**
     * 24 hours in milliseconds: 86,400,000.
     */
    private static final long MILISECONDS_BETWEEN_SENDINDG = 24 * 60 * 60 * 1000;
    private static final String PREFS_NAME = "ChipGiftingPreferences";

    private static ChipGiftingPreferences chipGiftingPreferences = new ChipGiftingPreferences();
    private Context context;

    private ChipGiftingPreferences() {

    }

    public static final ChipGiftingPreferences getInstance(Context context) {
        chipGiftingPreferences.setContext(context);
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return chipGiftingPreferences;
    }

    public void setBuddy(String pUid, Date pDate) {

        final SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(pUid, pDate.getTime());
        editor.commit();
    }

    public boolean isValidToSendChips(String pUid) {
        final Date today = new Date();
        final Date tmp;
        final long dateLong = preferences.getLong(pUid, -1);
        final boolean isValid;
        // An absent uid reads as -1 and is always valid; otherwise sending is allowed only once
        // strictly more than 24 hours have passed, so a send 23 hours ago is refused and one 25
        // hours ago is allowed.
        if (dateLong == -1) {
            isValid = true;
        } else {
            tmp = new Date(dateLong);
            if ((today.getTime() - tmp.getTime()) > MILISECONDS_BETWEEN_SENDINDG) {
                isValid = true;
            } else {
                isValid = false;
            }
        }
        return isValid;
    }

    public Context getContext() {
        return context;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
