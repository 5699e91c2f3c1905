// Stand-in for SessionEvents of the old Facebook SDK's sample app: the list of listeners that
// hear of logout.
package com.facebook.android;

import java.util.LinkedList;

public class SessionEvents {

    private static final LinkedList<LogoutListener> logoutListeners = new LinkedList<LogoutListener>();

    public static void addLogoutListener(LogoutListener listener) {
        logoutListeners.add(listener);
    }

    public static void removeLogoutListener(LogoutListener listener) {
        logoutListeners.remove(listener);
    }

    /** No one listens to logins in this app. */
    public static void onLoginSuccess() {
    }

    public static void onLoginError(String error) {
    }

    public static void onLogoutBegin() {
        for (LogoutListener listener : new LinkedList<LogoutListener>(logoutListeners)) {
            listener.onLogoutBegin();
        }
    }

    public static void onLogoutFinish() {
        for (LogoutListener listener : new LinkedList<LogoutListener>(logoutListeners)) {
            listener.onLogoutFinish();
        }
    }

    public static interface LogoutListener {
        public void onLogoutBegin();
        public void onLogoutFinish();
    }
}
