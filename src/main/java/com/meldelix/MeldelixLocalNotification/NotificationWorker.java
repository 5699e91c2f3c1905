/*
 * Builds and posts one local notification from the WorkManager input data;
 * `NotificationBroadcastReceiver` enqueues it on API 31 and up. Every input value arrives as a
 * string, so the id is parsed back into an int. The notification uses the framework builder on
 * this worker's own fixed channel, falls back to a `notification_icon` drawable when no valid icon
 * is given, and points its content intent at "<package>.NOTIFICATION". After posting, it removes
 * the id from the `localNotifID` preference set, the same bookkeeping `NotificationService` does.
 * The work always reports success.
 */
package com.meldelix.MeldelixLocalNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class NotificationWorker extends Worker
{
	private static final String TAG = "NotificationWorker";
	/**
	 * Holds the context passed to the constructor; resources, system services and preferences are
	 * all read through it.
	 */
	Context currentContext = null;

	public NotificationWorker( @NonNull Context appContext, @NonNull WorkerParameters workerParams )
	{
		super( appContext, workerParams );
		currentContext = appContext;
	}

	@NonNull
	@Override
	public Result doWork()
	{
		triggerNotification();
		// Success is returned even when posting failed, so WorkManager does not retry.
		return Result.success();
	}

	private void triggerNotification()
	{
		Log.d( TAG, "notify local notification" );
		Map< String, Object > inputData = getInputData().getKeyValueMap();

		// Default notification id when none is provided in the notification data.
		int presentationId = 0;

		String channelId = createNotificationChannel();

		Intent notificationIntent = new Intent( currentContext.getPackageName() + ".NOTIFICATION" );
		notificationIntent.setPackage( currentContext.getPackageName() );

		if( inputData.containsKey( "userInfo" ) )
			notificationIntent.putExtra( "userInfo", inputData.get( "userInfo" ).toString() );

		if( inputData.containsKey( "id" ) )
		{
			// The id arrives as a string, for example "7". A non-numeric value makes `parseInt`
			// throw before anything is posted.
			presentationId = Integer.parseInt( inputData.get( "id" ).toString() );
		}

		Notification notification = createNotification( channelId, inputData, notificationIntent, presentationId );
		try
		{
			NotificationManager notificationManager = (NotificationManager)currentContext.getSystemService(
					currentContext.NOTIFICATION_SERVICE );
			Log.i( TAG, "using notificationManager.notify using with stacking/replace id = " + presentationId );
			// Posting with an id already shown replaces that notification.
			notificationManager.notify( presentationId, notification );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}

		// Removing the notification id from the list AFTER notify was called
		SharedPreferences settings = currentContext.getSharedPreferences(
				getApplicationContext().getPackageName(), Context.MODE_MULTI_PROCESS );
		if( settings != null )
		{
			Set< String > originalSet = settings.getStringSet(
					"localNotifID", new HashSet< String >() );
			// The set from `getStringSet` must not be changed in place, so a copy is edited and
			// written back only when it actually held the id.
			Set< String > modifiedSet = new HashSet< String >( originalSet );
			if( modifiedSet.remove( String.valueOf( presentationId ) ) == true )
			{
				SharedPreferences.Editor editor = settings.edit();
				editor.putStringSet( "localNotifID", modifiedSet );
				editor.apply();
			}
		}
	}

	private Notification createNotification( String channelId, Map< String, Object > bundle, Intent intent, int requestCode )
	{
		Context applicationContext = currentContext.getApplicationContext();
		Notification.Builder notificationBuilder;
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
		{
			notificationBuilder = new Notification.Builder( applicationContext, channelId );
		}
		else
		{
			notificationBuilder = new Notification.Builder( applicationContext );
		}
		PendingIntent pendingIntent;
		notificationBuilder.setAutoCancel( true );
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
		{
			// The request code is the notification id, so each notification id keeps its own
			// PendingIntent, and FLAG_UPDATE_CURRENT gives it that notification's userInfo extras.
			pendingIntent = PendingIntent.getActivity( applicationContext, requestCode, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
		}
		else
		{
			pendingIntent =
					PendingIntent.getActivity( applicationContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT );
		}
		notificationBuilder.setContentIntent( pendingIntent );

		if( bundle.containsKey( "ticker" ) )
		{
			notificationBuilder.setTicker( bundle.get( "ticker" ).toString() );
		}
		else
		{
			Log.d( TAG, "ticker is not set in local notification" );
		}
		if( bundle.containsKey( "alertTitle" ) )
		{
			notificationBuilder.setContentTitle( bundle.get( "alertTitle" ).toString() );
		}
		else
		{
			Log.e( TAG, "title is not set in local notification" );
		}

		if( bundle.containsKey( "alertBody" ) )
		{
			notificationBuilder.setContentText( bundle.get( "alertBody" ).toString() );
		}
		else
		{
			Log.e( TAG, "content is not set in local notification" );
		}

		// Stays true until `alertLaunchImage` resolves to a drawable; while it is true, the
		// `notification_icon` drawable is tried below.
		boolean isValidIconNotFound = true;
		if( bundle.containsKey( "alertLaunchImage" ) )
		{
			final String iconName = bundle.get( "alertLaunchImage" ).toString();
			final int iconValue = applicationContext.getResources().getIdentifier( iconName, "drawable",
					applicationContext
							.getPackageName() );
			// `getIdentifier` returns 0 when no drawable has that name.
			if ( iconValue != 0 )
			{
				Log.e( TAG, String.format( "setSmallIcon called with ID 0x%x for name %s", iconValue, iconName ) );
				notificationBuilder.setSmallIcon( iconValue );
				isValidIconNotFound = false;
			}
			else
			{
				Log.e( TAG, String.format( "icon resource name %s does not map to a valid resource ID", iconName ));
			}
		}
		else
		{
			Log.e( TAG, "icon name is not set in local notification bundle info");
		}

		if( isValidIconNotFound )
		{
			final String iconName = "notification_icon";
			final int iconValue = applicationContext.getResources().getIdentifier( iconName, "drawable",
					applicationContext
							.getPackageName() );
			if ( iconValue != 0 )
			{
				Log.e( TAG, String.format( "setSmallIcon called with ID 0x%x for default name %s", iconValue, iconName ) );
				notificationBuilder.setSmallIcon( iconValue );
			}
			else
			{
				Log.e( TAG, String.format( "default icon name %s does not map to a valid resource ID", iconName ));
			}
		}

		// A present `soundName` always becomes a raw resource URI; otherwise the default sound is
		// used. From API 26, the channel's sound takes precedence over both.
		if( bundle.containsKey( "soundName" ) )
		{
			notificationBuilder.setSound(
					Uri.parse( "android.resource://" + applicationContext.getPackageName() + "/raw/" + bundle.get( "soundName" ).toString() ) );
		}
		else
		{
			notificationBuilder.setDefaults( Notification.DEFAULT_SOUND );
		}

		return notificationBuilder.build();
	}

	/**
	 * Creates or refreshes a fixed channel on API 26 and up. It calls no `setSound`, so the
	 * channel keeps the system default notification sound.
	 */
	private String createNotificationChannel()
	{
		String channelId;
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
		{
			channelId = "com.meldelix.livepoker.LocalN2";
			NotificationChannel notificationChannel = new NotificationChannel(
					channelId, "MeldelixPoker Local Notification", NotificationManager.IMPORTANCE_DEFAULT );
			notificationChannel.enableLights( true );
			notificationChannel.setLightColor( Color.CYAN );
			notificationChannel.setShowBadge( true );
			notificationChannel.setLockscreenVisibility( Notification.VISIBILITY_PUBLIC );
			NotificationManager notificationManager =
					(NotificationManager)currentContext.getSystemService( Context.NOTIFICATION_SERVICE );
			notificationManager.createNotificationChannel( notificationChannel );
		}
		else
		{
			channelId = "miscellaneous";
		}
		return channelId;
	}
}
