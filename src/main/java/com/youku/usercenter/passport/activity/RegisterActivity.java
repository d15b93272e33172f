/*
 * Runs a two-screen phone registration flow inside one activity: a phone screen that checks
 * whether the number can be registered, then a password screen that collects the SMS code and a
 * password and submits them. Both screens are StepView subclasses stacked in one FrameLayout. The
 * shared step field (0 or 1) decides which screen is active, and it drives back handling, page
 * tracking and the keyboard-driven logo animation. Keyboard callbacks arrive at the activity and
 * are forwarded to both screens, and each screen reacts according to step. Web pages and the
 * region picker are added as fragments over the same root container.
 */
package com.youku.usercenter.passport.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.verificationsdk.ui.VerifyActivity;
import com.alibaba.verificationsdk.ui.VerifyType;
import com.youku.usercenter.passport.NoticeManager;
import com.youku.usercenter.passport.PassportConfig;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.R;
import com.youku.usercenter.passport.callback.CaptchaCallback;
import com.youku.usercenter.passport.dialog.MessageDialog;
import com.youku.usercenter.passport.statistics.PageTracker;
import com.youku.usercenter.passport.data.PassportExitData;
import com.youku.usercenter.passport.data.SMSData;
import com.youku.usercenter.passport.notice.NoticeInfo;
import com.youku.usercenter.passport.fragment.CountrySelectFragment;
import com.youku.usercenter.passport.fragment.WebViewFragment;
import com.youku.usercenter.passport.util.ActivityHelper;
import com.youku.usercenter.passport.util.CommonUtil;
import com.youku.usercenter.passport.util.ErrorLogger;
import com.youku.usercenter.passport.listener.GlobalLayoutListener;
import com.youku.usercenter.passport.listener.IAuthorizeListener;
import com.youku.usercenter.passport.net.ImageLoader;
import com.youku.usercenter.passport.result.PassportExistResult;
import com.youku.usercenter.passport.view.ClearableEditText;
import com.youku.usercenter.passport.view.CountingText;
import com.youku.usercenter.passport.view.LoadingButton;

import java.util.HashSet;

public class RegisterActivity extends BaseActivity implements CountrySelectFragment.CountrySelectListener, GlobalLayoutListener.IInputMethodShown {
    /**
     * Phone screen; it is the only child of rootLayout until enterPasswordStep adds passwordStep
     * on top of it.
     */
    PhoneStepView phoneStep;
    /**
     * Built eagerly in initViews but attached only when step changes to 1, so its countdown and
     * inputs survive going back to the phone screen.
     */
    PasswordStepView passwordStep;
    String fromSource;
    /**
     * Selected region; its region string goes into every network request, and its code is prefixed
     * to the phone number to form lastAccountKey.
     */
    CountrySelectFragment.Country regionInfo;
    FrameLayout  rootLayout;
    /**
     * Shared with each LogoAnimator and cleared in onDestroy, so animation callbacks posted on it
     * do not run after the activity is gone.
     */
    Handler      handler;
    /**
     * 0 while the phone screen is active, 1 while the password screen is active; read by the
     * keyboard handlers, back handling and page tracking.
     */
    int          step = 0;
    /**
     * Region code plus phone at the time the password screen was last entered; proceedToNextStep
     * compares it to skip a second existence check for the same number.
     */
    private String lastAccountKey;

    private GlobalLayoutListener layoutListener;

    /**
     * 显示提示信息
     */
    private void showMessage(final int type, final String msg) {
        // Posting through runOnUiThread lets network callbacks call this from any thread.
        runOnUiThread(new ShowMessageTask(this, type, msg));
    }

    private void checkPassportExist(CaptchaCallback<PassportExistResult> callback) {
        String phone = phoneStep.getPhone();
        PassportExitData data = new PassportExitData();
        data.mPassport = phone;
        data.mQueryType = PassportExitData.TYPE_REGISTER;
        data.mRegion = regionInfo.region;
        // The callback decides what happens next; this method only builds the query from the
        // current phone text and region.
        PassportManager.getInstance().isPassportExist(callback, data);
    }

    private void navigateToLogin(String phone) {
        Intent intent = new Intent();
        intent.setClass(this, PassportManager.getInstance().getConfig().mLoginActivity);
        // The phone and region are forwarded only when a number is supplied; the sign-in button
        // passes null, so the login screen opens empty.
        if (!TextUtils.isEmpty(phone)) {
            intent.putExtra("passport", phone);
            intent.putExtra("region", regionInfo.region);
        }
        // FLAG_ACTIVITY_FORWARD_RESULT passes this activity's result target on to the login
        // activity, which matters because this activity finishes right after.
        intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        intent.putExtra("from", fromSource);
        startActivity(intent);
        finish();
        // The host app can override the transition by defining animations with these names in its
        // own package; getIdentifier returns 0 when none exists, and the library's own animation
        // is used instead.
        int anim = getResources().getIdentifier("passport_slide_in_right", "anim", getPackageName());
        int anim2 = getResources().getIdentifier("passport_stay_out", "anim", getPackageName());
        overridePendingTransition(anim == 0 ? R.anim.passport_slide_in_right : anim, anim2 == 0 ? R.anim.passport_stay_out : anim2);
    }

    private void showWebPage(String url, String title) {
        if (!isFinishing()) {
            if (!TextUtils.isEmpty(url)) {
                FragmentManager manager = getFragmentManager();
                // The tag lookup prevents stacking a second web page when the link is tapped twice
                // before the first transaction lands.
                if (manager.findFragmentByTag(WebViewFragment.class.getSimpleName()) == null) {
                    FragmentTransaction transaction = manager.beginTransaction();
                    WebViewFragment webFragment = new WebViewFragment();
                    transaction.setCustomAnimations(R.animator.passport_slide_in_right, R.animator.passport_slide_out_right, R.animator.passport_slide_in_right, R.animator.passport_slide_out_right);
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    bundle.putString("title", title);
                    webFragment.setArguments(bundle);
                    transaction.add(R.id.passport_root, webFragment, WebViewFragment.class.getSimpleName());
                    // Adding to the back stack lets the back key close the page instead of the
                    // activity.
                    transaction.addToBackStack(null);
                    // commitAllowingStateLoss avoids the exception a plain commit throws if the
                    // activity state was already saved.
                    transaction.commitAllowingStateLoss();
                }
            }
        }
    }

    final void startNocaptchaVerify(String passport, String sms, String password, String captcha, String captchaToken) {
        try {
            // Any values entered in the form travel inside the VerifyCallback so registration can
            // continue after verification; if starting the UI throws, the exception is only logged
            // and nothing is submitted.
            VerifyActivity.startSimpleVerifyUI(this, VerifyType.NOCAPTCHA, "", null,
                    new VerifyCallback(this, passport, sms, password, captcha, captchaToken));
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    final void submitRegister(String passport, String sms, String password, final String captchaText, final String captchaToken, final String socialToken) {
        // The social token is carried through unchanged; the password screen passes null for it.
        RegisterTask async = new RegisterTask(this, null, passport, sms, password, captchaText, captchaToken, socialToken);
        async.start();
    }

    private void showAlert(String message) {
        if (!isFinishing()) {
            MessageDialog messageDialog = new MessageDialog(this);
            messageDialog.setSingleButton(true);
            messageDialog.setButtonText(getResources().getString(R.string.passport_dialog_known));
            messageDialog.setMessage(message);
            // The listener receives the dialog itself so it can dismiss it on the single button
            // press.
            messageDialog.setOnButtonClickListener(new DialogClickListener(this, messageDialog));
            messageDialog.show();
        }
    }

    private void initViews() {
        handler = new Handler();
        rootLayout = new FrameLayout(this);
        // This id is the container every fragment transaction in this file adds into.
        rootLayout.setId(R.id.passport_root);
        setContentView(rootLayout);
        phoneStep = new PhoneStepView(this);
        passwordStep = new PasswordStepView(this);

        rootLayout.addView(phoneStep);
        regionInfo = new CountrySelectFragment.Country();
        // Default region until the picker reports another one; the region code is not set here.
        regionInfo.region = "CN";

        // The keyboard listener only exists on screens with density 2.0 or more, where the logo
        // animator is built. Otherwise onResume and onPause skip registering it.
        if (getResources().getDisplayMetrics().density >= 2.0f) {
            layoutListener = new GlobalLayoutListener(this, this);
        }
    }

    /**
     * Base for both screens: it inflates a layout via createView, wires the shared title, logo,
     * captcha and submit button, and keeps the submit button enabled only while isFilled is true.
     * It is also the text watcher for its own inputs, so afterTextChanged runs on every edit of
     * any watched field.
     */
    abstract class StepView extends FrameLayout implements TextWatcher, View.OnClickListener,
            GlobalLayoutListener.IInputMethodShown, ClearableEditText.OnClearListener {
        protected View              root;
        protected ImageView         logo;
        protected View              logoArea;
        protected View              captchaArea;
        protected ImageView         captchaRefresh;
        protected EditText          captchaInput;
        protected ImageView         captchaImageView;
        protected LoadingButton     submitButton;
        protected LoginActivity.LogoAnimator logoAnimator;
        /**
         * Per-screen flag so repeated keyboard callbacks trigger the logo change only once per
         * show or hide.
         */
        protected boolean           inputMethodShown = false;
        Runnable                    hideRunnable;
        byte[]                      captchaImage;
        /**
         * Token returned with the last captcha image; sent with the typed captcha text so the
         * server can match them.
         */
        private String              captchaToken;

        protected abstract View createView(Context context);

        public StepView(Context context) {
            super(context);
            // createView and initStepViews run from this constructor, before subclass field
            // initializers; a subclass field given an initializer would overwrite what
            // initStepViews stored in it.
            root = createView(context);
            addView(root);
            initStepViews(context);
        }

        public void showCaptcha(String captchaToken, byte[] captchaImage, long delay) {
            this.captchaToken = captchaToken;
            this.captchaImage = captchaImage;
            // Posting defers the show until the view is attached to a message queue; the runnable
            // receives the delay.
            post(new DelayedShowRunnable(this, delay));
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Re-evaluates the submit button first, so it reacts to edits in any watched field,
            // not only the captcha.
            updateButtonState();
            //验证码的输入框输入
            String tempCaptcha = captchaInput.getText().toString();
            // Limits the captcha to 4 characters: typing a fifth, e.g. "12345", resets the text to
            // "1234" with the cursor at the end. The setText call re-enters this method, but the
            // new length is 4, so it stops there.
            if (tempCaptcha != null && tempCaptcha.length() > 4) {
                tempCaptcha = tempCaptcha.substring(0, 4);
                captchaInput.setText(tempCaptcha);
                captchaInput.setSelection(tempCaptcha.length());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        protected void initStepViews(Context context) {
            TextView title = (TextView) root.findViewById(R.id.passport_titlebar_title);
            title.setText(R.string.passport_register);

            logoArea = root.findViewById(R.id.passport_app_logo_area);
            logo = (ImageView) root.findViewById(R.id.passport_app_logo);
            captchaArea = root.findViewById(R.id.passport_captcha);
            captchaInput = (EditText) root.findViewById(R.id.passport_captcha_code);
            captchaImageView = (ImageView) root.findViewById(R.id.passport_captcha_image);
            captchaImageView.setOnClickListener(this);
            // Found on this view, which already contains root, so it reaches the same layout.
            captchaRefresh = (ImageView) findViewById(R.id.passport_captcha_refresh);
            captchaRefresh.setOnClickListener(this);
            submitButton = (LoadingButton) root.findViewById(R.id.passport_button);
            submitButton.setOnClickListener(this);

            PassportConfig.PassportTheme theme = PassportManager.getInstance().getConfig().mTheme;
            // The button and refresh backgrounds are cast to GradientDrawable; if either cast or
            // lookup fails, the error is logged and the default look stays.
            try {
                GradientDrawable background = (GradientDrawable) getResources().getDrawable(R.drawable.passport_button_bg);
                background.setColor(theme.getMainColor());
                submitButton.setBackgroundDrawable(CommonUtil.createSelector(background));

                // Alpha 225 of 255 leaves the refresh icon background slightly translucent.
                background = (GradientDrawable) captchaRefresh.getBackground();
                background.setColor(getResources().getColor(R.color.passport_edittext_bg_color));
                background.setAlpha(225);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }

            try {
                // A theme logo that fails to load falls back to the built-in logo, so the view is
                // never left empty.
                Drawable logoDrawable = getResources().getDrawable(theme.getLogo());
                logo.setImageDrawable(logoDrawable);
            } catch (Exception e) {
                ErrorLogger.log(e);
                logo.setImageResource(R.drawable.passport_applogo_youku);
            }

            /*根据系统分辨率是否支持waterfollow动画，如果支持waterfowllow动画就设置动画，否则隐藏掉logo区域*/
            if (getResources().getDisplayMetrics().density < 2.0f) {
                logoArea.setVisibility(View.GONE);
            } else {
                int logoSize = getResources().getDimensionPixelSize(R.dimen.passport_logo_size);
                int logoHeight = getResources().getDimensionPixelSize(R.dimen.passport_logo_area_height);
                int topMargin = getResources().getDimensionPixelSize(R.dimen.passport_logo_padding_top);
                int actionbarHeight = getResources().getDimensionPixelSize(R.dimen.passport_logo_padding_bottom);
                // The animator shares the activity handler and is given the logo sizes and margins
                // it needs to grow and shrink the logo area.
                logoAnimator = new LoginActivity.LogoAnimator(handler, logoArea, logoHeight, logo, logoSize, topMargin, actionbarHeight);
            }

            hideRunnable = new CaptchaHideRunnable(this);
            // The button starts disabled, and the watcher is attached last, so updateButtonState
            // only sees edits made after setup.
            setButtonEnabled(false);
            captchaInput.addTextChangedListener(this);
        }

        /**
         * Base screens never count as filled; subclasses override this with their own required
         * fields.
         */
        public boolean isFilled() {
            return false;
        }

        public void showCaptchaImage() {
            captchaRefresh.setVisibility(View.VISIBLE);
        }

        public void startLoading() {
            submitButton.startLoading();
        }

        public void stopLoading() {
            submitButton.stopLoading();
        }

        public void updateButtonState() {
            // It only toggles when the enabled state disagrees with isFilled, so repeated edits do
            // not rewrite the text color each time.
            if (submitButton.isEnabled() && !isFilled()) {
                setButtonEnabled(false);
            } else if (!submitButton.isEnabled() && isFilled()) {
                setButtonEnabled(true);
            }
        }

        @Override
        public void onInputMethodShown() {

        }

        /**
         * Removing hideRunnable cancels any hide already posted, so a stale hide cannot fire
         * later.
         */
        public void hideCaptcha() {
            captchaArea.setVisibility(View.GONE);
            captchaRefresh.setVisibility(View.GONE);
            removeCallbacks(hideRunnable);
        }

        public boolean isCaptchaVisible() {
            return captchaArea.getVisibility() == View.VISIBLE;
        }

        @Override
        public void onClick(View view) {
            if (view == captchaImageView || view == captchaRefresh) {
                // Both the image and the refresh icon request a new captcha for the registration
                // scene; subclasses call this first and then handle their own views.
                PassportManager.getInstance().refreshCaptcha(new CaptchaRefreshCallback(this), "reg");
            }
        }

        @Override
        public void onInputMethodHide() {

        }

        @Override
        public boolean onTouchEvent(MotionEvent motionEvent) {
            // Touches that reach the screen background close the keyboard and are consumed, so
            // they do not fall through to the screen below.
            ActivityHelper.hideSoftInput(RegisterActivity.this);
            return true;
        }

        @Override
        public void onClearClicked(View view, boolean hasFocus) {

        }

        /**
         * Disabling keeps the text RGB but sets alpha to 154 of 255, so the label looks faded;
         * enabling restores full alpha 255.
         */
        private void setButtonEnabled(boolean enable) {
            if (enable) {
                submitButton.setEnabled(true);
                int txtColor = submitButton.getCurrentTextColor();
                submitButton.setTextColor(Color.argb(255, Color.red(txtColor), Color.green(txtColor), Color.blue(txtColor)));
            } else {
                submitButton.setEnabled(false);
                int txtColor = submitButton.getCurrentTextColor();
                submitButton.setTextColor(Color.argb(154, Color.red(txtColor), Color.green(txtColor), Color.blue(txtColor)));
            }
        }

        public String getCaptchaText() {
            return captchaInput.getText().toString();
        }

        public void clearCaptchaText() {
            captchaInput.setText("");
        }

        public String getCaptchaToken() {
            return captchaToken;
        }
    }

    /**
     * First screen: phone number, region choice, optional captcha, notice banner and terms links.
     * Its submit button runs validation and then proceedToNextStep.
     */
    class PhoneStepView extends StepView implements View.OnClickListener {
        private ImageView closeButton;
        private TextView signInButton;
        private View     regionView;
        private TextView regionDesc;
        private TextView regionCode;
        private ClearableEditText phoneInput;
        private TextView protocolText;
        private ImageLoader noticeLoader;
        private View noticeView;
        private String noticeUrl;

        public PhoneStepView(Context context) {
            super(context);
        }

        @Override
        protected View createView(Context context) {
            return LayoutInflater.from(context).inflate(R.layout.passport_register_step1, null);
        }

        /**
         * It checks emptiness first, then the captcha when the captcha area is showing, and only
         * then the region-aware phone check, so at most one toast appears per press.
         */
        private boolean validatePhone() {
            boolean ret = false;
            if (TextUtils.isEmpty(phoneInput.getText().toString())) {
                ActivityHelper.showToast(RegisterActivity.this, getResources().getString(R.string.passport_msg_phone_null));
            } else if (captchaArea.getVisibility() == View.VISIBLE) {
                if (TextUtils.isEmpty(captchaInput.getText().toString())) {
                    ActivityHelper.showToast(RegisterActivity.this, getResources().getString(R.string.passport_msg_captcha_null));
                } else {
                    ret = CommonUtil.checkPhone(getContext(), phoneInput.getText().toString(), regionInfo);
                }
            } else {
                ret = CommonUtil.checkPhone(getContext(), phoneInput.getText().toString(), regionInfo);
            }

            return ret;
        }

        private void showRegionPicker() {
            if (!isFinishing()) {
                // Clearing focus and hiding the keyboard first keeps the keyboard from staying
                // over the picker.
                phoneInput.clearFocus();
                captchaInput.clearFocus();
                ActivityHelper.hideSoftInput(RegisterActivity.this);

                FragmentManager manager = getFragmentManager();
                // Like showWebPage, the tag lookup blocks a second picker.
                if (manager.findFragmentByTag(CountrySelectFragment.class.getSimpleName()) == null) {
                    FragmentTransaction transaction = manager.beginTransaction();
                    CountrySelectFragment countrySelectFragment = new CountrySelectFragment();
                    transaction.setCustomAnimations(R.animator.passport_slide_in_right, R.animator.passport_slide_out_right, R.animator.passport_slide_in_right, R.animator.passport_slide_out_right);
                    transaction.add(R.id.passport_root, countrySelectFragment, CountrySelectFragment.class.getSimpleName());
                    transaction.addToBackStack(null);
                    transaction.commitAllowingStateLoss();
                }
            }
        }

        public String getPhone() {
            return phoneInput.getText().toString();
        }

        @Override
        public void onClearClicked(View view, boolean hasFocus) {
            // Only the phone field is tracked; the event name depends on whether the field had
            // focus when cleared.
            if (view.equals(phoneInput)) {
                if (hasFocus) {
                    PageTracker.trackClick("page_regpassport", "YKRegisterPhoneInputClearClick", "a2h21.8280573.3.1");
                } else {
                    PageTracker.trackClick("page_regpassport", "YKRegisterPhoneInputFrameClick", "a2h21.8280573.2.1");
                }
            }
        }

        public void setRegion(String regionDesc, String regionCode) {
            if (this.regionDesc != null) {
                this.regionDesc.setText(regionDesc);
            }
            if (this.regionCode != null) {
                this.regionCode.setText(regionCode);
            }

            // Clearing the number fires afterTextChanged, which disables the submit button until a
            // new number is entered for the new region.
            phoneInput.setText("");
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The superclass handles the captcha limit and the button state before the phone limit
            // is applied.
            super.afterTextChanged(editable);
            //手机号的输入框输入
            String tempPhone = phoneInput.getText().toString();
            // The phone is capped at 11 characters for every region; the setText call re-enters
            // this method once with the trimmed text.
            if (tempPhone.length() > 11) {
                tempPhone = tempPhone.substring(0, 11);
                phoneInput.setText(tempPhone);
                phoneInput.setSelection(tempPhone.length());
            }
        }

        @Override
        protected void initStepViews(Context context) {
            super.initStepViews(context);
            signInButton = (TextView) root.findViewById(R.id.passport_titlebar_left);
            signInButton.setText(R.string.passport_login);
            signInButton.setOnClickListener(this);

            closeButton = (ImageView) findViewById(R.id.passport_titlebar_right);
            closeButton.setOnClickListener(this);
            // A registration opened from the launcher gets no close button; leaving goes through
            // onBackPressed instead.
            if (TextUtils.equals(fromSource, "launcher")) {
                closeButton.setVisibility(View.GONE);
            }
            regionView = root.findViewById(R.id.passport_region);
            regionView.setOnClickListener(this);
            regionDesc = (TextView) root.findViewById(R.id.passport_region_desc);
            regionCode = (TextView) root.findViewById(R.id.passport_region_code);
            phoneInput = (ClearableEditText) root.findViewById(R.id.passport_username);
            phoneInput.setListener(this);

            submitButton.setDefaultText(getResources().getString(R.string.passport_next));
            protocolText = (TextView) root.findViewById(R.id.passport_protocol_text);

            PassportConfig config = PassportManager.getInstance().getConfig();
            // Each span remembers its own URL and title; UrlSpan.onClick opens it and picks the
            // tracking event.
            UrlSpan agreement = new UrlSpan(config.mAgreementUrl, getResources().getString(R.string.passport_agreement));
            UrlSpan copyright = new UrlSpan(config.mCopyrightUrl, getResources().getString(R.string.passport_copyright));
            final SpannableString ss = new SpannableString(getResources().getString(R.string.passport_protocol_text));
            // The spans cover fixed character ranges 5–11 and 12–18 of the protocol string
            // resource, so that text must be at least 18 characters long or setSpan throws, and
            // changing its wording can move the links.
            ss.setSpan(agreement, 5, 11, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            ss.setSpan(copyright, 12, 18, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            protocolText.setText(ss);
            // The movement method is what makes the clickable spans respond; a transparent
            // highlight hides the tap flash.
            protocolText.setHighlightColor(Color.TRANSPARENT);
            protocolText.setMovementMethod(LinkMovementMethod.getInstance());

            /*初始化顶部通知*/
            initNoticeView();
            // The phone watcher is added after the superclass attached the captcha watcher, so
            // both fields feed afterTextChanged.
            phoneInput.addTextChangedListener(this);
        }

        @Override
        public boolean isFilled() {
            // Only the phone is required to enable Next, even when the captcha is showing;
            // validatePhone checks the captcha on press.
            return !TextUtils.isEmpty(phoneInput.getText().toString());
        }

        private void initNoticeView() {

            NoticeInfo noticeInfo = NoticeManager.getInstance(getContext()).getNotice();

            noticeView = findViewById(R.id.passport_topnotice);

            // With no notice from the manager the banner is hidden and never gets a click
            // listener.
            if (noticeInfo == null) {

                noticeView.setVisibility(View.GONE);

            } else {

                noticeView.setVisibility(View.VISIBLE);

                TextView textView = (TextView) findViewById(R.id.passport_topnotice_text);

                ImageView imageView = (ImageView) findViewById(R.id.passport_topnotice_type);

                textView.setText(noticeInfo.content);

                // An ad notice gets the ad icon and operation color; any other type gets the
                // system icon and warning color.
                if (TextUtils.equals(noticeInfo.type, NoticeInfo.TYPE_AD)) {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.passport_topnotice_ad));
                    noticeView.setBackgroundColor(getResources().getColor(R.color.passport_topnotice_operation));
                } else {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.passport_topnotice_sys));
                    noticeView.setBackgroundColor(getResources().getColor(R.color.passport_topnotice_warning));
                }

                noticeUrl = noticeInfo.url;

                noticeView.setOnClickListener(this);


                // The remote icon replaces the local one only when a URL is given; the loader is
                // kept so onDestroy can cancel it.
                if (!TextUtils.isEmpty(noticeInfo.iconUrl)) {
                    // 下载图标
                    noticeLoader = new ImageLoader(getContext());
                    noticeLoader.load(noticeInfo.iconUrl, new NoticeImageCallback(this, imageView));
                }
            }
        }

        public void cancelNoticeLoad() {
            if (noticeLoader != null) {
                noticeLoader.cancel();
            }
        }

        @Override
        public void onClick(View view) {
            // Captcha clicks are handled by the superclass before the phone screen's own buttons.
            super.onClick(view);
            if (view == closeButton) {
                finish();
                PageTracker.trackClick("page_regpassport", "YKRegisterCloseClick", "a2h21.8280573.11.1");
            } else if (view == signInButton) {
                navigateToLogin(null);
                PageTracker.trackClick("page_regpassport", "YKRegisterSignInButtonClick", "a2h21.8280573.10.1");
            } else if (view == regionView) {
                showRegionPicker();
                PageTracker.trackClick("page_regpassport", "YKRegisterPhoneRegionChoose", "a2h21.8280573.1.1");
            } else if (view == submitButton) {
                // Presses while the button is loading are ignored, so only one existence check
                // runs at a time; the click is tracked either way.
                if (!submitButton.isLoading()) {
                    if (validatePhone()) {
                        proceedToNextStep();
                    }
                }
                PageTracker.trackClick("page_regpassport", "YKRegisterNextStepClick", "a2h21.8280573.4.1");
            } else if (view == noticeView) {
                showWebPage(noticeUrl, null);
            }
        }

        @Override
        public void onInputMethodHide() {
            // Runs on every keyboard change: on step 0 this screen is visible and animates its
            // logo back; on step 1 it is hidden, so the logo size is restored at once to match the
            // other screen.
            if (inputMethodShown) {
                inputMethodShown = false;
                if (step == 0) {
                    logoAnimator.startCollapse();
                } else if (step == 1) {
                    LinearLayout.LayoutParams ppp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, logoAnimator.logoHeight);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(logoAnimator.logoSize, logoAnimator.logoSize);
                    lp.gravity = Gravity.CENTER;
                    logoArea.setLayoutParams(ppp);
                    logo.setLayoutParams(lp);
                }
            }
        }

        @Override
        public void onInputMethodShown() {
            // The mirror of onInputMethodHide: on step 0 the logo animates open, while on step 1
            // this hidden screen's logo area is set to zero height so it matches when the user
            // goes back.
            if (!inputMethodShown) {
                inputMethodShown = true;
                if (step == 0) {
                    logoAnimator.startExpand();
                } else if (step == 1) {
                    LinearLayout.LayoutParams ppp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(0, 0);
                    lp.gravity = Gravity.CENTER;
                    logoArea.setLayoutParams(ppp);
                    logo.setLayoutParams(lp);
                }
            }
        }
    }

    /**
     * Second screen: SMS code with a resend countdown, password and optional captcha. Submitting
     * validates the fields and calls submitRegister with the phone taken from phoneStep.
     */
    class PasswordStepView extends StepView implements View.OnClickListener {
        private ImageView backButton;
        private CountingText smsButton;
        private ClearableEditText passwordInput;
        private EditText smsInput;

        public PasswordStepView(Context context) {
            super(context);
        }

        @Override
        protected View createView(Context context) {
            return LayoutInflater.from(context).inflate(R.layout.passport_register_step2, null);
        }

        /**
         * Only ASCII A–Z and a–z count, so accented letters are rejected by validatePassword.
         */
        private boolean isLetter(int c) {
            return 'A' <= c && c <= 'Z' || 'a' <= c && c <= 'z';
        }

        /**
         * 检查短信验证码和密码是否为空，再校验密码格式
         */
        private boolean validateSmsAndPassword() {
            boolean ret = false;

            // Checks are ordered SMS code, password presence, then password rules, so the user
            // sees one toast per press.
            if (TextUtils.isEmpty(smsInput.getText().toString())) {
                ActivityHelper.showToast(RegisterActivity.this, getResources().getString(R.string.passport_msg_sms_null));

            } else if (TextUtils.isEmpty(passwordInput.getText().toString())) {
                ActivityHelper.showToast(RegisterActivity.this, getResources().getString(R.string.passport_msg_password_null));
            } else {
                ret = validatePassword();
            }

            return ret;
        }

        private boolean validatePassword() {
            boolean ret = false;
            String password = passwordInput.getText().toString();
            // Length must be 6 to 16 characters; the watcher already caps input at 16, so this
            // mainly rejects short passwords.
            if (!TextUtils.isEmpty(password) && password.length() <= 16 && password.length() >= 6) {
                HashSet<String> pwdStrength = new HashSet<String>();
                // Each character must be a digit, an ASCII letter or one of the listed symbols;
                // any other character, such as a space, shows the invalid-symbol toast and returns
                // false at once.
                for (int i = 0; i < password.length(); i++) {
                    char c = password.charAt(i);
                    if (Character.isDigit(c)) {
                        pwdStrength.add("number");
                    } else if (isLetter(c)) {
                        pwdStrength.add("letter");
                    } else if ("~!@#$%^&*(){}[]:\\\";',.?|".contains(String.valueOf(c))) {
                        pwdStrength.add("symbol");
                    } else {
                        ActivityHelper.showToast(RegisterActivity.this, getResources().getString(R.string.passport_msg_password_symbol_invalid));
                        return ret;
                    }
                }

                // At least two kinds are needed: "abc123" yields letter and number and passes,
                // while "abcdef" yields only letter and shows the letter-only toast.
                if (pwdStrength.size() < 2) {
                    if (pwdStrength.contains("number")) {
                        ActivityHelper.showToast(RegisterActivity.this, getResources().getString(R.string.passport_msg_password_digit_only));
                    } else if (pwdStrength.contains("letter")) {
                        ActivityHelper.showToast(RegisterActivity.this, getResources().getString(R.string.passport_msg_password_letter_only));
                    } else if (pwdStrength.contains("symbol")) {
                        ActivityHelper.showToast(RegisterActivity.this, getResources().getString(R.string.passport_msg_password_symbol_only));
                    }
                } else {
                    ret = true;
                }
            } else {
                ActivityHelper.showToast(RegisterActivity.this, getResources().getString(R.string.passport_msg_password_length_invalid));
            }
            return ret;
        }

        public String getSmsCode() {
            return smsInput.getText().toString();
        }

        @Override
        public void onClearClicked(View view, boolean hasFocus) {
            // Only the password field is tracked; the event name depends on focus, as on the phone
            // screen.
            if (view.equals(passwordInput)) {
                if (hasFocus) {
                    PageTracker.trackClick("page_regpassport2", "YKRegisterPasswordInputClearClick", "a2h21.8281891.4.1");
                } else {
                    PageTracker.trackClick("page_regpassport2", "YKRegisterPasswordInputFrameClick", "a2h21.8281891.3.1");
                }
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The superclass limits the captcha and updates the button; the SMS code and password
            // limits follow.
            super.afterTextChanged(editable);
            //短信的输入框输入
            String tempSms = smsInput.getText().toString();
            // The SMS code is capped at 6 characters and the password at 16; the trimming setText
            // re-enters this method, which then finds both within bounds.
            if (tempSms != null && tempSms.length() > 6) {
                tempSms = tempSms.substring(0, 6);
                smsInput.setText(tempSms);
                smsInput.setSelection(tempSms.length());
            }

            //密码的输入框输入
            String tempPassword = passwordInput.getText().toString();
            if (tempPassword != null && tempPassword.length() > 16) {
                tempPassword = tempPassword.substring(0, 16);
                passwordInput.setText(tempPassword);
                passwordInput.setSelection(tempPassword.length());
            }
        }

        @Override
        protected void initStepViews(Context context) {
            super.initStepViews(context);
            backButton = (ImageView) root.findViewById(R.id.passport_titlebar_left_image);
            backButton.setImageResource(R.drawable.passport_back);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(this);

            // The text sign-in and close items from the shared title bar are hidden here; only the
            // back image is shown.
            root.findViewById(R.id.passport_titlebar_left).setVisibility(View.GONE);
            root.findViewById(R.id.passport_titlebar_right).setVisibility(View.GONE);
            smsInput = (EditText) root.findViewById(R.id.passport_sms_code);
            // A click listener on the SMS field only records a tracking event.
            smsInput.setOnClickListener(this);
            smsInput.setHint(R.string.passport_hint_sms_register);
            smsButton = (CountingText) root.findViewById(R.id.passport_get_sms);
            smsButton.setDefaultText(getResources().getString(R.string.passport_get_sms_register));
            smsButton.setOnClickListener(this);
            passwordInput = (ClearableEditText) root.findViewById(R.id.passport_password);
            passwordInput.setListener(this);
            // The password variation makes the field masked text.
            passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            submitButton.setDefaultText(getResources().getString(R.string.passport_register_complete));

            smsInput.addTextChangedListener(this);
            passwordInput.addTextChangedListener(this);
        }

        @Override
        public boolean isFilled() {
            // Both the SMS code and the password must be non-empty to enable the register button;
            // the captcha is not required here.
            return !TextUtils.isEmpty(smsInput.getText().toString()) && !TextUtils.isEmpty(passwordInput.getText().toString());
        }

        public void clearSmsCode() {
            smsInput.setText("");
        }

        public String getPassword() {
            return passwordInput.getText().toString();
        }

        public void clearPassword() {
            passwordInput.setText("");
        }

        /**
         * A running countdown is also what proceedToNextStep and sendSmsCode use to avoid sending
         * a second code.
         */
        public boolean isCountingDown() {
            return smsButton.isCounting();
        }

        public void startCountdown() {
            smsButton.startCounting();
        }

        public void resetCountdown() {
            smsButton.resetCounting();
        }

        public void stopCountdown() {
            smsButton.stopCounting();
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);
            if (view == backButton) {
                // Going back keeps both screens and their inputs; only step and the animation
                // change.
                returnToPhoneStep();
                PageTracker.trackClick("page_regpassport2", "YKRegisterReturnClick", "a2h21.8281891.5.1");
            } else if (view == smsButton) {
                // When the captcha is showing it must be filled before an SMS can be requested.
                if (captchaArea.getVisibility() == View.VISIBLE && TextUtils.isEmpty(captchaInput.getText().toString())) {
                    ActivityHelper.showToast(RegisterActivity.this, getResources().getString(R.string.passport_msg_captcha_null));
                } else {
                    sendSmsCode();
                    PageTracker.trackClick("page_regpassport2", "YKRegisterSendCodeClick", "a2h21.8281891.1.1");
                }
            } else if (view == submitButton) {
                if (!submitButton.isLoading()) {
                    if (validateSmsAndPassword()) {
                        String captcha = null;
                        String captchToken = null;
                        // Loading starts before submitRegister, so a second press is ignored by
                        // the isLoading check.
                        submitButton.startLoading();
                        // The captcha pair is sent only while the captcha area is visible;
                        // otherwise both stay null.
                        if (passwordStep.isCaptchaVisible()) {
                            captchToken = passwordStep.getCaptchaToken();
                            captcha = passwordStep.getCaptchaText();
                        }
                        submitRegister(phoneStep.getPhone(), passwordStep.getSmsCode(), passwordStep.getPassword(), captcha, captchToken, null);
                    }
                }
            } else if (view == smsInput) {
                PageTracker.trackClick("page_regpassport2", "YKRegisterCodeInputFrameClick", "a2h21.8281891.2.1");
            }
        }

        @Override
        public void onInputMethodHide() {
            // The mirror of the phone screen's handler: this screen animates only on step 1 and
            // otherwise sets its logo size at once.
            if (inputMethodShown) {
                inputMethodShown = false;
                if (step == 1) {
                    logoAnimator.startCollapse();
                } else if (step == 0) {
                    LinearLayout.LayoutParams ppp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, logoAnimator.logoHeight);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(logoAnimator.logoSize, logoAnimator.logoSize);
                    lp.gravity = Gravity.CENTER;
                    logoArea.setLayoutParams(ppp);
                    logo.setLayoutParams(lp);
                }
            }
        }

        @Override
        public void onInputMethodShown() {
            // On step 1 the logo animates open; on step 0 this hidden screen's logo area is set to
            // zero height.
            if (!inputMethodShown) {
                inputMethodShown = true;
                if (step == 1) {
                    logoAnimator.startExpand();
                } else if (step == 0) {
                    LinearLayout.LayoutParams ppp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(0, 0);
                    lp.gravity = Gravity.CENTER;
                    logoArea.setLayoutParams(ppp);
                    logo.setLayoutParams(lp);
                }
            }
        }
    }

    final boolean enterPasswordStep() {
        boolean ret = false;
        // The step check makes repeat calls harmless; adding passwordStep a second time would
        // throw because it would already have a parent.
        if (step == 0) {
            // The key is region code plus phone, so the same digits under a different region
            // produce a different key.
            lastAccountKey = regionInfo.code + phoneStep.getPhone();
            rootLayout.addView(passwordStep);
            // Focus moves to the new screen so input goes to it rather than to the phone screen
            // underneath.
            passwordStep.requestFocus();
            step = 1;
            Animation slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.passport_slide_in_right);
            slideInAnimation.setAnimationListener(new SlideInListener(this));
            passwordStep.startAnimation(slideInAnimation);
            ret = true;
            // Called after step becomes 1, so the password page is the one tracked.
            trackPageView();
        }
        return ret;
    }

    private boolean returnToPhoneStep() {
        boolean ret = false;
        // step returns to 0 before the slide-out starts, so keyboard callbacks and tracking during
        // the animation already treat the phone screen as active.
        if (step == 1) {
            step = 0;
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.passport_slide_out_right);
            animation.setAnimationListener(new SlideOutListener(this));
            passwordStep.startAnimation(animation);
            trackPageView();
            ret = true;
        }
        return ret;
    }

    private void trackPageView() {
        // Closing and reopening the page view makes each screen count as its own page, though both
        // live in one activity.
        PageTracker.pageDisappear(this);
        PageTracker.pageAppear(this);
        if (step == 0) {
            PageTracker.trackPage(this, "page_regpassport", "a2h21.8280573", null);
        } else {
            PageTracker.trackPage(this, "page_regpassport2", "a2h21.8281891", null);
        }
    }

    private void proceedToNextStep() {
        // If a code is still counting down for the same region and number that entered the
        // password screen last time, the user goes straight back to it with no network call; any
        // change of region or number runs the existence check again.
        if (passwordStep.isCountingDown() && TextUtils.equals(lastAccountKey, regionInfo.code + phoneStep.getPhone())) {
            enterPasswordStep();
        } else {
            PassportExistCallback callback = new PassportExistCallback(this);
            // The loading state blocks further presses until PassportExistCallback decides the
            // outcome.
            phoneStep.startLoading();
            checkPassportExist(callback);
        }
    }

    final void sendSmsCode() {
        // While a countdown runs, a repeat tap sends nothing.
        if (!passwordStep.isCountingDown()) {
            String phone = phoneStep.getPhone();
            SMSData smsData = new SMSData();
            smsData.mRequestType = "register";
            smsData.mMobile = phone;
            smsData.mRegion = regionInfo.region;
            // The countdown starts before the request is sent, so taps made while the request is
            // pending are also blocked.
            passwordStep.startCountdown();
            PassportManager.getInstance().sendSMS(new SmsCallback(this), smsData);
        }
    }

    @Override
    public void onLastFragmentRemoved() {
        super.onLastFragmentRemoved();
        if (step == 0) {
            PageTracker.trackPage(this, "page_regpassport", "a2h21.8280573", null);
        } else {
            PageTracker.trackPage(this, "page_regpassport2", "a2h21.8281891", null);
        }
    }

    @Override
    public void onRegionSelected(CountrySelectFragment.Country region) {
        // The phone screen updates its labels and clears the number before the stored region is
        // replaced.
        phoneStep.setRegion(region.name, region.code);
        regionInfo = region;
    }

    @Override
    public void onBackPressed() {
        // On the password screen, back returns to the phone screen and is consumed; only on the
        // phone screen does the normal back handling run.
        if (!returnToPhoneStep()) {
            super.onBackPressed();
            // After back handling, a launcher-started registration with no fragments left tells
            // the configured listener that the app is exiting.
            if (!hasFragments() && TextUtils.equals(fromSource, "launcher")) {
                IAuthorizeListener listener = PassportManager.getInstance().getConfig().mListener;
                if (listener != null) {
                    listener.onExitApp();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the library is not set up, the activity finishes without calling initViews, leaving
        // the views and handler null; onDestroy checks each for null for this case.
        if (!PassportManager.getInstance().isInitialized()) {
            ActivityHelper.handleNotInitialized(this);
            finish();
        } else {
            if (getIntent() != null) {
                Bundle bundle = getIntent().getExtras();
                if (bundle != null) {
                    // The source is read before initViews because the phone screen uses it while
                    // being built to hide its close button.
                    fromSource = bundle.getString("from");
                }
            }
            initViews();
        }
    }

    @Override
    protected void onDestroy() {
        // The notice icon download is cancelled and the SMS countdown stopped, so neither reaches
        // views after destruction.
        if (phoneStep != null) {
            phoneStep.cancelNoticeLoad();
        }
        if (passwordStep != null) {
            passwordStep.stopCountdown();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onInputMethodHide() {
        // Both screens always get the event; each one checks step to choose between animating and
        // resizing at once.
        phoneStep.onInputMethodHide();
        passwordStep.onInputMethodHide();
    }

    @Override
    public void onInputMethodShown() {
        phoneStep.onInputMethodShown();
        passwordStep.onInputMethodShown();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ViewTreeObserver observer = getWindow().getDecorView().getViewTreeObserver();
        // layoutListener exists only on dense screens; elsewhere this and onResume skip
        // registration.
        if (observer != null && layoutListener != null) {
            observer.removeGlobalOnLayoutListener(layoutListener);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ViewTreeObserver observer = getWindow().getDecorView().getViewTreeObserver();
        // The listener is registered only while the activity is resumed and removed in onPause, so
        // keyboard detection stops in the background.
        if (observer != null && layoutListener != null) {
            observer.addOnGlobalLayoutListener(layoutListener);
        }
        // Tracking uses the current step, so returning to the app reports whichever screen was
        // left open.
        if (step == 0) {
            PageTracker.trackPage(this, "page_regpassport", "a2h21.8280573", null);
        } else {
            PageTracker.trackPage(this, "page_regpassport2", "a2h21.8281891", null);
        }
    }

    /**
     * A terms link in the protocol text; it opens its URL in a WebViewFragment with the given
     * title.
     */
    private class UrlSpan extends ClickableSpan {
        private String url;
        private String title;

        public UrlSpan(String url, String title) {
            this.url = url;
            this.title = title;
        }

        @Override
        public void onClick(View view) {
            showWebPage(url, title);
            PassportConfig config = PassportManager.getInstance().getConfig();
            // The tracking event is chosen by comparing with the configured URLs; a URL that
            // matches neither is opened but not tracked.
            if (TextUtils.equals(url, config.mAgreementUrl)) {
                PageTracker.trackClick("page_regpassport", "YKRegisterUserAgreementClick", "a2h21.8280573.8.1");
            } else if (TextUtils.equals(url, config.mCopyrightUrl)) {
                PageTracker.trackClick("page_regpassport", "YKRegisterCopyrightAgreementClick", "a2h21.8280573.9.1");
            }
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            // The superclass is not called, so the default link color and underline are not
            // applied and the text keeps its own style; only shadows are removed.
            paint.clearShadowLayer();
        }
    }
}
