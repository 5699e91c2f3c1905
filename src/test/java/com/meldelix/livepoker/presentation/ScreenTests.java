package com.meldelix.livepoker.presentation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.meldelix.livepoker.R;
import com.meldelix.livepoker.StandIns;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The steps the screens' tests share: the stand-ins, a login through the loading screen, and the
 * screens the app opens after it.
 */
public abstract class ScreenTests {

    @Before
    public void startStandIns() throws Exception {
        StandIns.start();
    }

    @After
    public void stopStandIns() throws Exception {
        StandIns.stop();
        System.clearProperty("facebook.authorize");
    }

    /** Logs in from the start screen, as a guest or (with a token) through Facebook, and opens the lobby it leads to. */
    static LobbyActivity openLobby(String facebookToken) throws Exception {
        login(facebookToken, null);
        return next(LobbyActivity.class).get();
    }

    /** Starts the app (with the launch intent, if any) and taps the guest or the Facebook button. */
    static void login(String facebookToken, Intent launch) throws Exception {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        StandIns.until(() -> loading.findViewById(R.id.guest_login_button).getVisibility() == View.VISIBLE);
        if (facebookToken == null) {
            loading.guestLoginButtonOnClick(null);
        } else {
            System.setProperty("facebook.authorize", facebookToken);
            loading.facebookLoginButtonOnClick(null);
        }
    }

    /** Waits for the app to start an activity of this type (passing over others), then creates it as the system would. */
    static <T extends Activity> ActivityController<T> next(Class<T> type) throws Exception {
        return Robolectric.buildActivity(type, startedIntent(type)).setup();
    }

    /** The activity of next(type). */
    static Activity started(Class<? extends Activity> type) throws Exception {
        return next(type).get();
    }

    /** Waits for the app to start an activity of the type and returns its intent. */
    static Intent startedIntent(Class<? extends Activity> type) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns.until(() -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            if (next != null && !type.getName().equals(next.getComponent().getClassName())) {
                shadowOf(app).getNextStartedActivity();
            }
            return next != null && type.getName().equals(next.getComponent().getClassName());
        });
        return shadowOf(app).getNextStartedActivity();
    }
}
