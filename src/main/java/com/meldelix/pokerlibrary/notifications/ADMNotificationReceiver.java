package com.meldelix.pokerlibrary.notifications;

import com.amazon.device.messaging.ADMMessageReceiver;

/**
 * Receives registration / push notification data from ADM service
 */
public class ADMNotificationReceiver extends ADMMessageReceiver {
    public ADMNotificationReceiver() {
        // Routes ADM intents to ADMNotificationHandler. The system creates receivers through this
        // no-argument constructor.
        super(ADMNotificationHandler.class);
    }
}
