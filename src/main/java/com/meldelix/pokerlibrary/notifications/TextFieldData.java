package com.meldelix.pokerlibrary.notifications;

/**
 * TextFieldData holds the text of a notification view (title, body) with some dynamic customizations.
 * - color:  Color can be set to override the style's default color selection.
 * - size:  Size can be set to override the style's default size selection.
 * - One special Size value is when it is set to -1.  This indicates that the text for that view (title, body) should be hidden.
 */
public class TextFieldData {
    public String text;
    public String color;
    /**
     * Positive values are sp, -1 hides the text, and 0 or any other negative keeps the style's
     * size.
     */
    public float size;

    /**
     * Leaves text and color null and size 0, so the style's own size is kept.
     */
    public TextFieldData() { }

    public TextFieldData(String text, String color, float size) {
        this.text = text;
        this.color = color;
        this.size = size;
    }
}
