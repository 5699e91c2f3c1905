// Stand-in for the old Facebook Android SDK's FbDialog (its login WebView dialog); the stand-in
// shows no dialog, so there is no WebView to destroy.
package com.facebook.android;

public class FbDialog {
    public static void destroyWebView() {
    }
}
