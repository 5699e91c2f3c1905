/*
 * Keeps one process-wide alcohol-restriction flag, which is loaded from a private preferences file
 * and written back to it. initWithContext must run before save, because save uses the preferences
 * that initWithContext opens.
 */
package com.meldelix.livepoker;

import android.content.Context;
import android.content.SharedPreferences;

public class FBRestrictions {
    private static final String PREFS_NAME = "FBRestrictions";
    private static final String ALCOHOL_KEY = "alcohol";

    private static FBRestrictions restrictionInstance = new FBRestrictions();

    private SharedPreferences restrictionPreferences;
    private boolean isAlcoholRestricted;

    private FBRestrictions() {}
    public static final FBRestrictions getInstance()
    {
        return restrictionInstance;
    }

    public void initWithContext(Context theContext)
    {
        restrictionPreferences = theContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key counts as restricted, so a fresh install starts with the restriction on.
        isAlcoholRestricted = restrictionPreferences.getBoolean(ALCOHOL_KEY, true);
    }

    public void save()
    {
        SharedPreferences.Editor editor = restrictionPreferences.edit();
        editor.putBoolean(ALCOHOL_KEY, isAlcoholRestricted);
        // commit writes to disk synchronously on the calling thread.
        editor.commit();
    }

    /*
     * Getters.
     */
    public boolean isAlcoholRestricted()
    {
        return this.isAlcoholRestricted;
    }

    /*
     * Setters.
     */
    public void setAlcoholRestricted(boolean isAlcoholRestricted)
    {
        // Changes only the value in memory; it is stored once save is called.
        this.isAlcoholRestricted = isAlcoholRestricted;
    }
}
