/*
 * Keeps the player's preferences and prompt counters in one shared instance, loaded from the
 * "PlayerSettings" SharedPreferences when it is built. Setters change only memory until save()
 * writes every field back in one commit. The two notification flags mirror the device's ZOptIns
 * set: setNotify* edits both, and updateOptIns copies the set back into the flags. When the
 * opt-ins are marked modified, save also sends the opt-in and opt-out lists to the server, with
 * this class as the request listener. onSuccess clears the modified mark and reports true to a
 * listener passed to save(listener); every other outcome reports false.
 */
package com.meldelix.livepoker;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.facebook.PokerFacebookClient;
import com.meldelix.livepoker.util.HTTPRequestForJSON;
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.util.SaveSettingsRequestListener;
import com.meldelix.livepoker.util.URLHelper;
import com.meldelix.livepoker.zlib.ZOptIns;
import com.meldelix.livepoker.zlib.ZUser;
import com.meldelix.livepoker.zlib.util.ZUuidManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONObject;

public class Settings implements HTTPRequestForJSON.HTTPRequestForJSONListener{
	
	/**
	 * Order matters: each constant's ordinal indexes the titles and descriptions arrays, so
	 * reordering or inserting a constant shifts which resource text it gets.
	 */
	public static enum SettingType{
		VIBRATE,
		SOUND_FX,
		CHAT,
		DEALER_CHAT,
		TABLE_TOP, 
		NOTIFY_BUDDY_ONLINE,
	    NOTIFY_FREE_CHIPS
	}
	
	/**
	 * Every opt-in id that save compares against; any id here that is absent from the device's
	 * opt-in set is sent as an opt-out.
	 */
	public static final Set<Integer> OPT_OUT_SET = 
	            Collections.unmodifiableSet(new LinkedHashSet<Integer>(Arrays.asList(1,2)));
	
	private static final String PREFS_NAME = "PlayerSettings";
	private static final String VIBRATE_KEY = "vibrateEnabled";
	private static final String SOUND_FX_KEY = "soundFXEnabled";
	private static final String CHAT_KEY = "chatEnabled";
	private static final String DEALER_CHAT_KEY = "dealerChatEnabled";
	private static final String TABLE_TOP_KEY = "tableTop";
	
	private static final String CHIP_GIFT_CLOSE_COUNT = "chipGiftCloseCount";
	private static final String FREE_CHIPS_OPT_OUT_COUNT = "freeChipsOptOutCount";
	private static final String CHIP_GIFT_CLOSE_DATE = "chipGiftCloseDate";
	private static final String LATEST_NEWS_ID = "latestNewsId";
	private static final String RATING_CLOSE_COUNT = "ratingCloseCount";
	private static final String SESSION_COUNT = "sessionCount";
	private static final String RATING_ALREADY_RATED = "ratingAlreadyRated";
	private static final String FREE_CHIPS_MANUALLY_DISABLED ="freeChipsManuallyDisabled";
	private static final String BUDDY_ONLINE_MANUALLY_DISABLED ="buddyOnlineManuallyDisabled";
	private static final String HOME_SHORTCUT_ALREADY_CREATED = "homeShortCutAlreadyCreated";
	private static final String HOME_SHORTCUT_SESSION_COUNT = "homeShortCutSessionCount";
	private static final String HOME_SHORTCUT_AWARDED = "homeShortCutAwarded";
	private static final String HOME_SHORTCUT_ELIGIBLE = "homeShortCutEligible";
	private static final String HOME_SHORTCUT_CLOSE_COUNT = "homeShortCutCloseCount";
	
	private static final String GIFTS_SENT_LIST = "giftsSentList";
	private static final String GIFTS_SENT_LIST_SAVE_DATE = "giftsSentListSaveDate";
	
	/**
	 * Once freeChipsOptOutCount reaches this, canDisplayOptInNotif stops returning true.
	 */
	private static final int MAX_FREE_GIFT_OPT_OUTS = 5;

    private final static String TAG = "Settings";
	
	private static Settings settingInstance;
	/**
	 * Loaded from resources and indexed by SettingType ordinal, together with descriptions.
	 */
	private String[] titles;
	private String[] descriptions;
	private SharedPreferences settingsPreferences;
	private boolean isVibrationEnabled; 
	private boolean isSoundFXEnabled;
	private boolean isChatEnabled;
	private boolean isDealerChatEnabled;
	private boolean notifyBuddyOnline;
	private boolean notifyFreeChips;
	private int tableTop;

	private int chipGiftCloseCount;
	private int freeChipsOptOutCount;
	/**
	 * Milliseconds since the epoch from Date.getTime; when nothing is stored it defaults to the
	 * load time.
	 */
	private long chipGiftCloseDate;
	private int latestNewsId;
	private int ratingCloseCount;
	private int sessionCount;
	private boolean alreadyRated;
	private boolean freeChipsManuallyDisabled;
	private boolean buddyOnlineManuallyDisabled;
	private boolean alreadyCreatedHomeShortCut;
	private int homeShortCutCloseCount;
	private int homeShortCutSessionCount;
	private boolean homeShortCutEligible;
	private boolean homeShortCutAwarded;
	/**
	 * Stored and returned as given, without parsing; it starts as an empty string when nothing is
	 * saved.
	 */
	private String giftsSentList;
	private long giftsSentListSaveDate;
	
	/**
	 * Defaults for absent keys: vibrate, sound and chat on, dealer chat off, table top 1, counters
	 * 0, flags false, and both dates set to now.
	 */
	private Settings(Context theContext){
		this.titles = theContext.getResources().getStringArray(R.array.titles);
		this.descriptions = theContext.getResources().getStringArray(R.array.descriptions);
		this.settingsPreferences = theContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		this.isVibrationEnabled = this.settingsPreferences.getBoolean(VIBRATE_KEY, true);
		this.isSoundFXEnabled = this.settingsPreferences.getBoolean(SOUND_FX_KEY, true);
		this.isChatEnabled = this.settingsPreferences.getBoolean(CHAT_KEY, true);
		this.isDealerChatEnabled = this.settingsPreferences.getBoolean(DEALER_CHAT_KEY, false);
		this.tableTop = this.settingsPreferences.getInt(TABLE_TOP_KEY, 1);
		this.chipGiftCloseCount = this.settingsPreferences.getInt(this.CHIP_GIFT_CLOSE_COUNT, 0);
		this.freeChipsOptOutCount = this.settingsPreferences.getInt(this.FREE_CHIPS_OPT_OUT_COUNT, 0);
		this.chipGiftCloseDate = this.settingsPreferences.getLong(this.CHIP_GIFT_CLOSE_DATE, 
				                                                  new Date().getTime());
		this.latestNewsId = this.settingsPreferences.getInt(this.LATEST_NEWS_ID, 0);
		this.ratingCloseCount = this.settingsPreferences.getInt(this.RATING_CLOSE_COUNT, 0);
		this.sessionCount = this.settingsPreferences.getInt(this.SESSION_COUNT, 0);
		this.alreadyRated = this.settingsPreferences.getBoolean(this.RATING_ALREADY_RATED, false);
		this.freeChipsManuallyDisabled = this.settingsPreferences.getBoolean(this.FREE_CHIPS_MANUALLY_DISABLED,false);
		this.buddyOnlineManuallyDisabled = this.settingsPreferences.getBoolean(this.BUDDY_ONLINE_MANUALLY_DISABLED, false);
		this.alreadyCreatedHomeShortCut = this.settingsPreferences.getBoolean(HOME_SHORTCUT_ALREADY_CREATED,false);
		this.homeShortCutCloseCount = this.settingsPreferences.getInt(HOME_SHORTCUT_CLOSE_COUNT,0);
		this.homeShortCutSessionCount = this.settingsPreferences.getInt(HOME_SHORTCUT_SESSION_COUNT,0);
		this.homeShortCutEligible = this.settingsPreferences.getBoolean(HOME_SHORTCUT_ELIGIBLE,false);
		this.homeShortCutAwarded = this.settingsPreferences.getBoolean(HOME_SHORTCUT_AWARDED,false);
		this.giftsSentList = this.settingsPreferences.getString(GIFTS_SENT_LIST, "");
		this.giftsSentListSaveDate = this.settingsPreferences.getLong(GIFTS_SENT_LIST_SAVE_DATE, 
				                           new Date().getTime());
		// During the first construction settingInstance is still null, so this call does nothing;
		// getInstance repeats it after assigning the instance.
		updateOptIns();
	}
	
	/**
	 * Changes memory only and stamps the current time; neither value reaches storage until the
	 * next save.
	 */
	public void updateGiftsSent(String list)
	{
	    this.giftsSentList = list;
	    this.giftsSentListSaveDate = new Date().getTime();
	}
	
	public long getGiftsSentDate()
	{
	    return this.giftsSentListSaveDate;
	}
	
	public String getGiftsSent()
	{
	    return this.giftsSentList;
	}
	
	/**
	 * Leaves both flags unchanged if there is no instance, the device is unregistered, or it has
	 * no opt-ins. Otherwise buddy-online follows id 1 and free-chips follows id 2, the same ids
	 * the two setters add and remove.
	 */
	public static void updateOptIns(){
	    if (Settings.settingInstance != null){
	        if (Device.getInstance().isRegistered() && 
	                Device.getInstance().getZOpt_ins() != null){
	            ZOptIns optIns = Device.getInstance().getZOpt_ins();
	            
	            Settings.settingInstance.notifyBuddyOnline = 
	                optIns.getOptInSet().contains(1);
	            Settings.settingInstance.notifyFreeChips = 
	                optIns.getOptInSet().contains(2);
	        }
	    }
	}
	
	/**
	 * The context is used only on the first call; later calls return the same instance whatever
	 * context they are given.
	 */
	public static final Settings getInstance(Context theContext){
		if (settingInstance == null){
			settingInstance = new Settings(theContext);
			updateOptIns();
		}
		
		return settingInstance;
	}
	
	public String titleForProperty(SettingType theType){
		// Throws ArrayIndexOutOfBoundsException if the resource array has fewer entries than
		// SettingType has constants.
		return this.titles[theType.ordinal()];
	}
	
	public String descriptionForProperty(SettingType theType){
		return this.descriptions[theType.ordinal()];
	}

	/**
	 * Holds one pending listener. Each path that reports to it then sets it to null, so it hears
	 * at most once, and a second save(listener) made before the reply replaces the first.
	 */
	private SaveSettingsRequestListener mSaveSettingsListener;
	/**
	 * Saves the settings and notifies the listener once the opt-in request has finished
	 * @param saveSettingsRequestListener
	 */
	public void save(SaveSettingsRequestListener saveSettingsRequestListener)
	{
	    mSaveSettingsListener = saveSettingsRequestListener;
	    save();
	}

    /**
     * Stores the settings locally and, if the opt-ins were modified, sends them to the server
     */
    public void save(){
		// Every field is written on each save, not only changed ones; commit writes synchronously
		// before the opt-in check below.
		SharedPreferences.Editor editor = this.settingsPreferences.edit();
		editor.putBoolean(VIBRATE_KEY, this.isVibrationEnabled);
		editor.putBoolean(SOUND_FX_KEY, this.isSoundFXEnabled);
		editor.putBoolean(CHAT_KEY, this.isChatEnabled);
		editor.putBoolean(DEALER_CHAT_KEY, this.isDealerChatEnabled);
		editor.putInt(TABLE_TOP_KEY, this.tableTop);
		editor.putInt(this.CHIP_GIFT_CLOSE_COUNT, this.chipGiftCloseCount);
		editor.putInt(this.FREE_CHIPS_OPT_OUT_COUNT, this.freeChipsOptOutCount);
		editor.putLong(this.CHIP_GIFT_CLOSE_DATE, this.chipGiftCloseDate);
		editor.putInt(this.LATEST_NEWS_ID, this.latestNewsId);
		editor.putInt(this.RATING_CLOSE_COUNT, this.ratingCloseCount);
		editor.putInt(this.SESSION_COUNT, this.sessionCount);
		editor.putBoolean(this.RATING_ALREADY_RATED, this.alreadyRated);
		editor.putBoolean(this.FREE_CHIPS_MANUALLY_DISABLED, this.freeChipsManuallyDisabled);
		editor.putBoolean(this.BUDDY_ONLINE_MANUALLY_DISABLED, this.buddyOnlineManuallyDisabled);
		editor.putBoolean(HOME_SHORTCUT_ALREADY_CREATED, this.alreadyCreatedHomeShortCut);
		editor.putBoolean(HOME_SHORTCUT_ELIGIBLE, this.homeShortCutEligible);
		editor.putBoolean(HOME_SHORTCUT_AWARDED, this.homeShortCutAwarded);
		editor.putInt(HOME_SHORTCUT_CLOSE_COUNT, this.homeShortCutCloseCount);
		editor.putInt(HOME_SHORTCUT_SESSION_COUNT, this.homeShortCutSessionCount);
		editor.putString(this.GIFTS_SENT_LIST, this.giftsSentList);
		editor.putLong(this.GIFTS_SENT_LIST_SAVE_DATE, this.giftsSentListSaveDate);
		
		editor.commit();
		
		final ZOptIns optIns = Device.getInstance().getZOpt_ins();

		// Only modified opt-ins reach the network; in every other case the local write above is
		// the whole save.
		if (optIns != null && optIns.isModified()){
		    
		    final String optInString;
		    final String optOutString;
		    
		    // Starts from all known ids, and the ids that are opted in are removed below, leaving
		    // the opt-outs.
		    ArrayList<Integer> outSet = new ArrayList<Integer>(Settings.OPT_OUT_SET);
		    
		    final Set<Integer> intSet = optIns.getOptInSet();
		    final Iterator<Integer> it = intSet.iterator();
		    // removeAll runs only when some id is opted in; with an empty set, every id in
		    // OPT_OUT_SET stays an opt-out. For example, opt-ins {2} give opt_in "2" and opt_out
		    // "1", while an empty set gives opt_in "" and opt_out "1,2".
		    if (it.hasNext()){
		        final StringBuffer optInsBuffer;
		        outSet.removeAll(intSet);
		        // The first element is written without a comma, and every later one gets a leading
		        // comma, so the result has no trailing separator.
		        optInsBuffer = new StringBuffer(it.next().toString());
		        while(it.hasNext()){
		            optInsBuffer.append(",").append(it.next().intValue());
		        }
		        
		        optInString = optInsBuffer.toString();
		    }else optInString = null;
		    
		    // This is null when every known id is opted in, and it is then sent as an empty
		    // opt_out parameter.
		    final Iterator<Integer> outsIt = outSet.iterator();
		    if (outsIt.hasNext()){
		        final StringBuffer optOutsBuffer = new StringBuffer(outsIt.next().toString());
		        while(outsIt.hasNext()){
		            optOutsBuffer.append(",").append(outsIt.next().intValue());
		        }
		        
		        optOutString = optOutsBuffer.toString();
		    }else optOutString = null;
		    
		    final String uid;
		    
			// With no user, no request is sent and a listener passed to save hears false at
			// once.
			ZUser zuser = Device.getInstance().getZContent().getZUser();
			if (zuser != null) 
			{	    
				// A signed-in user is identified by the encoded access token plus the device id; a
				// guest is sent only its stored UUID as ipid.
				if (!zuser.isGuest())
				{	
					uid = PokerFacebookClient.getInstance().getEncodedAccessToken();
					
					final StringBuilder url = new StringBuilder(URLHelper.getURLRoot("SET_OPT_IN"))
					.append("&access_token=").append(uid)
					.append("&ipid=").append(Device.getInstance().getDeviceId())
					.append("&opt_in=").append(optInString == null ? "" : optInString)
					.append("&opt_out=").append(optOutString == null ? "" : optOutString);    
					HTTPRequestForJSON request = new HTTPRequestForJSON(url.toString(), null, true);
					// The reply arrives in onSuccess or onFailure on this instance, and they
					// report to mSaveSettingsListener.
					request.send(this);
				} 
				else
				{   
					uid = ZUuidManager.getUuid(LivePokerApplication.getContext());
					
					final StringBuilder url = new StringBuilder(URLHelper.getURLRoot("SET_OPT_IN"))
					.append("&ipid=").append(uid)
					.append("&opt_in=").append(optInString == null ? "" : optInString)
					.append("&opt_out=").append(optOutString == null ? "" : optOutString);    
					HTTPRequestForJSON request = new HTTPRequestForJSON(url.toString(), null, true);
					request.send(this);
				}
			}
			else if (mSaveSettingsListener != null)
			{
				mSaveSettingsListener.notifySaveSettingsRequestFinished(false);
				mSaveSettingsListener = null;
			}
		} 
		else
		{
		    // The listener hears false even though the local commit above has already run.
		    if (mSaveSettingsListener != null){
		        
		        mSaveSettingsListener.notifySaveSettingsRequestFinished(false);
		        mSaveSettingsListener = null;
		    }
		}
	}

    /**
     * Like the other plain accessors below, this reads or writes memory only; changes persist on
     * the next save.
     */
    public int getRatingCloseCount() {
        return ratingCloseCount;
    }

    public int getSessionCount() {
        return sessionCount;
    }

    public boolean isAlreadyRated() {
        return alreadyRated;
    }

	public boolean isAlreadyCreatedHomeShortCut() {
		return alreadyCreatedHomeShortCut;
	}
    
    
    public boolean isHomeShortCutAwarded() {
		return homeShortCutAwarded;
	}

	public boolean isHomeShortCutEligible() {
		return homeShortCutEligible;
	}

	public int getHomeShortCutCloseCount() {
		return homeShortCutCloseCount;
	}

	public int getHomeShortCutSessionCount() {
		return homeShortCutSessionCount;
	}

	public boolean isFreeChipsManuallyDisabled() {
        return freeChipsManuallyDisabled;
    }

    public void setFreeChipsManuallyDisabled(boolean freeChipsManuallyDisabled) {
        this.freeChipsManuallyDisabled = freeChipsManuallyDisabled;
    }
    
    public boolean isBuddyOnlineManuallyDisabled() {
        return buddyOnlineManuallyDisabled;
    }
    
    public void setBuddyOnlineManuallyDisabled(boolean buddyOnlineManuallyDisabled) {
        this.buddyOnlineManuallyDisabled = buddyOnlineManuallyDisabled;
    }

    public void setRatingCloseCount(int ratingCloseCount) {
        this.ratingCloseCount = ratingCloseCount;
    }

    public void setSessionCount(int sessionCount) {
        this.sessionCount = sessionCount;
    }

    public void setAlreadyRated(boolean alreadyRated) {
        this.alreadyRated = alreadyRated;
    }
    
    public void setAlreadyCreatedHomeShortCut(boolean alreadyCreatedHomeShortCut) {
		this.alreadyCreatedHomeShortCut = alreadyCreatedHomeShortCut;
	}

	public void setHomeShortCutEligible(boolean homeShortCutEligible) {
		this.homeShortCutEligible = homeShortCutEligible;
	}

	public void setHomeShortCutAwarded(boolean homeShortCutAwarded) {
		this.homeShortCutAwarded = homeShortCutAwarded;
	}

	public void setHomeShortCutCloseCount(int homeShortCutCloseCount) {
		this.homeShortCutCloseCount = homeShortCutCloseCount;
	}

	public void setHomeShortCutSessionCount(int homeShortCutSessionCount) {
		this.homeShortCutSessionCount = homeShortCutSessionCount;
	}

	public boolean isVibrateEnabled() {
		return isVibrationEnabled;
	}

	public void setVibrateEnabled(boolean vibrate) {
		isVibrationEnabled = vibrate;
	}

	public boolean isSoundFXEnabled() {
		return isSoundFXEnabled;
	}

	public void setSoundFXEnabled(boolean soundFX) {
		isSoundFXEnabled = soundFX;
	}

	public boolean isChatEnabled() {
		return isChatEnabled;
	}

	public void setChatEnabled(boolean chat) {
		isChatEnabled = chat;
	}

	public boolean isDealerChatEnabled() {
		return isDealerChatEnabled;
	}

	public void setDealerChatEnabled(boolean dealerChat) {
		isDealerChatEnabled = dealerChat;
	}

	/**
	 * Defaults to 1 when no value has been stored.
	 */
	public int getTableTop() {
		return tableTop;
	}

	public void setTableTop(int tableTop) {
		this.tableTop = tableTop;
	}

	public boolean isNotifyBuddyOnline() {
		return notifyBuddyOnline;
	}

	/**
	 * The device opt-in set is updated first, when there is one; the local flag changes either
	 * way. Without a ZOptIns object nothing is recorded for the server, so save sends nothing for
	 * this change.
	 */
	public void setNotifyBuddyOnline(boolean initNotifyBuddyOnline) {
	    if (Device.getInstance().getZOpt_ins() != null){
	        if (initNotifyBuddyOnline){
	            Device.getInstance().getZOpt_ins().addOptIn(1);
	        }else {
	            Device.getInstance().getZOpt_ins().removeOptIn(1);
	        }
	    }
		this.notifyBuddyOnline = initNotifyBuddyOnline;
	}

	public boolean isNotifyFreeChips() {
		return notifyFreeChips;
	}

	/**
	 * Works like setNotifyBuddyOnline, using id 2.
	 */
	public void setNotifyFreeChips(boolean initNotifyFreeChips) {
	    if (Device.getInstance().getZOpt_ins() != null){
            if (initNotifyFreeChips){
                Device.getInstance().getZOpt_ins().addOptIn(2);
            }else {
                Device.getInstance().getZOpt_ins().removeOptIn(2);
            }
        }
		this.notifyFreeChips = initNotifyFreeChips;
	}

	
	public int getChipGiftCloseCount() {
		return chipGiftCloseCount;
	}

	public void setChipGiftCloseCount(int chipGiftCloseCount) {
		this.chipGiftCloseCount = chipGiftCloseCount;
	}

	/**
	 * True only while fewer than five opt-outs have been counted and free-chips notifications are
	 * off; for example a count of 4 with the flag off gives true, and a count of 5 gives false.
	 */
	public boolean canDisplayOptInNotif(){
	    return this.freeChipsOptOutCount<MAX_FREE_GIFT_OPT_OUTS &&
	        !this.isNotifyFreeChips();
	}
	
	/**
	 * Saves at once so that the raised count persists. The save also sends the opt-ins if they are
	 * marked modified.
	 */
	public void incrementFreeChipsNotificationOptOut(){
	    this.freeChipsOptOutCount++;
	    this.setNotifyFreeChips(false);
	    this.save();
	}
	
	/**
	 * The value is autoboxed; the setter unboxes its argument, so passing null throws
	 * NullPointerException.
	 */
	public Long getChipGiftCloseDate() {
		return chipGiftCloseDate;
	}

	public void setChipGiftCloseDate(Long chipGiftCloseDate) {
		this.chipGiftCloseDate = chipGiftCloseDate;
	}

	public int getLatestNewsId() {
		return latestNewsId;
	}

	public void setLatestNewsId(int latestNewsId) {
		this.latestNewsId = latestNewsId;
	}

	@Override
	public void onFailure(HTTPRequestForJSON request,
			HTTPRequestForJSON.JSONRequestException exception) {
	    // The opt-ins' modified mark is left set, so a later save sends them again.
	    if (mSaveSettingsListener != null)
	    {
	        mSaveSettingsListener.notifySaveSettingsRequestFinished(false);
	        mSaveSettingsListener = null;
	    }
		Log.e(TAG, "Exception executing JSON Request", exception);
		
	}

	@Override
	public void onSuccess(HTTPRequestForJSON request, JSONObject result) {
	    // Clearing the mark stops the next save from resending opt-ins that have not changed since
	    // this reply.
	    if (Device.getInstance().getZOpt_ins() != null)
	        Device.getInstance().getZOpt_ins().setModified(false);
	    
		if (mSaveSettingsListener != null)
		{
		    mSaveSettingsListener.notifySaveSettingsRequestFinished(true);
    		mSaveSettingsListener = null;
		}
		Log.i(TAG,"the settings were updated - response: "+result.toString());
	}

}
