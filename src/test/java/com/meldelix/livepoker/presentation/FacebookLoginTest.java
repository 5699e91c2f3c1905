/*
 * Exercises the Facebook path of LoadingActivity end to end. The system property
 * Facebook.AUTHORIZE_PROPERTY chooses what the authorize step returns, StandIns.web answers the
 * back end's commands and records each request, and StandIns.game records what reaches the game
 * server. launch builds the loading screen and waits for the Facebook app key, tapFacebook presses
 * the login button, and nextScreen takes the next activity the application started. request and
 * count search the recorded web requests, so a test can check which commands went out and with
 * which token. oauth2 builds the OAUTH2 answer for the tests that replace the default one.
 */
package com.meldelix.livepoker.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.facebook.android.SessionStore;
import com.meldelix.livepoker.R;
import com.meldelix.livepoker.StandIns;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.zlib.ZUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Facebook login, session resume, guest-to-Facebook restart and logout. */
@RunWith(RobolectricTestRunner.class)
public class FacebookLoginTest extends ScreenTests {

    /**
     * Robolectric's application, used to read started activities and as the context that
     * SessionStore saves to and restores from.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // A token set here comes back from authorize, so requests carry access_token=ann-token;
        // cancelOrErrorAtAuthorizeGivesTheButtonBack puts outcome words in its place.
        System.setProperty(Facebook.AUTHORIZE_PROPERTY, "ann-token");
    }

    @Test
    public void facebookLoginSignsInLoadsTheContentAndOpensTheLobbyAsThatUser() throws Exception {
        tapFacebook(launch());

        assertEquals(LobbyActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(request("cmd=OAUTH2&access_token=ann-token&ipid="));
        // The content load bundles several commands into one request and carries the same token as
        // OAUTH2.
        assertTrue(request("cmd=GET_PLAYER_COUNT,FUSE,") && request("&access_token=ann-token&"));
        assertTrue(StandIns.game.received().get(0).contains("<pword><![CDATA[fbhash]]></pword>"));
        ZUser user = Device.getInstance().getZContent().getZUser();
        assertEquals("Ann", user.getName());
        assertEquals(System.getProperty("livepoker.server") + "/pic/100.png", user.getProfilePictureURL().toString());
    }

    @Test
    public void aNewInstallRegistersFirst() throws Exception {
        // An install of true with an itoken makes the client register through INSTALL, passing
        // that itoken, before the lobby opens.
        StandIns.web.answer("OAUTH2", oauth2(",\"install\":true,\"itoken\":\"it1\""));
        tapFacebook(launch());
        assertEquals(LobbyActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(request("cmd=INSTALL&access_token=ann-token&ipid=") && request("&itoken=it1"));
    }

    @Test
    public void aRefusedInstallShowsTheError() throws Exception {
        StandIns.web.answer("OAUTH2", oauth2(",\"install\":true,\"itoken\":\"it1\""));
        // An err of 0 on INSTALL is the refusal: an alert shows, no activity starts and the login
        // button is back.
        StandIns.web.answer("INSTALL", "{\"err\":0}");
        LoadingActivity activity = launch();
        tapFacebook(activity);
        StandIns.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(activity.findViewById(R.id.fb_login_inner_button).isShown());
    }

    @Test
    public void oauth2AnsweringUpgradeShowsThePopupOnly() throws Exception {
        // An upgrade object in place of a user stops the login at the upgrade popup, so the
        // content load is never requested.
        StandIns.web.answer("OAUTH2", "{\"upgrade\":{\"upgradeTitle\":\"New version\",\"upgradeText\":\"Please upgrade\","
                + "\"upgradeButton\":\"Upgrade\",\"upgradeURL\":\"http://127.0.0.1/up\"}}");
        final LoadingActivity activity = launch();
        tapFacebook(activity);
        StandIns.until(() -> activity.findViewById(R.id.GamePopup_PopupLabel) != null);

        assertEquals("New version", ((TextView) activity.findViewById(R.id.GamePopup_PopupLabel)).getText().toString());
        assertFalse(request("cmd=GET_PLAYER_COUNT,FUSE,"));
    }

    @Test
    public void aStoredSessionLogsInAtLaunchWithoutTheButton() throws Exception {
        // A session saved beforehand under app id 100200300 is found at launch, so the stored
        // token logs in without a tap. Other tests restore under the same id to prove that a
        // session was cleared.
        Facebook session = new Facebook("100200300");
        session.setAccessToken("stored-token");
        SessionStore.save(session, app);
        launch();

        assertEquals(LobbyActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertTrue(request("cmd=OAUTH2&access_token=stored-token&"));
    }

    @Test
    public void cancelOrErrorAtAuthorizeGivesTheButtonBack() throws Exception {
        // Each outcome gets a fresh LoadingActivity. The wait is for the button to become
        // clickable again, and no OAUTH2 may be sent; after all three, Device.FB_SSO_failed is
        // set.
        for (String answer : new String[] {"cancel", "error", "dialog_error"}) {
            System.setProperty(Facebook.AUTHORIZE_PROPERTY, answer);
            final LoadingActivity activity = launch();
            tapFacebook(activity);
            StandIns.until(() -> activity.findViewById(R.id.fb_login_inner_button).isClickable());

            assertTrue(answer, activity.findViewById(R.id.fb_login_inner_button).isShown());
            assertFalse(answer, request("cmd=OAUTH2"));
        }
        assertTrue(Device.FB_SSO_failed);
    }

    @Test
    public void aBadOauth2AnswerShowsTheErrorAndStartsAfresh() throws Exception {
        // A null OAUTH2 answer makes the login fail. Besides the alert, the screen starts afresh,
        // which asks for GET_FB_APPID a second time after the request at launch, and the saved
        // session is gone.
        StandIns.web.answer("OAUTH2", null);
        LoadingActivity activity = launch();
        tapFacebook(activity);
        StandIns.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals(activity.getString(R.string.error_facebook_could_not_get_user_info),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(activity.findViewById(R.id.fb_login_inner_button).isShown());
        assertEquals(2, count("cmd=GET_FB_APPID"));
        assertFalse(SessionStore.restore(new Facebook("100200300"), app));
    }

    @Test
    public void aGuestPlayingWithFacebookRestartsIntoTheFacebookLogin() throws Exception {
        launch().findViewById(R.id.guest_login_button).performClick();
        // The guest login leads to the lobby, whose Facebook button and confirm start
        // LoadingActivity again. Built from that intent, it logs in with ann-token and reaches the
        // lobby as Ann, no longer a guest, without a tap on the Facebook button.
        LobbyActivity lobby = Robolectric.buildActivity(LobbyActivity.class, nextScreen()).setup().get();
        lobby.findViewById(R.id.lobby_fb_login_button).performClick();
        lobby.findViewById(R.id.playWithFBPopup_buttonConfirm).performClick();

        Intent restart = shadowOf(lobby).getNextStartedActivity();
        Robolectric.buildActivity(LoadingActivity.class, restart).setup();
        assertEquals(LobbyActivity.class.getName(), nextScreen().getComponent().getClassName());
        assertEquals("Ann", Device.getInstance().getZContent().getZUser().getName());
        assertFalse(Device.getInstance().getZContent().getZUser().isGuest());
    }

    @Test
    public void logOutInTheSettingsGoesBackToTheLoadingScreen() throws Exception {
        tapFacebook(launch());
        // setClass turns the lobby's intent into one for SettingsActivity, keeping whatever extras
        // it carries.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, nextScreen().setClass(app, SettingsActivity.class)).setup().get();
        settings.findViewById(R.id.facebook_logout_btn).performClick();

        assertEquals(LoadingActivity.class.getName(), nextScreen().getComponent().getClassName());
        // Logout clears the stored session as well as returning to the loading screen.
        assertFalse(SessionStore.restore(new Facebook("100200300"), app));
    }

    private LoadingActivity launch() throws Exception {
        final LoadingActivity activity = Robolectric.setupActivity(LoadingActivity.class);
        // The app key comes from the back end, so the login button is tapped only once the key is
        // known.
        StandIns.until(() -> Device.getFacebookAppKey() != null);
        return activity;
    }

    private static void tapFacebook(LoadingActivity activity) {
        activity.findViewById(R.id.fb_login_inner_button).performClick();
    }

    private Intent nextScreen() throws Exception {
        // peek waits without consuming, and get then takes the intent, so each call moves on to
        // the next started activity.
        StandIns.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    private static String oauth2(String more) {
        // Builds the user's id, name and links plus a hash, with more appended inside the closing
        // brace; more must begin with a comma when it is not empty.
        return "{\"user\":{\"first_name\":\"Ann\",\"id\":\"100\",\"picture\":\"http://127.0.0.1/p.png\","
                + "\"link\":\"http://127.0.0.1/u\"},\"hash\":\"fbhash\"" + more + "}";
    }

    private static int count(String part) {
        int count = 0;
        for (String request : StandIns.web.requests()) {
            // Each request counts at most once, however often part occurs in it.
            count += request.contains(part) ? 1 : 0;
        }
        return count;
    }

    private static boolean request(String part) {
        return count(part) > 0;
    }
}
