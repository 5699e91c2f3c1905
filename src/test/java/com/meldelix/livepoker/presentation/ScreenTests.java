package com.meldelix.livepoker.presentation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

    /** Logs in through the loading screen, as a guest or with Facebook, and returns the lobby. */
    protected ActivityController<LobbyActivity> lobby(boolean guest) throws Exception {
        if (!guest) {
            System.setProperty("facebook.authorize", "fb-token");
        }
        final LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        StandIns.until(() -> loading.findViewById(R.id.guest_login_button).getVisibility() == View.VISIBLE);
        loading.findViewById(guest ? R.id.guest_login_button : R.id.fb_login_inner_button).performClick();
        return next(LobbyActivity.class);
    }

    /** Waits until the app starts an activity of this type (passing over others), then shows it. */
    protected <T extends Activity> ActivityController<T> next(Class<T> type) throws Exception {
        return Robolectric.buildActivity(type, started(type)).setup();
    }

    /** Waits until the app starts an activity of this type (passing over others): its intent. */
    protected static Intent started(Class<? extends Activity> type) throws Exception {
        final Intent[] started = new Intent[1];
        StandIns.until(() -> {
            started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started[0] != null && type.getName().equals(started[0].getComponent().getClassName());
        });
        return started[0];
    }
}
