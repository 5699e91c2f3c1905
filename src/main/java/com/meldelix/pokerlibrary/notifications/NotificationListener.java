package com.meldelix.pokerlibrary.notifications;

/**
 * Interface to listen for notifications
 */
public interface NotificationListener {
    /**
     * Called when push notification is received (while app is open)
     * @param jsonStr JSON representation of push notification
     */
    void onPushNotificationReceived(String jsonStr);

    /**
     * Called when local notification is received (while app is open)
     * @param jsonStr JSON representation of local notification
     */
    void onLocalNotificationReceived(String jsonStr);

    /**
     * Called when push notification is clicked(which opens the app)
     * @param jsonStr JSON representation of push notification
     */
    void onPushNotificationClicked(String jsonStr);

    /**
     * Called when local notification is clicked(which opens the app)
     * @param jsonStr JSON representation of local notification
     */
    void onLocalNotificationClicked(String jsonStr);

    /**
     * Called after registration succeeds
     * @param jsonStr JSON representation of registration success
     */
    void onRegistrationSucceeded(String jsonStr);

    /**
     * Called after registration fails
     * @param jsonStr JSON representation of registration failure
     */
    void onRegistrationFailed(String jsonStr);
}
