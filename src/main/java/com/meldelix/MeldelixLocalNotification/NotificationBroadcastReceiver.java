/*
 * Receives a local-notification broadcast and passes its extras to whichever display path the OS
 * version allows. On API 31 and up, it enqueues a one-time `NotificationWorker`, with the extras
 * flattened to strings. On API 26–30, it starts `NotificationService` as a foreground service;
 * from API 28 this happens only when `FOREGROUND_SERVICE` is granted, and otherwise the
 * notification is dropped with an error log. Below API 26, it starts the service normally, and any
 * exception on any path is logged instead of propagating.
 */
package com.meldelix.MeldelixLocalNotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class NotificationBroadcastReceiver extends BroadcastReceiver
{
	private static final String TAG = "NotifBroadcastReceiver";

	@Override
	public void onReceive( final Context context, final Intent intent )
	{
		if( null == context || null == intent )
		{
			Log.e( TAG, "local notification error : context/intent is null" );
			return;
		}
		Log.v( TAG, "onReceive (Context = " + context + ", intent = " + intent + ")" );
		try
		{
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S )
			{
				intent.setClass( context, NotificationWorker.class );
				// WorkManager input accepts only simple types, so the extras go through
				// `putBundleIntoData` first.
				Data input = putBundleIntoData( intent.getExtras() );
				OneTimeWorkRequest myWorkRequest = new OneTimeWorkRequest.Builder( NotificationWorker.class )
						.setInputData( input )
						.addTag( "NOTIFICATION_WORKER_TAG" )
						.build();
				WorkManager.getInstance( context ).enqueue( myWorkRequest );
			}
			else if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
			{
				// API 28 introduced the `FOREGROUND_SERVICE` permission check; on API 26 and 27
				// the service is started without it.
				if( Build.VERSION.SDK_INT < Build.VERSION_CODES.P
						|| context.checkSelfPermission( android.Manifest.permission.FOREGROUND_SERVICE )
						== PackageManager.PERMISSION_GRANTED )
				{
					intent.setClass( context, NotificationService.class );
					context.startForegroundService( intent );
				}
				else
				{
					// No fallback runs here, so this broadcast produces no notification.
					Log.e(
							TAG,
							"onReceive missing FOREGROUND_SERVICE permission."+
							" deviceOSTargetSdk=" + Build.VERSION.SDK_INT + " intent=" + intent );
				}
			}
			else
			{
				intent.setClass( context, NotificationService.class );
				context.startService( intent );
			}
		}
		catch( final Exception exception )
		{
			Log.e(
					TAG,
					"onReceive Exception Thrown for"+
					" deviceOSTargetSdk=" + Build.VERSION.SDK_INT + " intent=" + intent,
					exception );
		}
	}

	/**
	 * Each extra is stored as its `toString()`, so the worker sees only strings. For example, an
	 * int id 7 becomes "7", which `NotificationWorker` turns back into a number with
	 * `Integer.parseInt`.
	 */
	private Data putBundleIntoData( Bundle extras )
	{
		Map< String, Object > data = new HashMap< String, Object >();
		Set< String > keys = extras.keySet();
		Iterator< String > iterator = keys.iterator();

		while( iterator.hasNext() )
		{
			String key = iterator.next();
			data.put( key, extras.get( key ).toString() );
		}
		return new Data.Builder().putAll( data ).build();
	}
}
