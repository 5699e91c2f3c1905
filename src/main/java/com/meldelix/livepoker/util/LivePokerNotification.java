package com.meldelix.livepoker.util;

/**
 * A notification for the player (a chip gift, the daily bonus or a buddy online), with the title
 * and text it is shown with.
 */
public class LivePokerNotification {

    public enum NotificationType {
        CHIP_GIFT,
        DAILY_BONUS,
        BUDDY_ONLINE,
        NONE
    }

    private final NotificationType type;
    private final String title;
    private final String text;

    public LivePokerNotification(NotificationType type, String title, String text) {
        this.type = type;
        this.title = title;
        this.text = text;
    }

    public NotificationType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
