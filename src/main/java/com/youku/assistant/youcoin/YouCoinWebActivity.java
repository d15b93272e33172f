/*
 * Shows a web page whose address comes from the launching intent's "url" extra, inside a title-bar
 * layout. The title label reads "加载中..." whenever a page starts loading and switches to the page's
 * own title once the web view reports it.
 */
package com.youku.assistant.youcoin;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.assistant.base.WindowActivity;
import com.youku.assistant.common.YouWebView;

public class YouCoinWebActivity extends WindowActivity{

	private YouWebView webview;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youcoin_web);
        
    	// These title-bar fields come from WindowActivity and must be set before init(), because
    	// the web view callbacks write to titleText.
    	backButton = (ImageButton) findViewById(R.id.title_left);
	    titleText = (TextView) findViewById(R.id.title_label);
	    homeButton = (ImageButton) findViewById(R.id.title_right);
        webview = (YouWebView) findViewById(R.id.youcoin_web);
        
        titleText.setText("加载中...");
        init();
        
    }
    
    private void init() {
    	
    	// Resetting the label on every page start, not just the first, keeps the previous page's
    	// title from showing while a new link loads.
    	webview.setWebViewClient(webview.new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				titleText.setText("加载中...");
			}
		});
    	
		// The received title replaces the loading text set in onPageStarted.
		webview.setWebChromeClient(webview.new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				titleText.setText(title);
			}
		});
    		
    	
		String url = getIntent().getStringExtra("url");
		
		webview.loadUrl(url);
    }
}
