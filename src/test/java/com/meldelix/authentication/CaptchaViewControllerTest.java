/*
 * Tests the captcha dialog controller by playing the page's side. Each test shows the captcha on a
 * fresh Unity activity, then calls the JavaScript interface the controller registered as Android.
 * It checks the WebView state and the CaptchaResult list that the controller's callback fills.
 * shownDialog idles the main looper before each lookup, because the dialog is added and removed
 * through posted fragment transactions. The codes checked are -1 for expired data, -2 for page or
 * network errors and -3 for back.
 */
package com.meldelix.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.meldelix.authentication.captchaviewcontroller.R;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CaptchaViewControllerTest {

    private static final String URL = "http://127.0.0.1:8080/captcha.html";

    private Activity activity;
    private CaptchaViewController controller;
    /**
     * Every result the controller reports, in order; the tests count them to check that each
     * captcha ends exactly once.
     */
    private final List<CaptchaResult> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(UnityPlayerActivity.class);
        // The supplier hands the controller the activity set up for this test.
        controller = new CaptchaViewController(() -> activity, results::add);
    }

    /**
     * Returns null once the dialog has been dismissed.
     */
    private DialogFragment shownDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(CaptchaDialogFragment.CAPTCHA_TAG);
    }

    private WebView webView() {
        return shownDialog().getDialog().findViewById(R.id.webview_captcha);
    }

    /**
     * The object the controller registered on the WebView as Android, through which the tests make
     * the calls the page would.
     */
    private CaptchaViewController.CaptchaJavascriptHandler page() {
        return (CaptchaViewController.CaptchaJavascriptHandler) shadowOf(webView()).getJavascriptInterface("Android");
    }

    @Test
    public void v2CaptchaShowsThePageAndReportsItsToken() {
        controller.displayCaptcha(URL, false, false, "login");

        WebView webView = webView();
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        // The WebView stays hidden until the page reports that it has loaded.
        assertEquals(View.GONE, webView.getVisibility());

        page().OnLoadCallback(URL);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals("ShowRecaptcha('2', 'login')", shadowOf(webView).getLastEvaluatedJavascript());

        page().OnCaptchaTokenReceived("token-1");
        // The token dismisses the dialog and reports a single success carrying that token.
        assertNull(shownDialog());
        assertEquals(1, results.size());
        assertTrue(results.get(0).isSuccess());
        assertEquals("token-1", results.get(0).getToken());
    }

    @Test
    public void backCancelsTheCaptcha() {
        controller.displayCaptcha(URL, false, false, "login");
        shownDialog().getDialog().onBackPressed();

        assertNull(shownDialog());
        assertEquals(1, results.size());
        assertEquals(-3, results.get(0).getErrorCode());
    }

    @Test
    public void pageFailuresEndTheCaptchaWithTheirCodes() {
        // With the third argument true the page is asked for version 3, as the evaluated script
        // below shows.
        controller.displayCaptcha(URL, false, true, "score");
        page().OnLoadCallback(URL);
        shadowOf(Looper.getMainLooper()).idle();
        // a v3 captcha runs hidden
        assertEquals(View.GONE, webView().getVisibility());
        assertEquals("ShowRecaptcha('3', 'score')", shadowOf(webView()).getLastEvaluatedJavascript());
        page().OnCaptchaDataExpired();
        assertNull(shownDialog());

        // A new captcha is shown after the first one ended, so results.get(1) belongs to it.
        controller.displayCaptcha(URL, true, false, "login");
        page().OnCaptchaError();

        assertEquals(2, results.size());
        assertEquals(-1, results.get(0).getErrorCode());
        assertEquals(-2, results.get(1).getErrorCode());
    }

    @Test
    public void aFailingSubResourceIsANetworkErrorButAMissingFaviconIsNot() {
        controller.displayCaptcha(URL, false, false, "login");
        WebView webView = webView();

        // A failed favicon request is ignored: after the looper runs, no result has been reported.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request("http://127.0.0.1:8080/favicon.ico"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(results.isEmpty());

        // Any other failing sub-resource ends the captcha at once with -2 and dismisses the
        // dialog.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, request("http://127.0.0.1:8080/api.js"), null);
        assertNull(shownDialog());
        assertEquals(1, results.size());
        assertEquals(-2, results.get(0).getErrorCode());
    }

    /**
     * Builds a GET request for url that is not for the main frame and has no redirect, gesture or
     * headers.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}
