/*
 * Hosts a single web page in a WebViewFragment placed in a FrameLayout built in code. Only extras
 * with type "webview" and a non-empty url are accepted; a missing bundle, another type or an empty
 * url finishes the activity. The override of onLastFragmentRemoved ends the activity once the last
 * fragment registered with BaseActivity is removed.
 */
package com.youku.usercenter.passport.activity;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.R;
import com.youku.usercenter.passport.fragment.WebViewFragment;
import com.youku.usercenter.passport.util.ActivityHelper;

public class MiscActivity extends BaseActivity {

    private String pageType;

    private void initFromBundle(Bundle bundle) {
        // The fixed id lets the fragment transaction target this container and lets
        // findFragmentById detect an existing fragment.
        FrameLayout root = new FrameLayout(this);
        root.setId(R.id.passport_root);
        setContentView(root);

        pageType = bundle.getString("type");

        if (TextUtils.equals(pageType, "webview")) {
            String url = bundle.getString("url");
            if (TextUtils.isEmpty(url)) {
                finish();
            } else if (getFragmentManager().findFragmentById(R.id.passport_root) == null) {
                showWebView(url, null, true);
            }
        } else {
            finish();
        }
    }

    /**
     * Returns without a transaction when the activity is finishing or the url is empty; the
     * arguments carry url, title and whether to enable the JS bridge.
     */
    private void showWebView(String url, String title, boolean jsbridge) {
        if (isFinishing()) {
            return;
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        WebViewFragment webFragment = new WebViewFragment();

        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putBoolean("withJsBridge", jsbridge);
        webFragment.setArguments(bundle);

        ft.add(R.id.passport_root, webFragment);
        ft.addToBackStack(null);
        // Unlike commit(), this does not throw after state has been saved, but the addition can
        // then be lost if the activity is restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onLastFragmentRemoved() {
        // The super call reports pageAppear before finish() closes the activity.
        super.onLastFragmentRemoved();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!PassportManager.getInstance().isInitialized()) {
            ActivityHelper.handleUninitialized(this);
            finish();
            return;
        }

        if (getIntent() == null) {
            return;
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            initFromBundle(bundle);
        } else {
            finish();
        }
    }
}
