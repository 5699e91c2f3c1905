/*
 * Drives the loading screen through the guest login against the StandIns web and game servers,
 * which record each request and can be told what to answer per command. Each test starts from the
 * fresh activity built in setUp. It then either checks the first screen or taps the guest button
 * and waits for the next screen, a popup or an error dialog. Where the answer is the thing under
 * test, the test sets it before tapping. The private helpers search the recorded web requests,
 * build news entries and check the connection error dialog.
 */
package com.meldelix.livepoker.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.StandIns;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.zlib.ZTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start and the guest login, with the stand-in servers. */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest extends ScreenTests {

    private LoadingActivity activity;

    @Before
    public void setUp() throws Exception {
        // setupActivity takes the activity through create, start and resume, so the login views
        // exist before any test looks them up.
        activity = Robolectric.setupActivity(LoadingActivity.class);
    }

    @Test
    public void loginScreenShowsBothButtonsAndThePlayersOnline() throws Exception {
        final TextView players = activity.findViewById(R.id.loading_num_players_text);
        // The player count comes in asynchronously, so the text is read only after its view
        // becomes visible.
        StandIns.until(() -> players.getVisibility() == View.VISIBLE);

        assertEquals("12,345 players online", players.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_frame).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fb_login_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.guest_login_button).getVisibility());
    }

    @Test
    public void guestLoginLoadsTheContentLogsInToTheGameServerAndOpensTheLobby() throws Exception {
        Intent lobby = tapGuestAndWaitForTheNextScreen();

        assertEquals(LobbyActivity.class.getName(), lobby.getComponent().getClassName());
        // request() passes when any recorded web request contains the given text.
        assertTrue(request("cmd=GUEST_AUTH&ipid="));
        // The two parts are looked up on their own, so they may match different recorded requests.
        assertTrue(request("cmd=GUEST_AVATAR_LIST,GET_PLAYER_COUNT,") && request("&guest=1&"));
        // The first message the game server received must be the login, with the guest hash as its
        // password.
        assertTrue(StandIns.game.received().get(0).contains("<login z='TexasHoldemUp'><nick>"));
        assertTrue(StandIns.game.received().get(0).contains("<pword><![CDATA[ghash]]></pword>"));
        // The guest name and the points are read from the shared Device singleton, which the login
        // fills.
        assertEquals("Guest 4711", Device.getInstance().getZContent().getZUser().getName());
        assertEquals(25000, Device.getInstance().getService().getLoginInfo().getPoints());
    }

    @Test
    public void guestAuthAnsweringUpgradeShowsThePopupWhoseButtonOpensTheUpgradeURL() throws Exception {
        StandIns.web.answer("GUEST_AUTH", "{\"err\":\"0\",\"upgrade\":{\"upgradeTitle\":\"New version\","
                + "\"upgradeText\":\"Please upgrade\",\"upgradeButton\":\"Upgrade\",\"upgradeURL\":\"http://127.0.0.1/up\"}}");
        activity.findViewById(R.id.guest_login_button).performClick();
        // The upgrade popup's second button exists only once the popup has been inflated, so the
        // wait is on that view.
        StandIns.until(() -> activity.findViewById(R.id.GamePopup_Button2) != null);

        assertEquals("New version", ((TextView) activity.findViewById(R.id.GamePopup_PopupLabel)).getText().toString());
        activity.findViewById(R.id.GamePopup_Button2).performClick();
        Intent upgrade = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, upgrade.getAction());
        assertEquals("http://127.0.0.1/up", upgrade.getDataString());
        // Opening the upgrade link also finishes the loading screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBadAnswerOrNoNetworkShowsTheConnectionErrorDialog() throws Exception {
        // A body that is not the expected JSON must end in the same dialog as having no network.
        StandIns.web.answer("GUEST_AUTH", "Internal Server Error");
        activity.findViewById(R.id.guest_login_button).performClick();
        StandIns.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertConnectionErrorDialog();

        // Clearing the latest dialog makes the next wait see only a dialog opened by the second
        // tap.
        ShadowAlertDialog.reset();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the device counts as offline before any request is made.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.guest_login_button).performClick();
        StandIns.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertConnectionErrorDialog();
    }

    @Test
    public void aMissingRequiredContentSectionShowsTheErrorAndTheLoginButtonsAgain() throws Exception {
        // TABLELIST is answered with null; the loader must then show a dialog, show the login
        // buttons again and start no screen.
        StandIns.web.answer("TABLELIST", null);
        activity.findViewById(R.id.guest_login_button).performClick();
        StandIns.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertTrue(activity.findViewById(R.id.guest_login_button).isShown());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void optionalContentSectionsMayBeLeftOut() throws Exception {
        StandIns.web.answer("GUEST_AVATAR_LIST", null);
        StandIns.web.answer("NEWS", null);
        StandIns.web.answer("INCENTIVIZED_HOME_BUTTON", null);
        // ZOOM and FRIENDS get empty objects rather than null, so both forms of a missing section
        // are covered.
        StandIns.web.answer("ZOOM", "{}");
        StandIns.web.answer("FRIENDS", "{}");

        assertEquals(LobbyActivity.class.getName(), tapGuestAndWaitForTheNextScreen().getComponent().getClassName());
        assertNull(Device.getInstance().getZContent().getZNews());
    }

    @Test
    public void newsArriveNewestFirstAndTheLatestIdIsAskedNextTime() throws Exception {
        // Ids go out as 5, 9, 7; the first stored news must be 7, the last one sent, while the
        // saved latest id must be 9.
        StandIns.web.answer("NEWS", "{\"res\":[" + news(5) + "," + news(9) + "," + news(7) + "]}");
        tapGuestAndWaitForTheNextScreen();

        assertEquals("news 7", Device.getInstance().getZContent().getZNews().get(0).getTitle());
        assertEquals(9, com.meldelix.livepoker.Settings.getInstance(activity).getLatestNewsId());
    }

    @Test
    public void aRefusedGameServerLoginLeavesTheLoadingScreen() throws Exception {
        // The login answer is an xtRes with r='-1' and the command logKO.
        StandIns.game.answer("login", "<msg t='xt'><body action='xtRes' r='-1'><![CDATA[<dataObj><var n='_cmd' t='s'>logKO</var></dataObj>]]></body></msg>");
        activity.findViewById(R.id.guest_login_button).performClick();
        StandIns.until(() -> !StandIns.game.received().isEmpty());
        // The wait only proves the login was sent; the pause gives the refusal time to come back
        // before the main looper runs what it posted.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertNull(shadowOf(activity).getNextStartedActivity());
        // After the refusal no screen starts and the login frame stays hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.login_frame).getVisibility());
    }

    @Test
    public void trackingEventsReachTheBackEnd() throws Exception {
        // send() uploads the queued tracking events at once, so nothing has to wait for a timer.
        ZTracker.getInstance().send();

        String upload = null;
        for (String request : StandIns.web.requests()) {
            // Keeps the last POST to the tracking endpoint; if none was made, upload stays null
            // and the check below fails with a NullPointerException.
            upload = request.startsWith("POST /mobile/track/ZTrack.php?snid=") ? request : upload;
        }
        assertTrue(upload, upload.contains("\"key\":\"device_launch\""));
    }

    private Intent tapGuestAndWaitForTheNextScreen() throws Exception {
        activity.findViewById(R.id.guest_login_button).performClick();
        final Application app = RuntimeEnvironment.getApplication();
        // peek leaves the intent queued, so the get below still returns it; the application's
        // shadow also sees starts made through the application context.
        StandIns.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private static boolean request(String part) {
        for (String request : StandIns.web.requests()) {
            if (request.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private static String news(int id) {
        return "{\"id\":" + id + ",\"title\":\"news " + id + "\",\"text\":\"t\",\"button\":\"b\",\"url\":\"http://127.0.0.1/n\"}";
    }

    private void assertConnectionErrorDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog text is compared with the string resource, so the check holds in any locale.
        assertEquals(activity.getString(R.string.server_connection_error_message_text), shadowOf(dialog).getMessage().toString());
    }
}
