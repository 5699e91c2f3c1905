package com.meldelix.messaging.notifications;

/**
 * What a tap or a button of a push notification does. Its int is the ACTION extra of the intents
 * that AndroidPushNotifications puts on the notification.
 */
public enum NotificationAction
{
	ACTION_OPEN_APP,
	ACTION_OPEN_URL,
	ACTION_DISMISS;

	public static NotificationAction fromInt(int actionId)
	{
		NotificationAction[] actions = values();
		return actionId >= 0 && actionId < actions.length ? actions[actionId] : ACTION_OPEN_APP;
	}
}
