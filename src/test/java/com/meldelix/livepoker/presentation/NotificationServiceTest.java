/*
 * Checks, under Robolectric, the notification service that the lobby starts after a login.
 * runStartedService takes the intent the lobby passed to startService and runs the service from
 * it. awaitNotification polls the notification manager until id 1 carries a given title.
 * commands() reduces the requests StandIns.web has recorded to the names of the two commands the
 * service sends. Tests queue ADHOC_PN answers built by adHoc before or between waits, so each
 * answer decides the next notification the test expects.
 */
package com.meldelix.livepoker.presentation;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.meldelix.livepoker.LivePokerNotificationService;
import com.meldelix.livepoker.R;
import com.meldelix.livepoker.StandIns;
import com.meldelix.livepoker.util.AdHocNotificationRequest;
import com.meldelix.livepoker.util.LivePokerNotification.NotificationType;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The app's notification service (LivePokerNotificationService), started by the lobby. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest extends ScreenTests {

    private Application app;
    private ServiceController<LivePokerNotificationService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // These flags are static, so they outlive a single test; clearing both starts every test
        // with them false, whatever an earlier test left.
        AdHocNotificationRequest.giftNotificationDisplayed = false;
        AdHocNotificationRequest.bonusNotificationDisplayed = false;
    }

    @After
    public void tearDown() throws Exception {
        // Only tests that reached runStartedService have a controller; destroying it runs the
        // service's onDestroy before the next test begins.
        if (service != null) service.destroy();
    }

    /**
     * Builds an ADHOC_PN answer with one entry under pn: the first argument fills res.t, type
     * fills the entry's t and title its m.t. For example, adHoc("1", "ONLINE", "Bob is online")
     * gives res.t "1" and one ONLINE entry titled Bob is online.
     */
    private static String adHoc(String pollSeconds, String type, String title) {
        return "{\"err\":\"1\",\"res\":{\"t\":\"" + pollSeconds + "\",\"pn\":[{\"t\":\"" + type + "\",\"m\":{\"t\":\"" + title + "\",\"m\":\"text\"}}]}}";
    }

    /** The lobby's startService, carried out as the system would. */
    private void runStartedService() throws Exception {
        // Robolectric only records startService, so the test waits for that intent, checks it
        // names the service, and builds the service from the same intent. startCommand(0, 1) then
        // passes flags 0 and start id 1 after create.
        StandIns.until(() -> shadowOf(app).peekNextStartedService() != null);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LivePokerNotificationService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(LivePokerNotificationService.class, started).create().startCommand(0, 1);
    }

    private Notification awaitNotification(String title) throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every post is read back from id 1, so a later notification replaces the earlier one.
        // Waiting for the exact title, not just for any active notification, keeps a test from
        // reading the previous post.
        StandIns.until(() -> nm.getActiveNotifications().length > 0 && title.equals(shadowOf(shadowOf(nm).getNotification(1)).getContentTitle()));
        return shadowOf(nm).getNotification(1);
    }

    private List<String> commands() {
        // Keeps only the two commands the service sends and cuts each request down to its command
        // name, in recorded order. For example, a request containing cmd=ADHOC_PN&... becomes
        // ADHOC_PN.
        return StandIns.web.requests().stream().filter(r -> r.contains("cmd=SET_DEVICE_TOKEN") || r.contains("cmd=ADHOC_PN"))
                .map(r -> r.replaceAll(".*cmd=([A-Z_]+).*", "$1")).collect(Collectors.toList());
    }

    @Test
    public void lobbyStartsPollingThatUploadsTheTokenAndPostsEachTypeWithItsIcon() throws Exception {
        StandIns.web.answer("ADHOC_PN", adHoc("1", "ONLINE", "Bob is online"));
        openLobby("fbtoken");
        runStartedService();

        assertEquals(R.drawable.ic_notify_buddy, awaitNotification("Bob is online").icon);
        assertTrue(StandIns.web.requests().stream().anyMatch(r -> r.contains("cmd=SET_DEVICE_TOKEN&access_token=fbtoken")));
        // The token upload is the first of the two commands, sent before the first poll.
        assertEquals(List.of("SET_DEVICE_TOKEN", "ADHOC_PN"), commands().subList(0, 2));
        StandIns.web.answer("ADHOC_PN", adHoc("1", "LOTTO", "Daily bonus"));
        assertEquals(R.drawable.ic_notify_lottery, awaitNotification("Daily bonus").icon);
        StandIns.web.answer("ADHOC_PN", adHoc("300", "ZMC", "Free chips!"));
        assertEquals(R.drawable.ic_notify_gift, awaitNotification("Free chips!").icon);
        // Across three polled answers, the token is sent exactly once.
        assertEquals(1, commands().stream().filter("SET_DEVICE_TOKEN"::equals).count());
    }

    @Test
    public void tappingTheNotificationOpensTheLobbyWithItsType() throws Exception {
        LobbyActivity lobby = openLobby("fbtoken");
        runStartedService();
        // No ADHOC_PN answer is queued in this test, so the awaited title has to come from what
        // StandIns.web answers by default.
        Notification posted = awaitNotification("Free chips!");

        // Sending the content intent fires the notification's PendingIntent, which Robolectric
        // records as a started activity.
        posted.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(LobbyActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(NotificationType.CHIP_GIFT, tap.getSerializableExtra("notificationType"));
        // The lobby is already open, so the tap is handed to it through onNewIntent; with the
        // CHIP_GIFT type, the lobby goes on to start FriendsActivity.
        lobby.onNewIntent(tap);
        assertEquals(FriendsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void turningNotificationsOffInSettingsStopsTheService() throws Exception {
        StandIns.web.answer("ADHOC_PN", adHoc("1", "ZMC", "Free chips!"));
        openLobby("fbtoken");
        runStartedService();
        awaitNotification("Free chips!");

        SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
        settings.findViewById(R.id.free_chips_btn).performClick();
        // Turning off free chips alone leaves the service running; stopService is called only once
        // buddy-online is turned off as well.
        assertNull(shadowOf(app).getNextStoppedService());
        settings.findViewById(R.id.settings_online_btn).performClick();
        assertEquals(LivePokerNotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // stopService is only recorded, so the test destroys the service itself and clears the
        // field so that tearDown does not destroy it a second time.
        service.destroy();
        service = null;

        // With res.t set to 1, a service that was still polling would add requests during the next
        // 2.5 seconds of wall-clock time, so the count must stay the same.
        int polls = commands().size();
        long later = System.currentTimeMillis() + 2500;
        StandIns.until(() -> System.currentTimeMillis() > later);
        assertEquals(polls, commands().size());
    }
}
