/*
 * Downloads one image through DownloadImagesTask and then finishes and posts a notification
 * builder prepared by NotificationsPlugin.postNotification. The single URL is wrapped in a
 * one-element array, so result[0] is that image.
 */
package com.meldelix.pokerlibrary.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.meldelix.pokerlibrary.util.DownloadImagesTask;
import com.meldelix.pokerlibrary.util.Log;

public class PrepareRichNotificationTask extends DownloadImagesTask
{
	private static final String TAG = PrepareRichNotificationTask.class.getSimpleName();

	private Context context;
	private NotificationCompat.Builder notifBuilder;
	private int id;
	private String title;
	private String message;

	public PrepareRichNotificationTask(Context context, NotificationCompat.Builder notifBuilder, int id, String imgUrl, String title, String message)
	{
		super(new String[]{imgUrl});
		this.context = context;
		this.notifBuilder = notifBuilder;
		this.id = id;
		this.title = title;
		this.message = message;
	}

	@Override
	protected void onPostExecute(Bitmap[] result)
	{
		// With a null result the builder is posted as postNotification left it: title, text and
		// buttons, but no expanded picture.
		if(result != null) {
			int androidIconResId = context.getResources().getIdentifier("android_icon", "drawable",
					context.getPackageName());
			Bitmap androidIcon = BitmapFactory.decodeResource(context.getResources(), androidIconResId);
			notifBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(result[0]).setBigContentTitle(title).setSummaryText(message).bigLargeIcon(androidIcon));
		}
		else
		{
			Log.i(TAG, "onPostExecute result null");
		}

		Notification notification = notifBuilder.build();
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The id matches the caller's PendingIntent request code, so this replaces any
		// notification already shown under it; the badge is then set to 1, not incremented.
		notificationManager.notify(this.id, notification);

		AppIconBadger.setBadgeCount(context, 1);
	}
}
