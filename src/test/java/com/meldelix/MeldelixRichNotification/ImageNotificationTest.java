/*
 * Starts NotificationService directly with a richImageKey and polls until notification 9 appears.
 * A local HTTP server logs each requested file name in order. It answers with a PNG only for the
 * English collapsed and expanded images, and with 404 for anything else. One test sets a French
 * locale and checks the request order plus the custom collapsed and expanded layouts. The other
 * starts no server and expects a plain text notification.
 */
package com.meldelix.MeldelixRichNotification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.meldelix.MeldelixLocalNotification.NotificationService;
import com.meldelix.livepoker.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

/** A local notification with richImageKey, on the NotificationService path (below API 31). */
@RunWith(RobolectricTestRunner.class)
public class ImageNotificationTest
{
    /**
     * Only serveImages starts the server, so tearDown checks for null.
     */
    private HttpServer assets;
    private final List<String> requested = new ArrayList<>();

    @After
    public void tearDown()
    {
        if (assets != null)
        {
            // Stopping the server frees the fixed port for the next test that binds it.
            assets.stop(0);
        }
    }

    /** The image server of the S3AssetURL setting, with English images only. */
    private void serveImages() throws Exception
    {
        // A backlog of 0 tells HttpServer to use the system default.
        assets = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        assets.createContext("/notification_assets/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Only the last path segment is recorded, so the assertion compares file names, not
            // full paths.
            requested.add(path.substring(path.lastIndexOf('/') + 1));
            // Gives a 512x128 collapsed image and a 1024x512 expanded image, both in English; any
            // other name, including the French ones, gets no image.
            BufferedImage image = path.endsWith("daily_bonus_collapsed_en.png") ? new BufferedImage(512, 128, BufferedImage.TYPE_INT_RGB)
                    : path.endsWith("daily_bonus_expanded_en.png") ? new BufferedImage(1024, 512, BufferedImage.TYPE_INT_RGB) : null;
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            if (image != null)
            {
                ImageIO.write(image, "png", png);
            }
            // A length of -1 tells HttpServer there is no body, which fits the 404. For a 200 the
            // exact PNG size is sent.
            exchange.sendResponseHeaders(image == null ? 404 : 200, image == null ? -1 : png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        assets.start();
    }

    /** Starts the service as NotificationBroadcastReceiver does, and waits for the notification. */
    private Notification notifyRich() throws Exception
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, NotificationService.class)
                .putExtra("alertTitle", "Daily bonus").putExtra("alertBody", "Your chips are ready")
                .putExtra("richImageKey", "daily_bonus").putExtra("id", 9);
        // The notification can appear after startCommand returns, hence the wait below.
        Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls up to 250 times at 20 ms each, about five seconds, idling the main looper each
        // round so anything posted there can run. It returns null if nothing appears.
        for (int i = 0; i < 250 && shadowOf(notifications).getNotification(9) == null; i++)
        {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(notifications).getNotification(9);
    }

    @Test
    public void fetchesTheImagesFallingBackToEnglish() throws Exception
    {
        serveImages();
        // A French default locale makes the first request ask for the _fr file.
        Locale.setDefault(Locale.FRENCH);
        Notification notification = notifyRich();
        // The French collapsed image misses once, then the English one is fetched. The expanded
        // image is asked for only in English.
        assertEquals(List.of("daily_bonus_collapsed_fr.png", "daily_bonus_collapsed_en.png", "daily_bonus_expanded_en.png"), requested);
        assertEquals(R.layout.notification, notification.contentView.getLayoutId());
        // With both images loaded, custom layouts are used for the collapsed and expanded views.
        assertEquals(R.layout.notification_expanded_200, notification.bigContentView.getLayoutId());
    }

    @Test
    public void withoutImagesItShowsTheTexts() throws Exception
    {
        // No server runs here, so the image fetch fails and the plain title and body are shown.
        Notification notification = notifyRich();
        assertEquals("Daily bonus", shadowOf(notification).getContentTitle());
        assertEquals("Your chips are ready", shadowOf(notification).getContentText());
    }
}
