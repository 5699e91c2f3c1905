/*
 * Opens the system package installer for an APK file at a given path, starting from the Unity
 * player's current activity. On Android 7.0 and later the file is exposed through the FileProvider
 * authority "<package>.provider"; below that it is passed as a plain file URI.
 */
package com.meldelix.poker.standaloneupdater;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

import java.io.File;

public class StandaloneUpdater
{
	public void installApk(String apkPath)
	{
		Activity activity = UnityPlayer.currentActivity;

		File apkFile = new File(apkPath);
		Uri apkUri = FileProvider.getUriForFile(activity.getApplicationContext(), activity.getApplicationContext().getPackageName() + ".provider", apkFile);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
		{
			apkUri = Uri.fromFile(apkFile);
		}

		Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
		intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		// The read grant lets the installer open the content URI.
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(activity, intent);
	}

	/**
	 * Logs a debug record of the call and then starts the activity; a null intent is silently
	 * ignored.
	 */
	public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent)
	{
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
		if (intent == null)
		{
			return;
		}
		activity.startActivity(intent);
	}
}
