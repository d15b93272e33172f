/*
 * Confirmation screen for a QR-code login: onCreate checks that the passport manager is
 * initialized and that the intent extras carry at least one of auth_code, auth_url or short_url,
 * then builds the views and enters the normal state. The confirm button passes the three stored
 * values to PassportManager.authQrLogin together with a callback bound to this activity, and the
 * LoadingButton shows the request in progress. The state field and updateState decide what the
 * screen shows and how leaving it behaves: in the expired state, back, close, cancel and confirm
 * all set result code 1000 before the activity ends.
 */
package com.youku.usercenter.passport.activity;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.usercenter.passport.PassportConfig;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.R;
import com.youku.usercenter.passport.statistics.PageTracker;
import com.youku.usercenter.passport.util.ActivityHelper;
import com.youku.usercenter.passport.util.CommonUtil;
import com.youku.usercenter.passport.util.ErrorLogger;
import com.youku.usercenter.passport.view.LoadingButton;

public class AuthActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Only updateState assigns these values to state after construction, so the views and state
     * always change together.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_EXPIRE = 1;

    private int state = STATE_NORMAL;

    /**
     * Read from the intent extras in onCreate and passed unchanged to authQrLogin; any one may be
     * null or empty as long as one of the three is not.
     */
    private String authCode;
    private String authUrl;
    private String shortUrl;


    private ImageView closeButton;
    private ImageView qrImage;
    private TextView descText;
    /**
     * Its loading flag is what onClick checks to block a second confirm request while one is in
     * progress.
     */
    LoadingButton confirmButton;
    private TextView cancelButton;


    /**
     * A type other than the two constants leaves state and every view unchanged; the expired state
     * hides cancel, so only close, back or confirm can leave the screen.
     */
    private void updateState(int type) {

        if (type == STATE_NORMAL) {
            state = STATE_NORMAL;
            qrImage.setImageResource(R.drawable.passport_qrcode_login);
            confirmButton.setText(R.string.passport_qrcode_auth_button_normal);
            descText.setText(R.string.passport_qrcode_auth_desc);
            descText.setTextColor(getResources().getColor(R.color.passport_qrcode_auth_desc));
            cancelButton.setVisibility(View.VISIBLE);
        } else if (type == STATE_EXPIRE) {
            state = STATE_EXPIRE;
            qrImage.setImageResource(R.drawable.passport_qrcode_expire);
            confirmButton.setText(R.string.passport_qrcode_auth_button_expire);
            descText.setText(R.string.passport_qrcode_auth_expire);
            descText.setTextColor(getResources().getColor(R.color.passport_qrcode_auth_expire));
            cancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * Must run after setContentView, because every findViewById here resolves against the inflated
     * layout and updateState later dereferences these fields.
     */
    private void initViews() {
        closeButton = (ImageView) findViewById(R.id.passport_close);
        qrImage = (ImageView) findViewById(R.id.passport_qrcode_auth_image);
        descText = (TextView) findViewById(R.id.passport_qrcode_confirm_des);
        confirmButton = (LoadingButton) findViewById(R.id.passport_auth_confirm);
        confirmButton.setDefaultText(getString(R.string.passport_qrcode_auth_button_normal));
        cancelButton = (TextView) findViewById(R.id.passport_qrcode_cancel);

        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        PassportConfig.PassportTheme theme = PassportManager.getInstance().getConfig().mTheme;
        try {
            // If the resource is not a GradientDrawable the cast throws, the exception is logged,
            // and the confirm button keeps its layout background.
            GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.passport_button_bg);
            drawable.setColor(theme.getMainColor());
            confirmButton.setBackgroundDrawable(CommonUtil.createButtonBackground(drawable));
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    private void confirmLogin() {
        // Loading starts before the request so that a quick second tap already sees isLoading() as
        // true.
        confirmButton.startLoading();
        QrLoginCallback callback = new QrLoginCallback(this);
        PassportManager.getInstance().authQrLogin(callback, shortUrl, authCode, authUrl);
    }

    @Override
    public void onBackPressed() {
        // Set before super, because BaseActivity may finish the activity or hand the key to a
        // fragment.
        if (state == STATE_EXPIRE) {
            setResult(1000);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // finish() only schedules closing, so the click tracking below still runs.
        if (v == cancelButton || v == closeButton) {
            if (state == STATE_EXPIRE) {
                setResult(1000);
            }
            finish();

            if(v == cancelButton) {
                PageTracker.trackClick("page_loginbyqrcodeconfirm", "YKLoginByQrcodeCancelClick", "a2h21.8281911.2.1");
            } else {
                PageTracker.trackClick("page_loginbyqrcodeconfirm", "YKLoginByQrcodeCloseClick", "a2h21.8281911.3.1");
            }
        } else if (v == confirmButton) {
            // Repeated taps in the normal state send one request; in the expired state confirm
            // closes with code 1000, and the click is tracked in every case, even an ignored one.
            if (state == STATE_NORMAL) {
                if (!confirmButton.isLoading()) {
                    confirmLogin();
                }
            } else {
                setResult(1000);
                finish();
            }
            PageTracker.trackClick("page_loginbyqrcodeconfirm", "YKLoginByQrcodeConfirmButtonClick", "a2h21.8281911.1.1");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns before setContentView, so no view is touched when the manager is not ready.
        if (!PassportManager.getInstance().isInitialized()) {
            ActivityHelper.handleUninitialized(this);
            finish();
            return;
        }

        Intent intent = getIntent();
        if (intent == null) {
            setResult(1000);
            finish();
            return;
        }

        // at least one of the auth parameters has to be present
        Bundle bundle = intent.getExtras();
        // Example: extras holding only short_url "x" pass; extras with all three keys missing or
        // empty end with code 1000.
        if (bundle == null || (
                TextUtils.isEmpty(bundle.getString("auth_code"))
                        && TextUtils.isEmpty(bundle.getString("auth_url"))
                        && TextUtils.isEmpty(bundle.getString("short_url")))
                ) {
            setResult(1000);
            finish();
            return;
        }
            authCode = bundle.getString("auth_code");
            authUrl = bundle.getString("auth_url");
            shortUrl = bundle.getString("short_url");

            // The order matters: the layout must exist before initViews, and updateState uses the
            // fields initViews sets.
            setContentView(R.layout.passport_auth_qrlogin);
            initViews();
            updateState(STATE_NORMAL);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reported on every resume, after BaseActivity's own onResume reporting.
        PageTracker.updatePage(this, "page_loginbyqrcodeconfirm", "a2h21.8281911", null);
    }

}
