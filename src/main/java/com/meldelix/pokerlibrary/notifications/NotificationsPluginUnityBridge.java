package com.meldelix.pokerlibrary.notifications;

import android.content.Context;

import com.unity3d.player.UnityPlayer;
import com.meldelix.pokerlibrary.util.LibraryUtils;

/**
 * Bridge class between Unity -> NotificationsPlugin
 */
public final class NotificationsPluginUnityBridge {
    /**
     * Cached once true. While false, each message rereads the process maps.
     */
    private static boolean unityLoaded;
    /**
     * Shared plugin singleton. The listener below is added once, when this class is first loaded.
     */
    private static final NotificationsPlugin NOTIFICATIONS_PLUGIN = NotificationsPlugin.getInstance();

    /**
     * Static Initializer
     */
    static {
        // Add Plugin listener
        NOTIFICATIONS_PLUGIN.addNotificationListener(new NotificationsPluginUnityListener());
    }

    /**
     * Register for notifications
     * @param ctx {@link Context}
     * @param senderId Id of sender
     */
    public static void register(Context ctx, String senderId) {
        NOTIFICATIONS_PLUGIN.register(ctx, senderId);
    }

    /**
     * Schedules a local notfication
     * @param ctx {@link Context}
     * @param id Id of notification
     * @param delay Delay of notification
     * @param title Title of notification
     * @param message Message of notification
     */
    public static void scheduleLocalNotification(Context ctx, int id,
                                                 long delay, String title, String message) {
        NOTIFICATIONS_PLUGIN.scheduleLocalNotification(
                ctx, id, delay, title, message);
    }

    /**
     * Checks to see if app was started by notification, fires off
     * either {@link NotificationListener#onLocalNotificationClicked(String)}
     * or {@link NotificationListener#onPushNotificationClicked(String)}
     * depending on notification received
     */
    public static void checkIfAppStartedByNotification() {
        // Results come back through the listener as AppStarted* messages. They are dropped if
        // Unity is not loaded yet.
        NOTIFICATIONS_PLUGIN.checkIfAppStartedByNotification();
    }

    /**
     * Cancel scheduled local notification
     * @param ctx {@link Context}
     * @param id Id of notification
     */
    public static void cancelLocalNotification(Context ctx, int id) {
        NOTIFICATIONS_PLUGIN.cancelLocalNotification(ctx, id);
    }

    /**
     * Sends a message to Unity
     * @param methodName Name of method to call
     * @param msg String for method argument
     */
    private static void sendUnityMessage(String methodName, String msg) {
        // Sends to the Unity GameObject named NativeNotificationListener. Each methodName must
        // match a method on that object.
        if(isUnityLoaded()) {
            UnityPlayer.UnitySendMessage("NativeNotificationListener",
                    methodName, msg);
        }
    }

    /**
     * Messages are only handed up to Unity once its library is loaded,
     * otherwise they are dropped
     * @return If Unity is loaded
     */
    private static boolean isUnityLoaded() {
        // Once Unity has been found, the maps file is not read again.
        if(unityLoaded) {
            return true;
        }

        // Looks for libunity.so among the process's mapped libraries. Until it appears, every
        // message is dropped.
        unityLoaded = LibraryUtils.isLibraryLoaded("libunity.so");
        return unityLoaded;
    }

    /**
     * Listens to notifications and forwards them on to Unity
     */
    private static final class NotificationsPluginUnityListener implements NotificationListener {

        /**
         * Each callback maps to one fixed Unity method name and passes the string through
         * unchanged.
         */
        @Override
        public void onPushNotificationReceived(String jsonStr) {
            sendUnityMessage("HandlePushNotification", jsonStr);
        }

        @Override
        public void onLocalNotificationReceived(String jsonStr) {
            sendUnityMessage("HandleLocalNotification", jsonStr);
        }

        @Override
        public void onPushNotificationClicked(String jsonStr) {
            sendUnityMessage("AppStartedByPushNotification", jsonStr);
        }

        @Override
        public void onLocalNotificationClicked(String jsonStr) {
            sendUnityMessage("AppStartedByLocalNotification", jsonStr);
        }

        @Override
        public void onRegistrationSucceeded(String id) {
            sendUnityMessage("RegistrationSucceeded", id);
        }

        @Override
        public void onRegistrationFailed(String error) {
            sendUnityMessage("RegistrationFailed", error);
        }
    }
}
