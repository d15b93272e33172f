/*
 * Exposes native actions to JavaScript running in a WebView. YouCoinWebActivity registers an
 * instance under the name "JSNativeInterfaces", and page scripts call its annotated methods to
 * share a link, open another YouCoinWebActivity or the device list, or close the hosting activity.
 * Every launch goes through the context of the stored view.
 */
package com.youku.luyoubao.youcoin;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.session.SessionManagerService;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.common.share.Share;
import com.youku.luyoubao.manager.ConfigManager;
import com.youku.luyoubao.router.activity.MyRouterListActivity;

public class JSNativeInterfaces {

    private View view;
    /**
     * Null when the one-argument constructor was used; androidClose then does nothing.
     */
    private Activity activity;

    public JSNativeInterfaces(View view) {
        this.view = view;
    }

    public JSNativeInterfaces(View view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }

    @JavascriptInterface
    public void shareYouCoin(String content, String title, String url) {
        // Both share methods pass their arguments to Share.shareUrl in a different order: url
        // first, then title, then content.
        Share.shareUrl(view, url, title, content);
    }

    @JavascriptInterface
    public void shareExchange(String content, String title, String url) {
        Share.shareUrl(view, url, title, content);
    }

    @JavascriptInterface
    public void openURL(int type, String openUrl) {
        Intent loginIntent = new Intent(view.getContext(), YouCoinWebActivity.class);
        // Type 1 ignores openUrl and builds the address from the configured yjb_home_url,
        // appending the current OpenAccount session id as authCode; any other type opens openUrl
        // as given.
        if (type == 1) {
            String url = ConfigManager.getInstance().getString("yjb_home_url", null)
                    + "functionType=autoLogin&authCode="
                    + OpenAccountSDK
                    .getService(SessionManagerService.class)
                    .getSessionId();
            loginIntent.putExtra("url", url);

        } else {
            loginIntent.putExtra("url", openUrl);
        }

        view.getContext().startActivity(loginIntent);
    }

    @JavascriptInterface
    public void openMyDeviceList() {
        Intent loginIntent = new Intent(view.getContext(), MyRouterListActivity.class);
        // The shared flag is set only on this path; openMyDeviceListFromMode opens the same list
        // without touching it.
        Configs.isfixedEnable=true;
        view.getContext().startActivity(loginIntent);
    }

    @JavascriptInterface
    public void openMyDeviceListFromMode() {
        Intent loginIntent = new Intent(view.getContext(), MyRouterListActivity.class);
        view.getContext().startActivity(loginIntent);
    }

    @JavascriptInterface
    public void androidClose(){
        if (activity != null)
            activity.finish();
    }
}
