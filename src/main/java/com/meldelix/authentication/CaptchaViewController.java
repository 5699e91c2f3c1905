/*
 * Runs a captcha flow for a host activity and reports outcomes to an ICaptchaListener as
 * CaptchaResult values. initCaptchaWithUrl creates and shows a CaptchaDialogFragment wired with a
 * WebViewClient, a JavaScript bridge and a cancel listener. displayCaptcha either reuses the
 * current fragment, when the URL and agent flag match, or creates a new one, and records the
 * requested version and action. When the page calls OnLoadCallback, that queued request runs.
 * Token, expiry, error and cancel callbacks from the page, load errors and dialog cancellation
 * each report a result and dismiss the dialog. Fragment and queued-state changes all run on the
 * activity's UI thread.
 */
package com.meldelix.authentication;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CaptchaViewController {

    public static final String TAG = CaptchaViewController.class.getName();
    /**
     * Favicon requests are answered locally and their errors are ignored, so a missing favicon
     * does not end the captcha.
     */
    private final String FavIconEnding = "/favicon.ico";

    private ICaptchaActivityDelegate mDelegate;
    private ICaptchaListener mListener;

    /**
     * These three fields hold a request to show the captcha until the page reports it has loaded.
     * They are written only inside runnables passed to runOnUiThread.
     */
    private boolean showOnLoadFinished;
    private boolean queuedUseV3;
    private String queuedAction;

    /**
     * The dialog currently in use; it is null before the first init and after each dismissal.
     */
    private CaptchaDialogFragment fragment;

    //region Internal Interfaces / Classes
    public interface ICaptchaActivityDelegate {
        Activity getActivity();
    }

    public interface ICaptchaListener {
        void onCaptchaFinished(CaptchaResult result);
    }

    public class CaptchaWebViewClient extends WebViewClient {


        @Override
        @SuppressWarnings("NewApi")
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // A path that cannot be read still counts as a fatal error, and before Lollipop every
            // error is fatal.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    if (!request.getUrl().getPath().endsWith(FavIconEnding)) {
                        FinishWithNetworkError();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    FinishWithNetworkError();
                }
            } else {
                FinishWithNetworkError();
            }
        }

        @Override
        @SuppressWarnings("NewApi")
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // Unlike onReceivedError, an exception while reading the path is only printed here and
            // does not end the flow.
            try {
                if (!request.getUrl().getPath().endsWith(FavIconEnding)) {
                    FinishWithNetworkError();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String errorDescription, String failingUrl) {
            super.onReceivedError(view, errorCode, errorDescription, failingUrl);
            // The client created in initCaptchaWithUrl overrides this overload to only log, so for
            // that client this check does not run.
            if (!failingUrl.endsWith(FavIconEnding)) {
                FinishWithNetworkError();
            }
        }

        /**
         * Dismissal is posted to the UI thread and may run later, so the listener can hear code -2
         * before the dialog closes.
         */
        private void FinishWithNetworkError() {
            dismissCaptchaDialogFragment();
            CaptchaResult result = CaptchaResult.CreateFailedCaptchaResult(-2, "Captcha encountered a network connectivity error.");
            mListener.onCaptchaFinished(result);
        }

        @Override

        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            try {
                // Any URL containing the ending, in any case, gets an empty image/png response
                // with no encoding or data. For example, a URL ending in /FAVICON.ICO matches
                // here, although the path check in the other overload is case-sensitive. Returning
                // null lets the WebView load the request normally.
                if (url.toLowerCase().contains(FavIconEnding)) {
                    return new WebResourceResponse("image/png", null, null);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        @SuppressWarnings("NewApi")
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            try {
                // Main-frame requests are never intercepted, so only sub-resources are stubbed.
                if (!request.isForMainFrame() && request.getUrl().getPath().endsWith(FavIconEnding)) {
                    return new WebResourceResponse("image/png", null, null);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }
    }

    public class CaptchaDialogCanceledListener implements CaptchaDialogFragment.IDialogCanceledListener {
        @Override
        public void dialogCanceled() {
            // user canceled the dialog, e.g., hit the back button.
            // Stop the Captcha and notify listener
            CaptchaResult result = CaptchaResult.CreateFailedCaptchaResult(-3, "User canceled the Captcha");
            mListener.onCaptchaFinished(result);

            dismissCaptchaDialogFragment();
        }
    }

    /**
     * The page's JavaScript calls these methods on a WebView background thread, so the listener
     * runs off the UI thread. The dialog is still closed even if the listener throws.
     */
    public class CaptchaJavascriptHandler{
        private static final String TAG = "CaptchaJSHandler";

        @JavascriptInterface
        public void OnCaptchaTokenReceived(String token) {
            try {
                CaptchaResult result = CaptchaResult.CreateCompletedCaptchaResult(token);
                mListener.onCaptchaFinished(result);
            } catch (Exception ex) {
                Log.e(TAG, "OnCaptchaTokenReceived Exception", ex);
            } finally {
                dismissCaptchaDialogFragment();
            }
        }

        /**
         * The dismissal is posted first, then code -1 is reported; if the listener throws, the
         * exception is only logged.
         */
        @JavascriptInterface
        public void OnCaptchaDataExpired() {
            dismissCaptchaDialogFragment();
            try {
                CaptchaResult result = CaptchaResult.CreateFailedCaptchaResult(-1, "Captcha data expired.");
                mListener.onCaptchaFinished(result);
            } catch (Exception ex) {
                Log.e(TAG, "OnCaptchaDataExpired Exception", ex);
            }
        }

        @JavascriptInterface
        public void OnCaptchaError() {
            dismissCaptchaDialogFragment();
            try {
                CaptchaResult result = CaptchaResult.CreateFailedCaptchaResult(-2, "Captcha encountered a network connectivity error.");
                mListener.onCaptchaFinished(result);
            } catch (Exception ex) {
                Log.e(TAG, "OnCaptchaError Exception", ex);
            }
        }

        @JavascriptInterface
        public void OnCaptchaCancel() {
            try {
                CaptchaResult result = CaptchaResult.CreateFailedCaptchaResult(-3, "User canceled the Captcha");
                mListener.onCaptchaFinished(result);
            } catch (Exception ex) {
                Log.e(TAG, "OnCaptchaCancel Exception", ex);
            } finally {
                dismissCaptchaDialogFragment();
            }
        }

        @JavascriptInterface
        public void OnLoadCallback(String fromV2url) {
            mDelegate.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (showOnLoadFinished) {
                        if (fragment == null) {
                            Log.e(TAG, "OnLoadCallback aborting on null fragmentDialog");
                            dismissCaptchaDialogFragment();
                            CaptchaResult result = CaptchaResult.CreateFailedCaptchaResult(-1, "OnLoadCallback fragment is null");
                            mListener.onCaptchaFinished(result);
                            return;
                        }
                        else {
                            // displayRecaptcha fails when the fragment has no WebView. The
                            // dismissal that follows also clears the queued request.
                            if (!fragment.displayRecaptcha(queuedUseV3, queuedAction)) {
                                dismissCaptchaDialogFragment();
                                CaptchaResult result = CaptchaResult.CreateFailedCaptchaResult(-1, "OnLoadCallback - immediate failure in displayRecaptcha");
                                mListener.onCaptchaFinished(result);
                                return;
                            }

                            // Clearing the flag stops a later load callback from the page from
                            // running the same request again.
                            showOnLoadFinished = false;
                        }
                    }
                }
            });
        }
    }

    //endregion Internal Interfaces / Classes

    //region Public Interfaces
    public CaptchaViewController(ICaptchaActivityDelegate delegate, ICaptchaListener listener) {
        mDelegate = delegate;
        mListener = listener;
    }

    /**
     * When called from the UI thread, runOnUiThread runs the action at once. So the old dialog is
     * dismissed, and the queued fields are cleared by clearViewState, before the new fragment is
     * built.
     */
    public void initCaptchaWithUrl(final String url, final boolean useBotUserAgent) {
        mDelegate.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    dismissCaptchaDialogFragment();

                    // This subclass overrides the older onReceivedError overload to only log. Only
                    // the request-based error callbacks end the flow with code -2.
                    CaptchaWebViewClient client = new CaptchaWebViewClient() {
                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            Log.e(TAG, "webViewClient onReceivedError! errorCode=" + errorCode + " description=" + description);
                        }
                    };

                    fragment = CaptchaDialogFragment.newInstance(url, useBotUserAgent);
                    fragment.setCanceledListener(new CaptchaDialogCanceledListener());
                    fragment.setWebViewClient(client);
                    fragment.setJavascriptHandler(new CaptchaJavascriptHandler());

                    // show commits a fragment transaction that has not run yet, so the view does
                    // not exist right after this call. OnLoadCallback performs the display once
                    // the page has loaded.
                    fragment.show(mDelegate.getActivity().getFragmentManager(), CaptchaDialogFragment.CAPTCHA_TAG);
                } catch (Exception ex) {
                    Log.e(TAG, "initCaptchaWithUrl encountered exception=\"" + ex.getMessage() + "\"");
                    dismissCaptchaDialogFragment();
                    // Any failure while building or showing the dialog is reported as code -1,
                    // with the exception message appended.
                    CaptchaResult result = CaptchaResult.CreateFailedCaptchaResult(-1, "Exception in initCaptchaWithUrl: " + ex.getMessage());
                    mListener.onCaptchaFinished(result);
                }
            }
        });
    }

    public void displayCaptcha(final String url, final boolean useBotUserAgent, final boolean useV3, final String action) {
        mDelegate.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The captcha's is still loading
                // Set showOnLoadFinished to true so that when OnLoadCallback is called we know
                // that is safe to call ShowRecaptcha
                // If we already have a webview and our URL matches use it
                if (fragment == null || !url.equals(fragment.getUrl()) || (fragment.getUseBotUserAgent() != useBotUserAgent)) {
                    initCaptchaWithUrl(url, useBotUserAgent);
                    // The queued fields are set after initCaptchaWithUrl because that call,
                    // running immediately on the UI thread, clears them through clearViewState.
                    showOnLoadFinished = true;
                    queuedUseV3 = useV3;
                    queuedAction = action;
                } else {
                    showOnLoadFinished = true;
                    queuedUseV3 = useV3;
                    queuedAction = action;
                    try {
                        // Reusing a dialog whose view is not created yet leaves the request
                        // queued for the load callback.
                        if (fragment.getView() == null) {
                            return;
                        }
                        // If the view exists, the request runs now instead of waiting for a load
                        // callback.
                        if (!fragment.displayRecaptcha(queuedUseV3, queuedAction)) {
                            dismissCaptchaDialogFragment();
                            CaptchaResult result = CaptchaResult.CreateFailedCaptchaResult(-1, "displayCaptcha - Immediate failure in displayRecaptcha");
                            mListener.onCaptchaFinished(result);
                            return;
                        }
                    } catch (Exception ex) {
                        dismissCaptchaDialogFragment();
                        CaptchaResult result = CaptchaResult.CreateFailedCaptchaResult(-1, "Exception in displayCaptcha=\"" + ex.getMessage() + "\"");
                        mListener.onCaptchaFinished(result);
                    }
                }
            }
        });
    }

    /**
     * Closes the dialog without sending any result to the listener.
     */
    public void removeCaptcha() {
        dismissCaptchaDialogFragment();
    }
    //endregion Public Interfaces

    //region Internal Methods
    private void dismissCaptchaDialogFragment() {
        mDelegate.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    clearViewState();
                } catch (Exception e) {
                    CaptchaResult result = CaptchaResult.CreateFailedCaptchaResult(-1, "Exception in RemoveCaptchaView: " + e.getMessage());
                    mListener.onCaptchaFinished(result);
                }
            }
        });
    }

    private void clearViewState() {
        if (fragment != null) {
            // After dismissal the field is nulled, so the next displayCaptcha call builds a fresh
            // fragment.
            fragment.dismiss();
            fragment = null;
        }

        showOnLoadFinished = false;
        queuedAction = null;
        queuedUseV3 = false;
    }
    //endregion Internal Methods
}
