/*
 * Checks the poll interval rules of LivePokerNotificationService by building the service under
 * Robolectric, calling its callbacks directly and reading its private fields through reflection
 * after each call. setUp builds and creates a new service for each test and tearDown destroys it,
 * so fields one test changes do not reach the next. The expected values are milliseconds: a server
 * answer in seconds becomes seconds times 1000, a 0 is expected to double the interval in effect,
 * and -1 clears the poll flag.
 */
package com.meldelix.livepoker;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The poll interval rules: the server's seconds, back off (0), stop (-1), retry after a failed token upload. */
@RunWith(RobolectricTestRunner.class)
public class LivePokerNotificationServiceTest {

    /**
     * Kept so tearDown destroys the same instance that setUp created.
     */
    private ServiceController<LivePokerNotificationService> controller;
    private LivePokerNotificationService service;

    @Before
    public void setUp() {
        // create() runs onCreate, so the service starts from its own initial field values before
        // any callback is called.
        controller = Robolectric.buildService(LivePokerNotificationService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    /**
     * getDeclaredField throws NoSuchFieldException if the field is renamed, so the test fails
     * instead of passing silently.
     */
    private Object field(String name) throws Exception {
        Field field = LivePokerNotificationService.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(service);
    }

    @Test
    public void intervalFollowsTheServersSecondsAndBacksOffByDoubling() throws Exception {
        // Trace: the first 0 is expected to give 600000 ms and the next 0 doubles that to 1200000;
        // a 45 then replaces it with 45 * 1000 = 45000, and a later 0 doubles from there to 90000.
        service.notifyAdHocNotificationRequestFinished(0);
        assertEquals(600000, field("mCurrentPollInterval"));
        service.notifyAdHocNotificationRequestFinished(0);
        assertEquals(1200000, field("mCurrentPollInterval"));
        service.notifyAdHocNotificationRequestFinished(45);
        assertEquals(45000, field("mCurrentPollInterval"));
        service.notifyAdHocNotificationRequestFinished(0);
        assertEquals(90000, field("mCurrentPollInterval"));
    }

    @Test
    public void minusOneStopsPollingForGood() throws Exception {
        service.notifyAdHocNotificationRequestFinished(-1);
        assertEquals(false, field("mPoll"));
        // onStart after -1 must still leave mPoll false, so starting the service again does not
        // bring polling back.
        service.onStart(null, 1);
        assertEquals(false, field("mPoll"));
    }

    @Test
    public void aFailedTokenUploadIsRetriedAtTheDefaultInterval() throws Exception {
        Field token = LivePokerNotificationService.class.getDeclaredField("mCurrentToken");
        token.setAccessible(true);
        // A token is set first so the test can see a failed upload clear it to null as well as
        // reset the interval to 300000 ms.
        token.set(service, "old");
        // PokerNotificationTimerTask is an inner class, so service.new binds it to this service
        // and its callback updates this service's fields.
        service.new PokerNotificationTimerTask(service).notifySetDeviceTokenRequestFinished(false);
        assertEquals(300000, field("mCurrentPollInterval"));
        assertNull(field("mCurrentToken"));
    }
}
