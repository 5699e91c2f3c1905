package com.meldelix.livepoker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import com.meldelix.livepoker.util.HandlerHelper;

import standin.GameServer;
import standin.PresenceServer;
import standin.WebBackEnd;

/**
 * The stand-in servers for a test: start() in @Before, stop() in @After. Each start is fresh,
 * with the answers of stubs/standin/data, and a fresh app (its singletons dropped, as at a new
 * launch). A test overrides an answer with web.answer(command, json) or game.answer(command,
 * lines), reads web.requests() / game.received(), pushes a server message with
 * game.send(message), and waits for the app with until(condition).
 */
public final class StandIns {

    public static final File DATA = new File("stubs/standin/data");

    /** The app's singletons (class, field), dropped at each start as a new launch has none. */
    private static final String[][] SINGLETONS = {
        {"application.Device", "INSTANCE"}, {"application.Device", "FB_appKey"},
        {"application.Device", "FB_SSO_failed"}, {"application.LivePokerGameContext", "INSTANCE"},
        {"facebook.PokerFacebookClient$PokerFacebookSingleton", "INSTANCE"},
        {"util.HandlerHelper", "HANDLER"}, {"giftshop.GiftShop", "INSTANCE"}, {"Settings", "settingInstance"},
        {"zlib.ZTracker", "trackerInstance"}, {"mobileweb.ExperimentManager", "EMINSTANCE"},
        {"guest.GuestSettings", "mInstance"},
    };

    public static WebBackEnd web;
    public static GameServer game;
    public static PresenceServer presence;

    public static void start() throws Exception {
        stop();
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName("com.meldelix.livepoker." + singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, field.getType() == boolean.class ? (Object) false : null);
        }
        HandlerHelper.getHandlerInstance(); // on the main thread, as LoadingActivity does first
        web = new WebBackEnd(DATA);
        game = new GameServer(DATA);
        web.start();
        web.set("GAME_PORT", String.valueOf(game.start()));
        presence = new PresenceServer(DATA);
        web.set("PRESENCE_PORT", String.valueOf(presence.start()));
        presence.set("BASE", System.getProperty("livepoker.server"));
    }

    public static void stop() throws Exception {
        if (web != null) {
            web.stop();
            game.stop();
            presence.stop();
            presence = null;
            web = null;
            game = null;
        }
    }

    /** Runs the main looper until the condition holds (the stand-ins answer on their own threads). */
    public static void until(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; !condition.call(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
