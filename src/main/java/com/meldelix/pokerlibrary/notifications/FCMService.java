/*
 * Receives Firebase Cloud Messaging messages, logs each one with its sender, and passes it to
 * NotificationsPlugin with this service as the Context.
 */
package com.meldelix.pokerlibrary.notifications;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.meldelix.pokerlibrary.util.Log;

/**
 * Handles Firebase messages
 */
public final class FCMService extends FirebaseMessagingService {
    private static final String TAG = "FCMService";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "Received message=" + message.toString() + " from=" + message.getFrom());
        NotificationsPlugin.getInstance().pushNotificationReceived(this, message);
    }
}
