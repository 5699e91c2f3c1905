/*
 * Builds the key/value maps that MWMessage turns into request URLs, with one static method per
 * server command. Every map carries cmd, naming the command, and php, naming the script. MWMessage
 * uses php for the path and cmd for routing each reply, and appends every other key as a query
 * parameter. Most maps also add the access token from PokerFacebookClient. That token is read on
 * each call, so a map holds whatever token was current when it was built. The MWMCOMMAND constants
 * double as the names under which replies are looked up and observers register.
 */
package com.meldelix.livepoker.mobileweb;

import com.meldelix.livepoker.application.BuildSettings;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.facebook.PokerFacebookClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MWMAttributesHelper {

    /**
     * Each count is sent as the v value next to its experiment name n in the experiment-data
     * request. Nothing in this class assigns them.
     */
    private static int android_poker_zmc_chip_Count = 2;
    private static int android_poker_invites_mfs_5_0_Count = 2;
    private static int android_poker_invites_5_0_default_window_Count = 3;
    private static int android_poker_invites_5_0_prompt1_Count = 3;
    private static int android_poker_cg_promptoptimize_Count = 4;
    private static int android_poker_lobbyprompttime_Count = 3;
    private static int android_poker_incentivized_rating_Count = 2;
    private static int android_poker_in_app_billing_Count = 3;
    private static int android_poker_incentivized_home_shortcut_Count = 2;
    
    /**
     * Wraps the JSONException that building the experiment request can raise, so callers catch a
     * single helper-specific type.
     */
    public static class MWMAttributesHelperException extends Exception
    {
        private static final long serialVersionUID = 210012385367732277L;

        public MWMAttributesHelperException(Throwable throwable)
        {
            super(throwable);
        }
    }

    /**
     * Each name is used twice: as the cmd parameter, and as the key MWMessage reads from the reply
     * and dispatches under, which is what ExperimentManager registers for.
     */
    public static String MWMCOMMAND_EXPERIMENT_DATA = "EXP_VAR2";
    public static String MWMCOMMAND_ZMC_ENABLED = "ZMC_ENABLED";
    public static String MWMCOMMAND_FUSE = "FUSE";
    public static String MWMCOMMAND_SMS_INVITE = "INCENTIVIZED_GET_SMS_BODY";
    public static String MWMCOMMAND_EMAIL_INVITE = "INCENTIVIZED_GET_EMAIL_BODY";
    public static String MWMCOMMAND_SFXSERVER = "SFX";
    public static String MWMCOMMAND_TABLE_LIST = "TABLELIST";
    public static String MWMCOMMAND_HEART_BEAT = "HEARTBEAT";
    public static String MWMCOMMAND_ZUSER_FEED = "ZUSERFEED";
    public static String MWMCOMMAND_ZOOM_INFO = "ZOOM";
    public static String MWMCOMMAND_FRIENDS_UIDS = "FRIENDS";
    public static String MWMCOMMAND_OPT_INS = "GET_OPT_IN";
    public static String MWMCOMMAND_CHIP_GIFT_LIST = "ZMC_LIST";
    public static String MWMCOMMAND_SENT_GIFT_LIST = "LIST_CHIP_GIFT_SEND";
    public static String MWMCOMMAND_ZMC_ACCEPT_GIFT = "ZMC_ACCEPT";
    public static String MWMCOMMAND_ZMC_IGNORE_GIFT = "ZMC_IGNORE";
    public static String MWMCOMMAND_ZMC_SEND_GIFT = "ZMC_SEND";

    /**
     * Serialises nine pairs, each shaped like {"n": name, "v": count}, into one JSON array string
     * stored under exps. The array order differs from the order in which the objects are built,
     * with billing appended last. A JSONException from any put is rethrown wrapped.
     */
    public static Map<String, String> generateAllExperimentDataMessageAttributes() throws MWMAttributesHelperException {
        try {
            JSONObject zmcChipGiftExp = new JSONObject();
            // Written as a literal, but it equals EXPERIMENT_ZMC_ENABLED, which ExperimentManager
            // looks up in the reply. A reply entry is found only under exactly the same string.
            zmcChipGiftExp.put("n", "android_poker_zmc_chip");
            zmcChipGiftExp.put("v", android_poker_zmc_chip_Count);

            JSONObject invitesMFSExp_5_0 = new JSONObject();
            invitesMFSExp_5_0.put("n", "android_poker_5_0_invites");
            invitesMFSExp_5_0.put("v", android_poker_invites_mfs_5_0_Count);

            JSONObject invitesDefaultWindowTypeExp_5_0 = new JSONObject();
            invitesDefaultWindowTypeExp_5_0.put("n", "android_poker_invites_5_0_default");
            invitesDefaultWindowTypeExp_5_0.put("v", android_poker_invites_5_0_default_window_Count);

            JSONObject invitesPrompt1Exp_5_0 = new JSONObject();
            invitesPrompt1Exp_5_0.put("n", "android_poker_invites_5_0_prompt");
            invitesPrompt1Exp_5_0.put("v", android_poker_invites_5_0_prompt1_Count);
            
            JSONObject lobbyPrompt = new JSONObject();
            lobbyPrompt.put("n", MWAllExperimentDataMessageResult.EXPERIMENT_PROMPT_TYPE);
            lobbyPrompt.put("v", android_poker_cg_promptoptimize_Count);
            
            JSONObject lobbyPromptTime = new JSONObject();
            lobbyPromptTime.put("n", MWAllExperimentDataMessageResult.EXPERIMENT_PROMPT_TIME);
            lobbyPromptTime.put("v", android_poker_lobbyprompttime_Count);
            
            JSONObject billingExp = new JSONObject();
            billingExp.put("n", MWAllExperimentDataMessageResult.EXPERIMENT_IN_APP_BILLING);
            billingExp.put("v", android_poker_in_app_billing_Count);

            JSONObject lobbyPromptRating = new JSONObject();
            lobbyPromptRating.put("n", MWAllExperimentDataMessageResult.EXPERIMENT_RATING_CONTROL);
            lobbyPromptRating.put("v", android_poker_incentivized_rating_Count);
            
            JSONObject lobbyPromptHomeShortCut = new JSONObject();
            lobbyPromptHomeShortCut.put("n", MWAllExperimentDataMessageResult.EXPERIMENT_HOME_SHORTCUT_CONTROL);
            lobbyPromptHomeShortCut.put("v", android_poker_incentivized_home_shortcut_Count);

            JSONArray arrayOfExps = new JSONArray();
            arrayOfExps.put(zmcChipGiftExp);
            arrayOfExps.put(invitesMFSExp_5_0); 
            arrayOfExps.put(invitesDefaultWindowTypeExp_5_0); 
            arrayOfExps.put(invitesPrompt1Exp_5_0);
            arrayOfExps.put(lobbyPrompt);
            arrayOfExps.put(lobbyPromptTime);
            arrayOfExps.put(lobbyPromptRating);
            arrayOfExps.put(lobbyPromptHomeShortCut);
            arrayOfExps.put(billingExp);

            // Only this string goes into the map, not the JSONArray, because every attribute value
            // is a String that MWMessage URL-encodes.
            String content = arrayOfExps.toString();

            Map<String, String> dict = new HashMap<String, String>();
            dict.put("cmd", MWMCOMMAND_EXPERIMENT_DATA);
            dict.put("php", "ep.php");
            dict.put("exps", content);
            // MWMessage skips null values, so if there is no token the access_token parameter is
            // simply absent rather than sent empty.
            dict.put("access_token", PokerFacebookClient.getInstance().getAccessToken());
            return dict;
        } catch (JSONException e) {
            throw new MWMAttributesHelperException(e);
        }
    }
    
    /**
     * Carries only cmd, php and the token. ExperimentManager.receiveZMCEnabled reads the res field
     * of the reply.
     */
    public static Map<String, String> generateZMCEnabledMessageAttributes() {
        Map<String, String> dict;

        dict = new HashMap<String, String>();
        dict.put("cmd", MWMCOMMAND_ZMC_ENABLED);
        dict.put("php", "ep.php");
        dict.put("access_token", PokerFacebookClient.getInstance().getAccessToken());
        return dict;
    }

    /**
     * Unlike the other builders, sends no access token. It sends the purchase level and the device
     * id as ipid instead, along with key and mod parameters.
     */
    public static Map<String, String> generateFuseMessageAttributes() {
    	
        Map<String, String> dict = new HashMap<String, String>();
        dict.put("cmd", MWMCOMMAND_FUSE);
        dict.put("php", "ep.php");
        dict.put("pl", BuildSettings.PURCHASE_LEVEL.getPurchaseLevel());
        dict.put("ipid", Device.getInstance().getDeviceId());
        dict.put("key", "");
        dict.put("mod", "");
        return dict;
    }

    public static Map<String, String> generateSMSInviteTextMessageAttributes() {
        Map<String, String> dict;

        dict = new HashMap<String, String>();
        dict.put("cmd", MWMCOMMAND_SMS_INVITE);
        dict.put("php", "ep.php");
        dict.put("access_token", PokerFacebookClient.getInstance().getAccessToken());
        return dict;
    }
    
    /**
     * Differs from the SMS builder above only in its cmd value.
     */
    public static Map<String, String> generateEmailInviteTextMessageAttributes() {
        Map<String, String> dict;

        dict = new HashMap<String, String>();
        dict.put("cmd", MWMCOMMAND_EMAIL_INVITE);
        dict.put("php", "ep.php");
        dict.put("access_token", PokerFacebookClient.getInstance().getAccessToken());
        return dict;
    }
    
    /**
     * Like the other token-only builders, this map holds exactly cmd, php and access_token.
     * MWMessage turns it into base/ep.php?v=1.5&cmd=SFX&access_token=<encoded token>.
     */
    public static Map<String, String> generateGetSFXServerDataMessageAttributes() {
        Map<String, String> dict;

        dict = new HashMap<String, String>();
        dict.put("cmd", MWMCOMMAND_SFXSERVER);
        dict.put("php", "ep.php");
        dict.put("access_token", PokerFacebookClient.getInstance().getAccessToken());
        return dict;
    }
    
    /**
     * All token-only maps here share the same php value. Several of them can therefore be chained
     * into one MWMessage without the php-mismatch warning, and their repeated access_token keys
     * collapse into a single parameter.
     */
    public static Map<String, String> generateGetStaticTableListMessageAttributes() {
        Map<String, String> dict;

        dict = new HashMap<String, String>();
        dict.put("cmd", MWMCOMMAND_TABLE_LIST);
        dict.put("php", "ep.php");
        dict.put("access_token", PokerFacebookClient.getInstance().getAccessToken());
        return dict;
    }
    
    public static Map<String, String> generateGetHeartbeatConfigMessageAttributes() {
        Map<String, String> dict;

        dict = new HashMap<String, String>();
        dict.put("cmd", MWMCOMMAND_HEART_BEAT);
        dict.put("php", "ep.php");
        dict.put("access_token", PokerFacebookClient.getInstance().getAccessToken());
        return dict;
    }
    
    public static Map<String, String> generateGetZUserFeedURLMessageAttributes() {
        Map<String, String> dict;

        dict = new HashMap<String, String>();
        dict.put("cmd", MWMCOMMAND_ZUSER_FEED);
        dict.put("php", "ep.php");
        dict.put("access_token", PokerFacebookClient.getInstance().getAccessToken());
        return dict;
    }
    
    public static Map<String, String> generateGetZoomInfoMessageAttributes() {
        Map<String, String> dict;

        dict = new HashMap<String, String>();
        dict.put("cmd", MWMCOMMAND_ZOOM_INFO);
        dict.put("php", "ep.php");
        dict.put("access_token", PokerFacebookClient.getInstance().getAccessToken());
        return dict;
    }
    
    public static Map<String, String> generateGetFriendsUIDsMessageAttributes() {
        Map<String, String> dict;

        dict = new HashMap<String, String>();
        dict.put("cmd", MWMCOMMAND_FRIENDS_UIDS);
        dict.put("php", "ep.php");
        dict.put("access_token", PokerFacebookClient.getInstance().getAccessToken());
        return dict;
    }
    
    /**
     * Adds the device id as ipid, the same key the FUSE map uses. In a chained message only the
     * first map's ipid is sent.
     */
    public static Map<String, String> generateGetOptInsMessageAttributes() {
        Map<String, String> dict;

        dict = new HashMap<String, String>();
        dict.put("cmd", MWMCOMMAND_OPT_INS);
        dict.put("php", "ep.php");
        dict.put("access_token", PokerFacebookClient.getInstance().getAccessToken());
        dict.put("ipid", Device.getInstance().getDeviceId());
        return dict;
    }
    
    /**
     * This list builder and the sent-list builder below each get their reply under their own
     * command name, ZMC_LIST or LIST_CHIP_GIFT_SEND.
     */
    public static Map<String, String> generateGetZMCChipGiftListAttributes() {
        Map<String, String> dict;

        dict = new HashMap<String, String>();
        dict.put("cmd", MWMCOMMAND_CHIP_GIFT_LIST);
        dict.put("php", "ep.php");
        dict.put("access_token", PokerFacebookClient.getInstance().getAccessToken());
        return dict;
    }

    public static Map<String, String> generateGetZMCSentGiftsListAttributes() {
        Map<String, String> dict;

        dict = new HashMap<String, String>();
        dict.put("cmd", MWMCOMMAND_SENT_GIFT_LIST);
        dict.put("php", "ep.php");
        dict.put("access_token", PokerFacebookClient.getInstance().getAccessToken());
        return dict;
    }

    /**
     * The event id is sent as id. A null id is dropped by MWMessage rather than sent.
     */
    public static Map<String, String> generateZMCAcceptGiftMessageAttributesWithEvent(String eventID) {
        Map<String, String> dict;

        dict = new HashMap<String, String>();
        dict.put("cmd", MWMCOMMAND_ZMC_ACCEPT_GIFT);
        dict.put("php", "ep.php");
        dict.put("id", eventID);
        dict.put("access_token", PokerFacebookClient.getInstance().getAccessToken());
        return dict;
    }
    
    public static Map<String, String> generateZMCIgnoreGiftMessageAttributesWithEvent(String eventID) {
        Map<String, String> dict;

        dict = new HashMap<String, String>();
        dict.put("cmd", MWMCOMMAND_ZMC_IGNORE_GIFT);
        dict.put("php", "ep.php");
        dict.put("id", eventID);
        dict.put("access_token", PokerFacebookClient.getInstance().getAccessToken());
        return dict;
    }
    
    /**
     * to_id is always set, but id is added only when eventID is non-null. A null uid is dropped by
     * MWMessage like any other null value.
     */
    public static Map<String, String> generateZMCSendGiftMessageAttributesWithRecipient(String uid, String eventID) {
        Map<String, String> dict;

        dict = new HashMap<String, String>();
        dict.put("cmd", MWMCOMMAND_ZMC_SEND_GIFT);
        dict.put("php", "ep.php");
        dict.put("access_token", PokerFacebookClient.getInstance().getAccessToken());
        dict.put("to_id", uid);
        if (eventID != null) {
            dict.put("id", eventID);
        }
        return dict;
    }
    
    /**
     * cmd is a literal with no matching MWMCOMMAND constant, so replies are dispatched under
     * INCENTIVIZED_RATING itself. ir_grant=1 is added only when claiming; otherwise the key is
     * absent rather than 0.
     */
    public static Map<String, String> generateIncentivizedRatingMessageAttributesToClaim(boolean claiming) {
        Map<String, String> dict;

        dict = new HashMap<String, String>();
        dict.put("cmd", "INCENTIVIZED_RATING");
        dict.put("php", "ep.php");
        dict.put("access_token", PokerFacebookClient.getInstance().getAccessToken());
        if (claiming) {
        	dict.put("ir_grant", "1");
        }
        
        return dict;
    }
    
    /**
     * Always sends grant=1, unlike the rating builder, which has a non-granting form.
     */
    public static Map<String, String> generateIncentivizedHomeShortCutMessageAttributes() {
        Map<String, String> dict;

        dict = new HashMap<String, String>();
        dict.put("cmd", "INCENTIVIZED_HOME_BUTTON");
        dict.put("php", "ep.php");
        dict.put("access_token", PokerFacebookClient.getInstance().getAccessToken());
        dict.put("grant", "1");
        
        return dict;
    }

}
