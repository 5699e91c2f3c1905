/*
 * Shows a captcha page in a transparent, non-modal dialog that holds a WebView, and lets a
 * controller start the challenge by running JavaScript in that page. The controller passes the URL
 * and the bot-agent flag to newInstance. Before the dialog is shown, it also injects a
 * WebViewClient, a JavaScript handler object and a cancel listener through setters, and
 * onViewCreated uses them when it builds the WebView and loads the URL. The WebView stays hidden
 * until displayRecaptcha is called for version 2. onDestroyView destroys the WebView and nulls the
 * field, so displayRecaptcha returns false after that. The instance is retained across
 * configuration changes, and it removes itself if it comes back from saved state without a
 * handler.
 */
package com.meldelix.authentication;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.meldelix.authentication.captchaviewcontroller.R;

public class CaptchaDialogFragment extends DialogFragment {
    public static final String CAPTCHA_TAG = CaptchaDialogFragment.class.getName();
    /**
     * The handler object is exposed to page JavaScript as a global under this name.
     */
    private static final String CAPTCHA_JAVASCRIPT_TAG = "Android";

    /**
     * url and useBotUserAgent are written straight to fields by newInstance and are never put in
     * the arguments Bundle, so they last only as long as this instance.
     */
    private String url;
    private boolean useBotUserAgent;
    private WebView mCaptchaWebView;
    private WebViewClient mWebViewClient;
    private Object mJavascriptHandler;
    private IDialogCanceledListener mCanceledListener;

    public interface IDialogCanceledListener {
        void dialogCanceled();
    }

    public String getUrl() {
        return url;
    }

    public boolean getUseBotUserAgent() {
        return useBotUserAgent;
    }

    public static CaptchaDialogFragment newInstance(String url, boolean useBotUserAgent) {
        CaptchaDialogFragment fragment = new CaptchaDialogFragment();

        fragment.url = url;
        fragment.useBotUserAgent = useBotUserAgent;

        // The Bundle stays empty; nothing is read back from it anywhere in this class.
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Returns false only when no WebView exists, that is before the view is created or after
     * onDestroyView. True means only that the script was queued, because its result arrives later
     * in the callback. For version 2 the dialog is dimmed to 0.3 and the WebView is made visible
     * so the user can solve the challenge. For version 3 the WebView stays hidden and only "3" is
     * passed.
     */
    public boolean displayRecaptcha(boolean v3, String action) {
        if (mCaptchaWebView == null) {
            Log.e(CAPTCHA_TAG, "displayRecaptcha Aboring on null loadedView");
            return false;
        }

        String version;
        if (!v3) {
            getDialog().getWindow().setDimAmount(0.3f);
            mCaptchaWebView.setVisibility(View.VISIBLE);
            version = "2";
        } else {
            version = "3";
        }

        // Escape the action so it stays inside the single-quoted JavaScript string literal
        String safeAction = action == null ? "null" : action.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");

        // Runs the page's ShowRecaptcha function, e.g. ShowRecaptcha('2', 'login'). A null action
        // is sent as the quoted string 'null', not as a JavaScript null.
        mCaptchaWebView.evaluateJavascript("ShowRecaptcha('" + version + "', '" + safeAction + "')", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String result) {
                // The page's return value arrives JSON-encoded. Any value other than "0" is only
                // logged, because the method has already returned true.
                if (!result.equals("0")) {
                    Log.e(CAPTCHA_TAG, "displayRecaptcha javascript evaluation failed");
                }
            }
        });
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window is configured before inflating because requestFeature must be called before
        // any content is added to the window.
        getDialog().setCanceledOnTouchOutside(false);
        Window window = getDialog().getWindow();
        // Dim starts at zero so a hidden version 3 dialog leaves the screen unchanged;
        // displayRecaptcha raises it for version 2.
        window.setDimAmount(0.0f);
        // Fully transparent background
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With these flags the dialog never takes input focus, and touches outside it pass through
        // to the activity behind.
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.getDecorView().setSystemUiVisibility(8);

        return inflater.inflate(R.layout.fragment_captcha, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mCaptchaWebView = (WebView) view.findViewById(R.id.webview_captcha);
        WebSettings webSettings = mCaptchaWebView.getSettings();

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        // The client and handler are read here, so setWebViewClient and setJavascriptHandler must
        // be called before the dialog is shown.
        mCaptchaWebView.setWebViewClient(mWebViewClient);
        mCaptchaWebView.setWebChromeClient(new WebChromeClient());

        mCaptchaWebView.removeJavascriptInterface(CAPTCHA_JAVASCRIPT_TAG);
        mCaptchaWebView.addJavascriptInterface(mJavascriptHandler, CAPTCHA_JAVASCRIPT_TAG);
        // WebView begins hidden for v3 support which doesn't trigger the captcha
        mCaptchaWebView.setVisibility(View.GONE);

        mCaptchaWebView.loadUrl(url);

        mCaptchaWebView.setBackgroundColor(Color.TRANSPARENT);
        mCaptchaWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        mCaptchaWebView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        if (useBotUserAgent) {
            mCaptchaWebView.getSettings().setUserAgentString("Googlebot/2.1");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A fragment rebuilt from saved state, rather than retained, has no handler because only
        // the setters supply one. It removes itself instead of showing a page that has no
        // JavaScript bridge.
        if (savedInstanceState != null && mJavascriptHandler == null) {
            try {
                this.getActivity().getFragmentManager().beginTransaction().remove(this).commit();

            } catch (Exception exception) {
                Log.e(CAPTCHA_TAG, "Activity or fragment in bad state", exception);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Add anything to outState so we hit the instance state restoration code path in onActivityCreated
        outState.putString("ID", "state-1");
    }

    public void setCanceledListener(IDialogCanceledListener cancelListener) {
        mCanceledListener = cancelListener;
    }

    public void setWebViewClient(WebViewClient webViewClient) {
        mWebViewClient = webViewClient;
    }

    public void setJavascriptHandler(Object handler) {
        mJavascriptHandler = handler;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setCancelable(true); // would allow the Back button to work for canceling
        // Retaining keeps url, the flag and the injected objects across configuration changes.
        // onDestroyView checks this flag.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // The WebView is detached from its parent before it is destroyed. The field is then nulled
        // so displayRecaptcha reports false instead of touching a destroyed view.
        if (mCaptchaWebView != null) {
            ViewGroup parentLayout = (ViewGroup) mCaptchaWebView.getParent();
            if (parentLayout != null) {
                parentLayout.removeView(mCaptchaWebView);
            }

            mCaptchaWebView.clearCache(false);
            mCaptchaWebView.removeAllViews();
            mCaptchaWebView.destroy();
            mCaptchaWebView = null;
        }

        Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance()) {
            // Keep a retained dialog from being dismissed when its view is destroyed
            dialog.setDismissMessage(null);
            super.onDestroyView();
        } else {
            super.onDestroyView();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Because the dialog is cancelable, the Back button arrives here. The listener is
        // optional.
        super.onCancel(dialog);
        if (mCanceledListener != null) {
            mCanceledListener.dialogCanceled();
        }
    }
}
