package com.meldelix.livepoker.notifications;

import com.amazon.device.messaging.ADMMessageReceiver;

/**
 * Receives ADM messages and hands them to {@link ADMNotificationHandler}.
 */
public class ADMNotificationReceiver extends ADMMessageReceiver {

  /**
   * Public Constructor
   */
  public ADMNotificationReceiver() {
    // Binding the handler class here is how each received ADM intent gets routed to it.
    super(ADMNotificationHandler.class);
  }

}
