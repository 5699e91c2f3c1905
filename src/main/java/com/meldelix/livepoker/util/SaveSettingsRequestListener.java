package com.meldelix.livepoker.util;

/**
 * Told by Settings.save(listener) when the save has finished: true once the server took the
 * opt-ins (SET_OPT_IN), false when nothing was sent or the request failed.
 */
public interface SaveSettingsRequestListener {
    public void notifySaveSettingsRequestFinished(boolean success);
}
