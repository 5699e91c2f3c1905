package com.meldelix.pokerlibrary.notifications;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.meldelix.pokerlibrary.util.Log;

/**
 * Handles Firebase tokens
 */
public final class FCMInstanceIDService extends FirebaseMessagingService {
    private static final String TAG = "FCMInstanceIDService";

    /**
     * Called when a new registration token is generated.
     */
    @Override
    public void onNewToken(String token) {
        // Fires for the first token and again whenever Firebase issues a new one.
        Log.d(TAG, "Refreshed token=" + token);

        // The token is stored before success is reported, as in
        // ADMNotificationHandler.onRegistered.
        NotificationsPlugin notifPlugin = NotificationsPlugin.getInstance();

        // Save registration ID to send on future pushes
        notifPlugin.setRegistrationToken(token);

        // Notify C# side
        notifPlugin.registrationSucceeded(token);
    }
}
