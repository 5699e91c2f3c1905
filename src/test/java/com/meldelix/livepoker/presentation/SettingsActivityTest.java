/*
 * Drives the settings screen that a login opens from the lobby's menu bar, along with the help,
 * about, support and avatar screens it leads to, checking both the views and what the back end
 * receives. Opt-in and guest-profile saves are sent when the screen stops or on logout. Tests
 * therefore run the controller through pause() and stop(), then poll the requests StandIns.web
 * recorded, filtered by requests(command), until the expected count appears. Idling the main
 * looper for a second lets answers be handled before a count is checked as final. The last test
 * repeats the flow with tablet qualifiers, where the same pages appear as fragments inside the
 * lobby.
 */
package com.meldelix.livepoker.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.StandIns;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.zlib.ZUser;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends ScreenTests {

    /** Opens the settings from the lobby's menu bar. */
    private ActivityController<SettingsActivity> settings(boolean guest) throws Exception {
        // A null token logs in as a guest and any other token goes through the Facebook button;
        // the returned controller is already set up.
        openLobby(guest ? null : "fb-token").findViewById(R.id.MenuBar_btnSettings).performClick();
        return next(SettingsActivity.class);
    }

    /** The requests of this back end command received so far. */
    private static List<String> requests(String command) {
        List<String> found = new ArrayList<>();
        for (String request : StandIns.web.requests()) {
            // The trailing & makes the match exact, so a search for SET_OPT would not count a
            // cmd=SET_OPT_IN& request.
            if (request.contains("cmd=" + command + "&")) {
                found.add(request);
            }
        }
        return found;
    }

    private static ZUser user() {
        return Device.getInstance().getZContent().getZUser();
    }

    @Test
    public void togglesAreKeptAcrossARestart() throws Exception {
        ActivityController<SettingsActivity> settings = settings(true);
        // Each of the four toggles is read and then clicked once, so after the restart each should
        // show the opposite of its recorded state.
        int[] toggles = {R.id.settings_vibrate_btn, R.id.settings_sfx_btn, R.id.settings_chat_btn, R.id.settings_dealer_chat_btn};
        boolean[] before = new boolean[toggles.length];
        for (int i = 0; i < toggles.length; i++) {
            View toggle = settings.get().findViewById(toggles[i]);
            before[i] = toggle.isSelected();
            toggle.performClick();
        }
        settings.pause().stop().destroy();

        // Starting StandIns again and logging in anew plays the part of an app restart; the
        // toggles must come back from what was stored before the destroy.
        StandIns.start();
        settings = settings(true);
        for (int i = 0; i < toggles.length; i++) {
            assertEquals(!before[i], settings.get().findViewById(toggles[i]).isSelected());
        }
    }

    @Test
    public void optInsAreSavedThroughSetOptInThenTheLogoutFollows() throws Exception {
        ActivityController<SettingsActivity> settings = settings(false);
        View buddyOnline = settings.get().findViewById(R.id.settings_online_btn);
        // For a Facebook login, both opt-ins start selected.
        assertTrue(buddyOnline.isSelected() && settings.get().findViewById(R.id.free_chips_btn).isSelected());
        buddyOnline.performClick();
        settings.get().findViewById(R.id.facebook_logout_btn).performClick();

        StandIns.until(() -> requests("SET_OPT_IN").size() == 1);
        assertTrue(requests("SET_OPT_IN").get(0).contains("&access_token="));
        // Turning buddy-online off produces these opt_in and opt_out values, and the Facebook
        // login adds an access_token to the request.
        assertTrue(requests("SET_OPT_IN").get(0).contains("&opt_in=2&opt_out=1&"));
        // The logout click both sends the pending save and returns the app to LoadingActivity,
        // which next() waits for.
        next(LoadingActivity.class);
    }

    @Test
    public void aFailedOptInSaveIsSentAgainAtTheNextSave() throws Exception {
        // A non-JSON answer makes this first save fail.
        StandIns.web.answer("SET_OPT_IN", "no answer");
        ActivityController<SettingsActivity> settings = settings(true);
        settings.get().findViewById(R.id.free_chips_btn).performClick();
        // Stopping the screen sends the save; the guest's free-chips click gives
        // opt_in=1&opt_out=2.
        settings.pause().stop();
        StandIns.until(() -> requests("SET_OPT_IN").size() == 1);
        assertTrue(requests("SET_OPT_IN").get(0).contains("&opt_in=1&opt_out=2&"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // From here on, the answer is one the app accepts, as the third stop below shows by
        // sending nothing more.
        StandIns.web.answer("SET_OPT_IN", "{\"err\":\"1\",\"res\":${args}}");
        // The screen comes back without any new click, yet stopping it again resends the failed
        // values.
        settings.restart().resume().pause().stop();
        StandIns.until(() -> requests("SET_OPT_IN").size() == 2);
        assertTrue(requests("SET_OPT_IN").get(1).contains("&opt_in=1&opt_out=2&"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // With the save now done and nothing changed, this stop must send nothing, so the count
        // stays at 2.
        settings.restart().resume().pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, requests("SET_OPT_IN").size());
    }

    @Test
    public void theGuestProfileIsSavedThroughGuestSetOpt() throws Exception {
        ActivityController<SettingsActivity> settings = settings(true);
        EditText nickname = settings.get().findViewById(R.id.settings_changeUsername);
        // The guest's name as the back end first gives it.
        assertEquals("Guest 4711", nickname.getText().toString());
        nickname.setText("Ace");
        settings.get().findViewById(R.id.settings_changeAvatar).performClick();
        // This stop already sends one GUEST_SET_OPT, which is why the save with the new values is
        // the second request below.
        settings.pause().stop();

        ActivityController<AvatarSelectionActivity> avatars = next(AvatarSelectionActivity.class);
        // Two avatars are shown and the orange one is hidden.
        assertEquals(View.VISIBLE, avatars.get().findViewById(R.id.avatar_gblue).getVisibility());
        assertEquals(View.VISIBLE, avatars.get().findViewById(R.id.avatar_bblue).getVisibility());
        assertEquals(View.INVISIBLE, avatars.get().findViewById(R.id.avatar_gorange).getVisibility());
        // Picking avatar_bblue shows the selector and, as the later request shows, stands for
        // avatar 2.
        avatars.get().findViewById(R.id.avatar_bblue).performClick();
        assertEquals(View.VISIBLE, avatars.get().findViewById(R.id.avatar_selector).getVisibility());
        avatars.pause().stop().destroy();

        // Back on the settings screen, the next stop sends the new name and avatar together.
        settings.restart().resume().pause().stop();
        StandIns.until(() -> requests("GUEST_SET_OPT").size() == 2);
        assertTrue(requests("GUEST_SET_OPT").get(1).contains("&name=Ace&avatar=2"));
        // The user model takes the saved values only once the answer is handled, hence the wait.
        StandIns.until(() -> "Ace".equals(user().getName()) && user().getAvatarId() == 2);
    }

    @Test
    public void anEmptyNicknameIsNotSaved() throws Exception {
        ActivityController<SettingsActivity> settings = settings(true);
        ((EditText) settings.get().findViewById(R.id.settings_changeUsername)).setText("");
        settings.pause().stop();

        StandIns.until(() -> requests("GUEST_SET_OPT").size() == 1);
        // An empty nickname is left out of the request entirely, rather than sent as an empty
        // name.
        assertFalse(requests("GUEST_SET_OPT").get(0).contains("&name="));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second of looper time lets the answer arrive, so an unchanged name here is final.
        assertEquals("Guest 4711", user().getName());
    }

    /** The help pages: one drawable a page, the arrows shown where there is a page to go to. */
    private void assertPage(android.app.Activity help, int page, boolean previous, boolean next) {
        ImageView image = help.findViewById(R.id.HelpDetailHelpImage);
        // Compares the resource id the shown drawable was created from, which identifies the page.
        assertEquals(page, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(previous ? View.VISIBLE : View.INVISIBLE, help.findViewById(R.id.HelpDetailPreviousScreen).getVisibility());
        assertEquals(next ? View.VISIBLE : View.INVISIBLE, help.findViewById(R.id.HelpDetailNextScreen).getVisibility());
    }

    @Test
    public void helpPages() throws Exception {
        ActivityController<SettingsActivity> settings = settings(true);
        settings.get().findViewById(R.id.settings_controls).performClick();
        HelpActivity help = next(HelpControlsActivity.class).get();
        assertPage(help, R.drawable.help_controls_1, false, true);
        help.findViewById(R.id.HelpDetailNextScreen).performClick();
        // Lets the main looper run the page change before the second page is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second page is the last, so only the back arrow shows.
        assertPage(help, R.drawable.help_controls_2, true, false);

        // The settings screen is still open underneath, so its other help buttons can be clicked
        // directly.
        settings.get().findViewById(R.id.settings_interface).performClick();
        assertPage(next(HelpInterfaceActivity.class).get(), R.drawable.help_interface_1, false, true);
        settings.get().findViewById(R.id.settings_handranks).performClick();
        assertPage(next(HelpHandRanksActivity.class).get(), R.drawable.help_handranking, false, false);
    }

    @Test
    public void aboutShowsTheAccountAndTheDevice() throws Exception {
        settings(true).get().findViewById(R.id.settings_about).performClick();
        AboutActivity about = next(AboutActivity.class).get();
        assertEquals(Device.getInstance().getUserId(), ((TextView) about.findViewById(R.id.about_account)).getText().toString());
        // Only the prefix of the device text is fixed by the test.
        assertTrue(((TextView) about.findViewById(R.id.about_device)).getText().toString().startsWith("A:"));
    }

    @Test
    public void supportPagesOpenInTheWebView() throws Exception {
        settings(true).get().findViewById(R.id.settings_support).performClick();
        SupportActivity support = next(SupportActivity.class).get();
        WebView page = support.findViewById(R.id.support_webview);
        // The web view stays hidden until a page is chosen.
        assertEquals(View.INVISIBLE, page.getVisibility());

        support.findViewById(R.id.Support_PrivacyPolicy).performClick();
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("http://www.studio.example/about/privacy-policy.php", shadowOf(page).getLastLoadedUrl());
        // Back first hides the page and leaves the screen open.
        support.findViewById(R.id.Support_BackButton).performClick();
        assertEquals(View.INVISIBLE, page.getVisibility());
        assertFalse(support.isFinishing());

        support.findViewById(R.id.Support_TermsOfService).performClick();
        assertEquals("http://www.studio.example/about/terms-of-service.php", shadowOf(page).getLastLoadedUrl());
        support.findViewById(R.id.Support_CustomerService).performClick();
        assertEquals("http://support.studio.example", shadowOf(page).getLastLoadedUrl());
        support.findViewById(R.id.Support_BackButton).performClick();
        // The first Back hides the page and the second, with nothing shown, finishes the screen.
        support.findViewById(R.id.Support_BackButton).performClick();
        assertTrue(support.isFinishing());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void onTabletsTheSettingsAndTheirPagesAreFragments() throws Exception {
        // With xlarge-land qualifiers, settings open inside the lobby rather than as their own
        // activity.
        LobbyActivity lobby = openLobby(null);
        lobby.findViewById(R.id.MenuBar_btnSettings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        lobby.findViewById(R.id.settings_about).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Device.getInstance().getUserId(), ((TextView) lobby.findViewById(R.id.about_account)).getText().toString());

        lobby.findViewById(R.id.settings_handranks).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Opening hand ranks replaces the about fragment, so its views are gone from the lobby.
        assertEquals(null, lobby.findViewById(R.id.about_account));
        assertPage(lobby, R.drawable.help_handranking, false, false);
        lobby.findViewById(R.id.help_closebutton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, lobby.findViewById(R.id.HelpDetailHelpImage));

        lobby.findViewById(R.id.settings_support).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // In the fragment, the support page's own back button is hidden.
        assertEquals(View.GONE, lobby.findViewById(R.id.Support_BackButton).getVisibility());
        lobby.findViewById(R.id.settings_changeAvatar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing change-avatar replaces the support fragment with the avatar picker.
        assertEquals(null, lobby.findViewById(R.id.Support_BackButton));
        lobby.findViewById(R.id.avatar_bblue).performClick();
        // On a tablet, the pick is saved at once, with no stop step in between.
        assertEquals(2, (int) user().getAvatarId());
    }
}
