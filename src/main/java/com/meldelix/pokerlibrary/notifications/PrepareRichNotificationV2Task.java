/*
 * Once the superclass has fetched the collapsed and expanded images, fills two RemoteViews layouts
 * with title, body and image, applies any style commands and posts the notification under the
 * given id. The constructor only stores its inputs and hands the two URLs to the superclass in
 * collapsed-then-expanded order. onPostExecute then calls buildCollapsedView and
 * buildExpandedView, which run the same steps on separate layouts and data. Each of titleData and
 * bodyData must hold at least two entries, one per index. The notification is built and shown even
 * when no bitmaps arrive, just without the custom views.
 */
package com.meldelix.pokerlibrary.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.meldelix.pokerlibrary.util.DownloadImagesTask;
import com.meldelix.pokerlibrary.util.Log;

/**
 * The PrepareRichNotificationV2Task loads the image bitmaps (done w/ the DownloadImagesTask superclass), then replaces
 * the placeholder text and image with actual values before dispatching the finished notification to the OS.
 */
public class PrepareRichNotificationV2Task extends DownloadImagesTask {
    private static final String TAG = PrepareRichNotificationV2Task.class.getSimpleName();

    /**
     * Indexes the URL array passed to super, the bitmap result, and titleData and bodyData;
     * changing one order without the others pairs a layout with the wrong text or image.
     */
    private static final int COLLAPSED_INDEX = 0;
    private static final int EXPANDED_INDEX = 1;

    private Context context;

    private NotificationCompat.Builder notifBuilder;

    private int id;

    private TextFieldData[] titleData;
    private TextFieldData[] bodyData;

    private String collapsedStyle;
    private String expandedStyle;

    private StyleCommandData[] collapsedStyleCommands;
    private StyleCommandData[] expandedStyleCommands;

    /**
     * Nothing is loaded or shown here; the work happens when the superclass task runs and then
     * calls onPostExecute. Either style-command array may be null to skip commands.
     */
    public PrepareRichNotificationV2Task(Context context,
                                         NotificationCompat.Builder notifBuilder,
                                         int id,
                                         TextFieldData[] titleData,
                                         TextFieldData[] bodyData,
                                         String collapsedImgUrl,
                                         String expandedImgUrl,
                                         String collapsedStyle,
                                         String expandedStyle,
                                         StyleCommandData[] collapsedStyleCommands,
                                         StyleCommandData[] expandedStyleCommands) {
        super(new String[] { collapsedImgUrl, expandedImgUrl });
        this.context = context;
        this.notifBuilder = notifBuilder;
        this.id = id;
        this.titleData = titleData;
        this.bodyData = bodyData;
        this.collapsedStyle = collapsedStyle;
        this.expandedStyle = expandedStyle;
        this.collapsedStyleCommands = collapsedStyleCommands;
        this.expandedStyleCommands = expandedStyleCommands;
    }

    @Override
    protected void onPostExecute(Bitmap[] bitmaps) {
        // A null result leaves the builder's existing content as is, so the notification still
        // goes out with whatever the caller set before this task.
        if (bitmaps != null) {
            // Both views are built from the same result array: slot 0 holds the collapsed image
            // and slot 1 the expanded one.
            notifBuilder.setCustomContentView(buildCollapsedView(bitmaps[COLLAPSED_INDEX]));
            notifBuilder.setCustomBigContentView(buildExpandedView(bitmaps[EXPANDED_INDEX]));
        }
        else {
            // Logs the inherited urls entries at the same two indexes to show which images were
            // involved.
            Log.i(TAG, "onPostExecute result null.  collapsed_img_url=" + urls[COLLAPSED_INDEX] + " expanded_img_url=" + urls[EXPANDED_INDEX]);
        }
        // Building only after the custom views are set is what puts them into the posted
        // notification; notify with an id already in use replaces that notification.
        Notification notification = notifBuilder.build();

        // get a NotificationManager via the Context
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Show the notification
        notificationManager.notify(id, notification);

        // Show it on any icon badger
        AppIconBadger.setBadgeCount(context, 1);
    }

    /**
     * Resolves everything by name from collapsedStyle: the layout has that name and its views add
     * _title, _body and _image suffixes, so style "promo_small" needs layout promo_small and ids
     * promo_small_title, promo_small_body and promo_small_image. getIdentifier returns 0 when a
     * name is missing.
     */
    private RemoteViews buildCollapsedView(Bitmap bitmap) {
        int layoutId = context.getResources().getIdentifier(collapsedStyle, "layout", context.getPackageName());
        RemoteViews collapsedView = new RemoteViews(context.getPackageName(), layoutId);

        int viewId = context.getResources().getIdentifier(collapsedStyle + "_title", "id", context.getPackageName());
        collapsedView.setTextViewText(viewId, titleData[COLLAPSED_INDEX].text);
        // Color is applied only for a non-empty string; Color.parseColor accepts forms such as
        // "#RRGGBB" or names like "red", and throws on a string it cannot parse.
        if (titleData[COLLAPSED_INDEX].color != null && !titleData[COLLAPSED_INDEX].color.isEmpty())
            collapsedView.setTextColor(viewId, Color.parseColor(titleData[COLLAPSED_INDEX].color));
        // A positive size is taken in sp; -1 blanks the text just set, hiding the title; zero or
        // any other negative keeps the layout's own size.
        if (titleData[COLLAPSED_INDEX].size > 0)
            collapsedView.setTextViewTextSize(viewId, TypedValue.COMPLEX_UNIT_SP,titleData[COLLAPSED_INDEX].size);
        else if (titleData[COLLAPSED_INDEX].size == -1.0f)
            collapsedView.setTextViewText(viewId, "");

        viewId = context.getResources().getIdentifier(collapsedStyle + "_body", "id", context.getPackageName());
        collapsedView.setTextViewText(viewId, bodyData[COLLAPSED_INDEX].text);
        if (bodyData[COLLAPSED_INDEX].color != null && !bodyData[COLLAPSED_INDEX].color.isEmpty())
            collapsedView.setTextColor(viewId, Color.parseColor(bodyData[COLLAPSED_INDEX].color));
        if (bodyData[COLLAPSED_INDEX].size > 0)
            collapsedView.setTextViewTextSize(viewId, TypedValue.COMPLEX_UNIT_SP, bodyData[COLLAPSED_INDEX].size);
        else if (bodyData[COLLAPSED_INDEX].size == -1.0f)
            collapsedView.setTextViewText(viewId, "");

        // The image view gets the bitmap from the same slot as the text, with no size or color
        // handling.
        viewId = context.getResources().getIdentifier(collapsedStyle + "_image", "id", context.getPackageName());
        collapsedView.setImageViewBitmap(viewId, bitmap);

        // Commands run last, after text, color and size, so a command aimed at the same view, such
        // as setTextColor on the title, overrides those values.
        if (collapsedStyleCommands != null) {
            for (int i=0; i < collapsedStyleCommands.length; i++) {
                // Each command resolves its own view id and logs rather than throws when invalid
                // or failing, so one bad command does not stop the rest.
                collapsedStyleCommands[i].run(context, collapsedView);
            }
        }

        return collapsedView;
    }

    /**
     * Mirrors buildCollapsedView step for step, but reads expandedStyle, the EXPANDED_INDEX
     * entries of titleData and bodyData, and expandedStyleCommands; keep the two methods in step
     * when changing either.
     */
    private RemoteViews buildExpandedView(Bitmap bitmap) {
        int layoutId = context.getResources().getIdentifier(expandedStyle, "layout", context.getPackageName());
        RemoteViews expandedView = new RemoteViews(context.getPackageName(), layoutId);

        int viewId = context.getResources().getIdentifier(expandedStyle + "_title", "id", context.getPackageName());
        expandedView.setTextViewText(viewId, titleData[EXPANDED_INDEX].text);
        if (titleData[EXPANDED_INDEX].color != null && !titleData[EXPANDED_INDEX].color.isEmpty())
            expandedView.setTextColor(viewId, Color.parseColor(titleData[EXPANDED_INDEX].color));
        if (titleData[EXPANDED_INDEX].size > 0)
            expandedView.setTextViewTextSize(viewId, TypedValue.COMPLEX_UNIT_SP, titleData[EXPANDED_INDEX].size);
        else if (titleData[EXPANDED_INDEX].size == -1.0f)
            expandedView.setTextViewText(viewId, "");

        viewId = context.getResources().getIdentifier(expandedStyle + "_body", "id", context.getPackageName());
        expandedView.setTextViewText(viewId, bodyData[EXPANDED_INDEX].text);
        if (bodyData[EXPANDED_INDEX].color != null && !bodyData[EXPANDED_INDEX].color.isEmpty())
            expandedView.setTextColor(viewId, Color.parseColor(bodyData[EXPANDED_INDEX].color));
        if (bodyData[EXPANDED_INDEX].size > 0)
            expandedView.setTextViewTextSize(viewId, TypedValue.COMPLEX_UNIT_SP,bodyData[EXPANDED_INDEX].size);
        else if (bodyData[EXPANDED_INDEX].size == -1.0f)
            expandedView.setTextViewText(viewId, "");

        viewId = context.getResources().getIdentifier(expandedStyle + "_image", "id", context.getPackageName());
        expandedView.setImageViewBitmap(viewId, bitmap);

        if (expandedStyleCommands != null) {
            for (int i=0; i < expandedStyleCommands.length; i++) {
                expandedStyleCommands[i].run(context, expandedView);
            }
        }

        return expandedView;
    }

}
