/*
 * Checks when the lobby may offer the rating prompt and the home shortcut prompt, by switching an
 * experiment variant on through reflection and then simulating sessions. Each session is a new
 * Rating or HomeShortCut built on the application context, and each check is recorded as Y or -,
 * so a string such as Y---Y shows the pattern across sessions. Closing a prompt three times
 * through its handler is expected to stop it for every later session.
 */
package com.meldelix.livepoker;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.meldelix.livepoker.mobileweb.ExperimentManager;
import com.meldelix.livepoker.presentation.ScreenTests;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** When the lobby's rating and home shortcut prompts may show: experiment, sessions, closes. */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest extends ScreenTests {

    /**
     * One context is shared by every Rating and HomeShortCut in a test; the per-session counting
     * the tests expect has to carry across instances through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes an int field of the ExperimentManager singleton directly, putting the app in a
     * variant without any server answer; setInt throws if the field cannot take an int.
     */
    private static void experiment(String field, int value) throws Exception {
        Field variant = ExperimentManager.class.getDeclaredField(field);
        variant.setAccessible(true);
        variant.setInt(ExperimentManager.getInstance(), value);
    }

    /** Whether each new session (lobby) may show the rating prompt. */
    private String ratingSessions(int sessions) {
        StringBuilder shown = new StringBuilder();
        // A fresh Rating per pass, so one character stands for one session: 5 sessions give a
        // 5-character string.
        for (int i = 0; i < sessions; i++) {
            shown.append(new Rating(context).canShowRatingPopup() ? 'Y' : '-');
        }
        return shown.toString();
    }

    private String shortcutSessions(int sessions) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < sessions; i++) {
            shown.append(new HomeShortCut(context).canShowHomeShortCutPopup() ? 'Y' : '-');
        }
        return shown.toString();
    }

    @Test
    public void ratingPromptShowsAtTheSecondSessionThenEveryFourthUntilClosedThreeTimes() throws Exception {
        // The session before the variant is set shows nothing but still counts, so in Y---Y the Y
        // marks are sessions 2 and 6, with three quiet sessions between.
        assertEquals("-", ratingSessions(1));
        experiment("mRateControl", 3);
        assertEquals("Y---Y", ratingSessions(5));
        // Three closes in a row reach the limit, after which eight more sessions all give -.
        for (int i = 0; i < 3; i++) {
            new Rating(context).handleRatingPopup(true);
        }
        assertEquals("--------", ratingSessions(8));
    }

    @Test
    public void homeShortcutPromptShowsAtTheSecondSessionThenEveryFourthUntilClosedThreeTimes() throws Exception {
        // Same schedule as the rating prompt, but driven by its own variant field and its own
        // close handler.
        assertEquals("-", shortcutSessions(1));
        experiment("mHomeShortCutControl", 3);
        assertEquals("Y---Y", shortcutSessions(5));
        for (int i = 0; i < 3; i++) {
            new HomeShortCut(context).handleHomeShortCutPopup(true);
        }
        assertEquals("--------", shortcutSessions(8));
    }
}
