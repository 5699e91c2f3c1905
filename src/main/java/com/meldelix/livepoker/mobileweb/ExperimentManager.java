/*
 * Fetches experiment variants from the server in one blocking call and keeps them in a lazily
 * created singleton whose getters expose the chosen values. retrieveExperimentVariants builds the
 * request with MWMAttributesHelper and sends it through MWMessage. It then hands the EXP_VAR2
 * sub-object of the reply to receiveExperimentData, which copies each variant into a field. When
 * the ZMC variant is on, a second, asynchronous ZMC_ENABLED message goes out. The manager
 * registers itself as an observer first, so onCommandSuccess can route the reply to
 * receiveZMCEnabled, which may start loading chip gift lists.
 */
package com.meldelix.livepoker.mobileweb;

import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ExperimentManager implements MWNotifications.MWNotificationObserver {
    
    private static final String TAG = "ExperimentManager";
    
    private static ExperimentManager EMINSTANCE;
    private boolean mZMCEnabled;
    private int mPromptType;
    private int mPromptTime;
    private int mRateControl;
    private int mHomeShortCutControl;
    /**
     * Boxed so that a variant missing from the reply stays null instead of becoming 0. The other
     * fields default to false or 0 until a successful reply arrives.
     */
    private Integer mInAppBilling = null;

    public static ExperimentManager getInstance(){
        if (EMINSTANCE == null) {
            EMINSTANCE = new ExperimentManager();
        }
        return EMINSTANCE;
    }

    /**
     * Blocks until the reply arrives, so it must run on a thread that may wait on the network.
     * Helper, transport and JSON failures are only printed, and the fields keep their earlier
     * values. getJSONObject throws when the reply holds no EXP_VAR2 object.
     */
    public void retrieveExperimentVariants() {
      try {
          Map<String, String> experimentArgs = null;
          experimentArgs = MWMAttributesHelper.generateAllExperimentDataMessageAttributes();
          MWMessage expMessage = new MWMessage(experimentArgs);
          receiveExperimentData(expMessage.sendSynchronously().getJSONObject(MWMAttributesHelper.MWMCOMMAND_EXPERIMENT_DATA));
      } catch (MWMAttributesHelper.MWMAttributesHelperException e) {
          e.printStackTrace();
      } catch (MWMessage.MWMessageException e) {
          e.printStackTrace();
      } catch (JSONException e) {
          e.printStackTrace();
      }
    }
    
    public boolean isZmcEnabled(){
        return mZMCEnabled;
    }
    
    public int getPromptType(){
        return mPromptType;
    }
    
    public int getPromptTime(){
        return mPromptTime;
    }
    
    public int getRateControl(){
        return mRateControl;
    }
    
    public Integer getInAppBilling() {
        return mInAppBilling;
    }
    
    public int getHomeShortCutControl(){
        return mHomeShortCutControl;
    }
    
    private void receiveExperimentData(JSONObject response) {
        
        MWAllExperimentDataMessageResult experimentResult = new MWAllExperimentDataMessageResult(response);
        // An error code of zero or below is logged and leaves every field unchanged. Only a
        // positive code lets the variants be copied.
        if (experimentResult.errorCode <= 0) {
            Log.e(TAG, "Experiment data error " + experimentResult.errorCode );
        } else {
            // ZMC
            mZMCEnabled = experimentResult.getExperimentBoolean(MWAllExperimentDataMessageResult.EXPERIMENT_ZMC_ENABLED);
            // Prompts
            mPromptType = experimentResult.getExperimentInt(MWAllExperimentDataMessageResult.EXPERIMENT_PROMPT_TYPE);
            // Rating Prompt Time
            mPromptTime = experimentResult.getExperimentInt(MWAllExperimentDataMessageResult.EXPERIMENT_PROMPT_TIME);
            // Rating Prompt Control
            mRateControl = experimentResult.getExperimentInt(MWAllExperimentDataMessageResult.EXPERIMENT_RATING_CONTROL);
            //In App Billing
            mInAppBilling = experimentResult.getExperimentInteger(MWAllExperimentDataMessageResult.EXPERIMENT_IN_APP_BILLING);
            // Incentivized Home Shortcut
            mHomeShortCutControl = experimentResult.getExperimentInt(MWAllExperimentDataMessageResult.EXPERIMENT_HOME_SHORTCUT_CONTROL);
            
            Log.i(TAG, "ZMCEnabled: " + mZMCEnabled + " PromptType: " + mPromptType + " PromptTime: "+mPromptTime + " RateVariant: "+mRateControl);
            
            if (mZMCEnabled) {
                Log.i(TAG, "ZMC enabled");
                Map<String, String> experimentArgs = null;
                experimentArgs = MWMAttributesHelper.generateZMCEnabledMessageAttributes();
                MWMessage expMessage = new MWMessage(experimentArgs);
                // The observer is added before send(), so it is already in place when the
                // asynchronous reply is dispatched.
                MWNotifications.getInstance().addObserver(MWMAttributesHelper.MWMCOMMAND_ZMC_ENABLED, this);
                expMessage.send();
            }
        }
    }
    
    private void receiveZMCEnabled(JSONObject response) {
        
        try{
            // A missing or non-integer res field ends up in the catch block, and nothing is
            // loaded.
            int res = response.getInt("res");
            if (res > 0) {
                // free chip gift account enabled, so retrieve data
                Device.getInstance().getGiftsData().retrieveChipGiftLists();
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }
    
    @Override
    public void onCommandSuccess(MWMessage message, String commandName, JSONObject attributes) {
        // Both checks run independently. Whichever command matched, the observer is then removed
        // for that command name, so each registration handles exactly one reply.
        if (commandName.equals(MWMAttributesHelper.MWMCOMMAND_EXPERIMENT_DATA)) {
            receiveExperimentData(attributes);
        } 
        if (commandName.equals(MWMAttributesHelper.MWMCOMMAND_ZMC_ENABLED)){
        	receiveZMCEnabled(attributes);
        }
        MWNotifications.getInstance().removeObserver(commandName, this);
    }

    @Override
    public void onCommandFailure(MWMessage message, String commandName, Exception e) {
    	// Failures are only printed, and the observer stays registered for that command.
    	e.printStackTrace();
    }
}
