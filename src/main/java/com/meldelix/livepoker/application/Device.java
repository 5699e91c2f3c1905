/*
 * Process-wide holder for device identity, shared preferences and app-level objects. getInstance
 * creates one Device lazily, and initWithContext must run before the identifiers or preferences
 * exist. Until it runs, the preference setters do nothing and getLastTourneyServerId returns -1.
 * Content, gift data and the manufacturer string are created on first request, while invite texts
 * and the app key live in static fields. resetInstance closes the service and game context and
 * drops the held objects, so the next getInstance builds a fresh Device.
 */
package com.meldelix.livepoker.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.meldelix.livepoker.ChipGiftsUserData;
import com.meldelix.livepoker.LivePokerService;
import com.meldelix.livepoker.Settings;
import com.meldelix.livepoker.onlinefriends.OnlineFriendsController;
import com.meldelix.livepoker.util.JSONHelper;
import com.meldelix.livepoker.util.Log;
import com.meldelix.livepoker.zlib.ZContent;
import com.meldelix.livepoker.zlib.ZOptIns;
import com.meldelix.livepoker.zlib.exceptions.ZUserNotRegisteredException;
import com.meldelix.livepoker.zlib.util.ZUuidManager;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class Device {
	// ------------------------------------------------------------
	// Constants
	private static final String TAG = "Device";

	/**
	 * Prepended to the raw ID to form deviceId, so raw "X" becomes "A:X".
	 */
	private static final String PREFIX_DEVICE_ID_ANDROID = "A:";

	public static final String PREFS_NAME = "LivePokerDevicePreferences";
	private static final String LAST_TOURNAMENT_SERVER_ID = "lastTourneyServer";
	private static final String MAGIC_NUMBER_KEY = "magicNumber";

	// ------------------------------------------------------------
	// Data Members

	private static Device INSTANCE;

	private Context context;

	private String deviceId;

	private String rawDeviceId;

	private String deviceManufacturer;

	private ZContent zcontent;

	private LivePokerService _service;

	private SharedPreferences devicePreferences;

	private static String FB_appKey;
	private static String SMS_inviteMessage;
	private static String Email_inviteMessage;
	private static String Email_inviteSubject;
	private ZOptIns zopt_ins;

	public static boolean FB_SSO_failed = false;

	private ChipGiftsUserData userData;

	private int incentivizedShortCutLaunch = 0;

	public boolean lockVibrate = false;

	// ------------------------------------------------------------
	// Lifetime

	private Device() {
		// The service is created along with the Device, before initWithContext; resetInstance
		// closes it and sets it to null.
		_service = new LivePokerService();
	}

	public static Device getInstance() {
		if (INSTANCE == null) {
			Log.d("LivePokerService", "**************DEVICE NEW INSTANCE************");
			INSTANCE = new Device();
			
		}
		return INSTANCE;
	}

	public void initWithContext(Context context) {
		this.context = context;
		TelephonyManager tm = (TelephonyManager) this.context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// When the telephony ID is null, deviceId is briefly "A:null" and is rebuilt below from
		// the UUID, which also becomes rawDeviceId.
		this.deviceId = PREFIX_DEVICE_ID_ANDROID + tm.getDeviceId();
		this.rawDeviceId = tm.getDeviceId();
		// if no imei, use uuid
		if (this.rawDeviceId == null) {
			this.rawDeviceId = ZUuidManager.getUuid(this.context);
			this.deviceId = PREFIX_DEVICE_ID_ANDROID + this.rawDeviceId;
		}
		Log.i(TAG, "device ID: " + this.deviceId);

		// Every preference setter and getter below depends on this call having opened the
		// preferences.
		this.devicePreferences = this.context.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	public String getDeviceId() {
		return this.deviceId;
	}

	public String getRawDeviceId() {
		return this.rawDeviceId;
	}

	/**
	 * Closes the service and game context and clears all state held by this instance.
	 */
	public void resetInstance() {
		try {
			Log.d("LivePokerService", "**************RESET DEVICE INSTANCE************");
			// If any call in this block throws, the fields after it are not cleared, and only the
			// zcontent=null after the catch still runs.
			_service.close();
			LivePokerGameContext.getInstance().close();
			// getZUser returns null when no user is registered, so unregistering is skipped then.
			if (getZContent().getZUser() != null) {
				getZContent().getZUser().unregisterForOnlineFriends();
			}
			zcontent = null;
			context = null;
			_service = null;
			zopt_ins = null;
			userData = null;
			// Clearing INSTANCE makes the next getInstance build a new Device, while this object
			// keeps its remaining fields until the lines below run.
			INSTANCE = null;
			devicePreferences = null;
			incentivizedShortCutLaunch = 0;
		} catch (Exception e) {
			Log.d(TAG, "Failed to unregisterForOnlineFriends()");
		}
		zcontent = null;
	}

	public String getDeviceType() {
		// For example, manufacturer "acme" and model "X1" give "acme-X1".
		return getDeviceManufacturer() + "-" + Build.MODEL;
	}

	public String getDeviceManufacturer() {
		String manufacturer = null;
		// The first lookup is cached, and so is the "unknown" fallback when reflection fails.
		if (deviceManufacturer != null) {
			manufacturer = deviceManufacturer;
		} else {
			try {
				// Reflection lets this code run on platform builds that lack the field; the catch
				// then supplies "unknown".
				Field field = Build.class.getField("MANUFACTURER");
				deviceManufacturer = (String) field.get(new Build());
			} catch (Exception e) {
				// Build.MANUFACTURER was added in 1.6, this can't work prior to 1.6
				Log.e(TAG, "The android version is 1.5 or older.", e);
				deviceManufacturer = "unknown";
			}
			manufacturer = deviceManufacturer;
		}
		return manufacturer;
	}

	public boolean isRegistered() {
		boolean registered = true;
		// Registration is detected by the ZUserNotRegisteredException from getZUser, not by its
		// return value. Any other exception propagates.
		try {
			// throws if no user is registered
			getZContent().getZUser();
		} catch (ZUserNotRegisteredException e) {
			registered = false;
		}
		return registered;
	}

	public ZContent getZContent() {
		// Created on first use, so this never returns null. existsZContent checks the field
		// without creating it.
		if (this.zcontent == null) {
			this.zcontent = new ZContent();
		}
		return this.zcontent;
	}

	public boolean existsZContent() {
		return this.zcontent != null;
	}

	/** Facebook app key set and refer to on Device. */
	public static void setFacebookAppKey(String appKey) {
		Device.FB_appKey = appKey;
	}

	public static String getFacebookAppKey() {
		return Device.FB_appKey;
	}

	/**
	 * Both the email body and the subject come from the INCENTIVIZED_GET_EMAIL_BODY object, which
	 * is looked up twice. Each value is copied into a new String.
	 */
	public static void setEPInviteData(JSONObject jsonObject) {
		JSONObject invite;
		// Set SMS Invite params.
		invite = JSONHelper.getJSONObject(jsonObject, "INCENTIVIZED_GET_SMS_BODY");
		SMS_inviteMessage = new String(JSONHelper.getString(invite, "smsBody"));
		// set email Invite params
		invite = JSONHelper.getJSONObject(jsonObject, "INCENTIVIZED_GET_EMAIL_BODY");
		Email_inviteMessage = new String(JSONHelper.getString(invite, "emailBody"));

		// Set eMail invite subject.
		invite = JSONHelper.getJSONObject(jsonObject, "INCENTIVIZED_GET_EMAIL_BODY");
		Email_inviteSubject = new String(JSONHelper.getString(invite, "emailSubject"));
	}

	public static String getSMSInviteMessage() {
		return Device.SMS_inviteMessage;
	}

	public static String getEmailInviteMessage() {
		return Device.Email_inviteMessage;
	}

	public static String getEmailInviteSubject() {
		return Device.Email_inviteSubject;
	}

	public static OnlineFriendsController getZoomController() {
		OnlineFriendsController ofc = null;
		// getZContent creates content on demand, so the first test always passes. The result is
		// null only when there is no user object.
		if (Device.getInstance().getZContent() != null
				&& Device.getInstance().getZContent().getZUser() != null) {
			ofc = Device.getInstance().getZContent().getZUser().getZoomController();
		}
		return ofc;
	}

	public String getUserId() {
		String userId = null;
		// This tests the field directly instead of calling getZContent, so it creates no content
		// and returns null before any content exists.
		if (null != zcontent && null != zcontent.getZUser()) {
			userId = getZContent().getZUser().getId();
		}
		return userId;
	}

	public ChipGiftsUserData getGiftsData() {
		if (null == userData) {
			userData = new ChipGiftsUserData();
		}
		return userData;
	}

	/**
	 * @return the zopt_ins
	 */
	public ZOptIns getZOpt_ins() {
		return zopt_ins;
	}

	/**
	 * @param zopt_ins
	 *            the zopt_ins to set
	 */
	public void setZOpt_ins(ZOptIns zopt_ins) {
		this.zopt_ins = zopt_ins;
		// Settings.updateOptIns runs on every set, right after the field changes.
		Settings.updateOptIns();
	}

	/**
	 * @return the context
	 */
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public LivePokerService getService() {
		return _service;
	}

	/**
	 * Each preference setter writes one key and commits it synchronously. Before initWithContext,
	 * devicePreferences is null, so the setters do nothing.
	 */
	public void setUserName(String userName) {
		if (null != devicePreferences) {
			SharedPreferences.Editor editor = devicePreferences.edit();
			editor.putString("name", userName);
			editor.commit();
		}
	}

	public void setUserId(String userId) {
		if (null != devicePreferences) {
			SharedPreferences.Editor editor = devicePreferences.edit();
			Log.d(TAG, "Setting Device Preferences userId = " + userId);
			editor.putString("userId", userId);
			editor.commit();
		}
	}

	public void setIpid(String ipid) {
		if (null != devicePreferences) {
			SharedPreferences.Editor editor = devicePreferences.edit();
			Log.d(TAG, "Setting Device Preferences ipid = " + ipid);
			editor.putString("ipid", ipid);
			editor.commit();
		}
	}

	public void setLastTourneyServerId(int serverId) {
		if (null != devicePreferences) {
			SharedPreferences.Editor editor = devicePreferences.edit();
			Log.d(TAG, "Setting Device Preferences  lastTourneyServer = " + serverId);
			editor.putInt(LAST_TOURNAMENT_SERVER_ID, serverId);
			editor.commit();
		}
	}

	public int getLastTourneyServerId() {
		// -1 means no server is stored or the preferences are not open yet.
		int serverId = -1;
		if (null != devicePreferences) {
			serverId = devicePreferences.getInt(LAST_TOURNAMENT_SERVER_ID, -1);
		}
		Log.d(TAG, "Getting Device Preferences  lastTourneyServer = " + serverId);
		return serverId;
	}
	
	public int getIncentivizedShortCutLaunch() {
		return incentivizedShortCutLaunch;
	}

	public void setIncentivizedShortCutLaunch(int incentivizedShortCutLaunch) {
		this.incentivizedShortCutLaunch = incentivizedShortCutLaunch;
	}

}
