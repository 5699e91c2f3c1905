package com.meldelix.livepoker.util;

import java.net.MalformedURLException;
import java.net.URL;

import com.meldelix.livepoker.application.BuildSettings;

/**
 * Addresses of the web back end.
 */
public class URLHelper {

    private static final String TAG = "URLHelper";

    /** The back end's command end point for the comma separated commands; callers append "&name=value". */
    public static String getURLRoot(String commands) {
        return String.format("%s/%s?v=%s&cmd=%s", BuildSettings.SERVER.getServerBaseURL(), "ep.php", "1.5", commands);
    }

    /** The URL, or null when the text is no URL. */
    public static URL createURL(String url) {
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            Log.w(TAG, "Not a URL: " + url);
            return null;
        }
    }
}
