/*
 * Opens the lobby through the guest or token login and checks each popup, card, prompt and menu
 * action it offers. Answers are set on the StandIns servers first. Experiment variants go through
 * experiments(), and timed waits are cut short by waitsPass(). Most tests use openLobby. Those
 * that need the activity's lifecycle or new intents build it with an ActivityController from the
 * intent the login started. popup, gamePopup and card look through the popup frame and the card
 * container for a view of a given kind. Settings, the Device singleton and the static gift card
 * flag are shared state that tests set or check.
 */
package com.meldelix.livepoker.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.Settings;
import com.meldelix.livepoker.StandIns;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.mobileweb.ExperimentManager;
import com.meldelix.livepoker.presentation.customviews.ChipGiftCardView;
import com.meldelix.livepoker.presentation.customviews.GamePopupView;
import com.meldelix.livepoker.presentation.customviews.GamePopupView.GamePopupType;
import com.meldelix.livepoker.presentation.customviews.HomeShortCutPopupView;
import com.meldelix.livepoker.presentation.customviews.OnlineFriendCardView;
import com.meldelix.livepoker.presentation.customviews.PlayWithFBPopupView;
import com.meldelix.livepoker.presentation.customviews.PlayWithFBTablePopupView;
import com.meldelix.livepoker.presentation.customviews.RatingPopupView;
import com.meldelix.livepoker.util.LivePokerNotification.NotificationType;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class LobbyActivityTest extends ScreenTests {

    /** The gift card may show again, as in a new run of the app. */
    @Before
    public void setUpGiftCard() throws Exception {
        // displayGiftCard is a static field, so setting it through reflection with a null target
        // lets the card show again; the chip gift test calls this again midway.
        Field displayGiftCard = LobbyActivity.class.getDeclaredField("displayGiftCard");
        displayGiftCard.setAccessible(true);
        displayGiftCard.set(null, true);
    }

    /** The experiment variants the back end hands out, as name, value pairs. */
    private static void experiments(String... variants) {
        // Builds a JSON array inside a JSON string, so every quote is escaped:
        // experiments("incentivized_rating", "3") answers
        // {"err":"1","variant":"[{\"n\":\"android_poker_incentivized_rating\",\"v\":3}]"}.
        StringBuilder json = new StringBuilder();
        // Arguments come as name, value pairs; an odd count runs past the end of the array at
        // variants[i + 1].
        for (int i = 0; i < variants.length; i += 2) {
            json.append(json.length() > 0 ? "," : "").append("{\\\"n\\\":\\\"android_poker_").append(variants[i])
                    .append("\\\",\\\"v\\\":").append(variants[i + 1]).append('}');
        }
        StandIns.web.answer("EXP_VAR2", "{\"err\":\"1\",\"variant\":\"[" + json + "]\"}");
    }

    /** Lets the waits of the lobby's background tasks pass at once. */
    private static void waitsPass() {
        // Each task runs on a new thread whose interrupt flag is set right after start, so a sleep
        // or wait inside it throws InterruptedException at once instead of blocking.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            Thread thread = new Thread(task);
            thread.start();
            thread.interrupt();
        });
    }

    private static <T extends View> T popup(LobbyActivity lobby, Class<T> type) {
        ViewGroup frame = lobby.findViewById(R.id.lobby_popup_frame);
        for (int i = 0; i < frame.getChildCount(); i++) {
            // Only the exact class matches; a subclass of the asked type is skipped.
            if (type == frame.getChildAt(i).getClass()) {
                return type.cast(frame.getChildAt(i));
            }
        }
        return null;
    }

    private static GamePopupView gamePopup(LobbyActivity lobby, GamePopupType popupType) {
        ViewGroup frame = lobby.findViewById(R.id.lobby_popup_frame);
        for (int i = 0; i < frame.getChildCount(); i++) {
            View child = frame.getChildAt(i);
            // Several GamePopupView children may be in the frame at once, so the popup type tells
            // them apart; the first match wins.
            if (child instanceof GamePopupView && ((GamePopupView) child).getPopupType() == popupType) {
                return (GamePopupView) child;
            }
        }
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static <T extends View> T card(LobbyActivity lobby, Class<T> type) {
        ViewGroup cards = lobby.findViewById(R.id.cards_container);
        for (int i = 0; i < cards.getChildCount(); i++) {
            // Unlike popup(), isInstance also accepts subclasses.
            if (type.isInstance(cards.getChildAt(i))) {
                return type.cast(cards.getChildAt(i));
            }
        }
        return null;
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward and runs every task that falls due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void newsPopupOpensItsLink() throws Exception {
        StandIns.web.answer("NEWS", "{\"res\":[{\"id\":7,\"title\":\"Big news\",\"text\":\"Double chips today\","
                + "\"button\":\"Read more\",\"url\":\"http://127.0.0.1/news/7\"}]}");
        LobbyActivity lobby = openLobby("fbtoken");
        GamePopupView news = gamePopup(lobby, GamePopupType.NEWS);
        assertEquals("Big news", text(news, R.id.GamePopup_PopupLabel));
        assertEquals("Double chips today", text(news, R.id.GamePopup_MessageLabel));
        assertEquals("Read more", text(news, R.id.GamePopup_Button2));

        news.findViewById(R.id.GamePopup_Button2).performClick();
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://127.0.0.1/news/7", link.getDataString());
        // Clicking the button removes the news popup from the frame as well as opening the link.
        assertNull(gamePopup(lobby, GamePopupType.NEWS));
    }

    @Test
    public void newGuestIsWelcomed() throws Exception {
        LobbyActivity lobby = openLobby(null);
        GamePopupView welcome = gamePopup(lobby, GamePopupType.NEW_GUEST_USER);
        assertEquals(lobby.getString(R.string.GuestMode_Welcome_Popup_Message), text(welcome, R.id.GamePopup_PopupLabel));
        welcome.findViewById(R.id.GamePopup_Button2).performClick();
        assertNull(gamePopup(lobby, GamePopupType.NEW_GUEST_USER));
        // Closing the welcome also clears the user's new guest flag.
        assertFalse(Device.getInstance().getZContent().getZUser().isNewGuest());
    }

    @Test
    public void guestLocksOfferFacebookLogin() throws Exception {
        LobbyActivity lobby = openLobby(null);
        assertEquals(View.VISIBLE, lobby.findViewById(R.id.lobby_lock_holdem).getVisibility());
        assertEquals(View.VISIBLE, lobby.findViewById(R.id.lobby_fb_login_button).getVisibility());
        // The guest is at the chip limit: Play Now offers Facebook; "keep playing" goes on to the table.
        lobby.playNowButtonOnClick(null);
        PlayWithFBTablePopupView chipLimit = popup(lobby, PlayWithFBTablePopupView.class);
        chipLimit.findViewById(R.id.playWithFBPopup_buttonCancel).performClick();
        assertTrue(startedIntent(LivePokerGameActivity.class).getBooleanExtra("playNow", false));

        // The Hold'em card is locked; "play with Facebook" restarts with the Facebook login.
        lobby = openLobby(null);
        lobby.findViewById(R.id.holdem_button).performClick();
        PlayWithFBPopupView offer = popup(lobby, PlayWithFBPopupView.class);
        offer.findViewById(R.id.playWithFBPopup_buttonConfirm).performClick();
        Intent restart = startedIntent(LoadingActivity.class);
        // The restart asks the loading screen for the Facebook login through this extra, and the
        // lobby finishes.
        assertEquals(Boolean.TRUE, restart.getSerializableExtra(LoadingActivity.FACEBOOK_LOGIN_INTENT_KEY));
        assertTrue(lobby.isFinishing());
    }

    @Test
    public void ratingPromptOpensTheStore() throws Exception {
        experiments("incentivized_rating", "3");
        // A session count of 1 is set before login, together with variant 3 of the rating
        // experiment.
        Settings.getInstance(RuntimeEnvironment.getApplication()).setSessionCount(1);
        waitsPass();
        login("fbtoken", null);
        // The experiment answer is applied in the background, so the lobby is looked up only once
        // the rate control reads 3.
        StandIns.until(() -> ExperimentManager.getInstance().getRateControl() == 3);
        LobbyActivity lobby = (LobbyActivity) started(LobbyActivity.class);
        StandIns.until(() -> popup(lobby, RatingPopupView.class) != null);
        assertEquals(lobby.getString(R.string.RatingPopup_BodyText_incentivized),
                text(popup(lobby, RatingPopupView.class), R.id.Rating_MessageLabel));

        popup(lobby, RatingPopupView.class).findViewById(R.id.RatingPopup_YesButton).performClick();
        Intent store = shadowOf(lobby).getNextStartedActivity();
        assertEquals("https://market.android.com/details?id=com.meldelix.livepoker", store.getDataString());
        assertTrue(Settings.getInstance(lobby).isAlreadyRated());
        // The whole request list is turned into one string, so a match in any recorded request
        // passes.
        assertTrue(StandIns.web.requests().toString().contains("INCENTIVIZED_RATING"));
        assertNull(popup(lobby, RatingPopupView.class));
    }
    @Test
    public void homeShortcutPromptAddsTheShortcut() throws Exception {
        experiments("incentivized_homescreen_shortcut", "3");
        StandIns.web.answer("INCENTIVIZED_HOME_BUTTON", "{\"eligible\":true}");
        Settings.getInstance(RuntimeEnvironment.getApplication()).setHomeShortCutSessionCount(1);
        login("fbtoken", null);
        StandIns.until(() -> ExperimentManager.getInstance().getHomeShortCutControl() == 3);
        LobbyActivity lobby = (LobbyActivity) started(LobbyActivity.class);
        HomeShortCutPopupView prompt = popup(lobby, HomeShortCutPopupView.class);
        assertEquals(lobby.getString(R.string.HomeShourtCut_Prompt_Incentivized_Text), text(prompt, R.id.HomeShortCut_MessageLabel));

        prompt.findViewById(R.id.HomeShortCut_YesButton).performClick();
        // The install is the second broadcast the application recorded, at index 1.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The shortcut carries the variant value 3, which a later launch passes back as
        // INCENTIVIZED_LAUNCH.
        assertEquals(3, shortcut.getIntExtra("INCENTIVIZED_LAUNCH", 0));
        assertTrue(lobby.isFinishing());
    }

    @Test
    public void launchFromTheShortcutIsRewarded() throws Exception {
        // The launch intent carries INCENTIVIZED_LAUNCH 3, as the shortcut above would.
        login("fbtoken", new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class).putExtra("INCENTIVIZED_LAUNCH", 3));
        LobbyActivity lobby = (LobbyActivity) started(LobbyActivity.class);
        GamePopupView reward = gamePopup(lobby, GamePopupType.HOME_SHORTCUT);
        assertEquals(lobby.getString(R.string.GamePopupView_HomeShourtCut_Incentivized_Text), text(reward, R.id.GamePopup_MessageLabel));
        // (?s) lets the pattern span several requests, but [^ ]* keeps grant=1 inside the same
        // request as the command.
        StandIns.until(() -> StandIns.web.requests().toString().matches("(?s).*cmd=INCENTIVIZED_HOME_BUTTON[^ ]*&grant=1.*"));
    }

    @Test
    public void dailyLotteryBonusOpensTheBonusScreen() throws Exception {
        // The lottery answer has err 1 and a bonus of 1000.
        StandIns.web.answer("DAILY_LOTTERY", "{\"err\":1,\"res\":{\"bonus\":1000}}");
        openLobby(null);
        Intent bonus = startedIntent(DailyChipBonusActivity.class);
        assertEquals(1000L, bonus.getLongExtra("bonus", 0));
        // The lobby must add the 1000 bonus to the login's points.
        assertEquals(26000L, Device.getInstance().getService().getLoginInfo().getPoints());
    }

    @Test
    public void onlineFriendsAtTablesGetCardsThatJoinTheirTable() throws Exception {
        LobbyActivity lobby = openLobby("fbtoken");
        // A session at registration, another once the friends list is in.
        StandIns.until(() -> StandIns.presence.received().size() == 2 && card(lobby, OnlineFriendCardView.class) != null);
        OnlineFriendCardView bob = card(lobby, OnlineFriendCardView.class);
        assertEquals("Bob", text(bob, R.id.online_friend_name));
        // The chips are shown in the short form "$5K".
        assertEquals("$5K", text(bob, R.id.online_friend_chips));

        bob.findViewById(R.id.online_friend_card).performClick();
        Intent join = startedIntent(LivePokerGameActivity.class);
        assertEquals(1, join.getIntExtra("serverId", 0));
        assertEquals(101, join.getIntExtra("roomId", 0));
        // The friend id is the server id and the user id joined by a colon.
        assertEquals("1:200", join.getStringExtra("friendId"));

        // 1%3A200 is the URL-encoded id 1:200; the presence message marks that friend off, so the
        // card goes.
        StandIns.presence.send("pres 1%3A200 1 off");
        StandIns.until(() -> card(lobby, OnlineFriendCardView.class) == null);
        // The other cards in the container stay after the friend card is removed.
        assertEquals(3, ((ViewGroup) lobby.findViewById(R.id.cards_container)).getChildCount());
    }

    @Test
    public void chipGiftPromptLeadsToTheLeaderboardAndCountsItsClose() throws Exception {
        // Prompt type 1 is set, and lobbyprompttime is set to 0.
        experiments("cg_promptoptimize", "1", "lobbyprompttime", "0");
        waitsPass();
        login("fbtoken", null);
        StandIns.until(() -> ExperimentManager.getInstance().getPromptType() == 1);
        ActivityController<LobbyActivity> controller = Robolectric.buildActivity(LobbyActivity.class, startedIntent(LobbyActivity.class)).setup();
        LobbyActivity lobby = controller.get();
        // The prompt needs the friends list, which the first visit loads: it shows on the next one.
        StandIns.until(() -> Device.getInstance().getZContent().getZFriends().getFriends() != null);
        // Running the lifecycle again makes the lobby decide on the card a second time, now that
        // the friends list is loaded.
        controller.pause().stop().restart().start().resume();
        StandIns.until(() -> card(lobby, ChipGiftCardView.class) != null);

        card(lobby, ChipGiftCardView.class).findViewById(R.id.chip_gift_card_button).performClick();
        // The gift card opens the friends screen on tab 1.
        assertEquals(1, startedIntent(FriendsActivity.class).getIntExtra("tab_to_show", 0));
        assertNull(card(lobby, ChipGiftCardView.class));

        // In a later run of the app the prompt comes back; closing it is counted.
        setUpGiftCard();
        controller.pause().stop().restart().start().resume();
        StandIns.until(() -> card(lobby, ChipGiftCardView.class) != null);
        card(lobby, ChipGiftCardView.class).findViewById(R.id.chip_gift_card_close).performClick();
        assertNull(card(lobby, ChipGiftCardView.class));
        // Only the close button is counted; the first visit ended through the leaderboard button,
        // so the count is 1.
        assertEquals(1, Settings.getInstance(lobby).getChipGiftCloseCount());
    }

    @Test
    public void giftListPollingShowsTheGiftBadge() throws Exception {
        LobbyActivity lobby = openLobby("fbtoken");
        StandIns.until(() -> lobby.findViewById(R.id.MenuBar_friendsCounter).getVisibility() == View.VISIBLE);
        // The badge shows the number of gifts from the polled ZMC_LIST answer.
        assertEquals("1", text(lobby.findViewById(R.id.lobby), R.id.numberBadgeView_txtCounter));
        assertTrue(StandIns.web.requests().toString().contains("ZMC_LIST"));
    }

    @Test
    public void notificationsOpenTheirScreens() throws Exception {
        waitsPass();
        ActivityController<LobbyActivity> controller;
        login("fbtoken", null);
        controller = Robolectric.buildActivity(LobbyActivity.class, startedIntent(LobbyActivity.class)).setup();
        LobbyActivity lobby = controller.get();

        // A chip gift notification opens the friends screen on tab 2, not the tab 1 of the gift
        // card.
        controller.newIntent(new Intent(lobby, LobbyActivity.class).putExtra("notificationType", NotificationType.CHIP_GIFT));
        assertEquals(2, startedIntent(FriendsActivity.class).getIntExtra("tab_to_show", 0));

        // The buddy notification is checked only once the friend's card exists.
        StandIns.until(() -> StandIns.presence.received().size() == 2 && card(lobby, OnlineFriendCardView.class) != null);
        // The intent's action is Bob, the name on the friend card.
        controller.newIntent(new Intent("Bob").putExtra("notificationType", NotificationType.BUDDY_ONLINE));
        assertEquals(101, startedIntent(LivePokerGameActivity.class).getIntExtra("roomId", 0));
    }

    @Test
    public void menuBarShowsStatsAndOpensScreens() throws Exception {
        LobbyActivity lobby = openLobby("fbtoken");
        View root = lobby.findViewById(R.id.lobby);
        assertEquals("12,345 players online", text(root, R.id.players_online));
        assertEquals("Ann", text(root, R.id.MenuBar_playerName));
        // The level comes from the game server after login, so the test waits for it.
        StandIns.until(() -> text(root, R.id.MenuBar_playerLevel).equals("3"));
        // the friends feed comes over HTTP, apart from the game server's level
        StandIns.until(() -> Device.getInstance().getZContent().getZFriends() != null
                && Device.getInstance().getZContent().getZFriends().getFriends() != null);

        root.findViewById(R.id.MenuBar_profileImg).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.player_stats_popup_view).getVisibility());
        assertEquals("2", text(root, R.id.statsPopup_pokerFriends));
        // The first back press closes the stats popup; the looper is then run for a second so the
        // popup is gone before its visibility is read.
        lobby.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(1000);
        assertEquals(View.GONE, root.findViewById(R.id.player_stats_popup_view).getVisibility());

        root.findViewById(R.id.MenuBar_btnFriends).performClick();
        assertNotNull(startedIntent(FriendsActivity.class));
        root.findViewById(R.id.MenuBar_btnSettings).performClick();
        assertNotNull(startedIntent(SettingsActivity.class));

        // With no popup open, back finishes the lobby.
        lobby.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(lobby.isFinishing());
    }
    @Test
    public void friendAtASitNGoHasNoCardSoTheBuddyNotificationMissesHim() throws Exception {
        waitsPass();
        login("fbtoken", null);
        ActivityController<LobbyActivity> controller = Robolectric.buildActivity(LobbyActivity.class, startedIntent(LobbyActivity.class)).setup();
        LobbyActivity lobby = controller.get();
        StandIns.until(() -> StandIns.presence.received().size() == 2 && card(lobby, OnlineFriendCardView.class) != null);

        // The decoded gameInfo is "2 201 SNG 10/20"; a friend at a sit-and-go loses his card.
        StandIns.presence.send("updateNotify 1%3A200 gameInfo:2%20201%20SNG%2010%2F20");
        StandIns.until(() -> card(lobby, OnlineFriendCardView.class) == null);
        controller.newIntent(new Intent("Bob").putExtra("notificationType", NotificationType.BUDDY_ONLINE));
        // With no card left for the friend, the buddy notification opens the friends screen with
        // BuddyMissed set.
        assertTrue(startedIntent(FriendsActivity.class).getBooleanExtra("BuddyMissed", false));
    }
}
