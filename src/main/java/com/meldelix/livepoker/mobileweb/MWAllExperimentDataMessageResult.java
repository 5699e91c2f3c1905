/*
 * Parses an experiment-data reply made of an integer err field and a variant field. The variant
 * field is a string holding a JSON array of name/value pairs, which are indexed by name for the
 * three getters.
 */
package com.meldelix.livepoker.mobileweb;

import com.meldelix.livepoker.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MWAllExperimentDataMessageResult {

    public static final String EXPERIMENT_ZMC_ENABLED = "android_poker_zmc_chip";
    public static final String EXPERIMENT_INVITES = "android_poker_5_0_invites"; 
    public static final String EXPERIMENT_INVITES_DEFAULT = "android_poker_invites_5_0_default";
    public static final String EXPERIMENT_PROMPT = "android_poker_invites_5_0_prompt"; 
    public static final String EXPERIMENT_PROMPT_TYPE = "android_poker_cg_promptoptimize";
    public static final String EXPERIMENT_PROMPT_TIME = "android_poker_lobbyprompttime";
    public static final String EXPERIMENT_RATING_CONTROL = "android_poker_incentivized_rating";
    public static final String EXPERIMENT_IN_APP_BILLING = "android_poker_in_app_billing";
    public static final String EXPERIMENT_HOME_SHORTCUT_CONTROL = "android_poker_incentivized_homescreen_shortcut";

    /**
     * Maps each variant name to its integer value. If a name repeats, the last value read is kept.
     */
    private Map<String,Integer> mValues;

    public int errorCode;
    
    /**
     * Entries are added in order, so a malformed entry stops the loop but keeps the entries before
     * it. For a variant string holding [{"n":"a","v":2}], the map ends up holding a→2.
     */
    public MWAllExperimentDataMessageResult(JSONObject json)
    {
        try
        {
            Log.i("MWAllExperimentDataMessageResult", "Data " + json.toString());
            errorCode = json.getInt("err");
            mValues = new HashMap<String, Integer>();
            
            String values = json.getString("variant");
            JSONArray obj = new JSONArray(values);
            for (int i=0; i < obj.length(); i++) {
                mValues.put(obj.getJSONObject(i).getString("n"), obj.getJSONObject(i).getInt("v"));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }               
    }

    /**
     * True only for a present, positive value: 2 gives true, while 0 or a missing name gives
     * false.
     */
    public boolean getExperimentBoolean(String name)
    {
        return (mValues.get(name) != null &&
                mValues.get(name) > 0);
    }

    public int getExperimentInt(String name)
    {
        return mValues.get(name) == null ? 0 : mValues.get(name);
    }
    
    /**
     * Returns null for an absent name, unlike getExperimentInt, which turns a missing name into 0.
     */
    public Integer getExperimentInteger(String name) {
        return mValues.get(name);
    }
}
