/*
 * Builds and posts Android notifications from push payloads and local-notification payloads, and
 * queues the payloads of notifications the user tapped. A push payload arrives either as a
 * Firebase RemoteMessage or as Intent extras. PushNotification parses its JSON into two-entry
 * title and body arrays, image URLs, style names, style commands and button labels.
 * postNotification then fills a NotificationCompat builder whose tap intent relaunches
 * MeldelixUnityActivity with the JSON under "payload" or "localNotifPayload". When the activity
 * starts, checkNotificationClicked files those extras into the singleton's queues. Notifications
 * that carry an image or both style names go to an asynchronous download task that posts them; all
 * others are posted at once.
 */
package com.meldelix.pokerlibrary.notifications;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.meldelix.MeldelixUnityActivity.MeldelixUnityActivity;
import com.meldelix.pokerlibrary.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Eager singleton reached through getInstance; the private constructor keeps every caller on the
 * one instance, so the tap queues and the notification counter are shared process-wide.
 */
public final class NotificationsPlugin {
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Used both as the builder's channel and as the id of the channel created on API 26+; the two
	 * must match for the notification to land on that channel.
	 */
	private static final String CHANNEL_ID_GENERAL = "general";

	/**
	 * Name of the nested object a push payload must contain. Only the body text ("alert") is read
	 * from inside it; every other push field is read from the top level.
	 */
	private static final String KEY_MESSAGE_PLATFORM = "android";

	private static final String KEY_MESSAGE_TITLE = "title";
	/**
	 * Also the body key at the top level of a local-notification payload, both in fromIntent and
	 * in buildJson.
	 */
	private static final String KEY_MESSAGE_BODY = "alert";
	private static final String KEY_MESSAGE_IMAGE_URL = "pic_url";
	private static final String KEY_MESSAGE_SOUNDNAME = "soundName";

	private static final String KEY_MESSAGE_COLLAPSED_IMAGE_URL = "collapsed_img_url";
	private static final String KEY_MESSAGE_EXPANDED_IMAGE_URL = "expanded_img_url";
	/**
	 * A number is appended to this prefix, giving button_text1 to button_text3; reading stops at
	 * the first missing number.
	 */
	private static final String KEY_MESSAGE_BUTTON_TEXT_PREFIX = "button_text";
	private static final String KEY_MESSAGE_COLLAPSED_STYLE = "collapsed_style";
	private static final String KEY_MESSAGE_EXPANDED_STYLE = "expanded_style";
	/**
	 * Numbered like the button keys, from 1 up to MAX_STYLE_COMMANDS, and read in order until one
	 * is missing.
	 */
	private static final String KEY_MESSAGE_COLLAPSED_STYLE_COMMAND_PREFIX = "collapsed_style_command";
	private static final String KEY_MESSAGE_EXPANDED_STYLE_COMMAND_PREFIX = "expanded_style_command";
	private static final int MAX_BUTTONS = 3;
	private static final int MAX_STYLE_COMMANDS = 250;

	private static final String KEY_MESSAGE_COLLAPSED_TITLE_COLOR = "collapsed_title_color";
	private static final String KEY_MESSAGE_COLLAPSED_TITLE_SIZE = "collapsed_title_size";
	private static final String KEY_MESSAGE_EXPANDED_TITLE_COLOR = "expanded_title_color";
    private static final String KEY_MESSAGE_EXPANDED_TITLE_SIZE = "expanded_title_size";
	private static final String KEY_MESSAGE_COLLAPSED_BODY_COLOR = "collapsed_body_color";
	private static final String KEY_MESSAGE_COLLAPSED_BODY_SIZE = "collapsed_body_size";
	private static final String KEY_MESSAGE_EXPANDED_BODY_COLOR = "expanded_body_color";
	private static final String KEY_MESSAGE_EXPANDED_BODY_SIZE = "expanded_body_size";

	private static final String KEY_MESSAGE_ID = "id";

	/**
	 * Written by buildJson in seconds; nothing in this file reads it back.
	 */
	private static final String KEY_FIRE_DATE = "fireDate";
	/**
	 * Extra key for local-notification JSON on the tap intent. checkNotificationClicked reads the
	 * same key, so the two uses must stay equal.
	 */
	private static final String KEY_LOCAL_NOTIF_PAYLOAD = "localNotifPayload";
	/**
	 * Key of the push JSON string, both in incoming intents and message data and in the tap
	 * intent's extras that checkNotificationClicked reads.
	 */
	private static final String KEY_PAYLOAD = "payload";

	/**
	 * Passed to setLights as ARGB color, on-duration and off-duration in milliseconds.
	 */
	private static final int LED_COLOR_RGB = 0xFFFF0000;
	private static final int LED_ON_MILLISECONDS = 1000;
	private static final int LED_OFF_MILLISECONDS = 500;

	private static final NotificationsPlugin INSTANCE = new NotificationsPlugin();

	private static final String TAG = NotificationsPlugin.class.getSimpleName();

	private static boolean registerFCMInProgress = false;


	public static NotificationsPlugin getInstance() {
		return INSTANCE;
	}

	/**
	 * FIFO queues of raw JSON strings from tapped notifications, appended by
	 * checkNotificationClicked. Push and local taps stay apart according to the extra key they
	 * arrived under.
	 */
	private final Queue<String> pushNotifClickPayloads = new LinkedList<>();
	private final Queue<String> localNotifClickPayloads = new LinkedList<>();
	private boolean notifiedUserGooglePlayNotInstalled = false;
	/**
	 * Incremented before each post only on API levels below 23 and never reset, so the count shown
	 * keeps growing for the life of the process.
	 */
	private int numNotifications; // only needed for devices older than API 23
	private String registrationToken = null; // registration token for push notifications

	/**
	 * Reads both tap extras from the launch bundle, which must not be null. Each is queued only if
	 * it parses as a JSON object, and one bundle can add to both queues.
	 */
	public void checkNotificationClicked(Bundle gameExtras) {
		Log.d(TAG, "checkNotificationClicked");

		final String payload = gameExtras.getString(KEY_PAYLOAD);
		final String localPayload = gameExtras.getString(KEY_LOCAL_NOTIF_PAYLOAD);

		// A string that is not a JSON object is dropped without being queued.
		if ((payload != null) && (isJsonValid(payload))) {
			Log.i(TAG, "Push notification clicked.");
			pushNotifClickPayloads.add(payload);
		}

		if ((localPayload != null) && (isJsonValid(localPayload))) {
			Log.i(TAG, "Local notification clicked.");
			localNotifClickPayloads.add(localPayload);
		}
	}

	private NotificationsPlugin() {
	}

	/**
	 * Returns true only when a custom sound was attached to the channel on API 26+; it returns
	 * false below API 26 or when no sound name is given.
	 */
	private boolean createNotificationChannel(Context context, String soundName)
	{
		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// The channel name comes from a string resource looked up by name, so that resource
			// must exist; getIdentifier yields 0 when it is missing, and getString then throws.
			int channelNameResourceId = context.getResources().getIdentifier("channel_general_name", "string", context.getPackageName());
			CharSequence name = context.getResources().getString(channelNameResourceId);
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID_GENERAL, name, importance);

			boolean setSound = false;
			// With a null or empty sound name the channel keeps the system default sound.
			if (soundName != null && !soundName.isEmpty()) {
				try {
					String uri = "android.resource://" + context.getPackageName() + "/raw/" + soundName;
					channel.setSound(Uri.parse(uri), new AudioAttributes.Builder()
							.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
							.setUsage(AudioAttributes.USAGE_NOTIFICATION)
							.build());
					setSound = true;
					Log.i(TAG, "******Notification NotificationsPlugin createNotificationChannel setSound done "+ uri);
				} catch (Exception e) {
					Log.e(TAG, "******Notification NotificationsPlugin createNotificationChannel setSound failed");
					e.printStackTrace();
				}
			}

			// Register the channel with the system; you can't change the importance
			// or other notification behaviors after this
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.createNotificationChannel(channel);
			return setSound;
		}
		return false;
	}

	/**
	 * Parses the "payload" extra of the intent and posts it under id 0. It returns false, posting
	 * nothing, when the intent has no extras or the payload does not parse.
	 */
	public boolean pushNotificationReceived(Context context, Intent intent) {
		Log.d(TAG, "class=NotificationsPlugin method=pushNotificationReceived Context Intent");

		PushNotification pushNotif = PushNotification.fromIntent(intent);
		if (pushNotif == null) return false;

		// Every push uses id 0, which is both the notification id and the PendingIntent request
		// code, so a new push replaces the shown one and its tap extras.
		postPushNotification(context, 0, pushNotif);
		return true;
	}

	/**
	 * Same as the Intent overload, but the payload JSON is taken from the message's data map under
	 * "payload".
	 */
	public boolean pushNotificationReceived(Context context, RemoteMessage message) {
		Log.d(TAG, "class=NotificationsPlugin method=pushNotificationReceived");

        PushNotification pushNotif = PushNotification.fromRemoteMessage(message);
        if (pushNotif == null) {
            Log.e(TAG, "Could not convert remote message to type PushNotification, ignoring");
            return false;
        }

        postPushNotification(context, 0, pushNotif);
		return true;
    }

	/**
	 * Only logs when both tap queues are empty; it changes no state.
	 */
	public void checkIfAppStartedByNotification() {
		Log.i(TAG, "class=NotificationsPlugin method=checkIfAppStartedByNotification Checking if app started by notification");
		if (pushNotifClickPayloads.isEmpty() && localNotifClickPayloads.isEmpty()) {
			Log.i(TAG, "App not started by a notification, notification payload not present in extras.");
		}
	}

	/**
	 * Unpacks every parsed field into postNotification and files the JSON under KEY_PAYLOAD, so a
	 * tap is later queued as a push tap.
	 */
	private void postPushNotification(Context context, int id, PushNotification pushNotification) {
		Log.d(TAG, "class=NotificationsPlugin method=postPushNotification Context id=" + id);

		postNotification(context, id, pushNotification.titleData, pushNotification.bodyData, pushNotification.imgUrl,
				pushNotification.collapsedImgUrl, pushNotification.expandedImgUrl, pushNotification.collapsedStyle,
				pushNotification.expandedStyle, pushNotification.collapsedStyleCommands, pushNotification.expandedStyleCommands,
				pushNotification.buttonTexts, KEY_PAYLOAD, pushNotification.json, pushNotification.soundName);
	}

	/**
	 * Local notifications are plain text: both collapsed and expanded entries carry the same text
	 * with no color and size 0. With no image and no style names, postNotification always takes
	 * its direct BigTextStyle path for them.
	 */
	private void postLocalNotification(Context context, LocalNotification localNotification) {
		Log.d(TAG, "class=NotificationsPlugin method=postLocalNotification Context LocalNotification");

		TextFieldData title1 = new TextFieldData(localNotification.title, null, 0);
		TextFieldData title2 = new TextFieldData(localNotification.title, null, 0);
		TextFieldData[] title = {title1, title2};

		TextFieldData body1 = new TextFieldData(localNotification.body, null, 0);
		TextFieldData body2 = new TextFieldData(localNotification.body, null, 0);
		TextFieldData[] body = {body1, body2};

		postNotification(context, localNotification.id, title, body, null, null, null,
				null, null, null, null, null, KEY_LOCAL_NOTIF_PAYLOAD, localNotification.json, localNotification.soundName);
	}

	/**
	 * Validates the input, logs it, and builds a tap PendingIntent keyed by id. It then sets up
	 * the builder and sound, adds buttons, and either posts at once or hands the builder to a
	 * download task that posts later.
	 */
	private void postNotification(Context context, int id, TextFieldData[] titleData, TextFieldData[] bodyData, String
	imgUrl, String collapsedImgUrl, String expandedImgUrl, String collapsedStyle, String expandedStyle, StyleCommandData
								[] collapsedStyleCommands, StyleCommandData[] expandedStyleCommands, String[] buttonTexts, String key, String
								notifData, String soundName) {
		// Rich V2 needs both style names non-empty; for example, collapsed "card" with an empty
		// expanded style leaves it false.
		boolean isRichV2 = (collapsedStyle != null) && !collapsedStyle.isEmpty() && (expandedStyle != null) && !expandedStyle.isEmpty();
		Log.d(TAG, "class=NotificationsPlugin method=postNotification isRichV2=" + isRichV2);

		// Rich V2 skips this check. Push payloads parsed below always carry two-entry title and
		// body arrays, which the log and builder index at 0 and 1.
		if( !isRichV2 && (titleData == null || titleData.length < 2 || bodyData == null || bodyData.length < 2)) {
			Log.i(TAG, "ERROR during postNotification input validation: title and/or body data missing");
			return;
		}

		String collapsedStyleCommandStr = "";
		// Builds a log string in which each command is prefixed by a comma; commands "a" and "b"
		// give ",a,b", and a null array gives "null".
		if(collapsedStyleCommands == null) { collapsedStyleCommandStr = "null";} else
		for(int i = 0; i < collapsedStyleCommands.length; ++i) {
			collapsedStyleCommandStr += "," + collapsedStyleCommands[i].unparsedCommand;
		}

		String expandedStyleCommandStr = "";
		if(expandedStyleCommands == null) { expandedStyleCommandStr = "null";} else
			for(int i = 0; i < expandedStyleCommands.length; ++i) {
				expandedStyleCommandStr += "," + expandedStyleCommands[i].unparsedCommand;
		}

		String buttonsStr = buttonTexts != null ? TextUtils.join(",", buttonTexts) : "null";

		Log.i(TAG, "Posting notification with" +
				" id: " + id +
				" titleData.text: " + titleData[0].text +
				" collapsed_title_data.color: " + titleData[0].color +
				" collapsed_title_data.size: " + titleData[0].size +
				" expanded_title_data.color: " + titleData[1].color +
				" expanded_title_data.size: " + titleData[1].size +
				" bodyData.text: " + bodyData[0].text +
				" collapsed_body_data.color: " + bodyData[0].color +
				" collapsed_body_data.size: " + bodyData[0].size +
				" expanded_body_data.color: " + bodyData[1].color +
				" expanded_body_data.size: " + bodyData[1].size +
				" imgUrl: " + imgUrl +
				" collapsedImgUrl: " + collapsedImgUrl +
				" expandedImgUrl: " + expandedImgUrl +
				" collapsedStyle: " + collapsedStyle +
				" expandedStyle: " + expandedStyle +
				" collapsedStyleCommands: " + collapsedStyleCommandStr +
				" expandedStyleCommands: " + expandedStyleCommandStr +
				" buttonTexts: " + buttonsStr +
				" dataKey: " + key +
				" data: " + notifData +
				" soundName: " + soundName
		);


		// The JSON is stored under the given key so the relaunched activity can tell a push tap
		// from a local tap.
		Bundle bundle = new Bundle();
		bundle.putString(key, notifData);

		Intent tapIntent = new Intent(context, MeldelixUnityActivity.class);
		tapIntent.setAction(Intent.ACTION_MAIN);
		tapIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		tapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		tapIntent.putExtras(bundle);
		PendingIntent tapPendingIntent;
		// FLAG_UPDATE_CURRENT makes a PendingIntent with the same request code (the id) carry the
		// newest extras; FLAG_IMMUTABLE is added from API 23, where it exists.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // marshmallow
			tapPendingIntent = PendingIntent.getActivity(context, id, tapIntent, PendingIntent.FLAG_UPDATE_CURRENT |
					PendingIntent.FLAG_IMMUTABLE);
		}else {
			tapPendingIntent = PendingIntent.getActivity(context, id, tapIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		// Icons are resolved by resource name at run time, so drawables named notification_icon
		// and android_icon must exist in the app package.
		int smallIconResource = context.getResources().getIdentifier("notification_icon", "drawable", context.getPackageName());
		Bitmap androidIcon = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier("android_icon", "drawable",
				context.getPackageName()));

		NotificationCompat.Builder builder;
		builder = new NotificationCompat.Builder(context, CHANNEL_ID_GENERAL);
		builder.setSmallIcon(smallIconResource);
		builder.setLargeIcon(androidIcon); // large icon is to the right on devices
		// Index 0 is the collapsed entry; the expanded entry at index 1 is used only by the rich
		// V2 task.
		builder.setContentTitle(titleData[0].text);
		builder.setContentText(bodyData[0].text);
		builder.setLights(LED_COLOR_RGB, LED_ON_MILLISECONDS, LED_OFF_MILLISECONDS);
		builder.setAutoCancel(true); // cancel on tap
		builder.setContentIntent(tapPendingIntent);

		boolean setSound = false;

		// Create the notification channel on API 26+
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// From API 26 the sound comes from the channel, so the builder's sound and defaults
			// are only set in the branch below for older versions.
			setSound = createNotificationChannel(context, soundName);
		}
		// Only use builder for notification sound on API 25 and under
		else {
			// The count badge through setNumber is applied only below API 23.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				builder.setNumber(++numNotifications);
			}
			// check to decide whether user wants to deactivate sound or not
			try {
				if (soundName != null && !soundName.isEmpty()) {
					Log.d(TAG, "Bundle has sound=" + soundName);
					setSound = true;

					// Use the sound provided by the payload
					String uri = "android.resource://" + context.getPackageName() + "/raw/" + soundName;
					Log.d(TAG, "*****Notification NotificationsPlugin sound uri=" + uri);
					builder.setSound(Uri.parse(uri));
				}
			} catch(Exception e){
				Log.i(TAG, "*****Notification NotificationsPlugin Exception when trying to get sound: " + e.getMessage());
				setSound = false;
			}
			// Including DEFAULT_SOUND would override the custom sound set above, so with a custom
			// sound only vibration comes from the defaults.
			if(setSound) {
				builder.setDefaults(Notification.DEFAULT_VIBRATE);
			}
			else{
				Log.d(TAG, "*****Notification NotificationsPlugin postNotification Using default sound");
				// Use the default sound if nothing is provided by the payload
				builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
			}
		}

		// Each non-empty label becomes an icon-less action that fires the same tap intent as the
		// notification body; null or empty labels are skipped.
		if(buttonTexts != null && buttonTexts.length > 0) {
			for(String btn : buttonTexts) {
				if(btn != null && !btn.isEmpty()) {
					builder.addAction(0, btn, tapPendingIntent);
				}
			}
		}


		// Reads as (image URL non-empty) or rich V2. Parsed pushes use "" for an absent URL, so
		// empty means no image.
		if( (imgUrl != null) && !imgUrl.isEmpty() || isRichV2) { // a picture was provided so attempt to handle asynchrnously and fall back if error
			if(isRichV2) {
				PrepareRichNotificationV2Task downloader = new PrepareRichNotificationV2Task(context, builder, id,
						titleData, bodyData, collapsedImgUrl, expandedImgUrl, collapsedStyle, expandedStyle, collapsedStyleCommands, expandedStyleCommands);
				// The task posts the notification when it finishes, so this method returns before
				// anything is shown.
				downloader.execute();
			}
			else {
				PrepareRichNotificationTask downloader = new PrepareRichNotificationTask(context, builder, id, imgUrl, titleData[0].text, bodyData[0].text);
				downloader.execute();
			}
		} else { // just send image-less notification
			// BigTextStyle lets a long body expand instead of being cut to one line.
			builder.setStyle(new NotificationCompat.BigTextStyle().bigText(bodyData[0].text));
			final Notification notification = builder.build();
			final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(id, notification);

			// The badge is set to 1 on every post rather than incremented.
			AppIconBadger.setBadgeCount(context, 1);
		}
	}

	/**
	 * Only a JSON object passes; an array such as "[1]" or a bare string makes the constructor
	 * throw, so the method returns false.
	 */
	private boolean isJsonValid(String test) {
		try {
			new JSONObject(test);
		} catch (JSONException ex) {
			return false;
		}
		return true;
	}

	/**
	 * Checks whether to show the permission rationale needed for Android 13 POST_NOTIFICATIONS
	 * @param context app context from plugin
	 * @return how to proceed with permission request
	 */
	public static boolean shouldShowPermissionRationale(Context context) {
		// Stays false below API 33, where notifications need no runtime permission. On 33+ the
		// context is cast to Activity, so it must be one.
		boolean showRationale = false;

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13
			showRationale = ActivityCompat.shouldShowRequestPermissionRationale((Activity)context, Manifest.permission.POST_NOTIFICATIONS);
		}

		return showRationale;
	}

    /**
     * Immutable holder for one parsed push, built only by parseMessagePayload; json keeps the full
     * original payload string for the tap intent.
     */
    private static final class PushNotification {
        private final TextFieldData[] titleData;
        private final TextFieldData[] bodyData;
        private final String imgUrl;

        private final String collapsedImgUrl;
        private final String expandedImgUrl;
        private final String collapsedStyle;
        private final String expandedStyle;
        private final StyleCommandData[] collapsedStyleCommands;
        private final StyleCommandData[] expandedStyleCommands;
        private final String[] buttonTexts;

        private final String json;
        private final String soundName;

        PushNotification(final TextFieldData[] titleData, final TextFieldData[] bodyData, String imgUrl, String collapsedImgUrl,
                         String expandedImgUrl, String collapsedStyle, String expandedStyle, StyleCommandData[] collapsedStyleCommands,
                         StyleCommandData[] expandedStyleCommands, String[] buttonTexts, String json, String soundName) {
            this.titleData = titleData;
            this.bodyData = bodyData;
            this.imgUrl = imgUrl;

            this.collapsedImgUrl = collapsedImgUrl;
            this.expandedImgUrl = expandedImgUrl;
            this.collapsedStyle = collapsedStyle;
            this.expandedStyle = expandedStyle;
            this.collapsedStyleCommands = collapsedStyleCommands;
            this.expandedStyleCommands = expandedStyleCommands;
            this.buttonTexts = buttonTexts;

            this.json = json;
            this.soundName = soundName;
        }

        /**
         * Returns null when the intent has no extras; otherwise parsing decides, including a
         * missing "payload" extra.
         */
        static PushNotification fromIntent(Intent messageIntent) {
            Bundle extras = messageIntent.getExtras();

            if (extras == null) {
                Log.w(TAG, "Received intent with no extras Bundle.");
                return null;
            }

            Log.i(TAG, "Processing message, extras=" + extras.toString());
            String payloadString = extras.getString(KEY_PAYLOAD);

            return parseMessagePayload(payloadString);
        }

        /**
         * Returns null when the data map lacks a "payload" entry; otherwise that string is parsed
         * like the intent case.
         */
        static PushNotification fromRemoteMessage(RemoteMessage message) {
            Map<String, String> data = message.getData();
            Log.i(TAG, "Processing message, data=" + new JSONObject(data).toString()); // HACK: Solely for logging purposes

            if (data != null && data.containsKey(KEY_PAYLOAD)) {
                String payloadString = data.get(KEY_PAYLOAD);
                return parseMessagePayload(payloadString);
            }

            return null;
        }

        /**
         * Returns null for a null or empty string, and for a payload without a non-null "android"
         * value. Any exception while reading, such as malformed JSON, a non-object "android" value
         * or a non-numeric size, is caught and also yields null.
         */
        private static PushNotification parseMessagePayload(String payloadString) {
            try {
                if (payloadString == null || payloadString.isEmpty()) {
                    Log.w(TAG, "Encountered invalid payload string.");
                    return null;
                }

                JSONObject payload = new JSONObject(payloadString);

                boolean anyPlatformSet = false; // We expect at least one platform payload to be set.

                if(!payload.isNull(KEY_MESSAGE_PLATFORM)) {
                    anyPlatformSet = true;
                }

                if (!anyPlatformSet) {
                    Log.e(TAG, "Message payload missing required values.");
                    return null;
                }

                // getJSONObject throws if "android" is not an object, and that is caught below.
                JSONObject androidPayload = payload.getJSONObject(KEY_MESSAGE_PLATFORM);

                if( androidPayload == null ) {
                    Log.e(TAG, "Message payload missing platform key and body text.");
                    return null;
                }

                // Index 0 holds the collapsed style and index 1 the expanded style; both get the
                // same title text, and each keeps its own color and size.
                TextFieldData[] titleData = { new TextFieldData(), new TextFieldData() };//title text color and size
                if (!payload.isNull(KEY_MESSAGE_TITLE)) {
                    titleData[0].text = payload.getString(KEY_MESSAGE_TITLE);
                    titleData[1].text = payload.getString(KEY_MESSAGE_TITLE);
                }
                if (!payload.isNull(KEY_MESSAGE_COLLAPSED_TITLE_COLOR)) {
                    titleData[0].color = payload.getString(KEY_MESSAGE_COLLAPSED_TITLE_COLOR);
                }
                if (!payload.isNull(KEY_MESSAGE_COLLAPSED_TITLE_SIZE)) {
                    String sizeStr = payload.getString(KEY_MESSAGE_COLLAPSED_TITLE_SIZE);
                    // Sizes arrive as strings; "14.5" becomes 14.5f, while "large" throws
                    // NumberFormatException and the whole message is dropped.
                    titleData[0].size = Float.parseFloat(sizeStr);
                }
                if (!payload.isNull(KEY_MESSAGE_EXPANDED_TITLE_COLOR)) {
                    titleData[1].color = payload.getString(KEY_MESSAGE_EXPANDED_TITLE_COLOR);
                }
                if (!payload.isNull(KEY_MESSAGE_EXPANDED_TITLE_SIZE)) {
                    String sizeStr = payload.getString(KEY_MESSAGE_EXPANDED_TITLE_SIZE);
                    titleData[1].size = Float.parseFloat(sizeStr);
                }

                TextFieldData[] bodyData = { new TextFieldData(), new TextFieldData() };//body text color and size
                if (!androidPayload.isNull(KEY_MESSAGE_BODY)) {
                    bodyData[0].text = androidPayload.getString(KEY_MESSAGE_BODY);
                    bodyData[1].text = bodyData[0].text;
                }
                if (!payload.isNull(KEY_MESSAGE_COLLAPSED_BODY_COLOR)) {
                    bodyData[0].color = payload.getString(KEY_MESSAGE_COLLAPSED_BODY_COLOR);
                }
                if (!payload.isNull(KEY_MESSAGE_COLLAPSED_BODY_SIZE)) {
                    String sizeStr =  payload.getString(KEY_MESSAGE_COLLAPSED_BODY_SIZE);
                    bodyData[0].size = Float.parseFloat(sizeStr);
                }
                if (!payload.isNull(KEY_MESSAGE_EXPANDED_BODY_COLOR)) {
                    bodyData[1].color = payload.getString(KEY_MESSAGE_EXPANDED_BODY_COLOR);
                }
                if (!payload.isNull(KEY_MESSAGE_EXPANDED_BODY_SIZE)) {
                    String sizeStr = payload.getString(KEY_MESSAGE_EXPANDED_BODY_SIZE);
                    bodyData[1].size = Float.parseFloat(sizeStr);
                }

                // An absent URL becomes "" rather than null, which postNotification treats as no
                // image.
                String imgUrl = payload.isNull(KEY_MESSAGE_IMAGE_URL) ? "" : payload.getString(KEY_MESSAGE_IMAGE_URL);

                // V2 pushes
                String collapsedImgUrl = payload.isNull(KEY_MESSAGE_COLLAPSED_IMAGE_URL) ? "" : payload.getString(KEY_MESSAGE_COLLAPSED_IMAGE_URL);
                String expandedImgUrl = payload.isNull(KEY_MESSAGE_EXPANDED_IMAGE_URL) ? "" : payload.getString(KEY_MESSAGE_EXPANDED_IMAGE_URL);
                ArrayList<String> buttonList = new ArrayList<>();
                // If button_text1 and button_text3 are set but button_text2 is missing, only the
                // first label is kept.
                for(int i = 1; i <= MAX_BUTTONS; ++i) {
                    String key = KEY_MESSAGE_BUTTON_TEXT_PREFIX + i;
                    if(payload.isNull(key))
                        break;

                    buttonList.add(payload.getString(key));
                }


                String collapsedStyle = payload.isNull(KEY_MESSAGE_COLLAPSED_STYLE) ? "" : payload.getString(KEY_MESSAGE_COLLAPSED_STYLE);
                String expandedStyle = payload.isNull(KEY_MESSAGE_EXPANDED_STYLE) ? "" : payload.getString(KEY_MESSAGE_EXPANDED_STYLE);
                ArrayList<StyleCommandData> styleCollapsedList = new ArrayList<>();
                // Same stop-at-first-gap rule, capped at 250 commands per style; each raw string
                // is wrapped in a StyleCommandData.
                for(int i = 1; i <= MAX_STYLE_COMMANDS; ++i) {
                    String key = KEY_MESSAGE_COLLAPSED_STYLE_COMMAND_PREFIX + i;
                    if(payload.isNull(key))
                        break;

                    String unparsedCommandStr = payload.getString(key);
                    StyleCommandData styleCommandData = new StyleCommandData(unparsedCommandStr);
                    styleCollapsedList.add(styleCommandData);
                }

                ArrayList<StyleCommandData> styleExpandedList = new ArrayList<>();
                for(int i = 1; i <= MAX_STYLE_COMMANDS; ++i) {
                    String key = KEY_MESSAGE_EXPANDED_STYLE_COMMAND_PREFIX + i;
                    if(payload.isNull(key))
                        break;

                    String unparsedCommandStr = payload.getString(key);
                    StyleCommandData styleCommandData = new StyleCommandData(unparsedCommandStr);
                    styleExpandedList.add(styleCommandData);
                }

                // An absent sound name becomes "", which selects the default sound below API 26
                // and leaves the channel sound at its default.
                String soundName = !payload.isNull(KEY_MESSAGE_SOUNDNAME) ? payload.getString(KEY_MESSAGE_SOUNDNAME) : "";
                // The arrays are never null, only possibly empty, and the untouched payload string
                // is kept for the tap extra.
                return new PushNotification( titleData, bodyData, imgUrl, collapsedImgUrl, expandedImgUrl, collapsedStyle,
                        expandedStyle, styleCollapsedList.toArray(new StyleCommandData[0]), styleExpandedList.toArray(new StyleCommandData[0]),
                        buttonList.toArray(new String[0]), payloadString, soundName );
            } catch(Exception e) {
				Log.e(TAG, "Encountered error processing message: " + e.getMessage());
				return null;
			}
        }

    }


    /**
     * Parsed local-notification payload; json is the original string that becomes the tap extra
     * under localNotifPayload.
     */
    private static final class LocalNotification {
        private final int id;
        private final String title;
        private final String body;
        private final String json;
        private final String soundName;

        LocalNotification(int id, String title, String body, String json, String soundName) {
            this.id = id;
            this.title = title;
            this.body = body;
            this.json = json;
            this.soundName = soundName;
        }

        /**
         * Requires id, title and alert to be present and non-null; malformed JSON or a missing
         * value is logged and gives null.
         */
        static LocalNotification fromIntent(Intent localMessageIntent) {
            try {
                Bundle extras = localMessageIntent.getExtras();

                if (extras == null) {
                    Log.w(TAG, "Received message with no extras Bundle.");
                    return null;
                }

                Log.i(TAG, "localNotificationReceived called, extras: " + extras.toString());

                String jsonString = extras.getString(KEY_LOCAL_NOTIF_PAYLOAD);
                if (jsonString == null) {
                    Log.w(TAG, "Received message with no payload string.");
                    return null;
                }

                JSONObject payload = new JSONObject(jsonString);


                if (payload.isNull(KEY_MESSAGE_ID) || payload.isNull(KEY_MESSAGE_TITLE) || payload.isNull(KEY_MESSAGE_BODY)) {
                    Log.e(TAG, "Message payload missing required values.");
                    return null;
                }

                int id = payload.getInt(KEY_MESSAGE_ID);
                String title = payload.getString(KEY_MESSAGE_TITLE);
                String body = payload.getString(KEY_MESSAGE_BODY);
				// A missing sound name becomes "", matching the push parser.
				String soundName = !payload.isNull(KEY_MESSAGE_SOUNDNAME) ? payload.getString(KEY_MESSAGE_SOUNDNAME) : "";
                return new LocalNotification(id, title, body, jsonString, soundName);
            } catch(JSONException e) {
				Log.e(TAG, "Encountered error handling message: " + e.getMessage());
				return null;
			}
        }

        /**
         * Creates a local notification JSON string from the given parameters.
         */
        static String buildJson(int id, long fireDateSeconds, String title, String body, String soundName) {
            // Writes the keys fromIntent reads, plus fireDate. JSONObject.put with a null value
            // removes the key, so a null sound name is omitted and later read back as "".
            try {
                JSONObject object = new JSONObject();
                object.put(KEY_MESSAGE_ID, id);
                object.put(KEY_FIRE_DATE, fireDateSeconds);
                object.put(KEY_MESSAGE_TITLE, title);
                object.put(KEY_MESSAGE_BODY, body);
                object.put(KEY_MESSAGE_SOUNDNAME, soundName);
                return object.toString();
            } catch (JSONException e) {
                Log.e(TAG, "Could not serialize local notification: " + e.getMessage());
                return null;
            }
        }
    }
}
