package com.meldelix.livepoker.notifications;

/**
 * An interface which interested code can implement to listen
 * and respond to notification push messages.
 */
public interface NotificationListener {
    /**
     * The device has successfully registered with the GCM or ADM
     * push notifications.
     *
     * @param registrationId The id granted by the push notification service.
     */
    abstract void onRegistrationSucceeded(String registrationId);

    /**
     * The device FAILED to register with the GCM or ADM push notification service, or the
     * service dropped its registration.
     *
     * @param error The error.
     */
    abstract void onRegistrationFailed(String error);

    /**
     * A push (GCM or ADM) notification has been received.
     * @param data The notification data.
     */
    abstract void onPushNotificationReceived(String data);

    /**
     * A push (GCM or ADM) notification was clicked by the user, and we are now
     * being launched.
     * @param data The notification data.
     */
    abstract void onPushNotificationClicked(String data);

    /**
     * A local notification has been received.  This has not been clicked as of yet.
     * Similar to onPushNotificationReceived().
     * @param data The notification data.
     */
    abstract void onLocalNotificationReceived(String data);

    /**
     * A local notification was clicked by the user, and we are now launching the
     * application.
     * @param data The notification data.
     */
    abstract void onLocalNotificationClicked(String data);

}
