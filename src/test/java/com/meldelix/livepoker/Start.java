package com.meldelix.livepoker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start (README): the stand-in servers, then the launcher activity of the manifest, driven as
 * the system drives it: each activity the app starts is created and shown, each one it finishes
 * goes. After the start and after each tap (-Dtaps=view_id,view_id,...: a shown, enabled view of
 * the screen, or of its dialog, by id name; view_id=text types the text into that field; back
 * presses the back key; @name has the game server send the lines of data/game/name.txt) it prints
 * the screen's visible texts and saves a PNG of it (-Dstart.out, default target/start). The screen
 * is a tablet's, or that of -Dqualifiers (Robolectric's qualifiers, e.g. w640dp-h360dp-land).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class Start {

    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private int screens;

    @Test
    public void start() throws Exception {
        StandIns.start();
        if (System.getProperty("qualifiers") != null) {
            RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
        }
        Application app = RuntimeEnvironment.getApplication();
        show(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        screen();
        String taps = System.getProperty("taps", "");
        for (String tap : taps.isEmpty() ? new String[0] : taps.split(",")) {
            if (tap.startsWith("@")) {
                System.out.println(">> game server sends " + tap.substring(1));
                for (String line : StandIns.game.lines(tap.substring(1)).split("\n")) {
                    if (!line.trim().isEmpty()) {
                        StandIns.game.send(line.trim());
                    }
                }
                screen();
                continue;
            }
            if (tap.trim().equals("back")) {
                System.out.println(">> back key");
                back();
                screen();
                continue;
            }
            String[] typed = tap.split("=", 2);
            View view = find(typed[0].trim());
            System.out.println(">> tap " + tap + (view == null ? ": no such view on this screen" : ""));
            if (view instanceof EditText && typed.length == 2) {
                view.requestFocus();
                ((EditText) view).setText(typed[1]);
            } else if (view != null) {
                view.performClick();
            }
            screen();
        }
        StandIns.stop();
    }

    /** Creates, starts and resumes the activity of the intent; the one before it stops. */
    @SuppressWarnings("unchecked")
    private void show(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!activities.isEmpty()) {
            current().pause().stop();
        }
        activities.add(Robolectric.buildActivity(type, intent).setup());
    }

    private ActivityController<? extends Activity> current() {
        return activities.get(activities.size() - 1);
    }

    /** Runs the app until the screen stays the same for a while, then prints and saves it. */
    private void screen() throws Exception {
        String before = null;
        for (int quiet = 0, rounds = 0; quiet < 15 || rounds < 40; rounds++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
            picture(current().get()); // a frame, as the system draws one: it runs the animations
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                show(started);
            }
            int top = activities.size() - 1;
            boolean topGone = false;
            for (int i = top; i >= 0 && activities.size() > 1; i--) {
                if (activities.get(i).get().isFinishing()) {
                    topGone |= i == top;
                    (i == top ? activities.get(i).pause().stop() : activities.get(i)).destroy();
                    activities.remove(i);
                }
            }
            if (topGone) {
                current().restart().resume();
            }
            String texts = texts();
            quiet = texts.equals(before) ? quiet + 1 : 0;
            before = texts;
        }
        screens++;
        Activity activity = current().get();
        System.out.println("== screen " + screens + ": " + activity.getClass().getSimpleName()
                + (activity.isFinishing() ? " (finished)" : ""));
        System.out.print(before);
        File out = new File(System.getProperty("start.out", "target/start"), "screen-" + screens + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream file = new FileOutputStream(out)) {
            picture(activity).compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println("(picture: " + out + ")");
    }

    private String texts() {
        StringBuilder texts = new StringBuilder();
        texts(current().get().getWindow().getDecorView(), texts);
        Dialog dialog = dialog();
        if (dialog != null) {
            texts.append("[dialog]\n");
            texts(dialog.getWindow().getDecorView(), texts);
        }
        return texts.toString();
    }

    private static void texts(View view, StringBuilder texts) {
        if (!view.isShown() || view.getAlpha() == 0) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The screen, with its dialog drawn over the middle. */
    private static Bitmap picture(Activity activity) {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // the frame's time, as the system's ViewRootImpl.draw sets it before drawing
        ReflectionHelpers.setField(ReflectionHelpers.getField(screen, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        screen.draw(canvas);
        Dialog dialog = dialog();
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        return bitmap;
    }

    /** The back key, down and up, to the dialog where one is shown, else to the screen. */
    private void back() {
        Window.Callback screen = dialog() != null ? dialog() : current().get();
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The view of that id name that a user can tap on the screen, else in its dialog (also android's own ids). */
    private View find(String name) {
        Activity activity = current().get();
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        View view = id == 0 ? null : find(activity.getWindow().getDecorView(), id);
        Dialog dialog = dialog();
        if (view == null && dialog != null) {
            int androidId = activity.getResources().getIdentifier(name, "id", "android");
            view = find(dialog.getWindow().getDecorView(), id != 0 ? id : androidId);
        }
        return view;
    }

    /** The first view of the id in the tree that is shown and enabled. */
    private static View find(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id && view.isEnabled()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
