/*
 * Hands JSON answers straight to AdHocNotificationRequest.onSuccess, and one failure to onFailure,
 * with the test as listener. It records, in order, the poll interval and any notification as
 * type:title:text. The gift and bonus flags are static, so they are reset before each test and
 * both opt-ins are switched on.
 */
package com.meldelix.livepoker.util;

import static org.junit.Assert.*;

import android.app.Application;

import com.meldelix.livepoker.Settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How a poll's answer becomes the next interval and at most one notification. */
@RunWith(RobolectricTestRunner.class)
public class AdHocNotificationRequestTest implements AdHocNotificationRequestListener {

    /**
     * A successful answer with an interval of 120 and four entries: a buddy online, a lotto, a
     * gift with title and text, and a later gift with text only.
     */
    private static final String ALL_TYPES = "{\"ADHOC_PN\":{\"err\":\"1\",\"res\":{\"t\":\"120\",\"pn\":["
            + "{\"t\":\"ONLINE\",\"m\":{\"t\":\"Bob is online\",\"m\":\"\"}},{\"t\":\"LOTTO\",\"m\":{\"t\":\"Daily bonus\"}},"
            + "{\"t\":\"ZMC\",\"m\":{\"t\":\"Free chips!\",\"m\":\"Ann sent you chips\"}},{\"t\":\"ZMC\",\"m\":{\"m\":\"Cy sent you chips\"}}]}}}";

    private final List<Object> told = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AdHocNotificationRequest.giftNotificationDisplayed = false;
        AdHocNotificationRequest.bonusNotificationDisplayed = false;
        Settings.getInstance(app).setNotifyFreeChips(true);
        Settings.getInstance(app).setNotifyBuddyOnline(true);
    }

    private List<Object> answer(String json) throws Exception {
        told.clear();
        new AdHocNotificationRequest(this, app).onSuccess(null, new JSONObject(json));
        return told;
    }

    @Override public void notifyAdHocNotificationRequestFinished(int pollInterval) { told.add(pollInterval); }
    @Override public void notifyAdHocNotificationRequestFinished(LivePokerNotification n) { told.add(n.getType() + ":" + n.getTitle() + ":" + n.getText()); }

    @Test
    public void theLatestGiftWinsAndHoldsBackLaterBonusAndBuddyNotifications() throws Exception {
        // The later gift is shown, with a fixed title in place of its missing one. Once a gift has
        // been shown, the second answer's bonus and buddy entries are held back.
        assertEquals(List.of(120, "CHIP_GIFT:Meldelix Poker:Cy sent you chips"), answer(ALL_TYPES));
        assertEquals(List.of(120), answer(ALL_TYPES.replace("\"t\":\"ZMC\"", "\"t\":\"OTHER\"")));
    }

    @Test
    public void optInsDecideWhichTypesAreShown() throws Exception {
        Settings.getInstance(app).setNotifyFreeChips(false);
        // With free chips off, the buddy entry is shown with an empty text and the lotto entry is
        // not shown.
        assertEquals(List.of(120, "BUDDY_ONLINE:Bob is online:"), answer(ALL_TYPES));
        Settings.getInstance(app).setNotifyBuddyOnline(false);
        assertEquals(List.of(120), answer(ALL_TYPES));
    }

    @Test
    public void errorsAndMissingIntervalsAskForBackOff() throws Exception {
        // An err other than "1", or an answer without t, reports 0, while an explicit -1 is passed
        // on unchanged.
        assertEquals(List.of(0), answer("{\"ADHOC_PN\":{\"err\":\"0\"}}"));
        assertEquals(List.of(0), answer("{\"ADHOC_PN\":{\"err\":\"1\",\"res\":{\"pn\":[]}}}"));
        assertEquals(List.of(-1), answer("{\"ADHOC_PN\":{\"err\":\"1\",\"res\":{\"t\":\"-1\"}}}"));
        told.clear();
        new AdHocNotificationRequest(this, app).onFailure(null, null);
        assertEquals(List.of(0), told);
    }
}
