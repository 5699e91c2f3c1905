/*
 * Decides whether the device is a tablet, and derives one layout scale from the shorter screen
 * side. Initialize caches the resolution from the window manager. Before that call, each lookup
 * reads the application context's display metrics instead. reMargin applies the scale to the
 * margins of a view tree, while phones keep the scale of 1.
 */
package com.meldelix.livepoker.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.meldelix.livepoker.LivePokerApplication;

/**
 * Screen facts: tablet or phone, the scale of the tablet layouts and the screen resolution.
 */
public class TabletHelper {

    /** The layouts are drawn for a 480 pixel high phone screen; tablets scale them up. */
    private static final float BASE_HEIGHT = 480f;

    /**
     * Stays null until Initialize runs.
     */
    private static Point screenResolution;

    public static void Initialize(WindowManager windowManager) {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static Point getScreenResolution() {
        // This fallback is not cached, so each call reads the metrics again and returns a new
        // Point.
        if (screenResolution == null) {
            DisplayMetrics metrics = LivePokerApplication.getContext().getResources().getDisplayMetrics();
            return new Point(metrics.widthPixels, metrics.heightPixels);
        }
        return screenResolution;
    }

    public static boolean isTablet() {
        return isTablet(LivePokerApplication.getContext());
    }

    public static boolean isTablet(Context context) {
        // The mask keeps only the screen-size bits, so both the LARGE and XLARGE size classes
        // count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static float tabletScale() {
        return tabletScale(LivePokerApplication.getContext());
    }

    public static float tabletScale(Context context) {
        if (!isTablet(context)) {
            return 1f;
        }
        Point resolution = getScreenResolution();
        // The shorter side is used, so the result does not depend on orientation. For example,
        // 800x1280 gives 800 / 480 ≈ 1.67.
        return Math.min(resolution.x, resolution.y) / BASE_HEIGHT;
    }

    /** On a tablet, scales the margins of the view (and, with recursive, of its children). */
    public static void reMargin(Context context, View view, boolean recursive) {
        if (view == null || !isTablet(context)) {
            return;
        }
        float scale = tabletScale(context);
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            // The casts truncate, so a 10 px margin at scale 1.67 becomes 16. The current margins
            // are multiplied each time, so calling this twice on the same view scales them twice.
            params.setMargins((int) (params.leftMargin * scale), (int) (params.topMargin * scale),
                    (int) (params.rightMargin * scale), (int) (params.bottomMargin * scale));
            view.setLayoutParams(params);
        }
        if (recursive && view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are visited even when their parent has no margin parameters, and each
                // call recomputes the scale.
                reMargin(context, group.getChildAt(i), true);
            }
        }
    }

    public static boolean hasTelephony() {
        return LivePokerApplication.getContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    public static boolean checkAPILevel(int level) {
        return Build.VERSION.SDK_INT >= level;
    }
}
