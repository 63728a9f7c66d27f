/*
 * Shows the page at the intent's KEY_WEBVIEW_URL in a WebView, under a toolbar titled with
 * KEY_WEBVIEW_TITLE, with JavaScript, DOM storage and file access enabled. A cancelable loading
 * dialog opens at start and on each navigation, and closes when a page finishes. On a fresh start
 * the URL is loaded directly; after recreation, the WebView's history is saved and restored
 * through the instance-state bundle instead.
 */
package com.TalraVio.Activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.TalraVio.R;

public class WebViewActivity extends BaseActivity {

	private WebView webView;
	private ProgressDialog progressDialog;
	/**
	 * The bundle passed to onCreate; null means a fresh start, and both the first load and the
	 * navigation handler branch on it.
	 */
	Bundle savedState = null;

	private void configureWebView() {
		// Every request reports this fixed mobile browser user agent instead of the WebView's
		// default.
		webView.getSettings().setUserAgentString(
				"Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

			}
		});
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				try {
					// Checked and wrapped, since a page may finish after the dialog was already
					// closed or cancelled by the user.
					if (progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Navigations are loaded explicitly only when the activity started without saved
				// state, and the WebView is then told so, lest it load them again. Each one shows
				// the dialog again.
				if (savedState == null) {
					view.loadUrl(url);
				}

				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}

				return savedState == null;
			}
		});
		webView.getSettings().setAllowFileAccess(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			savedState = savedInstanceState;
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_webview);
			TextView tv = (TextView) findViewById(R.id.title_toolbar);
			String webViewUrl = getIntent().getStringExtra("KEY_WEBVIEW_URL");
			String pageTitle = getIntent().getStringExtra("KEY_WEBVIEW_TITLE");
			tv.setText(pageTitle);
			webView = (WebView) findViewById(R.id.wv_page_content);
			ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
			webView.getSettings().setJavaScriptEnabled(true);

			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Loading.....");
			progressDialog.setCancelable(true);
			progressDialog.show();

			configureWebView();
			// Skipped when the activity is recreated, because onRestoreInstanceState restores the
			// previous pages into the WebView.
			if (savedState == null) {
				webView.loadUrl(webViewUrl);
			}
			ivBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Zero animations suppress the transition when the screen closes.
					overridePendingTransition(0, 0);
					finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		webView.restoreState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores the WebView's back/forward history in the same bundle that later reaches onCreate
		// and onRestoreInstanceState.
		webView.saveState(outState);
	}

}
