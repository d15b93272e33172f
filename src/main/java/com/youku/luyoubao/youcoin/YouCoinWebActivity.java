/*
 * Shows a web page in a YouWebView under a native title bar, and connects the page to native code
 * through JSNativeInterfaces. The target url arrives as an intent extra in onCreate or onNewIntent
 * and is stored in a field, which YunHandler later reuses when it appends an authCode. The page
 * title replaces a loading placeholder whenever the WebView reports one, and back navigation walks
 * the web history before leaving. A broadcast receiver is registered on the first resume and
 * released in onDestroy, so any "finish" broadcast closes the activity.
 */
package com.youku.luyoubao.youcoin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.base.WeakHandler;
import com.youku.luyoubao.base.WindowActivity;
import com.youku.luyoubao.common.YouWebView;
import com.youku.luyoubao.util.LogAppUtil;

import org.json.JSONObject;

public class YouCoinWebActivity extends WindowActivity {

    private LinearLayout backButton;
    private YouWebView webview;
    /**
     * True once receiver is registered, so onResume registers it only once and onDestroy
     * unregisters only what was registered.
     */
    private boolean isreceiver;
    private YunHandler handler;
    /**
     * Last url taken from an intent; YunHandler appends the authCode to this value.
     */
    private String url;
    private TextView closeTxt;
    private RelativeLayout titleLayout;


    private class YunHandler extends WeakHandler{

        public YunHandler(Object owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity ac = (Activity) getOwner();
            // Only messages with what 0 are handled, and only while the owner activity still
            // exists.
            if (ac == null || msg.what != 0) {
                return;
            }

            try {
                String back = msg.obj.toString();
                JSONObject obj = new JSONObject(back);

                // msg.obj must render as a JSON object with an int code. Code 0 means success and
                // carries data.authCode; any other code shows the text field, or a fixed fallback,
                // as a toast.
                int code = obj.getInt("code");

                if (code == 0) {
                    JSONObject map = obj.getJSONObject("data");
                    if (map != null) {
                        String authcode=map.getString("authCode");
                        // The separator depends on the last character of the stored url. A url
                        // ending in '?' gets 'authCode=X' appended directly, and any other ending
                        // gets '&authCode=X'. An empty or null url throws here, and the catch
                        // below drops the message.
                        String str = url.substring(url.length() - 1, url.length());
                        if ("?".equals(str)) {
                            webview.loadUrl(url + "authCode=" + authcode);
                        } else {
                            webview.loadUrl(url + "&authCode=" + authcode);
                        }
                    }
                } else {
                    String message = obj.getString("text");
                    if (message != null) {
                        showToast(message);
                    } else {
                        showToast("身份验证失败！");
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    private BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only the "finish" action, so this check holds for every delivered
            // intent.
            if(intent.getAction().equals("finish")){
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.youcoin_web);

        backButton = (LinearLayout)findViewById(R.id.title_left);
        titleText = (TextView)findViewById(R.id.title_label);
        closeTxt = (TextView)findViewById(R.id.title_close_txt);
        webview = (YouWebView) findViewById(R.id.youcoin_web);
        titleLayout = (RelativeLayout) findViewById(R.id.title_lay);
        // Placeholder shown until onReceivedTitle supplies the page title.
        titleText.setText("加载中...");
        handler = new YunHandler(this);

        init();

        // Runs after init has already issued the first load. The method exists only from API 21,
        // so the version check skips it on older devices.
        setAcceptThirdPartyCookies();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A reused instance resets the title and loads the new intent's url in the same WebView.
        titleText.setText("加载中...");
        loadWebView(intent);
    }

    private void setAcceptThirdPartyCookies() {
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(webview, true);
        }
    }

    private void init() {
        // Passing this activity lets androidClose finish it from page script.
        webview.addJavascriptInterface(new JSNativeInterfaces(webview, this),"JSNativeInterfaces");

        webview.setWebViewClient(webview.new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                titleText.setText("加载中...");
                LogAppUtil.d("onPageStarted:" + url);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                LogAppUtil.d("onLoadResource:" + url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogAppUtil.d("onReceivedError:" + errorCode + " " + description);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogAppUtil.d("onPageFinished:" + url);
            }
        });

        webview.setWebChromeClient(webview.new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                titleText.setText(title);
            }
        });

        // Runs after both clients are set, so the first page load already updates the title.
        loadWebView(getIntent());
    }

    private void loadWebView(Intent intent) {
        url = intent.getStringExtra("url");
        boolean isRequestAuthcode = intent.getBooleanExtra("isRequestAuthcode", false);
        // When isRequestAuthcode is true nothing is loaded here; within this class the stored url
        // is then loaded only by YunHandler once an authCode arrives.
        if (!isRequestAuthcode) {
            webview.loadUrl(url);
            LogAppUtil.d("webview加载URL:" + url);
            super.onNewIntent(intent);
        }
    }

    @Override
    public void backBtnClickHandle(View view) {
        // Steps back through web history first. With no history left, it returns home when this is
        // the task root, and it finishes either way.
        if (webview.canGoBack()){
            webview.goBack();
        }else{
            if (isTaskRoot()) {
                backToHome();
            }
            finish();
        }
    }

    public void closeTxtClickHandle(View view){
        // Closes regardless of web history, with the same task-root handling as the back button.
        if (isTaskRoot()) {
            backToHome();
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webview.canGoBack()) {
                webview.goBack();
                return true;
            } else if (isTaskRoot()){
                backToHome();
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(!isreceiver){
            isreceiver=true;
            IntentFilter filter=new IntentFilter();
            filter.addAction("finish");
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending messages so none reaches the WebView after destruction.
        handler.removeCallbacksAndMessages(null);
        handler = null;
        if(isreceiver){
            unregisterReceiver(receiver);
        }
    }
}
