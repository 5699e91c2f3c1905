/*
 * Builds and posts a notification that shows remotely fetched images, falling back to title and
 * text when the images are missing. The constructor stores the inputs; execute runs
 * downloadNotificationImage on a background thread (an AsyncTask below API 30, a single-thread
 * executor from API 30 on). That step writes collapsedImage and expandedImage, and then the main
 * thread passes every field to the static onNotificationImageDownloaded. The download first tries
 * the device-language URLs, then the English ones, then bundled drawables.
 */
package com.meldelix.MeldelixRichNotification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Each instance serves one notification; its image fields are written by the worker thread and
 * read on the main thread only after the download step ends.
 */
public class ImageNotification {
    private static final String TAG = "MeldelixImageDownloader";

    /**
     * File name pieces; for key "k" and language "fr" they form "k_collapsed_fr.png" and
     * "k_expanded_fr.png".
     */
    private static final String COLLAPSED_MODIFIER = "_collapsed_";
    private static final String EXPANDED_MODIFIER = "_expanded_";

    private static final String FILE_EXTENSION = ".png";
    private static final String ENGLISH_MODIFIER = "en";

    /**
     * A null image means it could not be fetched or decoded, and either null sends the builder to
     * the text-only branch.
     */
    private Bitmap collapsedImage;
    private Bitmap expandedImage;

    private String channel;
    private Context context;
    private Intent notificationIntent;
    private String titleText;
    private String contentText;
    private String richImageKey;
    private int notificationId;
    /**
     * These hold resource names, not ids; each name is resolved as a layout, and the same name
     * plus "_image" is resolved as the image view id.
     */
    private String customCollapsedLayoutId;
    private String customExpandedLayoutId;
    private String customSoundId;

    public ImageNotification(String channel, Context context, Intent notificationIntent, String titleText, String contentText, String richImageKey, int notificationId,
                             @Nullable String customCollapsedLayoutId, @Nullable String customExpandedLayoutId, @Nullable String customSoundId)
    {
        this.channel = channel;
        this.context = context;
        this.notificationIntent = notificationIntent;
        this.titleText = titleText;
        this.contentText = contentText;
        this.richImageKey = richImageKey;
        this.notificationId = notificationId;
        this.customCollapsedLayoutId = customCollapsedLayoutId;
        this.customExpandedLayoutId = customExpandedLayoutId;
        this.customSoundId = customSoundId;
        Log.d(TAG,"****** downloadNotificationImage");
    }

    /**
     * Download the images off the UI thread, then post the notification
     */

    public void execute() {
        // if Android 11 or above, use ImageNotificationTaskRunner to execute instead of AsyncTask
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Each call creates its own single-thread executor and main-thread Handler.
            ImageNotification.ImageNotificationTaskRunner newTaskRunner = new ImageNotification.ImageNotificationTaskRunner();
            newTaskRunner.executeAsync();
        } else {
            // The task holds this instance until the notification is posted.
            ImageNotification.ImageNotificationAsyncTask notificationTask = new ImageNotification.ImageNotificationAsyncTask(this);
            // SERIAL_EXECUTOR runs the process's AsyncTasks one at a time in submission order.
            notificationTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR); // we only need one thread to query necessary info then deliver notification
        }
    }

    private void downloadNotificationImage()
    {
        // If the named string resource cannot be read, baseUrl stays empty and the URLs become
        // "/key/..." with no protocol. new URL then throws MalformedURLException, an IOException,
        // which drives both fallbacks.
        String baseUrl = "";
        String collapsedImageURL = "";
        String expandedImageURL = "";
        String collapsedImageString = "";
        String expandedImageString = "";

        try {
            baseUrl = context.getString(context.getResources().getIdentifier("S3AssetURL", "string", context.getPackageName()));
        } catch (Exception e) {
            Log.d(TAG,"****** Could not get S3 base asset path in resources");
            e.printStackTrace();
        }

        // Two-letter language code of the default locale, such as "fr".
        String localeModifier = Locale.getDefault().getLanguage();

        collapsedImageString = richImageKey + COLLAPSED_MODIFIER + localeModifier + FILE_EXTENSION;
        expandedImageString = richImageKey + EXPANDED_MODIFIER + localeModifier + FILE_EXTENSION;
        // URL form is base/key/key_collapsed_<lang>.png; for example with base B, key k and "fr"
        // this is B/k/k_collapsed_fr.png.
        collapsedImageURL = baseUrl + "/" + richImageKey + "/" + collapsedImageString;
        expandedImageURL = baseUrl + "/" + richImageKey + "/" + expandedImageString;

        URL collapsedURL;
        URL expandedURL;
        try {
            collapsedURL = new URL(collapsedImageURL);
            expandedURL = new URL(expandedImageURL);

            // The collapsed image is fetched before the expanded one; if either request throws,
            // the fallback fetches both again. An error status such as 404 makes getInputStream
            // throw, while a body that cannot be decoded gives a null bitmap without any fallback.
            HttpURLConnection collapsedConnection = (HttpURLConnection) collapsedURL.openConnection();
            collapsedConnection.setDoInput(true);
            collapsedConnection.connect();
            InputStream inputStream = collapsedConnection.getInputStream();
            collapsedImage = BitmapFactory.decodeStream(inputStream);

            HttpURLConnection expandedConnection = (HttpURLConnection) expandedURL.openConnection();
            expandedConnection.setDoInput(true);
            expandedConnection.connect();
            inputStream = expandedConnection.getInputStream();
            expandedImage = BitmapFactory.decodeStream(inputStream);

        } catch(IOException e) {
            Log.d(TAG,"****** Non Localized fall-back");
            e.printStackTrace();

            // The English pass repeats the same two requests with "en" in place of the device
            // language.
            try {
                // Fall back to default English assets
                collapsedImageString = richImageKey + COLLAPSED_MODIFIER + ENGLISH_MODIFIER + FILE_EXTENSION;
                expandedImageString = richImageKey + EXPANDED_MODIFIER + ENGLISH_MODIFIER + FILE_EXTENSION;
                collapsedImageURL = baseUrl + "/" + richImageKey + "/" + collapsedImageString;
                expandedImageURL = baseUrl + "/" + richImageKey + "/" + expandedImageString;

                collapsedURL = new URL(collapsedImageURL);
                expandedURL = new URL(expandedImageURL);

                HttpURLConnection collapsedConnection = (HttpURLConnection) collapsedURL.openConnection();
                collapsedConnection.setDoInput(true);
                collapsedConnection.connect();
                InputStream inputStream = collapsedConnection.getInputStream();
                collapsedImage = BitmapFactory.decodeStream(inputStream);

                HttpURLConnection expandedConnection = (HttpURLConnection) expandedURL.openConnection();
                expandedConnection.setDoInput(true);
                expandedConnection.connect();
                inputStream = expandedConnection.getInputStream();
                expandedImage = BitmapFactory.decodeStream(inputStream);

            } catch(IOException f) {
                Log.d(TAG,"****** Local file fall-back");
                f.printStackTrace();

                try {
                    Resources resources = context.getResources();
                    // The bundled fallback uses the device language, not "en", and names without
                    // the file extension, such as "k_collapsed_fr".
                    int collapsedImageId = resources.getIdentifier(richImageKey + COLLAPSED_MODIFIER + localeModifier, "drawable", context.getPackageName());
                    int expandedImageId = resources.getIdentifier(richImageKey + EXPANDED_MODIFIER + localeModifier, "drawable", context.getPackageName());
                    collapsedImage = BitmapFactory.decodeResource(context.getResources(), collapsedImageId);
                    expandedImage = BitmapFactory.decodeResource(context.getResources(), expandedImageId);


                } catch (Exception g) {
                    g.printStackTrace();
                }

            }

        }
    }

    /**
     * Build and post the notification once the image download has finished
     */
    private static void onNotificationImageDownloaded(String channel, Context context,
                                                      Intent notificationIntent, String titleText, String contentText,
                                                      int notificationId, Bitmap collapsedImage, Bitmap expandedImage,
                                                      @Nullable String customCollapsedLayoutId, @Nullable String customExpandedLayoutId, @Nullable String customSoundId) {

        // Without a NotificationManager nothing is posted.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null)
        {
            return;
        }

        // Icon, tap intent, auto-cancel and sound are set here for both the image and the text
        // branch.
        NotificationCompat.Builder notificationBuilder = constructImmediateNotification(channel, context, notificationIntent, notificationId, customSoundId);

        // Both images are required; a single image alone still leads to the plain title and text
        // notification.
        if (collapsedImage != null && expandedImage != null)
        {
            int customLayoutId = 0;
            int imageViewId = 0;

            if (customCollapsedLayoutId != null && !customCollapsedLayoutId.isEmpty()) {
                customLayoutId = context.getResources().getIdentifier(customCollapsedLayoutId, "layout", context.getPackageName());
                imageViewId = context.getResources().getIdentifier(customCollapsedLayoutId + "_image", "id", context.getPackageName());
                Log.d(TAG,"****** RN customCollapsedLayoutId=" + customCollapsedLayoutId);
            }
            // A custom layout that is missing falls back to the "notification" layout and its
            // "notification_image" view. A custom layout that is found but lacks its "_image" view
            // keeps that layout and uses the "notification_image" id inside it.
            if (customLayoutId == 0) {
                Log.d(TAG,"****** RN default LayoutId=notification");
                customLayoutId = context.getResources().getIdentifier("notification", "layout", context.getPackageName());
                imageViewId = context.getResources().getIdentifier("notification_image", "id", context.getPackageName());
            } else if (imageViewId == 0) {
                imageViewId = context.getResources().getIdentifier("notification_image", "id", context.getPackageName());
            }
            RemoteViews contentView = new RemoteViews(context.getPackageName(), customLayoutId);
            contentView.setImageViewBitmap(imageViewId, collapsedImage);

            // The "notification_icon" view is optional; when the layout has one it is given the
            // "app_icon" drawable.
            int smallIconId = context.getResources().getIdentifier("notification_icon", "id", context.getPackageName());
            if (smallIconId != 0) {
                int iconId = context.getResources().getIdentifier("app_icon", "drawable", context.getPackageName());
                contentView.setImageViewResource(smallIconId, iconId);
            }

            notificationBuilder.setCustomContentView(contentView);
            if (expandedImage != null) {
                int customBigLayoutId = 0;
                int bigImageViewId = 0;

                if (customExpandedLayoutId != null && !customExpandedLayoutId.isEmpty()) {
                    String customExpandedImageId = customExpandedLayoutId + "_image";
                    customBigLayoutId = context.getResources().getIdentifier(customExpandedLayoutId, "layout", context.getPackageName());
                    bigImageViewId = context.getResources().getIdentifier(customExpandedImageId, "id", context.getPackageName());
                    Log.d(TAG,"****** RN Custom ExpandedLayoutId=" + customExpandedLayoutId);
                }

                // Falls back to a default when either custom id is missing. The default is chosen
                // by integer width/height: 1024x512 gives 2 and the _200 layout, while 1000x600
                // gives 1 and 1200x400 gives 3, both keeping _100.
                if (customBigLayoutId == 0 || bigImageViewId == 0) {
                    int ratio = expandedImage.getWidth() / expandedImage.getHeight();
                    String defaultExpandedLayoutId = "notification_expanded_100";
                    String defaultExpandedImageId = "notification_expanded_image_100";
                    if (ratio == 2) {
                        defaultExpandedLayoutId = "notification_expanded_200";
                        defaultExpandedImageId = "notification_expanded_image_200";
                    }

                    customBigLayoutId = context.getResources().getIdentifier(defaultExpandedLayoutId, "layout", context.getPackageName());
                    bigImageViewId = context.getResources().getIdentifier(defaultExpandedImageId, "id", context.getPackageName());
                    Log.d(TAG,"****** RN Default ExpandedLayoutId=" + defaultExpandedLayoutId);
                }

                // If no expanded layout or view resolves, only the collapsed custom view is shown.
                if (customBigLayoutId != 0 && bigImageViewId != 0) {
                    RemoteViews contentBigView = new RemoteViews(context.getPackageName(), customBigLayoutId);
                    contentBigView.setImageViewBitmap(bigImageViewId, expandedImage);
                    notificationBuilder.setCustomBigContentView(contentBigView);
                    Log.d(TAG,"****** RN Add Expanded View");
                } else {
                    Log.d(TAG,"****** RN Unable to Find Expanded View Resources");
                }


            }
        }
        else
        {
            // Title and text are set only in this branch; the custom view branch shows the images
            // without them.
            notificationBuilder.setContentText(contentText);
            notificationBuilder.setContentTitle(titleText);
        }

        try {
            // Posting again with an id already on screen replaces that notification.
            notificationManager.notify(notificationId, notificationBuilder.build());
        } catch (Exception e) {
            Log.e(TAG,"****** Exception caught adding notification: " + e.getMessage());
        }
    }


    /**
     * Create a notification to be displayed immediately.
     */
    private static NotificationCompat.Builder constructImmediateNotification(String channel, Context context, Intent notificationIntent, int notificationId, String customSoundId) {
        Log.v(TAG, "****** Constructing new text notification.");

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channel);

        // The small icon is the drawable named "notification_icon"; a missing drawable yields id
        // 0.
        notificationBuilder.setSmallIcon(context.getResources().getIdentifier("notification_icon", "drawable", context.getPackageName()));

        // Using notificationId as the request code gives each notification its own PendingIntent,
        // and FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            notificationBuilder.setContentIntent(PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE)); // it requires explicitly to set PendingIntent FLAG_IMMUTABLE for Android 12 or above
        } else {
            notificationBuilder.setContentIntent(PendingIntent.getActivity(context, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        notificationBuilder.setAutoCancel(true);

        // Sound is configured only below API 26; from API 26 on, the channel's settings decide it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            boolean soundSet = false;
            if (customSoundId != null && !customSoundId.trim().isEmpty()) {
                String soundPath = ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                        + context.getPackageName() + "/raw/" + customSoundId;

                notificationBuilder.setSound(Uri.parse(soundPath));
                // Only vibration is kept from the defaults, so that DEFAULT_SOUND does not
                // override the custom sound.
                notificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
                Log.i(TAG, "******Notification setCustomSound="+customSoundId + ", path="+soundPath);
                soundSet = true;
            }
            if (soundSet == false) {
                Log.i(TAG, "******Notification using DEFAULT_SOUND");
                notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
            }
        }
        return notificationBuilder;
    }

    // AsyncTask to use for Android 10 or below
    private static class ImageNotificationAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * A strong reference that keeps the ImageNotification alive until onPostExecute has used
         * it.
         */
        private final ImageNotification imageNotificationReference;

        ImageNotificationAsyncTask(ImageNotification imageNotification) {
            imageNotificationReference = imageNotification;
        }

        /**
         * Runs on the AsyncTask worker thread and blocks there during the network calls.
         */
        @Override
        protected Void doInBackground(Void... params) {
            Log.d(TAG,"****** doInBackground");
            // Just execute downloading passed URL's
            imageNotificationReference.downloadNotificationImage();
            return null;
        }


        /**
         * Runs on the main thread after doInBackground returns, reading the image fields it set.
         */
        @Override
        protected void onPostExecute(Void empty) {
            Log.d(TAG,"****** onPostExecute");
            ImageNotification  imageNotification = imageNotificationReference;
            onNotificationImageDownloaded(imageNotification.channel, imageNotification.context, imageNotification.notificationIntent, imageNotification.titleText,
                    imageNotification.contentText, imageNotification.notificationId, imageNotification.collapsedImage, imageNotification.expandedImage,
                    imageNotification.customCollapsedLayoutId, imageNotification.customExpandedLayoutId, imageNotification.customSoundId);

        }
    }

    // to run downloadNotificationImages on Android 11 or later
    private class ImageNotificationTaskRunner {
        /**
         * A single worker thread for this runner, so the download runs off the main thread.
         */
        private final Executor executor = Executors.newSingleThreadExecutor();
        /**
         * Bound to the main looper, so the posted runnable builds the notification on the UI
         * thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());

        public void executeAsync() {
            executor.execute(new ImageNotification.ImageNotificationTaskRunner.RunnableTask(handler));
        }

        private class RunnableTask implements Runnable {
            private final Handler handler;

            public RunnableTask(Handler handler) {
                this.handler = handler;
            }

            @Override
            public void run() {
                Log.d(TAG,"****** doInBackground");
                // Blocks this worker thread until every fallback step has finished.
                ImageNotification.this.downloadNotificationImage();

                // post result to main thread
                handler.post(new ImageNotification.ImageNotificationTaskRunner.RunnableTaskForHandler());
            }
        }

        // used to get Handler thread to display images on Notification
        private class RunnableTaskForHandler implements Runnable {
            /**
             * Reads the outer instance's fields directly, so it sees the images that the worker
             * thread wrote before this was posted.
             */
            @Override
            public void run() {
                Log.d(TAG,"****** onPostExecute");
                onNotificationImageDownloaded(channel, context, notificationIntent, titleText,
                        contentText, notificationId, collapsedImage, expandedImage,
                        customCollapsedLayoutId, customExpandedLayoutId, customSoundId);
            }
        }
    }
}
