/*
 * Static entry points that forward calls to the shared NotificationsPlugin and pass its events
 * back to Unity. Loading this class adds one listener, which turns each plugin callback into a
 * UnitySendMessage to the "NativeNotificationListener" object. The callback's payload or message
 * becomes the parameter. Events are dropped while the Unity native library is not loaded.
 */
package com.meldelix.livepoker.notifications;

import android.content.Context;

import com.unity3d.player.UnityPlayer;
import com.meldelix.pokerlibrary.util.LibraryUtils;

public final class NotificationsPluginUnityBridge {
    private static final NotificationsPlugin NOTIFICATIONS_PLUGIN = NotificationsPlugin.getInstance();

    private static boolean unityLoaded;

    static {
        // Runs once, when the class is initialized, so the listener is in place before any method
        // here reaches the plugin.
        NOTIFICATIONS_PLUGIN.addNotificationListener(new NotificationsPluginUnityListener());
    }

    public static void register(Context context, String gcmSenderId, String nativePushNotificationService) {
        NOTIFICATIONS_PLUGIN.register(context, gcmSenderId, nativePushNotificationService);
    }

    /**
     * Passes a null sender id; with "GCM", the background registration then ends without any
     * callback.
     */
    public static void register(Context context, String nativePushNotificationService) {
        register(context, null, nativePushNotificationService);
    }

    public static void scheduleLocalNotification(Context context, int id, long fireDate, String title, String message) {
        NOTIFICATIONS_PLUGIN.scheduleLocalNotification(context, id, fireDate, title, message);
    }

    public static void checkIfAppStartedByNotification() {
        NOTIFICATIONS_PLUGIN.checkIfAppStartedByNotification();
    }

    public static void cancelLocalNotification(Context context, int id) {
        NOTIFICATIONS_PLUGIN.cancelLocalNotification(context, id);
    }

    private static void sendUnityMessage(final String message, final String parameter) {
        if (isUnityLoaded()) {
            UnityPlayer.UnitySendMessage("NativeNotificationListener", message, parameter);
        }
    }

    private static boolean isUnityLoaded() {
        if (unityLoaded) {
            return true;
        } else {
            // Only a true result is cached; while the library is absent, every event checks again
            // and is discarded.
            unityLoaded = LibraryUtils.isLibraryLoaded("libunity.so");
            return unityLoaded;
        }
    }

    private static final class NotificationsPluginUnityListener implements NotificationListener {
        @Override
        public void onPushNotificationReceived(String payload) {
            sendUnityMessage("HandlePushNotification", payload);
        }

        @Override
        public void onLocalNotificationReceived(String payload) {
            sendUnityMessage("HandleLocalNotification", payload);
        }

        @Override
        public void onPushNotificationClicked(String payload) {
            sendUnityMessage("AppStartedByPushNotification", payload);
        }

        @Override
        public void onLocalNotificationClicked(String payload) {
            sendUnityMessage("AppStartedByLocalNotification", payload);
        }

        @Override
        public void onRegistrationSucceeded(String registrationId) {
            sendUnityMessage("RegistrationSucceeded", registrationId);
        }

        @Override
        public void onRegistrationFailed(String message) {
            sendUnityMessage("RegistrationFailed", message);
        }
    }
}
