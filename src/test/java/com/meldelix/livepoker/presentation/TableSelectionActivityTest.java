/*
 * Drives the table-selection screens from the lobby: hold'em tables chosen by buy-in, seats and
 * speed; sit-n-go tournaments; and the daily chip bonus shown after a guest login. Each test logs
 * in, taps a lobby button, and waits through next() for the screen it expects. Play Now is checked
 * through the intent it starts, with tableOf and IntentExtraDataHelper.removeExtraData reading the
 * chosen ZTable and game type from that intent. StandIns.web answers are replaced where a test
 * needs a particular table list or bonus.
 */
package com.meldelix.livepoker.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.meldelix.livepoker.GameType;
import com.meldelix.livepoker.R;
import com.meldelix.livepoker.StandIns;
import com.meldelix.livepoker.application.Device;
import com.meldelix.livepoker.presentation.customviews.SliderView;
import com.meldelix.livepoker.presentation.customviews.TableSelectorView;
import com.meldelix.livepoker.util.IntentExtraDataHelper;
import com.meldelix.livepoker.zlib.ZFriends;
import com.meldelix.livepoker.zlib.ZTable;
import com.meldelix.livepoker.zlib.ZTable.TableSpeed;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TableSelectionActivityTest extends ScreenTests {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static ZTable tableOf(Intent play) {
        return (ZTable) IntentExtraDataHelper.removeExtraData(play, "table");
    }

    /** Drags the slider's knob from its left end to its right end. */
    private static void drag(SliderView<?> slider) {
        // Every event reuses the same timestamp. The knob is pressed at x=1 and then moved in
        // 5-pixel steps to the view's width; for a width of 100, the moves land at 1, 6, … 96.
        long now = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        for (int x = 1; x < slider.getWidth(); x += 5) {
            slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, 1, 0));
        }
    }

    @Test
    public void holdemTablesBySizeAndSpeedThenPlayNow() throws Exception {
        openLobby("fb-token").findViewById(R.id.holdem_button).performClick();
        ChallengeTableSelectionActivity screen = next(ChallengeTableSelectionActivity.class).get();
        TableSelectorView selector = screen.findViewById(R.id.tableSelection_tableSelector);
        // 25000 chips: the nine seat tables the player has twenty buy-ins for are 400 and 1000.
        assertEquals(1000, selector.getSelectedTable().getBuyIn());
        // Amounts of a thousand or more are shown in K, so 1000 appears as $1K and 20000 as $20K.
        assertEquals("$1K/$20K", text(screen, R.id.holdemTables_buyin));
        assertEquals("$50/$100", text(screen, R.id.holdemTables_stakes));

        drag(selector.getmSlider());
        // The right end of the slider holds the 50000 table, which the 25000 chips can't cover, so
        // Play Now turns off.
        assertEquals(50000, selector.getSelectedTable().getBuyIn());
        assertFalse(selector.getPlayNowButton().isEnabled());

        screen.findViewById(R.id.tableSelector_playersBtn).performClick();
        // Switching to five seats moves the selection to the 100 table, which Play Now allows
        // again.
        assertEquals(5, selector.getSelectedTable().getMaximumNumberOfPlayers());
        assertEquals(100, selector.getSelectedTable().getBuyIn());
        assertEquals("$100/$200", text(screen, R.id.holdemTables_buyin));
        assertTrue(selector.getPlayNowButton().isEnabled());
        screen.findViewById(R.id.tableSelector_speedBtn).performClick();
        // One click of the speed button gives Fast, and the Wi-Fi label appears with it.
        assertEquals("Fast", text(screen, R.id.tableSelector_speedBtn));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tableSelector_wifiLabel).getVisibility());

        selector.getPlayNowButton().performClick();
        Intent play = startedIntent(LivePokerGameActivity.class);
        ZTable table = tableOf(play);
        // The table read from the Play Now intent is the one selected, with its speed, and the
        // selection screen finishes.
        assertEquals(100, table.getBuyIn());
        assertEquals(TableSpeed.FAST, table.getSpeed());
        assertEquals(GameType.CHALLENGE, IntentExtraDataHelper.removeExtraData(play, "gameType"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theSeatsAndSpeedChosenAreKeptForTheNextVisit() throws Exception {
        openLobby("fb-token").findViewById(R.id.holdem_button).performClick();
        org.robolectric.android.controller.ActivityController<ChallengeTableSelectionActivity> screen = next(ChallengeTableSelectionActivity.class);
        screen.get().findViewById(R.id.tableSelector_playersBtn).performClick();
        screen.get().findViewById(R.id.tableSelector_speedBtn).performClick();
        // Three clicks land on Fast, as one click did in the test above.
        screen.get().findViewById(R.id.tableSelector_speedBtn).performClick();
        screen.get().findViewById(R.id.tableSelector_speedBtn).performClick();
        // Back returns to the lobby; the destroy is what must release the screen from the friends
        // list.
        screen.get().backButtonOnClick(null);
        screen.pause().stop().destroy();
        // the closed screen is no longer held by the friends list
        Field listeners = ZFriends.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        List<?> friendsListeners = (List<?>) listeners.get(Device.getInstance().getZContent().getZFriends());
        // A list that is still null also passes, since then nothing holds the screen.
        assertTrue(friendsListeners == null || !friendsListeners.contains(screen.get()));

        next(LobbyActivity.class).get().findViewById(R.id.holdem_button).performClick();
        ChallengeTableSelectionActivity again = next(ChallengeTableSelectionActivity.class).get();
        // On a second visit, the seat count and speed chosen before are restored.
        assertEquals("5", text(again, R.id.tableSelector_playersBtn));
        assertEquals("Fast", text(again, R.id.tableSelector_speedBtn));
    }

    @Test
    public void sitNGoTablesThenPlayNow() throws Exception {
        openLobby("fb-token").sitNGoTournamentButtonOnClick(null);
        TournamentTableSelectionActivity screen = next(TournamentTableSelectionActivity.class).get();
        // Sit-n-go tables have no seat choice, so the players button is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.tableSelector_playersBtnLayout).getVisibility());
        assertEquals("$1K + $100", text(screen, R.id.tournamentTables_buyinfee));
        // The three prizes add up to 9000, nine seats times the 1000 buy-in, split 50, 30 and 20
        // percent.
        assertEquals("$4.5K", text(screen, R.id.tournamentTables_firstPlace));
        assertEquals("$2.7K", text(screen, R.id.tournamentTables_secondPlace));
        assertEquals("$1.8K", text(screen, R.id.tournamentTables_thirdPlace));

        screen.findViewById(R.id.tableSelector_playNowBtn).performClick();
        Intent play = startedIntent(LivePokerGameActivity.class);
        // Play Now picks a nine-seat table and starts it as a tournament.
        assertEquals(9, tableOf(play).getMaximumNumberOfPlayers());
        assertEquals(GameType.TOURNAMENT, IntentExtraDataHelper.removeExtraData(play, "gameType"));
    }

    @Test
    public void withoutNineSeatSitNGoTablesThereIsNothingToPlay() throws Exception {
        // A table list whose only sit-n-go table has five seats.
        StandIns.web.answer("TABLELIST", "{\"res\":{\"normal\":[],\"sitngo\":[{\"size\":5,\"buyIn\":1000,\"smBlind\":10,\"bgBlind\":20,\"fee\":100}]}}");
        openLobby("fb-token").sitNGoTournamentButtonOnClick(null);
        TournamentTableSelectionActivity screen = next(TournamentTableSelectionActivity.class).get();
        // With no nine-seat table, the buy-in text stays empty.
        assertEquals("", text(screen, R.id.tournamentTables_buyinfee));
        screen.findViewById(R.id.tableSelector_playNowBtn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(screen.isFinishing());
        Intent other;
        // Drains every activity start recorded so far and checks that none of them is the game
        // screen.
        while ((other = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertFalse(LivePokerGameActivity.class.getName().equals(other.getComponent().getClassName()));
        }
    }

    @Test
    public void theDailyChipBonusShowsAndCloses() throws Exception {
        // A bonus of 500 for the DAILY_LOTTERY answer.
        StandIns.web.answer("DAILY_LOTTERY", "{\"err\":1,\"res\":{\"bonus\":500}}");
        openLobby(null);
        DailyChipBonusActivity bonus = next(DailyChipBonusActivity.class).get();
        assertEquals("$500", text(bonus, R.id.bonus_amount));
        // After five seconds of looper time, the bonus screen has finished on its own.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(bonus.isFinishing());
    }
}
