package com.meldelix.livepoker.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.meldelix.livepoker.Settings;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AdHocNotificationRequest polls the mobile comm server in order to
 * receive Adhoc Push Notifications.
 * The listener is told either to poll on an exponential timer curve,
 * or at the interval directly specified by the server.
 * PN's are restricted to Chip Gifts, Daily Bonuses, and Buddy Online messages
 */

public class AdHocNotificationRequest implements HTTPRequestForJSON.HTTPRequestForJSONListener {

	private static final String TAG = "AdHocNotificationRequest";
	
	public static final int OBJECT_VALUE_POLL_EXPONENTIAL_TIMER_INCREASE = 0; // response value indicating 
																			   // that the new poll interval 
																			   // should be based on an exponential 
																			   // timer curve.
	public static final int OBJECT_VALUE_POLL_CANCEL = -1; // response value indicating that polling should stop
	
	private AdHocNotificationRequestListener mRequestListener = null;
	private Context mContext = null;
	
	/**
	 * These lists are static, so notifications gathered by any instance are pooled together. They
	 * are cleared after every response that is not an error.
	 */
	private static ArrayList<LivePokerNotification> giftList = new ArrayList<LivePokerNotification>();
	private static ArrayList<LivePokerNotification> bonusList = new ArrayList<LivePokerNotification>();
	private static ArrayList<LivePokerNotification> onlineList = new ArrayList<LivePokerNotification>();
	
	// shared by all instances
	public static boolean giftNotificationDisplayed = false;
	/**
	 * Nothing in this class clears these flags. After a gift has been shown, later bonus and buddy
	 * notifications are held back; after a bonus, buddy notifications are.
	 */
	public static boolean bonusNotificationDisplayed = false;
 
	
	// Correspond to the object names of the JSON response
	private static final String OBJECT_NAME_ERR 				= "err";
	private static final String OBJECT_NAME_RES 				= "res";
	/**
	 * "t" is read from three different objects: the poll interval from "res", the type from each
	 * notification, and the title from its payload. The keys therefore do not collide.
	 */
	private static final String OBJECT_NAME_POLL_INTERVAL 		= "t";
	private static final String OBJECT_NAME_PN_ARRY 			= "pn";
	private static final String OBJECT_NAME_TYPE 				= "t";
	private static final String OBJECT_NAME_TITLE 				= "t";
	private static final String OBJECT_NAME_TEXT 				= "m";
	/**
	 * "m" names the payload object inside a notification and also the text inside that payload.
	 */
	private static final String OBJECT_NAME_MESSAGE_PAYLOAD		= "m";
	private static final String OBJECT_NAME_AD_HOC_NOIF 		= "ADHOC_PN";
	
	// Correspond to the expected object values within OBJECT_NAME_TYPE
	private static final String OBJECT_VALUE_SUCESS 			= "1";
	private static final String OBJECT_VALUE_TYPE_ZMC 			= "ZMC";
	private static final String OBJECT_VALUE_TYPE_BUDDY_ONLINE 	= "ONLINE";
	private static final String OBJECT_VALUE_TYPE_DAILY_BONUS 	= "LOTTO";

	public AdHocNotificationRequest(AdHocNotificationRequestListener listener, Context context) {
		mRequestListener = listener;
		mContext = context;
	}
	
	public void connect() {
		Log.d(TAG, "URL " + getAdHocRequestURL());
		HTTPRequestForJSON request = new HTTPRequestForJSON(getAdHocRequestURL(), null, true);
		request.send(this);		
	}
	
	@Override
	public void onSuccess(HTTPRequestForJSON request, JSONObject response) {
		// A response with no interval keeps 0, which asks for exponential backoff. A non-numeric
		// interval makes parseInt throw: the catch keeps 0 and skips the notification array.
		int pollInterval = OBJECT_VALUE_POLL_EXPONENTIAL_TIMER_INCREASE;
		try {
			// RESPONSE
			Log.d(TAG, response.toString());
			JSONObject rootObject = JSONHelper.getJSONObject(response, OBJECT_NAME_AD_HOC_NOIF);
			// A response with no "ADHOC_PN" object falls through with interval 0 and collects no
			// notifications.
			if( rootObject != null) {
				//- 1: Check response
				String errResult = JSONHelper.getString(rootObject, OBJECT_NAME_ERR);
				if( errResult != null && errResult.compareTo(OBJECT_VALUE_SUCESS) == 0) {
					//- 2: Check for push notifications
					JSONObject resObject = JSONHelper.getJSONObject(rootObject, OBJECT_NAME_RES);
					if( resObject != null) {
						//-3: get poll interval
						String pollIntervalStr = JSONHelper.getString(resObject, OBJECT_NAME_POLL_INTERVAL);
						if (pollIntervalStr != null) {
							pollInterval = Integer.parseInt(pollIntervalStr);
						}
						
						//-4: Get the next set of push notifications
						JSONArray notifArray = JSONHelper.getJSONArray(resObject, OBJECT_NAME_PN_ARRY);
						if( notifArray != null) {
							for( int i = 0; i < notifArray.length(); i++) {
								JSONObject notifObject = JSONHelper.getJSONObject(notifArray, i);
								if( notifObject != null) {

									//-5: get the type of the notification and check if it matches
									// any of the known types
									String typeString = JSONHelper.getString(notifObject, OBJECT_NAME_TYPE);
									if( typeString != null && typeString.length() > 0) {
										JSONObject notificationPayload = JSONHelper.getJSONObject(notifObject, OBJECT_NAME_MESSAGE_PAYLOAD);
										if( notificationPayload != null) {
											// A missing title falls back to a fixed default, and
											// missing text falls back to "".
											String title = notificationPayload.optString(OBJECT_NAME_TITLE, "Meldelix Poker");
											String text = notificationPayload.optString(OBJECT_NAME_TEXT, "");
											// Types other than these three are ignored.
											if( typeString.compareTo(OBJECT_VALUE_TYPE_ZMC) == 0) {
												addNotificationObject(giftList, new LivePokerNotification(LivePokerNotification.NotificationType.CHIP_GIFT, title, text));																		
											} else if( typeString.compareTo(OBJECT_VALUE_TYPE_DAILY_BONUS) == 0) {
												addNotificationObject(bonusList, new LivePokerNotification(LivePokerNotification.NotificationType.DAILY_BONUS, title, text));
											} else if ( typeString.compareTo(OBJECT_VALUE_TYPE_BUDDY_ONLINE) == 0) {
												addNotificationObject(onlineList, new LivePokerNotification(LivePokerNotification.NotificationType.BUDDY_ONLINE, title, text));
											}
										}
									}
								}// notifObject
							}// for loop through notifications
						}//notifArray
					}// resObject
				} else {
					// An error result asks for backoff and returns early. This skips the dispatch
					// and resetLists(), so anything already in the lists carries over to the next
					// response.
					String failedStr = "ad hoc notification response failed";
					if(errResult != null) {
						Log.e(TAG, failedStr + ": " + errResult);						
					} else {
						Log.e(TAG, failedStr);
					}
					sendExponentialTimeoutIncreaseToListener();
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// The interval is always reported first. A response that also yields a notification
		// therefore calls the listener twice.
		sendUpdatePollIntervalNotificationToListener(pollInterval);
		
		// send off the latest notification of the highest priority type if settings are satisfied 
		// and priority sequence is valid
		// then reset the notification lists
		if(giftList.size() > 0
				&& Settings.getInstance(mContext).isNotifyFreeChips()) { 
			// has gift, show gift notification first
			sendNotificationToListener(giftList.get(giftList.size()-1));
			giftNotificationDisplayed = true;
			// Every branch clears all three lists. Lower priority notifications that were not
			// shown are discarded, not deferred.
			resetLists();
			
		} else if(bonusList.size() > 0
				&& !giftNotificationDisplayed
				&& Settings.getInstance(mContext).isNotifyFreeChips()) {
			// has bonus, show bonus notification next
			sendNotificationToListener(bonusList.get(bonusList.size()-1));
			bonusNotificationDisplayed = true;
			resetLists();
			
		} else if (onlineList.size() > 0
				&& !giftNotificationDisplayed
				&& !bonusNotificationDisplayed
				&& Settings.getInstance(mContext).isNotifyBuddyOnline()) {
			// has buddy notification, show buddy online notification last
			// only if the other 2 types do not show any notifications
			sendNotificationToListener(onlineList.get(onlineList.size()-1));
			resetLists();
		} else {
			resetLists();
		}
	}
	
	private void addNotificationObject(ArrayList<LivePokerNotification> notificationList, LivePokerNotification notification){			
		if( notification != null) {
			notificationList.add(notification);
		}
	}
	
	private String getAdHocRequestURL() {
		String zidStr = null;
		String ipidStr = null;

		try {
			// Either value is null if it was never stored in this preferences file.
			SharedPreferences devicePreferences = mContext.getSharedPreferences("LivePokerDevicePreferences", Context.MODE_PRIVATE);
			zidStr = devicePreferences.getString("userId", null);
			Log.d(TAG, "Getting Device Preferences userId = " + zidStr);
			ipidStr = devicePreferences.getString("ipid", null);
			Log.d(TAG, "Getting Device Preferences ipid = " + ipidStr);
		} catch(NullPointerException e){
			Log.e(TAG, e.toString());
		}
		 
		// The query is appended to the root. For example, zid "12 3" and ipid "ab" give
		// "&zid=12+3&ipid=ab": zid is URL-encoded and ipid is appended as it is.
		String urlStr = URLHelper.getURLRoot(OBJECT_NAME_AD_HOC_NOIF);
		urlStr = urlStr.concat("&zid=");
		urlStr = urlStr.concat(URLEncoder.encode(zidStr));
		urlStr = urlStr.concat("&ipid=");
		urlStr = urlStr.concat(ipidStr);
		return urlStr;
	}

	private void sendExponentialTimeoutIncreaseToListener() {
		mRequestListener.notifyAdHocNotificationRequestFinished(
				AdHocNotificationRequest.OBJECT_VALUE_POLL_EXPONENTIAL_TIMER_INCREASE);
	}

	private void sendCancelPollNotificationToListener() {
		mRequestListener.notifyAdHocNotificationRequestFinished(
				AdHocNotificationRequest.OBJECT_VALUE_POLL_CANCEL);
	}

	private void sendUpdatePollIntervalNotificationToListener(int interval) {
		mRequestListener.notifyAdHocNotificationRequestFinished(interval);
	}
	
	private void sendNotificationToListener(LivePokerNotification notification) {
		mRequestListener.notifyAdHocNotificationRequestFinished(notification);
	}
	
	@Override
	public void onFailure(HTTPRequestForJSON request,
			HTTPRequestForJSON.JSONRequestException exception) {
		// A transport failure is treated like a server error and asks for backoff.
		sendExponentialTimeoutIncreaseToListener();
	}

	/**
	 * Public and static, so code outside this class can drop pending notifications.
	 */
	public static void resetLists(){
		if (giftList != null){
			giftList.clear();
		}
		if (bonusList != null){
			bonusList.clear();
		}
		if (onlineList != null){
			onlineList.clear();
		}
	}

}
