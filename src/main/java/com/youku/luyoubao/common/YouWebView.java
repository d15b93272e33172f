package com.youku.luyoubao.common;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView for the coin pages: JavaScript and DOM storage on (the pages call JSNativeInterfaces),
 * and every link opens inside the view. Callers extend the inner clients to hook page events.
 */
public class YouWebView extends WebView {

	public YouWebView(Context context) {
		super(context);
		init();
	}

	public YouWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient());
	}

	public class WebViewClient extends android.webkit.WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// false: the view loads the page itself instead of handing it to a browser.
			return false;
		}
	}

	public class WebChromeClient extends android.webkit.WebChromeClient {
	}
}
