/*
 * Shows one local notification from the extras of a start intent, on devices below API 31. From
 * API 26, `onCreate` and `onStartCommand` each promote the service to the foreground with an empty
 * notification on the shared channel and then call `stopSelf`. The rest of `onStartCommand` still
 * runs in that same call. `notify` reads the extras, hands the work to `ImageNotification` when a
 * `richImageKey` is present, or otherwise builds and posts a plain notification. Afterwards it
 * removes the notification id from the `localNotifID` string set in the package-named shared
 * preferences.
 */
package com.meldelix.MeldelixLocalNotification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.meldelix.MeldelixRichNotification.ImageNotification;

import java.util.HashSet;
import java.util.Set;

public class NotificationService extends Service
{
	private static final String TAG = "NotificationService";

	/**
	 * All notifications from this service share this channel id. Android updates only a few
	 * fields, such as the name, on an existing channel, so the sound set when the channel was
	 * first created stays.
	 */
	static final private String CHANNEL_ID = "general";
	static final private String CHANNEL_NAME = "General";

	@Override
	public IBinder onBind( Intent intent )
	{
		// The service is only started, never bound.
		return null;
	}

	@Override
	public void onCreate()
	{
		Log.i( TAG, "*****Notification NotificationService onCreate" );
		super.onCreate();

		// API 34 requires a foreground service type when calling `startForeground`; the
		// short-service type is used.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE )
		{
			Log.i( TAG, "*****Notification NotificationService " +
								"onCreate with FOREGROUND_SERVICE_TYPE_SHORT_SERVICE." );
			// "notif_poker" goes in as the sound name, so a channel first created here gets the
			// raw resource of that name as its sound.
			String id = createNotificationChannel( "notif_poker" );
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder( this, id );
			// A service started with `startForegroundService` must call `startForeground` soon
			// after, or the system stops it. Id 1 and an empty notification satisfy that rule.
			startForeground( 1, notificationBuilder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE );
			stopSelf();
		}
		else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
		{
			Log.i( TAG, "*****Notification NotificationService onCreate" );
			String id = createNotificationChannel( "notif_poker" );
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder( this, id );
			startForeground( 1, notificationBuilder.build() );
			stopSelf();
		}
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId )
	{
		// The foreground promotion is repeated for every start command, not just on creation.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE )
		{
			Log.i( TAG, "*****Notification NotificationService " +
								"onStartCommand with FOREGROUND_SERVICE_TYPE_SHORT_SERVICE." );
			String id = createNotificationChannel( "notif_poker" );
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder( this, id );
			startForeground( 1, notificationBuilder.build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_SHORT_SERVICE );
			stopSelf();
		}
		else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
		{
			Log.i( TAG, "*****Notification NotificationService onStartCommand" );
			String id = createNotificationChannel( "notif_poker" );
			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder( this, id );
			startForeground( 1, notificationBuilder.build() );
			stopSelf();
		}
		// We don't want to notify about boot completed messages.
		if( intent != null )
		{
			String action = intent.getAction();
			if( !Intent.ACTION_BOOT_COMPLETED.equals( action ) )
			{
				notify( intent );
			}
		}

		// Returns the superclass's default start mode.
		return super.onStartCommand( intent, flags, startId );
	}

	@TargetApi( Build.VERSION_CODES.HONEYCOMB )
	private void notify( final Intent intent )
	{
		Log.d( TAG, "*****Notification NotificationService notify local notification intent" );
		if( intent != null && intent.getExtras() != null )
		{
			Bundle bundle = intent.getExtras();

			String soundName;
			if( bundle.containsKey( "soundName" ) )
			{
				soundName = bundle.getString( "soundName" );
				Log.i( TAG, "*****Notification NotificationService notify bundle contains soundName=" + soundName );
			}
			else
			{
				// An empty name creates the channel without a custom sound and, below API 26,
				// makes `createNotification` use the default sound.
				soundName = "";
				Log.i( TAG, "*****Notification NotificationService notify bundle does not contain soundName" );
			}

			String channelId = createNotificationChannel( soundName );

			// The content intent uses the action "<package>.NOTIFICATION" and is limited to this
			// package; `userInfo` travels with it to the activity that opens.
			Intent notificationIntent = new Intent( this.getPackageName() + ".NOTIFICATION" );

			notificationIntent.setPackage( this.getPackageName() );

			if( bundle.containsKey( "userInfo" ) )
			{
				notificationIntent.putExtra( "userInfo", bundle.getString( "userInfo" ) );
			}

			// Notifications without an id all use 0, so each one replaces the last.
			int presentationId = 0;
			if( bundle.containsKey( "id" ) )
			{
				// `Bundle.getInt` returns 0 when the value is not an int, which gives the same
				// replace-on-0 behavior.
				presentationId = bundle.getInt( "id" );
				Log.i( TAG, " found stacking/replace id = " + presentationId );
			}

			String richImageKey = "";
			if( bundle.containsKey( "richImageKey" ) )
			{
				richImageKey = bundle.getString( "richImageKey" );
			}

			String collapsedId = "";
			if( bundle.containsKey( "collapsedLayout" ) )
			{
				collapsedId = bundle.getString( "collapsedLayout" );
			}

			String expandedId = "";
			if( bundle.containsKey( "expandedLayout" ) )
			{
				expandedId = bundle.getString( "expandedLayout" );
			}

			// A non-empty `richImageKey` sends the whole notification, including its sound name
			// and layouts, to `ImageNotification` instead of the builder below.
			if( richImageKey != null && !richImageKey.isEmpty() )
			{
				Log.i( TAG, "RichImageKey found. Using ImageNotification" );
				ImageNotification notifier = new ImageNotification(
								channelId,
								this,
								notificationIntent,
								bundle.getString( "alertTitle" ),
								bundle.getString( "alertBody" ),
								richImageKey,
								presentationId,
								collapsedId,
								expandedId,
								soundName );
				notifier.execute();
			}
			else
			{
				final Notification notification = createNotification( channelId, bundle, notificationIntent );
				try
				{
					NotificationManager notificationManager = (NotificationManager)
							this.getSystemService( this.NOTIFICATION_SERVICE );
					Log.i( TAG, "no richImageKey found, using notificationManager.notify using with stacking/replace id = " + presentationId );
					// Posting with an id that is already shown replaces that notification.
					notificationManager.notify( presentationId, notification );
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
			}

			// Removing the notification id from the list AFTER notify was called
			SharedPreferences settings = getSharedPreferences(
					getApplicationContext().getPackageName(), Context.MODE_MULTI_PROCESS );
			if( settings != null )
			{
				// The set returned by `getStringSet` must not be modified in place, so a copy is
				// edited and written back.
				Set< String > originalSet = settings.getStringSet(
						"localNotifID", new HashSet< String >() );
				Set< String > modifiedSet = new HashSet< String >( originalSet );
				// The write happens only when the id was present. For example, {"7","9"} with id 7
				// becomes {"9"}, while id 3 leaves the set untouched.
				if( modifiedSet.remove( String.valueOf( presentationId ) ) == true )
				{
					SharedPreferences.Editor editor = settings.edit();
					editor.putStringSet( "localNotifID", modifiedSet );
					editor.apply();
				}
			}
		}
	}

	// Creates channel if the device SDK >= 26
	private String createNotificationChannel( String soundName )
	{
		// Returns "general" on API 26 and up, where the channel is created or refreshed on every
		// call, and "miscellaneous" below.
		Log.i( TAG, "*****Notification NotificationService soundName=" + soundName );
		String channelId;
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
		{
			channelId = CHANNEL_ID;
			NotificationChannel notificationChannel = new NotificationChannel(
					channelId, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT );

			notificationChannel.enableLights( true );
			notificationChannel.setLightColor( Color.RED );
			notificationChannel.setShowBadge( true );
			notificationChannel.setLockscreenVisibility( Notification.VISIBILITY_PUBLIC );

			if( soundName != null && !soundName.isEmpty() )
			{
				Log.i( TAG, "******Notification NotificationService createNotificationChannel soundName=" + soundName );
				String soundUri = "android.resource://" + getApplicationContext().getPackageName() + "/raw/" + soundName;
				Uri uri = Uri.parse( soundUri );
				// If `setSound` fails, the failure is only logged, and the channel is still
				// created without a custom sound.
				try
				{
					notificationChannel.setSound( uri,
							new AudioAttributes.Builder()
									.setContentType( AudioAttributes.CONTENT_TYPE_SONIFICATION )
									.setUsage(
											AudioAttributes.USAGE_NOTIFICATION )
									.build() );
					Log.i( TAG, "******Notification NotificationService createNotificationChannel setSound done " + soundUri );
				}
				catch( Exception e )
				{
					Log.i( TAG, "******Notification NotificationService createNotificationChannel setSound failed" );
					e.printStackTrace();
				}
			}
			else
			{
				Log.i( TAG, "******Notification NotificationService createNotificationChannel no soundName" );
			}

			NotificationManager notificationManager =
					(NotificationManager)getSystemService( Context.NOTIFICATION_SERVICE );
			notificationManager.createNotificationChannel( notificationChannel );
		}
		else
		{
			// Below API 26, the builder in `createNotification` is made without a channel, so this
			// id is not used for display.
			channelId = "miscellaneous";
		}

		return channelId;
	}

	@TargetApi( Build.VERSION_CODES.HONEYCOMB )
	private Notification createNotification( String channelId, Bundle bundle, Intent intent )
	{
		NotificationCompat.Builder notificationBuilder;
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
		{
			notificationBuilder = new NotificationCompat.Builder( this, channelId );
		}
		else
		{
			notificationBuilder = new NotificationCompat.Builder( this );
		}
		Log.i( TAG, "*****Notification NotificationService createNotification" );
		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
		// Auto-cancel removes the notification when the user taps it.
		notificationBuilder.setAutoCancel( true );

		PendingIntent pendingIntent;

		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
		{
			// FLAG_IMMUTABLE is required from API 31. The notification id is the request code, so
			// each shown notification keeps its own PendingIntent. FLAG_UPDATE_CURRENT only
			// replaces the extras of a notification with the same id, which it also replaces.
			pendingIntent = PendingIntent.getActivity( this, bundle.getInt( "id" ), intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
		}
		else
		{
			pendingIntent = PendingIntent.getActivity( this, bundle.getInt( "id" ), intent,
					PendingIntent.FLAG_UPDATE_CURRENT );
		}

		notificationBuilder.setContentIntent( pendingIntent );

		if( bundle.containsKey( "ticker" ) )
		{
			notificationBuilder.setTicker( bundle.getString( "ticker" ) );
		}

		if( bundle.containsKey( "alertTitle" ) )
		{
			notificationBuilder.setContentTitle( bundle.getString( "alertTitle" ) );
		}

		if( bundle.containsKey( "alertBody" ) )
		{
			String message = bundle.getString( "alertBody" );
			notificationBuilder.setContentText( message );
			bigTextStyle.bigText( message );
		}

		if( bundle.containsKey( "iconId" ) )
		{
			notificationBuilder.setSmallIcon( bundle.getInt( "iconId" ) );
		}

		if( bundle.containsKey( "largeIcon" ) )
		{
			try
			{
				final Context applicationContext = this.getApplicationContext();
				String jsonIcon = bundle.getString( "largeIcon" );
				// `getIdentifier` returns 0 when no drawable has that name; in that case the large
				// icon is skipped.
				int identifier = applicationContext.getResources().getIdentifier(
						jsonIcon, "drawable", applicationContext.getPackageName() );
				if( identifier != 0 )
				{
					Bitmap bigIcon =
							BitmapFactory.decodeResource(
									applicationContext.getResources(),
									identifier );
					if( bigIcon != null )
					{
						notificationBuilder.setLargeIcon( bigIcon );
					}
				}
			}
			catch( Exception e )
			{
				Log.i( TAG, "Exception when trying to get a large icon: " + e.getMessage() );
			}
		}
		else
		{
			Log.i( TAG, "Large icon doesn't exists" );
		}

		// Set custom sound if API level <26
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.O )
		{
			boolean soundEnabled = false;
			if( bundle.containsKey( "soundName" ) )
			{
				try
				{
					String sound = bundle.getString( "soundName" );
					if( sound != null && !sound.isEmpty() )
					{
						Log.d( TAG, "Bundle has sound=" + bundle.getString( "soundName" ) );
						String soundUriStr = "android.resource://" + getApplicationContext().getPackageName() + "/raw/" + sound;
						Log.d( TAG, "*****Notification NotificationService sound uri=" + soundUriStr );
						notificationBuilder.setSound( Uri.parse( soundUriStr ) );
						soundEnabled = true;
						// When a custom sound is set, only the default vibration is kept, so the
						// default sound does not override it.
						notificationBuilder.setDefaults( Notification.DEFAULT_VIBRATE );
					}
				}
				catch( Exception e )
				{
					Log.i( TAG, "*****Notification NotificationService Exception when trying to get sound: " + e.getMessage() );
				}
			}
			if( soundEnabled == false )
			{
				Log.d( TAG, "*****Notification NotificationService createNotification Using default sound" );
				// With no usable sound name, both the default sound and the default vibration are
				// applied.
				notificationBuilder.setDefaults( Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE );
			}
		}

		// The expanded text has content only when `alertBody` was present.
		notificationBuilder.setStyle( bigTextStyle );
		return notificationBuilder.build();
	}
}
