package com.meldelix.pokerlibrary.notifications;

import android.content.Context;
import android.content.Intent;

import com.amazon.device.messaging.ADMMessageHandlerBase;

/**
 * Handles registration / push notifications from ADM
 */
public class ADMNotificationHandler extends ADMMessageHandlerBase {

    /**
     * The name is handed unchanged to the ADM base handler.
     */
    public ADMNotificationHandler(String className) {
        super(className);
    }

    /**
     * This no-argument constructor lets the system create the service. It uses this class's name.
     */
    public ADMNotificationHandler() {
        super(ADMNotificationHandler.class.getName());
    }

    @Override
    protected void onRegistered(String newRegistrationId) {
        // The token is stored before success is reported, so it is already set when listeners hear
        // of it.
        NotificationsPlugin notifPlugin = NotificationsPlugin.getInstance();

        // Save registration ID to send on future pushes
        notifPlugin.setRegistrationToken(newRegistrationId);

        // Notify C# side
        notifPlugin.registrationSucceeded(newRegistrationId);
    }

    @Override
    protected void onUnregistered(String registrationId) {
        // Notify C# side
        NotificationsPlugin.getInstance().unregistered(registrationId);
    }

    @Override
    protected void onRegistrationError(String error) {
        // Notify C# side
        NotificationsPlugin.getInstance().registrationFailed(error);
    }

    @Override
    protected void onMessage(Intent intent) {
        // Let NotificationsPlugin process the push notification
        Context ctx = getApplicationContext();

        // The application context is passed, not this service, which may end after handling.
        NotificationsPlugin.getInstance().pushNotificationReceived(ctx, intent);
    }
}
