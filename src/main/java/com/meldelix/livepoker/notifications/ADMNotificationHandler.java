package com.meldelix.livepoker.notifications;

import android.content.Context;
import android.content.Intent;

import com.amazon.device.messaging.ADMMessageHandlerBase;

/**
 * Service class implementing Amazon's ADM handler, forwarding
 * registration results and received push notifications to
 * the {@link NotificationsPlugin}.
 */
public class ADMNotificationHandler extends ADMMessageHandlerBase {

  /**
   * Constructor
   *
   * @param className the name of the application class
   */
  public ADMNotificationHandler(final String className) {
    // The class name names the worker thread of the base handler.
    super(className);
  }

  /**
   * Empty constructor (reqd. by Amazon)
   */
  public ADMNotificationHandler() {
    // ADM builds the service through this no-argument form.
    super(ADMNotificationHandler.class.getName());
  }

  /**
   * Called when the app registers successfully against the ADM service.
   *
   * @param newRegistrationId registration id to use for future messages to device
   */
  @Override
  protected void onRegistered(final String newRegistrationId) {
    // Each ADM callback goes to the shared plugin, so the handler itself keeps no state.
    NotificationsPlugin.getInstance().registrationSucceeded(newRegistrationId);
  }

  /**
   * Called when the app has unregistered
   *
   * @param registrationId the registration id that was unregistered
   */
  @Override
  protected void onUnregistered(final String registrationId) {
    NotificationsPlugin.getInstance().unregistered(registrationId);
  }

  /**
   * Called when the app has failed to register with the ADM service.
   *
   * @param error the error in human readable form
   */
  @Override
  protected void onRegistrationError(final String error) {
    NotificationsPlugin.getInstance().registrationFailed(error);
  }

  /**
   * Called when a message has been received from the ADM service and
   * should be passed on to the {@link NotificationsPlugin}.
   *
   * @param intent The intent containing the message data in its extras.
   */
  @Override
  protected void onMessage(final Intent intent) {
    // The application context is passed so the plugin holds nothing tied to this short-lived
    // service.
    Context context = getApplicationContext();
    NotificationsPlugin.getInstance().pushNotificationReceived(context, intent);
  }

}
