package com.meldelix.livepoker.notifications;

import android.app.IntentService;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.meldelix.livepoker.util.Log;

/**
 * Service class handling GCM registration callbacks and push messages
 * delivered through the {@link PushNotificationBroadcastReceiver}.
 */
public class GCMIntentService extends IntentService {
  /** The logging tag for this class. */
  private static final String TAG = GCMIntentService.class.getSimpleName();

  /** Intent representing the registration callback information from the GCM service. */
  private static final String REGISTRATION_CALLBACK_INTENT =
      "com.google.android.c2dm.intent.REGISTRATION";

  /** Intent representing a message from the GCM service. */
  private static final String MESSAGE_INTENT = "com.google.android.c2dm.intent.RECEIVE";

  /**
   * Extra that contains the new registration id when the registration
   * callback intent is received.
   */
  private static final String EXTRA_REGISTRATION_ID = "registration_id";

  /**
   * Constructor.
   */
  public GCMIntentService() {
    // The name is used for the IntentService worker thread.
    super("GCMIntentService");
  }

  @Override
  protected void onHandleIntent(final Intent intent) {
    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
    String messageType = gcm.getMessageType(intent);
    String messageAction = intent.getAction();
    Log.i(TAG, "Recieved message type: " + messageType + " with action: " + messageAction);

    // A null action would throw here. Actions other than these two are ignored but still completed
    // below.
    if (messageAction.equals(REGISTRATION_CALLBACK_INTENT)) {
      handleRegistration(intent);
    } else if (messageAction.equals(MESSAGE_INTENT)) {
      handleMessage(intent);
    }

    // This must run for every intent to release the wake lock that the wakeful receiver took.
    // Skipping it keeps the device awake.
    PushNotificationBroadcastReceiver.completeWakefulIntent(intent);
  }

  /**
   * Called when a registration callback is received from the GCM service.
   *
   * @param intent The intent from the broadcast receiver containing the registration token.
   */
  private void handleRegistration(final Intent intent) {
    // A missing extra counts as a failed registration, not a success with an empty ID.
    String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
    if (registrationId != null) {
      NotificationsPlugin.getInstance().registrationSucceeded(registrationId);
    } else {
      String errorMsg = "Error retrieving registration id for GCM.";
      NotificationsPlugin.getInstance().registrationFailed(errorMsg);
    }
  }

  /**
   * Called when a message has been received from the GCM service and should notify the application.
   *
   * @param intent The intent containing the message data in its extras.
   */
  private void handleMessage(final Intent intent) {
    NotificationsPlugin.getInstance().pushNotificationReceived(this, intent);
  }
}
