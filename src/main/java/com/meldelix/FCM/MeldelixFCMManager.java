/*
 * Registers the device for push messages on request from Unity and reports the outcome back to
 * Unity as JSON. `_RegisterForFCM` runs on the UI thread and first asks Google Play services to
 * make itself available. Only after that succeeds does it request the instance ID token. Every
 * success and every failure reaches Unity through `UnitySendMessage` with the caller's
 * `callbackKey` echoed, either with a `response.deviceToken` or with a `responseError`. As a
 * messaging service, the class also drops incoming messages while the app is in the foreground and
 * passes them to the superclass otherwise.
 */
package com.meldelix.FCM;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.unity3d.player.UnityPlayer;
import com.meldelix.messaging.notifications.MeldelixFirebaseMessagingService;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeldelixFCMManager extends MeldelixFirebaseMessagingService
{
	private static final String TAG = "MeldelixFCMManager";

	private static final String CHANNEL_ID = "general";
	private static final String CHANNEL_NAME = "General";

	public static final String BUNDLE_KEY_PAYLOAD = "payload";
	public static final String ANDROID_COLLAPSE_KEY = "collapse_key";

	// Firebase payload
	public static final String PAYLOAD_JSON_KEY_ANDROID_PAYLOAD = "android";
	public static final String PAYLOAD_JSON_KEY_ANDROID_RESPONSE_MESSAGE = "alert";
	public static final String PAYLOAD_JSON_KEY_TITLE = "title";
	public static final String PAYLOAD_JSON_KEY_RICH_IMAGE = "richImageKey";
	public static final String PAYLOAD_JSON_KEY_SOUND_ID = "soundId";
	public static final String PAYLOAD_JSON_KEY_EXPANDED_LAYOUT_ID =
		"expandedLayoutId";
	public static final String PAYLOAD_JSON_KEY_COLLAPSED_LAYOUT_ID =
		"collapsedLayoutId";

	/**
	 * Every JSON result, success or failure, is sent to a Unity GameObject of this name and to the
	 * method named below, so both names must match objects in the Unity scene or the reply is
	 * lost.
	 */
	private static final String mUnityObject = "MeldelixUnityCallbacks";
	private static final String mUnityMethod = "HandleCallbacks";

	/**
	 * Nothing is returned. The result arrives later in Unity, and `callbackKey` is copied into
	 * each reply so the Unity side can match it to this call.
	 */
	public static void _RegisterForFCM( @NonNull final Activity activity, @NonNull final String callbackKey )
	{
		activity.runOnUiThread(

			new Runnable()
			{
				@Override
				public void run()
				{
					// This try covers only starting the availability check; exceptions thrown
					// later inside the listeners are handled by their own catches.
					try
					{
						// Neither listener is bound to activity, so a callback still runs and
						// Unity gets a message even if the activity stops first.
						GoogleApiAvailability
							.getInstance()
							.makeGooglePlayServicesAvailable( activity )
							.addOnCompleteListener(
								new OnCompleteListener< Void >()
								{
									@Override
									public void onComplete( @NonNull final Task< Void > task )
									{
										// A failed or cancelled availability task ends the chain
										// here, so no token is requested.
										if( !task.isSuccessful() )
										{
											sendFailure(
												callbackKey,
												"Failed to make GooglePlayServices available"
											);
											return;
										}

										// Only `IllegalStateException` from starting the token
										// request is caught at this level.
										try
										{
											Log.d(
												TAG,
												"******successfully updated GooglePlayServices"
											);

											FirebaseInstanceId
												.getInstance()
												.getInstanceId()
												.addOnCompleteListener(
													new OnCompleteListener< InstanceIdResult >()
													{
														@Override
														public void onComplete( @NonNull final Task< InstanceIdResult > task )
														{
															try
															{
																if( !task.isSuccessful() )
																{
																	sendFailure(
																		callbackKey,
																		"Failed to register for Firebase ID"
																	);
																	return;
																}

																// Example: callbackKey "reg1" and token "abc" give
																// {"callbackKey":"reg1","response":{"deviceToken":"abc"}},
																// though `HashMap` may emit the keys in another
																// order.
																Map< String, Object > information =
																	new HashMap< String, Object >();
																information.put(
																	"callbackKey",
																	callbackKey
																);

																Map< String, Object > response =
																	new HashMap< String, Object >();
																response.put(
																	"deviceToken",
																	task.getResult().getToken()
																);
																information.put(
																	"response",
																	response
																);

																// A plain `Gson` leaves out map entries whose value
																// is null, so a null token would produce a response
																// with no `deviceToken` key.
																Gson gson = new Gson();
																Type returnType =
																	new TypeToken< HashMap< String, Object > >() {}.getType();
																String jsonValues = gson.toJson( information, returnType );

																Log.d(
																	TAG,
																	"******sending back the registrationId after registering with GCM: "+
																	jsonValues
																);
																UnityPlayer.UnitySendMessage(
																	mUnityObject,
																	mUnityMethod,
																	jsonValues
																);
															}
															catch( Exception exception )
															{
																// Catches failures from `getResult`, from
																// serialization and from sending to Unity, and
																// reports them with the exception message.
																sendFailure(
																	callbackKey,
																	exception.getMessage()
																);
															}
														}
													}
												);
										}
										catch( IllegalStateException illegalStateException )
										{
											sendFailure(
												callbackKey,
												illegalStateException.getMessage()
											);
										}
									}
								}
							);
					}
					catch( Exception exception )
					{
						sendFailure(
							callbackKey,
							exception.getMessage()
						);
					}
				}
			}
		);
	}

	/**
	 * Builds the error reply. For example, ("reg1", null) gives
	 * {"callbackKey":"reg1","responseError":null}.
	 */
	public static void sendFailure( @NonNull final String callbackKey, @Nullable final String errorMessage )
	{
		Map< String, Object > information =
			new HashMap< String, Object >();
		information.put(
			"callbackKey",
			callbackKey
		);
		information.put(
			"responseError",
			errorMessage
		);
		// `serializeNulls` keeps the `responseError` key even when the exception had no message,
		// so the failure reply always carries both keys.
		Gson gson = new GsonBuilder().serializeNulls().create();
		Type returnType =
			new TypeToken< HashMap< String, Object > >() {}.getType();
		String jsonValues = gson.toJson( information, returnType );

		Log.d(
			TAG,
			"******reporting registration error: "+
			jsonValues
		);
		UnityPlayer.UnitySendMessage(
			mUnityObject,
			mUnityMethod,
			jsonValues
		);
	}

	/**
	 * Only delegates to the superclass; the new token is not forwarded to Unity from here.
	 */
	@Override
	public void onNewToken( String token )
	{
		super.onNewToken( token );
	}

	/**
	 * While the app is in the foreground, the message is only logged and the superclass never sees
	 * it.
	 */
	@Override
	public void onMessageReceived( RemoteMessage remoteMessage )
	{
		boolean isInforeground =
			isApplicationInForeground();
		if( isInforeground )
		{
			Log.i(
				TAG,
				"onMessageReceived application in foreground"
			);
		}
		else
		{
			super.onMessageReceived(
				remoteMessage
			);
		}
	}

	/**
	 * True only when the first reported running process is this package at IMPORTANCE_FOREGROUND.
	 * A null list counts as not foreground.
	 */
	@SuppressWarnings("deprecation")
	private boolean isApplicationInForeground()
	{
		ActivityManager activityManager = (ActivityManager)getSystemService( Service.ACTIVITY_SERVICE );
		List< ActivityManager.RunningAppProcessInfo > runningAppProcessinfo =
			activityManager.getRunningAppProcesses();
		// The initial true is overwritten on every path that gets past the null check below.
		boolean isForeground = true;
		if( runningAppProcessinfo == null )
		{
			return false;
		}

		if( runningAppProcessinfo.get( 0 ).processName.equalsIgnoreCase( getPackageName() ) &&
			runningAppProcessinfo.get( 0 ).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND )
		{
			isForeground =
				true;
		}
		else
		{
			isForeground =
				false;
		}
		return isForeground;
	}
}
