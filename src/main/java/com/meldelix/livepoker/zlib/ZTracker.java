/*
 * Collects analytics events and posts them in batches to a tracking server. Each track method
 * builds one JSON object as a string and appends it, under mSendStringLock, to sendString, a
 * single open JSON array shared by every caller. The first getInstance() call creates the
 * singleton, whose Timer runs FireTask every two minutes. FireTask passes send() to a worker
 * thread. send() copies the queue under the lock, closes the array in the copy and posts it to a
 * signed URL. Afterwards it removes only the events that were sent. Two static helpers map buy-in
 * amounts and finishing places to tag strings.
 */
package com.meldelix.livepoker.zlib;

import com.meldelix.livepoker.application.BuildSettings;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.application.SecurityHelper;
import com.meldelix.livepoker.util.HTTPRequestForJSON;
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.util.ThreadPoolHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * A single shared instance, reached through getInstance(), holds the queue and the timer. The
 * track methods can be called from any thread because each append is guarded by mSendStringLock.
 * The HTTPRequestForJSON listener callbacks also work on the same queue.
 */
public class ZTracker implements HTTPRequestForJSON.HTTPRequestForJSONListener {
    private static final String TAG = "ZTracker";
    
    /**
     * Read each time an entry is built and each time send() builds its URL. A setSnid call
     * therefore changes the snid for later entries and later posts, while entries already queued
     * keep the snid they were built with.
     */
    private static String mSnid = ZTracker.ANDROID_POKER_SNID;
        
    /**
     * ZTrack default Values
     */
    public static final String DEFAULT_ACTION   = "count";
    public static final String DEFAULT_TARGET   = "0";
    /**
     * Written as the "client" field of every entry, from both buildString and buildSocialString.
     */
    public static final String ANDROID_CLIENT   = "3";
    /**
     * Used as "gid" for every entry that goes through trackMain or trackAssociate;
     * buildSocialString writes "1" directly instead.
     */
    public static final String ANDROID_POKER_GAME_ID   = "1";
    public static final String ANDROID_POKER_SNID = "1";
    public static final String CLASS_ON         = "on";
    public static final String CLASS_OFF        = "off";
    public static final String CLASS_CLICK      = "clicked";
    public static final String CLASS_SMS        = "sms";
    public static final String CLASS_EMAIL      = "email";
    public static final String CLASS_HAND_WON   = "hand_won";
    public static final String CLASS_PLACE_FIRST   = "place_first";
    public static final String CLASS_PLACE_SECOND   = "place_second";
    public static final String CLASS_PLACE_THIRD   = "place_third";
    public static final String CLASS_SECONDS_PLAYED  = "seconds_played";
    public static final String CLASS_QUIT_EARLY  = "quit_early";
    /**
     * When an entry's action equals this value, buildString writes the counter under the "key"
     * field instead of "counter".
     */
    public static final String ASSOCIATE_ACTION  = "associate";
    public static final String CLASS_FRIENDS_SELECTED = "friends_selected";
    public static final String CLASS_MESSAGE_1 = "message_1";
    public static final String CLASS_MESSAGE_2 = "message_2";
    public static final String CLASS_TIMEOUT_1 = "30";
    public static final String CLASS_TIMEOUT_2 = "45";
    public static final String ACTION_SOCIAL    = "social";
    public static final String KINGDOM_SESSION_START = "session_start";
    public static final String KINGDOM_SESSION_END = "session_end";
    public static final String KINGDOM_LEADERBOARD = "leaderboard";
    public static final String KINGDOM_HOLD_EM_TABLES = "hold_em_tables";
    public static final String KINGDOM_SIT_AND_GO = "sit_and_go";
    public static final String KINGDOM_TOURNAMENTS = "tournaments";
    public static final String KINGDOM_CHAT = "chat";
    public static final String KINGDOM_PUSH_NOTIF = "push_notif";
    public static final String KINGDOM_FRIEND_COUNT = "friend_count";
    public static final String KINGDOM_CHIP_GIFT = "chip_gift";
    public static final String KINGDOM_CHIP_GIFT_MFS = "chip_gift_mfs";
    public static final String KINGDOM_LOST_CONNECTION = "lost_connection";
    public static final String KINGDOM_TYPE_CHAT = "type_chat";
    public static final String KINGDOM_INVITE_FRIENDS_ICON = "invite_friends_icon";
    public static final String KINGDOM_VIEW_BUDDY_PROFILE = "view_buddy_profile";
    public static final String KINGDOM_EDIT_PROFILE = "edit_profile";
    public static final String KINGDOM_PLAY_NOW = "play_now";
    public static final String KINGDOM_RATING = "app_store_rating";
    public static final String KINGDOM_FRIENDS_AT_TABLES = "friends_at_tables";
    public static final String KINGDOM_FROM_LEADERBOARD = "from_leaderboard";
    public static final String KINGDOM_INVITES_TAB = "invites_tab";
    public static final String KINGDOM_VIEW    = "view";
    public static final String KINGDOM_CLICKED = "clicked";
    public static final String KINGDOM_CLICKED_JOIN = "clicked_join";
    public static final String KINGDOM_BUDDY_TABLE_INVITE = "buddy_table_invite";
    public static final String KINGDOM_BUDDY_INVITE_ACCEPTED = "buddy_invite_accepted";
    public static final String KINGDOM_ACCEPTED = "accepted";
    public static final String KINGDOM_FRIENDS_SELECTED = "friends_selected";
    public static final String KINGDOM_STATE = "state";
    public static final String KINGDOM_GIFTS   = "gifts";
    public static final String KINGDOM_GET_MORE_CHIPS = "get_more_chips";
    public static final String KINGDOM_SHORTCUT = "homescreen_shorcut";
    /**
     * These KINGDOM_BUY_IN_ values and the PHYLUM_BUY_IN_ values below are all returned by
     * getBuyInZTrackString; the prefix does not change the text that is sent.
     */
    public static final String KINGDOM_BUY_IN_40    = "buy_in_40";
    public static final String KINGDOM_BUY_IN_400    = "buy_in_400";
    public static final String KINGDOM_BUY_IN_2000    = "buy_in_2000";
    public static final String KINGDOM_BUY_IN_40000    = "buy_in_40000";
    public static final String KINGDOM_BUY_DRINKS    = "buy_drinks";
    public static final String KINGDOM_DAILY_LOTTERY    = "daily_lottery";
    public static final String KINGDOM_SIMPLE_MESSAGE    = "simple_message";
    public static final String KINGDOM_SLOW_FOR_IDEAL_PLAY    = "slow_for_ideal_play";

    public static final String KINGDOM_CURRENT  = "current";
    public static final String KINGDOM_BADGE    = "[badge count]";

    /**
     * Has the same text as KINGDOM_GET_MORE_CHIPS and GET_MORE_CHIPS, so entries tagged with any
     * of the three look identical in the posted JSON.
     */
    public static final String KINGDOM_FRIEND_LADDER_CLICKED = "get_more_chips";

    // the phylum for each Ztrack tag
    public static final String PHYLUM_USER_CLICKED_LOBBY    = "user_clicked_lobby";
    public static final String PHYLUM_USER_CLICKED_TABLE    = "user_clicked_table";
    public static final String PHYLUM_TABLE_LOAD_FAIL       = "table_load_fail";
    public static final String PHYLUM_NO_CHIPS_AVAIL       = "no_chips_avail";
    public static final String PHYLUM_RECONNECT             = "reconnect";
    public static final String PHYLUM_HOME_PAGE             = "home_page";
    public static final String PHYLUM_TIMEOUT               = "timeout";
    public static final String PHYLUM_BUY_PAGE              = "buy_page";
    public static final String PHYLUM_BUY_CLICK             = "buy_click";
    public static final String PHYLUM_LOBBY                 = "lobby";
    public static final String PHYLUM_ATTEMPTS              = "attempts";
    public static final String PHYLUM_CHIP_GIFT              = "chip_gift";
    public static final String PHYLUM_SEND_GIFT_BACK        = "send_back_gift";
    public static final String PHYLUM_CHIP_PROMO              = "chip_promo";
    public static final String PHYLUM_FRIEND_INVITE              = "friend_invite";
    public static final String PHYLUM_DAILY_FRIEND_INVITE   = "daily_friend_invite";
    public static final String PHYLUM_DAILY_BONUS           = "daily_bonus";
    public static final String PHYLUM_SIT                   = "sit";
    public static final String PHYLUM_MFS                   = "mfs";
    public static final String PHYLUM_SMS                   = "sms";
    public static final String PHYLUM_BUY_IN_20             = "buy_in_20";
    public static final String PHYLUM_BUY_IN_100            = "buy_in_100";
    public static final String PHYLUM_BUY_IN_200            = "buy_in_200";
    public static final String PHYLUM_BUY_IN_250            = "buy_in_250";
    public static final String PHYLUM_BUY_IN_500            = "buy_in_500";
    public static final String PHYLUM_BUY_IN_1000           = "buy_in_1000";
    public static final String PHYLUM_BUY_IN_2500           = "buy_in_2500";
    public static final String PHYLUM_BUY_IN_4000           = "buy_in_4000";
    public static final String PHYLUM_BUY_IN_5000           = "buy_in_5000";
    public static final String PHYLUM_BUY_IN_10000          = "buy_in_10000";
    public static final String PHYLUM_BUY_IN_20000          = "buy_in_20000";
    public static final String PHYLUM_BUY_IN_25000          = "buy_in_25000";
    public static final String PHYLUM_BUY_IN_50000          = "buy_in_50000";
    public static final String PHYLUM_BUY_IN_100000         = "buy_in_100000";
    public static final String PHYLUM_BUY_IN_200000         = "buy_in_200000";
    public static final String PHYLUM_BUY_IN_400000         = "buy_in_400000";
    public static final String PHYLUM_BUY_IN_500000         = "buy_in_500000";
    public static final String PHYLUM_BUY_IN_2000000        = "buy_in_2000000";
    public static final String PHYLUM_BUY_IN_4000000        = "buy_in_4000000";
    public static final String PHYLUM_BUY_IN_5000000        = "buy_in_5000000";
    public static final String PHYLUM_BUY_IN_20000000       = "buy_in_20000000";
    public static final String PHYLUM_BUY_IN_10000000       = "buy_in_10000000";
    public static final String PHYLUM_BUY_IN_1000000        = "buy_in_1000000";
    public static final String PHYLUM_INCENTIVIZED          = "incentivized";
    public static final String PHYLUM_NON_INCENTIVIZED      = "non_incentivized";
    public static final String PHYLUM_EMAIL                 = "email";
    public static final String PHYLUM_PHONE_SETTINGS         = "phone_settings";
    public static final String PHYLUM_STATE                 = "state";
    public static final String PHYLUM_HAND_WON              = "hand_won";
    public static final String PHYLUM_SECONDS_PLAYED        = "seconds_played";
    public static final String PHYLUM_OPTIONS_PAGE          = "options_page";
    public static final String PHYLUM_CLICKED_YES              = "clicked_yes";
    public static final String PHYLUM_CLICKED_CLOSE              = "clicked_close";
    public static final String PHYLUM_CONFIRM              = "confirm";
    public static final String PHYLUM_ACCEPTED              = "accepted";
    public static final String PHYLUM_SURFACED              = "surfaced";
    public static final String PHYLUM_VIEW                  = "view";
    // Z Tracker actions
    public static final String VERB_FB_PROMPT = "fb_prompt";
    public static final String VERB_CHIP_LIMIT = "chip_limit";
    public static final String VERB_OPTIONS = "options";
    
    // Z tracker locations
    public static final String LOCATION_LEADERBOARD = "leaderboard";
    public static final String LOCATION_GIFTS = "gifts";
    public static final String LOCATION_HOLDEM_TABLES = "holdem_tables";
    public static final String LOCATION_SEND_CHIPS = "send_chips";
    public static final String LOCATION_GET_CHIPS = "get_chips";
    public static final String LOCATION_CHIP_LIMIT = "chip_limit";
    public static final String LOCATION_AVATAR = "avatar";
    public static final String LOCATION_USERNAME = "username";
    public static final String LOCATION_INVITE = "invite";
    public static final String LOCATION_FB_LOGIN = "fb_login";

    
    public static final String GET_MORE_CHIPS                  = "get_more_chips";
    public static final String GET_MORE_CHIPS_DOWNLOAD          = "pay_to_download";

    // Counters
    public static final String COUNTER_DEVICE_LOGIN              = "device_login";
    public static final String COUNTER_DEVICE_LOGIN_CLICK        = "device_login_click";
    public static final String COUNTER_SEND_FREE_CHIPS           = "send_free_chips";
    public static final String COUNTER_GIFTS                     = "gifts";
    public static final String COUNTER_USER_INFO                 = "user_info";
    public static final String COUNTER_INVITES                   = "invites";
    public static final String COUNTER_PROMPT                    = "prompt";
    public static final String COUNTER_NOTIF                     = "notif";
    public static final String COUNTER_CHIP_STACK                = "chip_stack";
    public static final String COUNTER_NOTIF_CHIP_GIFT           = "chip_gift";
    public static final String COUNTER_NOTIF_LOTTERY             = "lottery";
    public static final String COUNTER_OPTIONS                   = "options";
    public static final String COUNTER_OPT_OUT                   = "opt_out";
    public static final String COUNTER_APPEMAIL                  = "appemail";
    public static final String COUNTER_TEXT                      = "text";
    public static final String COUNTER_REQUESTS                  = "requests";
    public static final String COUNTER_TABLE                     = "table";
    public static final String COUNTER_TOURNAMENT                = "tournament";
    public static final String COUNTER_PAGE_VIEWS                = "page_views";
    public static final String COUNTER_CONNECTION_ERROR          = "connection_error";
    public static final String COUNTER_DEVICE_SESSION            = "device_session";
    public static final String COUNTER_DIALOG_BOX                = "dialog_box";
    public static final String COUNTER_PLAY_WITH_FRIENDS         = "play_with_friends";
    public static final String COUNTER_DEVICE_LAUNCH             = "device_launch";
    public static final String COUNTER_DEVICE_START              = "device_start";
    public static final String COUNTER_SKU                       = "SKU";

    // Table Sponsor Imp.
    public static final String TABLE_SPONSOR                     = "Table_Sponsor_Impression";

    private Timer timer;
    /**
     * 1000 * 60 * 2 = 120000 ms, used both as the first delay and as the period, so the first send
     * happens two minutes after the instance is created.
     */
    private static final int ZTRACK_TIMER_INTERVAL = 1000 * 60 * 2; // send events every 2 minutes
  
    public static final String BUY_IN_INCREMENT       = "1";

    /**
     * Created lazily by getInstance(); creating it starts the timer.
     */
    private static ZTracker trackerInstance = null;

    /**
     * Guards sendString. send(), onSuccess() and the track methods all take this lock, send() only
     * while it reads or trims the queue.
     */
    private Object mSendStringLock = new Object();
    /**
     * Lets one send() run at a time. The track methods don't take it, so they never wait for the
     * network.
     */
    private final Object mSendLock = new Object();
    /**
     * Between sends this holds an open JSON array: "[" followed by entries joined with ",", with
     * no closing bracket. Every append depends on that shape, and send() adds the "]" only to the
     * copy it posts.
     */
    private String sendString = null;
    
    /**
     * Creates the tracker instance.
     */
    private ZTracker(){
        // Create our task and timer to periodically send ztrack events
        TimerTask task = new FireTask();
        // java.util.Timer runs each task on its own single background thread, so FireTask.run is
        // kept short and hands the network work to a pool thread.
        timer = new Timer();
        // Starts timer to go off every ZTRACK_TIMER_INTERVAL
        timer.scheduleAtFixedRate(task, ZTRACK_TIMER_INTERVAL, ZTRACK_TIMER_INTERVAL);
    }
    
    /**
     * Takes effect at the next entry build or send; it does not rewrite events that are already
     * queued.
     */
    public static void setSnid(String snid) {
        mSnid = snid;
    }
    
    /**
     * Builds ZTrack info string to send to server
     * 
     * @param gameID
     * @param userID
     * @param counter
     * @param value
     * @param kingdom
     * @param phylum
     * @param action
     * @return the converted string
     */
    private String buildString(String gameID, String userID, String counter, String value, String kingdom, String phylum, String family, String genus, String _class, String milestone, String action, String location) {
        
        // The entry is assembled by string concatenation without escaping, so a value containing a
        // quote or backslash would make the array invalid JSON. A null argument for a field that
        // is always written (value, kingdom, phylum, action) appears as the text null inside
        // quotes.
        String returnString = "{";
        String snid = mSnid;
        String client = ANDROID_CLIENT;
        int colonPos;

        // Put the appropriate information in the tracking string
        returnString += "\"snid\":\"" + snid + "\",";

        // For non-negative user ids with a prefix, send only the part after the colon
        colonPos = userID.indexOf(":");
        // userID must be non-empty, because charAt(0) throws on an empty string. With "fb:12345"
        // this sends "12345". With "-987" or "-a:5" the id starts with '-', so it is sent whole.
        // With "777" there is no colon, so it is also sent whole.
        if ((userID.charAt(0) != '-') && (colonPos != -1)) {
            if (colonPos != -1) {
                returnString = returnString + "\"user_id\":\"" + userID.substring(colonPos + 1) + "\",";
            }
        } else {            
            returnString = returnString + "\"user_id\":\"" + userID + "\",";
        }
        
        returnString += "\"value\":\"" + value + "\",";
        
        // The null check comes first so that a null action falls through to "counter" instead of
        // throwing on compareTo.
        if (action != null && action.compareTo(ASSOCIATE_ACTION) == 0) {
            returnString += "\"key\":\"" + counter + "\",";
        } else {
            returnString += "\"counter\":\"" + counter + "\",";
        }
        returnString += "\"gid\":\"" + gameID + "\",";
        returnString += "\"kingdom\":\"" + kingdom + "\",";
        returnString += "\"phylum\":\"" + phylum + "\",";
        // These optional fields are left out entirely when null, unlike the fixed fields above.
        if (family != null) {
            returnString += "\"family\":\"" + family + "\",";
        }
        if (genus != null) {
            returnString += "\"genus\":\"" + genus + "\",";
        }
        if (_class != null) {
            returnString += "\"class\":\"" + _class + "\",";
        }
        if (milestone != null) {
            returnString += "\"milestone\":\"" + milestone + "\",";
        }
        if (location != null) {
            returnString+= "\"location\":\"" + location + "\",";
        }

        returnString += "\"action\":\"" + action + "\",";
        
        // "client" is the last field and takes no trailing comma, so it must stay last for the
        // object to remain valid.
        returnString += "\"client\":\"" + client + "\"";
        
        returnString += "}";
        
        return returnString;
    }
    
    /**
     * Flushes any queued events before the object is reclaimed. The finally block lets
     * super.finalize() run even if send() throws, and the IOException still propagates afterwards.
     */
    protected void finalize() throws Throwable {
        try {
            send();
        } finally {
            super.finalize();
        }
    }
    
    
    /**
     * Not synchronized. The instance is created on first use, and that first call also starts the
     * periodic FireTask.
     */
    public static ZTracker getInstance() {
        if (null == trackerInstance) {
            trackerInstance = new ZTracker();
        }
        return trackerInstance;
    }
    
    
    /**
     * Delegates to the ten-argument trackMain, so it is also dropped when there is no user id.
     */
    public void trackMain(String counter, String value, String kingdom, String phylum, String trackerClass)
    {
        // The fourth argument fills the phylum field, and trackerClass fills class.
        // family, genus, milestone and location are sent as null, and the action is "count".
        trackMain(counter, value, kingdom, phylum, null, null, trackerClass, null, DEFAULT_ACTION, null);
    }
    
    /**
     * The arguments are passed on by position. The verb becomes "counter", location becomes
     * "kingdom", kingdom becomes "phylum" and phylum becomes "class". The entry has no "value"
     * field, and it carries a fixed gid "1" and target "0".
     */
    public void trackSocial(String verb, String location, String kingdom, String phylum)
    {
        String userId = Device.getInstance().getUserId();
        if (null == userId) {
            // Don't write to the zTracker without a user id
            Log.i(TAG, "userId is null, Ignoring Social Table ZTracker call.");
        } else {
            // The entry is built outside the lock; only the append needs the lock, so that it
            // cannot interleave with another append or with send()'s snapshot and trim.
            String entry = buildSocialString(verb, userId, location, kingdom, phylum);
            synchronized (mSendStringLock) {
                // A null queue starts a new array with "["; otherwise a comma separator keeps the
                // open-array shape that send() relies on when it trims.
                if (sendString == null) {
                    sendString = "[" + entry;
                } else {
                    sendString += "," + entry;
                }
            }
            Log.i(TAG, "Adding through trackSocial: " + entry);
        }
    }
    
    /**
     * Unlike buildString, this leaves out counter, kingdom, phylum and class when they are null,
     * and it never writes value, family, genus, milestone or location. The same user-id rules
     * apply, including the requirement that userID be non-empty.
     */
    private String buildSocialString(String counter, String userID, String kingdom, String phylum, String _class) {
        
        String returnString = "{";
        String snid = mSnid;

        // Put the appropriate information in the tracking string
        returnString += "\"snid\":\"" + snid + "\",";
        
        if (counter != null) {
            returnString += "\"counter\":\"" + counter + "\",";
        }
        
        // For non-negative user ids with a prefix, send only the part after the colon
        int colonPos = userID.indexOf(":");
        if ((userID.charAt(0) != '-') && (colonPos != -1)) {
            if (colonPos != -1) {
                returnString = returnString + "\"user_id\":\"" + userID.substring(colonPos + 1) + "\",";
            }
        } else {            
            returnString = returnString + "\"user_id\":\"" + userID + "\",";
        }
        
        returnString += "\"gid\":\"1\",";
        
        if (kingdom != null) {
            returnString += "\"kingdom\":\"" + kingdom + "\",";
        }

        if (phylum != null) {
            returnString += "\"phylum\":\"" + phylum + "\",";
        }

        if (_class != null) {
            returnString += "\"class\":\"" + _class + "\",";
        }

        
        // Fixed target and action, so every social entry carries the same "0" and "count".
        returnString += "\"target\":\"0\",";
        returnString += "\"action\":\"" + DEFAULT_ACTION + "\",";
        returnString += "\"client\":\"" + ANDROID_CLIENT + "\"";
        
        returnString += "}";
        
        return returnString;
    }
        
    /**
     * Passes a null location, so no "location" field is written.
     */
    public void trackMain(String counter, String value, String kingdom, String phylum, String family, String genus, String _class, String milestone, String action)
    {
        trackMain(counter, value, kingdom, phylum, family, genus, _class, milestone, action, null);
    }
    
    public void trackMain(String counter, String value, String kingdom, String phylum, String family, String genus, String _class, String milestone, String action, String location)
    {
        // Requires a logged-in user id and always uses ANDROID_POKER_GAME_ID as the gid;
        // trackAssociate is the only caller in this file that supplies its own fallback id.
        String userId = Device.getInstance().getUserId();
        if (null == userId) {
            // Don't write to the zTracker without a user id
            Log.i(TAG, "userId is null, Ignoring ZTracker call.");
        } else {
            trackMain(ANDROID_POKER_GAME_ID, userId, counter, value, kingdom, phylum, family, genus, _class, milestone, action, location);
        }
    }
    
    private void trackMain(String gameID, String userID, String counter, String value, String kingdom, String phylum, String family, String genus, String _class, String milestone, String action, String location)
    {
        // Builds the entry before taking the lock so that string building does not hold up send()
        // or other trackers; the lock covers only the read-modify-write of sendString.
        String entry=buildString(gameID,userID,counter,value,kingdom,phylum,family,genus,_class,milestone,action,location);
        synchronized (mSendStringLock) {
            if (sendString==null)
                sendString = "[" + entry;
            else 
                sendString += "," + entry;
        }
        Log.i(TAG,"Adding through trackMain: " + entry);
    }

    /**
     * Fills the fields by position. The raw device id becomes "value", versionName becomes
     * "kingdom", "Android" becomes "phylum" and the device type becomes "class". Because the
     * action is ASSOCIATE_ACTION, the counter is written under "key".
     */
    public void trackAssociate(String counter, String versionName) {
        String userId = Device.getInstance().getUserId();
        if (null == userId) {
            // Without a user id, fall back to the negated hash of the device id
            int hash = Device.getInstance().getDeviceId().hashCode();
            // For example, a hash of 12345 gives "-12345", which starts with '-' and so is sent
            // whole by buildString. A negative hash such as -42 gives "42". Integer.MIN_VALUE
            // times -1 overflows back to Integer.MIN_VALUE and stays "-2147483648".
            userId = Integer.toString(hash * -1);
        }
        trackMain(ANDROID_POKER_GAME_ID,
                userId,
                counter, 
                Device.getInstance().getRawDeviceId(),
                versionName, 
                "Android",
                null, 
                null, 
                Device.getInstance().getDeviceType(), 
                null, 
                ASSOCIATE_ACTION, 
                null);
        Log.i(TAG,"Tracking via Associate - userId: " + userId + "counter: " + counter);
    }
    
    /**
     * mSendLock means two overlapping timer runs cannot post the same batch twice. Appends can
     * still run during the network call because they only take mSendStringLock.
     */
    public void send() throws IOException {
        synchronized (mSendLock) {
            final String batch;
            synchronized (mSendStringLock) {
                // Nothing queued, so no request is made. This check runs under the lock.
                if (sendString==null||sendString=="[")
                {
                    Log.i(TAG,"sendString is null, ignoring ZTracker call.");
                    return;
                }
                // The snapshot is what gets posted and later removed. Events appended after this
                // line are not part of this request.
                batch = sendString;
            }
            // The base URL comes from BuildSettings.SERVER at send time, and snid is the current
            // mSnid value, not the value stored in the queued entries.
            StringBuilder urlString = new StringBuilder(BuildSettings.SERVER.getServerBaseURL()
                    + "/track/ZTrack.php?snid=");
            urlString.append(mSnid);
    
            // The signature is computed over the URL as it stands at this point, up to and
            // including the snid, and only then is zsig appended. Changing the URL after signing
            // would change what the server verifies.
            urlString.append("&zsig=" + SecurityHelper.signUrl(urlString.toString()));
    
            // This closes the array in a copy, not in sendString itself. If anything below throws,
            // the queued text stays an open array.
            String body = batch + "]";
    
            Log.i(TAG, "Sending Ztrack call: " + body + "\n To URL: " + urlString.toString());
    
            URL u = new URL(urlString.toString());
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
    
            // Content-Length uses the UTF-8 byte count rather than the character count. For
            // example, a body containing "é" has one more byte than it has characters.
            byte[] bytes = body.getBytes("UTF-8");
    
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/json");
            conn.setRequestProperty("Content-Length", String.format("%d", bytes.length));
    
            try {
                conn.connect();
    
                OutputStream out = conn.getOutputStream();
                try {
                    out.write(bytes);
                    out.flush();
                } finally {
                    out.close();
                }
                // The request goes out only when its answer is read.
                int responseCode = conn.getResponseCode();
                // Only 5xx responses count as failure and leave the queue intact. A 4xx or other
                // non-5xx answer falls through, and the batch is then removed below.
                if (responseCode >= HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    throw new IOException("ZTrack response code " + responseCode);
                }
            } finally {
                // Runs on success and on any exception, so the connection is released before the
                // exception reaches FireTask.
                conn.disconnect();
            }
            // The sent events leave the queue only after the server took the body; events tracked
            // meanwhile stay. An IOException anywhere above leaves every queued event in sendString
            // for the next timer run.
            synchronized (mSendStringLock) {
                if (sendString != null && sendString.startsWith(batch)) {
                    // The + 1 skips the comma that joined the batch to the next entry. For
                    // example, with batch "[A" and a queue of "[A,B", the result is "[" + "B" =
                    // "[B". If the queue equals the batch, it becomes null. If it no longer starts
                    // with the batch, for example because onSuccess reset it and new events
                    // arrived, the queue is left untouched.
                    sendString = sendString.length() > batch.length() ? "[" + sendString.substring(batch.length() + 1) : null;
                }
            }
        }
    }

    /**
     * Runs on the Timer thread and only schedules the work. The network call runs on a
     * ThreadPoolHelper thread, so a slow post does not delay the timer.
     */
    static class FireTask extends TimerTask {
        public void run() { 
            ThreadPoolHelper.executeOnThread(new Runnable() {
                public void run() {
                    // Goes through getInstance() rather than holding a reference, so a timer
                    // created before trackerInstance was assigned still reaches the single
                    // instance.
                    ZTracker track = ZTracker.getInstance();                
                    try {                    
                        Log.d(TAG,"Sending ztracks");
                        track.send();
                    } catch (IOException e) {
                        // The IOException is logged and swallowed, so the queue keeps its events
                        // and the next timer run retries them.
                        Log.e(TAG,"Cound not send ztracks, no connection");
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onSuccess(HTTPRequestForJSON request, JSONObject result) {
        // Clears the entire queue, including any events appended after a send() snapshot. A send()
        // still in progress then sees a queue that no longer starts with its batch and removes
        // nothing.
        synchronized (mSendStringLock) {
            Log.i(TAG, "tracking finished - response: " + result.toString());
            sendString = null;
        }
    }
    
    @Override
    public void onFailure(HTTPRequestForJSON request, HTTPRequestForJSON.JSONRequestException exception) {
        // Only logs; the queue is left as it is, so any queued events remain for the next send().
        Log.e(TAG, "Exception executing JSON Request", exception);
    }

    /**
     * The long is cast to int before the switch, so values outside the int range wrap. For
     * example, 4294967316 (2^32 + 20) becomes 20 and returns "buy_in_20". An amount with no case
     * returns "" rather than null.
     */
    public static String getBuyInZTrackString(long buyInValue) {
        String buyInString = "";
        switch((int)buyInValue) {
            case 20: buyInString=PHYLUM_BUY_IN_20; break;
            case 40: buyInString=KINGDOM_BUY_IN_40; break;
            case 100: buyInString=PHYLUM_BUY_IN_100; break;
            case 200: buyInString=PHYLUM_BUY_IN_200; break;
            case 250: buyInString=PHYLUM_BUY_IN_250; break;
            case 400: buyInString=KINGDOM_BUY_IN_400; break;
            case 500: buyInString=PHYLUM_BUY_IN_500; break;
            case 1000: buyInString=PHYLUM_BUY_IN_1000; break;
            case 2000: buyInString=KINGDOM_BUY_IN_2000; break;
            case 2500: buyInString=PHYLUM_BUY_IN_2500; break;
            case 4000: buyInString=PHYLUM_BUY_IN_4000; break;
            case 5000: buyInString=PHYLUM_BUY_IN_5000; break;
            case 10000: buyInString=PHYLUM_BUY_IN_10000; break;
            case 20000: buyInString=PHYLUM_BUY_IN_20000; break;
            case 25000: buyInString=PHYLUM_BUY_IN_25000; break;
            case 40000: buyInString=KINGDOM_BUY_IN_40000; break;
            case 50000: buyInString=PHYLUM_BUY_IN_50000; break;
            case 100000: buyInString=PHYLUM_BUY_IN_100000; break;
            case 200000: buyInString=PHYLUM_BUY_IN_200000; break;
            case 400000: buyInString=PHYLUM_BUY_IN_400000; break;
            case 500000: buyInString=PHYLUM_BUY_IN_500000; break;
            case 1000000: buyInString=PHYLUM_BUY_IN_1000000; break;
            case 2000000: buyInString=PHYLUM_BUY_IN_2000000; break;
            case 4000000: buyInString=PHYLUM_BUY_IN_4000000; break;
            case 5000000: buyInString=PHYLUM_BUY_IN_5000000; break;
            case 10000000: buyInString=PHYLUM_BUY_IN_10000000; break;
            case 20000000: buyInString=PHYLUM_BUY_IN_20000000; break;
            default: break;
        }
        return buyInString;
    }

    /**
     * Only places 1 to 3 have tags; any other place, including 0 or a negative number, returns
     * null. That null is then omitted as the class field if it is passed to buildString.
     */
    public static String getPlaceZTrackString(int placeValue) {
        String placeString = null;
        switch (placeValue) {
            case 1:
                placeString = ZTracker.CLASS_PLACE_FIRST;
                break;
            case 2:
                placeString = ZTracker.CLASS_PLACE_SECOND;
                break;
            case 3:
                placeString = ZTracker.CLASS_PLACE_THIRD;
                break;
            default: 
                break;
        }
        return placeString;
    }
}
