package com.meldelix.livepoker.zlib;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A news item (EP NEWS.res[i]) or the upgrade notice (OAUTH2/GUEST_AUTH "upgrade"), shown in a
 * NEWS popup. A news item carries the upgrade notice's fields without their "upgrade" prefix:
 * id, title, text, button and url.
 */
public class ZNews {
    private int id;
    private String title;
    private String text;
    private String buttonLabel;
    private String buttonURL;

    public ZNews() {
    }

    public ZNews(JSONObject news) throws JSONException {
        id = news.getInt("id");
        title = news.getString("title");
        text = news.getString("text");
        buttonLabel = news.getString("button");
        buttonURL = news.getString("url");
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getButtonLabel() {
        return buttonLabel;
    }

    public void setButtonLabel(String buttonLabel) {
        this.buttonLabel = buttonLabel;
    }

    public String getButtonURL() {
        return buttonURL;
    }

    public void setButtonURL(String buttonURL) {
        this.buttonURL = buttonURL;
    }
}
