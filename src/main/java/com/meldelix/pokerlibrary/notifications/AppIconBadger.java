/*
 * Routes app icon badge changes through SamsungBadger. Each public call first checks for a
 * non-null context and asks the badger whether badging is supported, and only then sets a count or
 * clears badges. Setting a count also needs the class name of the package's launcher activity,
 * looked up from its launch intent.
 */
package com.meldelix.pokerlibrary.notifications;

import android.content.Context;

import com.meldelix.pokerlibrary.util.Log;

import java.util.Objects;

public class AppIconBadger
{
	private static final String TAG = AppIconBadger.class.getSimpleName();
	public static boolean isBadgingSupported(final Context applicationContext)
	{
		// Support is decided solely by the Samsung badger; no other launcher is consulted.
		final Boolean isSamsungSupported = SamsungBadger.getInstance(applicationContext).supportsBadging();
		Log.i(TAG, "App icon badging supported=" + isSamsungSupported);
		return isSamsungSupported;
	}

	public static void setBadgeCount(final Context applicationContext, final int badgeCount)
	{
		Log.i(TAG, "Setting badge count to: " + badgeCount);

		if (applicationContext == null)
		{
			Log.w(TAG, "Encountered invalid parameters, cannot set badge count");
			return;
		}

		if (!isBadgingSupported(applicationContext))
		{
			return;
		}

		final String packageName = applicationContext.getPackageName();
		// requireNonNull makes a missing launch intent or component throw NullPointerException
		// here, rather than passing a null class name on to the badger.
		final String className = Objects.requireNonNull(Objects.requireNonNull(applicationContext.getPackageManager().getLaunchIntentForPackage(packageName)).getComponent()).getClassName();
		SamsungBadger.getInstance(applicationContext).setCurrentBadgeCount(className, badgeCount);
	}


	public static void clearAppIconBadges(final Context applicationContext)
	{
		Log.i(TAG, "Clearing all app icon badges");

		if (applicationContext == null)
		{
			Log.w(TAG, "Encountered invalid parameters, cannot clear app icon badges");
			return;
		}

		if (!isBadgingSupported(applicationContext))
		{
			return;
		}

		// Clearing needs no launcher class name, so it skips the lookup that setBadgeCount does.
		SamsungBadger.getInstance(applicationContext).clearAllBadges();
	}
}
