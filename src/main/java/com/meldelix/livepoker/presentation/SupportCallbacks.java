/*
 * Drives a support panel. Its buttons load legal and help pages into an embedded WebView with a
 * progress spinner, while the forums button passes a link to an external browser through an
 * Intent. backButtonOnClick first dismisses any open page or spinner and returns true only when
 * nothing was showing, so the host decides whether to close. The host Context is held weakly; it
 * starts the browser and receives forwarded back presses, and for those it is cast to
 * ScreenActivity.
 */
package com.meldelix.livepoker.presentation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meldelix.livepoker.R;

import java.lang.ref.WeakReference;

public class SupportCallbacks {

	private WebView webView;
	private ProgressBar loading;
	private WeakReference<Context> parentContext;

	protected void initializeUIElements(View v, Context context) {

		// Webview components
		webView = (WebView) v.findViewById(R.id.support_webview);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links inside a page load in this same WebView, and returning true marks the URL
				// as handled. The spinner is shown for each navigation and hidden in
				// onPageFinished.
				loading.setVisibility(View.VISIBLE);
				view.loadUrl(url);

				return true;
			}

			public void onPageFinished(WebView view, String url) {
				loading.setVisibility(View.INVISIBLE);
				super.onPageFinished(view, url);
			}
		});

		// Progress bar
		loading = (ProgressBar) v.findViewById(R.id.support_progress);

		v.findViewById(R.id.Support_BackButton).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (backButtonOnClick(v)) {
							((ScreenActivity) parentContext
									.get()).backButtonOnClick(v);
						}
					}
				});

		v.findViewById(R.id.Support_TermsOfService).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						onClickTOS(v);
					}
				});

		v.findViewById(R.id.Support_PrivacyPolicy).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						onClickPrivacyPolicy(v);
					}
				});

		v.findViewById(R.id.Support_CustomerService).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						onClickCustomerService(v);
					}
				});

		v.findViewById(R.id.Support_Forums).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						onClickVisitForums(v);
					}
				});

		TextView versionTextView = (TextView) v
				.findViewById(R.id.supportview_version);

		versionTextView.setText("Version 1.5");

		// Resolved only at click time; if the context has been collected, get() returns null.
		parentContext = new WeakReference<Context>(context);
	}

	private void displayWebPage(String url) {
		loading.setVisibility(View.VISIBLE);
		// The old page is cleared before the view is shown, so the previous content does not flash
		// while the new URL loads.
		webView.clearView();
		webView.setVisibility(View.VISIBLE);
		webView.loadUrl(url);
	}

	public boolean backButtonOnClick(View v) {
		boolean close = true;

		// Example: with a page open and still loading, both are hidden and the method returns
		// false; the next press returns true.
		if (loading.getVisibility() == View.VISIBLE) {
			loading.setVisibility(View.INVISIBLE);
			close = false;
		}

		if (webView.getVisibility() == View.VISIBLE) {
			webView.setVisibility(View.INVISIBLE);
			close = false;
		}

		return close;
	}

	public void onClickPrivacyPolicy(View v) {
		displayWebPage("http://www.studio.example/about/privacy-policy.php");
	}

	public void onClickTOS(View v) {
		displayWebPage("http://www.studio.example/about/terms-of-service.php");
	}

	public void onClickCustomerService(View v) {
		displayWebPage("http://support.studio.example");
	}

	public void onClickVisitForums(View v) {
		final Intent webIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://link.studio.example/5Dw"));

		// If the context has already been collected, the click is ignored.
		if (parentContext.get() != null)
			parentContext.get().startActivity(webIntent);
	}
}
