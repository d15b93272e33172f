/*
 * Runs a sign-in screen with two modes, password and SMS code, plus a bar of third-party sign-in
 * buttons. Text watchers and click handlers keep the login button's enabled state, the field
 * length limits and a remembered account per mode in step with what the user types. A tap on the
 * login button goes through validateInput and then to an asynchronous LoginTask. Outcomes arrive
 * as Messages in handleMessage on the Handler built in initViews, which stops spinners and shows
 * errors, a captcha, a web page, or an SMS-verify or account-binding fragment over the root view.
 * LogoAnimator, driven by the same Handler, shrinks and restores the logo area as the soft
 * keyboard appears and hides.
 */
package com.youku.usercenter.passport.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.verificationsdk.ui.VerifyActivity;
import com.alibaba.verificationsdk.ui.VerifyType;
import com.youku.usercenter.passport.NoticeManager;
import com.youku.usercenter.passport.PassportConfig;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.R;
import com.youku.usercenter.passport.callback.SNSLoginCallback;
import com.youku.usercenter.passport.data.LoginData;
import com.youku.usercenter.passport.data.RegisterData;
import com.youku.usercenter.passport.data.SMSData;
import com.youku.usercenter.passport.data.SNSLoginData;
import com.youku.usercenter.passport.dialog.MessageDialog;
import com.youku.usercenter.passport.fragment.CountrySelectFragment;
import com.youku.usercenter.passport.fragment.CountrySelectFragment.Country;
import com.youku.usercenter.passport.fragment.CountrySelectFragment.CountrySelectListener;
import com.youku.usercenter.passport.fragment.SmsVerifyFragment;
import com.youku.usercenter.passport.fragment.SnsBindFragment;
import com.youku.usercenter.passport.fragment.SnsMaskedMobileFragment;
import com.youku.usercenter.passport.fragment.WebViewFragment;
import com.youku.usercenter.passport.listener.GlobalLayoutListener;
import com.youku.usercenter.passport.listener.GlobalLayoutListener.IInputMethodShown;
import com.youku.usercenter.passport.listener.IAuthorizeListener;
import com.youku.usercenter.passport.net.ImageLoader;
import com.youku.usercenter.passport.notice.NoticeInfo;
import com.youku.usercenter.passport.result.LoginResult;
import com.youku.usercenter.passport.result.SNSLoginResult;
import com.youku.usercenter.passport.result.UserInfo;
import com.youku.usercenter.passport.sns.AlipayLoginProvider;
import com.youku.usercenter.passport.sns.QqLoginProvider;
import com.youku.usercenter.passport.sns.SnsLoginProvider;
import com.youku.usercenter.passport.sns.TaobaoLoginProvider;
import com.youku.usercenter.passport.sns.WechatLoginProvider;
import com.youku.usercenter.passport.sns.WeiboLoginProvider;
import com.youku.usercenter.passport.statistics.PageTracker;
import com.youku.usercenter.passport.util.ActivityHelper;
import com.youku.usercenter.passport.util.AssetUtils;
import com.youku.usercenter.passport.util.CommonUtil;
import com.youku.usercenter.passport.util.ErrorLogger;
import com.youku.usercenter.passport.view.ClearableEditText;
import com.youku.usercenter.passport.view.ClearableEditText.OnClearListener;
import com.youku.usercenter.passport.view.CountingText;
import com.youku.usercenter.passport.view.LoadingButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录Activity类。
 *
 * 输入项检查：
 * 1. 如果选择登录方式为密码登入时，账号和密码均不能为空，需要验证码时验证码也不能为空。
 * 2. 如果选择登录方式为短信验证码登入时，手机和短信验证码均不能为空，且验证手机号。
 */
public class LoginActivity extends BaseActivity implements Callback, TextWatcher, OnClickListener,
		OnFocusChangeListener, CountrySelectListener, IInputMethodShown, OnClearListener {

	// 当前登录方式：0 为密码登录，1 为短信登录
	int loginMode = 0;

	// 是否需要显示验证码
	boolean captchaRequired = false;

	// 国家选择
	CountrySelectFragment.Country selectedCountry;

	// 登录按钮
	LoadingButton loginButton;

	// 验证码输入框
	private EditText captchaInput;

	// 验证码图片
	private ImageView captchaImage;

	// 验证码刷新按钮
	ImageView captchaRefresh;

	// 验证码图片数据
	byte[] captchaImageBytes;

	// 验证码失效任务
	private Runnable captchaTimeoutTask;

	// 验证码框
	private View captchaArea;

	// 标题
	private TextView titleText;

	// 关闭按钮
	private ImageView closeButton;

	// 注册
	private TextView registerButton;

	// 国家选择框
	private View regionArea;

	// 国家名
	private TextView regionDesc;

	// 国家代码
	private TextView regionCode;

	// 第三方登录按钮所在区域
	private LinearLayout thirdPartyContainer;

	// LOGO区域
	private View logoArea;

	// LOGO
	private ImageView appLogo;

	// 登录类型切换区域
	private TextView loginTypeSwitch;

	// 短信验证码Button
	private CountingText getSmsButton;

	// 短信验证码
	private EditText smsCodeInput;

	// 密码部分
	private View passwordArea;

	// 登录类型:用户名或手机输入框
	private ClearableEditText accountInput;

	// 登录类型:密码输入框
	private ClearableEditText passwordInput;

	// 忘记密码
	private TextView forgetPasswordButton;

	// 短信区域
	private View smsArea;

	// 顶部通知
	private View topNotice;

	// 顶部通知：图标
	private ImageView topNoticeType;

	// 短信登录时输入的手机号
	private String smsAccount;

	// 密码登录时输入的账号
	private String savedAccount;

	/**
	 * URL of the top notice. It is set in initTopNotice only when a notice exists, and a tap on
	 * the notice passes it to openWebPage, which does nothing for an empty value.
	 */
	private String noticeUrl;

	// 第三方登录
	SnsLoginBar snsLoginBar;

	/**
	 * Built once in initViews, registered with PassportManager and handed to every provider's
	 * login call, so all third-party results go to this one object.
	 */
	private SNSLoginCallback<SNSLoginResult> snsLoginCallback;

	/**
	 * Created only when the screen density is at least 2. onResume and onStop attach and detach it
	 * only when it is non-null, so on low-density screens the keyboard callbacks, and with them
	 * logoAnimator, are never used.
	 */
	private GlobalLayoutListener layoutListener;

	/**
	 * Held so onDestroy can cancel a top-notice image download that is still running; it stays
	 * null when the notice has no image URL.
	 */
	private ImageLoader topNoticeLoader;

	String extraData;

	/**
	 * Taken from the "passport" extra. When non-empty it overrides the remembered last login type
	 * and the screen opens in SMS mode with this number.
	 */
	private String extraPassport; // 外部传进来的passport

	/**
	 * Taken from the "region" extra and used only together with extraPassport to preselect a
	 * country by region code.
	 */
	private String extraRegion; // 外部传进来的region

	/**
	 * Not opened anywhere in this class; dismissPopup closes it, when set, on every click and
	 * whenever the keyboard appears.
	 */
	PopupWindow popupWindow;

	/**
	 * Its callback is this activity, so every Message posted to it arrives in handleMessage. It
	 * also runs the captcha timeout and the LogoAnimator frames. onDestroy empties its queue and
	 * sets it to null.
	 */
	Handler handler;

	// 从哪里启动进来的, 比如 launcher ，或者其它地方
	String fromSource;

	// logo动画
	private LogoAnimator logoAnimator;

	/**
	 * Absorbs repeated show or hide reports, so an animation starts only when the keyboard state
	 * really changes.
	 */
	private boolean inputMethodShown = false; // 软键盘是否已弹出

	//登入类型
	String loginType;

	/**
	 * 切换登入形式
	 * 
	 * @param mode
	 *            0 为密码登录，1 为短信登录
	 */
	private void switchLoginMode(int mode) {
		// loginMode is set before setText because, once the watchers are attached, setText fires
		// afterTextChanged, which stores the text into the remembered account of the current mode.
		// Setting the mode first makes that write go back into the same mode's field instead of
		// overwriting the other mode's account.
		if (mode == 0) {
			loginMode = 0;
			titleText.setText(this.getResources().getString(R.string.passport_login_password));
			accountInput.setHint(this.getResources().getString(R.string.passport_login_password_hint));
			accountInput.setInputType(InputType.TYPE_CLASS_TEXT);
			accountInput.setText(savedAccount);
			// Puts the cursor at the end of the restored account; a null account leaves the field
			// empty with the cursor at 0.
			accountInput.setSelection(savedAccount == null ? 0 : savedAccount.length());
			regionArea.setVisibility(View.GONE);
			passwordArea.setVisibility(View.VISIBLE);
			forgetPasswordButton.setVisibility(View.VISIBLE);
			smsArea.setVisibility(View.GONE);
			loginTypeSwitch.setText(this.getResources().getString(R.string.passport_login_sms));
			// The captcha row comes back on a return to password mode only while captchaRequired
			// is still set.
			if (captchaRequired) {
				captchaArea.setVisibility(View.VISIBLE);
			} else {
				captchaArea.setVisibility(View.GONE);
			}
			// requestLayout on the decor view re-measures the whole window after several areas
			// changed visibility at once.
			this.getWindow().getDecorView().requestLayout();
		} else if (mode == 1) {
			// SMS mode shows the region picker and a numeric keypad and always hides the captcha
			// row, because only the password path checks a captcha.
			loginMode = 1;
			titleText.setText(this.getResources().getString(R.string.passport_login_sms));
			accountInput.setHint(this.getResources().getString(R.string.passport_login_sms_hint));
			accountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			accountInput.setText(smsAccount);
			accountInput.setSelection(smsAccount == null ? 0 : smsAccount.length());
			regionArea.setVisibility(View.VISIBLE);
			passwordArea.setVisibility(View.GONE);
			forgetPasswordButton.setVisibility(View.GONE);
			smsArea.setVisibility(View.VISIBLE);
			loginTypeSwitch.setText(this.getResources().getString(R.string.passport_login_password));
			captchaArea.setVisibility(View.GONE);
			this.getWindow().getDecorView().requestLayout();
		}
		// Re-evaluated on every switch because isInputComplete needs different fields in each
		// mode.
		updateLoginButton();
	}

	/**
	 * 显示登录失败的错误信息。
	 * 
	 * @param reasonCode
	 *            登录失败的错误码。
	 * @param reason
	 *            登录失败的原因文本，直接显示给用户。
	 */
	private void showLoginError(int reasonCode, String reason) {
		// Error codes are grouped by what gets cleared and how the reason is shown; any code not
		// listed falls to a plain toast.
		switch (reasonCode) {
		// These four codes clear the captcha field and then fall through, with no break, into the
		// same one-button dialog used for 313 and 744.
		case 307:
		case 502:
		case 590:
		case 644:
			captchaInput.setText("");
		case 313:
		case 744:
			// The dialog is skipped while the activity is finishing, so no dialog is attached to a
			// window that is closing.
			if (!this.isFinishing()) {
				MessageDialog dialog = new MessageDialog(this);
				dialog.setSingleButton(true);
				dialog.setPositiveText(this.getResources().getString(R.string.passport_dialog_known));
				dialog.setMessage(reason);
				dialog.setPositiveListener(new KnownClickListener(this, dialog));
				dialog.show();
			}
			break;
		// 509 clears the captcha like the group above but reports the reason with a toast instead
		// of a dialog.
		case 509:
			captchaInput.setText("");
			ActivityHelper.showToast(this, reason);
			break;
		// These three codes only reveal the captcha refresh button; the reason text is not shown.
		case 510:
		case 511:
		case 512:
			captchaRefresh.setVisibility(View.VISIBLE);
			break;
		// 567 clears both the password and the captcha before the toast, so the user must type
		// both again.
		case 567:
			passwordInput.setText("");
			captchaInput.setText("");
			ActivityHelper.showToast(this, reason);
			break;
		case 799:
			// 建议重置密码
			if (!this.isFinishing()) {
				// Two-button dialog: the positive button goes through ResetPasswordListener, the
				// negative through CancelClickListener.
				MessageDialog dialog = new MessageDialog(this);
				dialog.setPositiveText(this.getResources().getString(R.string.passport_reset_password));
				dialog.setNegativeText(this.getResources().getString(R.string.passport_cancel));
				dialog.setMessage(reason);
				dialog.setPositiveListener(new ResetPasswordListener(this, dialog));
				dialog.setNegativeListener(new CancelClickListener(this, dialog));
				dialog.show();
			}
			break;
		default:
			ActivityHelper.showToast(this, reason);
			break;
		}
	}

	/**
	 * Button点击事件。
	 */
	@Override
	public void onClick(View v) {
		// Any click closes the popup first, whichever view was hit.
		dismissPopup();
		if (v == closeButton) {
			// 关闭按钮
			this.finish();

			// 记录日志
			if (loginMode == 0) {
				PageTracker.trackClick("page_loginpassport", "YKSignInCloseClick", "a2h21.8280571.12.1");
			} else {
				PageTracker.trackClick("page_loginpassport", "YKQuickSignInCloseClick", "a2h21.8280571.21.1");
			}
		} else if (v == registerButton) {
			// 注册按钮
			Intent intent = new Intent();
			// The register screen class comes from the passport config.
			// FLAG_ACTIVITY_FORWARD_RESULT hands this activity's result target on to it, and this
			// screen finishes so back does not land here again.
			intent.setClass(this, PassportManager.getInstance().getConfig().mRegisterActivity);
			intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			intent.putExtra("from", fromSource);
			this.startActivity(intent);
			this.finish();
			// getIdentifier looks the animations up by name in the host package first, so a host
			// app can supply its own; a result of 0 means not found and falls back to the passport
			// R resources.
			int animId = this.getResources().getIdentifier("passport_slide_in_right", "anim", this.getPackageName());
			int animStayId = this.getResources().getIdentifier("passport_stay_out", "anim", this.getPackageName());
			this.overridePendingTransition(animId == 0 ? R.anim.passport_slide_in_right : animId,
					animStayId == 0 ? R.anim.passport_stay_out : animStayId);

			// 记录日志
			if (loginMode == 0) {
				PageTracker.trackClick("page_loginpassport", "YKSignInRegisterClick", "a2h21.8280571.11.1");
			} else {
				PageTracker.trackClick("page_loginpassport", "YKQuickSignInRegisterClick", "a2h21.8280571.20.1");
			}
		} else if (v == forgetPasswordButton) {
			// 忘记密码
			this.openWebPage(PassportManager.getInstance().getConfig().mForgetPasswordUrl,
					this.getResources().getString(R.string.passport_forget_password), false);

			// 记录日志
			PageTracker.trackClick("page_loginpassport", "YKSignInPasswordForgetClick", "a2h21.8280571.4.1");
		} else if (v == loginButton) {
			// 登入按钮
			// Locks login button to prevent from repeating login
			if (!loginButton.isLoading()) {
				// Checks input
				if (validateInput()) {
					// startLoading runs only after validateInput passes. The isLoading check above
					// then drops further taps until a handleMessage case calls stopLoading.
					loginButton.startLoading();
					// 登入
					submitLogin(accountInput.getText().toString(), passwordInput.getText().toString(),
							smsCodeInput.getText().toString(), captchaInput.getText().toString(), null);
				}
			}

			// 记录日志
			if (loginMode == 0) {
				// The tap is logged whether or not validation passed.
				PageTracker.trackClick("page_loginpassport", "YKSignInButtonClick", "a2h21.8280571.9.1");
			} else {
				PageTracker.trackClick("page_loginpassport", "YKQuickSignInButtonClick", "a2h21.8280571.18.1");
			}
		} else if (v == loginTypeSwitch) {
			// 切换登入方式
			switch (loginMode) {
			// Each case moves to the other mode and logs the tap under an event named for the mode
			// being left.
			case 0:
				switchLoginMode(1);

				// 记录日志
				PageTracker.trackClick("page_loginpassport", "YKSignInQuickSignInButtonClick", "a2h21.8280571.10.1");
				break;
			case 1:
				switchLoginMode(0);

				// 记录日志
				PageTracker.trackClick("page_loginpassport", "YKQuickSignInSignInButtonClick", "a2h21.8280571.19.1");
				break;
			}
		} else if (v == captchaImage || v == captchaRefresh) {
			// 刷新验证码按钮
			PassportManager.getInstance().refreshCaptcha(new CaptchaRefreshCallback(this), "login");
		} else if (v == getSmsButton) {
			// 短信验证码
			if (CommonUtil.isValidMobile(this, accountInput.getText().toString(), selectedCountry)) {
				// sendSms runs only for a number CommonUtil accepts for selectedCountry; the tap
				// is logged either way.
				sendSms();
			}

			// 记录日志
			PageTracker.trackClick("page_loginpassport", "YKQuickSignInSendCodeClick", "a2h21.8280571.16.1");
		} else if (v == regionArea) {
			// 国家选择
			openRegionChooser();

			// 记录日志
			PageTracker.trackClick("page_loginpassport", "YKQuickSignInPhoneRegionChoose", "a2h21.8280571.13.1");
		} else if (v == topNotice) {
			// 顶部通知
			this.openWebPage(this.noticeUrl, null, false);
		} else if (v == captchaInput) {
			// 记录日志
			PageTracker.trackClick("page_loginpassport", "YKSignInCaptchaInput", "a2h21.8280571.7.1");
		} else if (v == smsCodeInput) {
			// 记录日志
			PageTracker.trackClick("page_loginpassport", "YKQuickSignInCodeInputFrameClick", "a2h21.8280571.17.1");
		}
	}

	/**
	 * Called by ClearableEditText; notEmpty separates a tap on the clear button from a tap on an
	 * empty field. The account field logs under different events for each mode, and only the
	 * account and password fields register this listener.
	 */
	@Override
	public void onClearClicked(View cleared, boolean notEmpty) {
		if (cleared.equals(accountInput)) {
			if (loginMode == 0) {
				// 密码登录－账号输入框
				if (notEmpty) {
					// 点击清除按钮
					PageTracker.trackClick("page_loginpassport", "YKSignInPassportInputClearClick",
							"a2h21.8280571.2.1");
				} else {
					// 点击输入栏
					PageTracker.trackClick("page_loginpassport", "YKSignInPassportInputFrameClick",
							"a2h21.8280571.1.1");
				}
			} else {
				// 短信登录－手机号输入框
				if (notEmpty) {
					// 点击清除按钮
					PageTracker.trackClick("page_loginpassport", "YKQuickSignInPhoneInputClearClick",
							"a2h21.8280571.15.1");
				} else {
					// 点击输入栏
					PageTracker.trackClick("page_loginpassport", "YKQuickSignInPhoneInputFrameClick",
							"a2h21.8280571.14.1");
				}
			}
		} else if (cleared.equals(passwordInput)) {
			// 密码登录，密码输入框
			if (notEmpty) {
				// 点击清除按钮
				PageTracker.trackClick("page_loginpassport", "YKSignInPasswordInputClearClick",
						"a2h21.8280571.5.1");
			} else {
				// 点击输入栏
				PageTracker.trackClick("page_loginpassport", "YKSignInPasswordInputFrameClick",
						"a2h21.8280571.3.1");
			}
		}
	}

	@Override
	public void onCountrySelected(Country country) {
		// When a SnsBindFragment is present under its class-name tag and implements the listener,
		// the choice goes to it and this screen's own region stays unchanged.
		Fragment fragment = getFragmentManager().findFragmentByTag(SnsBindFragment.class.getSimpleName());
		if (fragment != null && fragment instanceof CountrySelectListener) {
			// 如果 SnsBindFragment 在显示，交给它处理这个回调
			((CountrySelectListener) fragment).onCountrySelected(country);
		} else {
			// 选择国家后显示对应的国家名和国家代码，并清空输入
			if (regionDesc != null) {
				regionDesc.setText(country.name);
			}
			if (regionCode != null) {
				regionCode.setText(country.code);
			}
			// Clearing the SMS code and the account means a number typed under the old region is
			// never submitted with the new one.
			selectedCountry = country;
			smsCodeInput.setText("");
			accountInput.setText("");
		}
	}

	/**
	 * One watcher serves all four inputs, so every limit below is checked on each change,
	 * whichever field fired.
	 */
	@Override
	public void afterTextChanged(Editable s) {
		// Runs first so the button reflects the new text; a truncating setText below re-enters
		// this method and updates it again.
		updateLoginButton();

		// 限制输入
		String str;

		// 手机号码11位
		if (loginMode == 1) {
			// In SMS mode the text is saved to smsAccount before trimming, and the trimming
			// setText re-enters here and stores the trimmed value. A pasted 12-digit number is cut
			// to its first 11 digits.
			str = accountInput.getText().toString();
			smsAccount = str;
			if (str.length() > 11) {
				str = str.substring(0, 11);
				accountInput.setText(str);
				accountInput.setSelection(str.length());
			}
		} else if (loginMode == 0) {
			str = accountInput.getText().toString();
			// In password mode the account is only remembered, with no length limit.
			savedAccount = str;
		}

		// 验证码4位
		str = captchaInput.getText().toString();
		if (str != null && str.length() > 4) {
			str = str.substring(0, 4);
			captchaInput.setText(str);
			captchaInput.setSelection(str.length());
		}

		// 短信验证码6位
		str = smsCodeInput.getText().toString();
		if (str != null && str.length() > 6) {
			str = str.substring(0, 6);
			smsCodeInput.setText(str);
			smsCodeInput.setSelection(str.length());
		}

		// 密码16位
		str = passwordInput.getText().toString();
		if (str != null && str.length() > 16) {
			str = str.substring(0, 16);
			passwordInput.setText(str);
			passwordInput.setSelection(str.length());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	/**
	 * Dispatches on msg.what, and each case casts obj to its own type, so a sender must pair every
	 * what value with the matching payload.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// For failures, arg2 says which request failed: 2 stops the login spinner, 1 stops the SMS
		// countdown, any other value stops neither. arg1 is the error code and obj the text passed
		// to showLoginError.
		case 0:
			// 请求失败
			if (msg.arg2 == 2) {
				loginButton.stopLoading();
			} else if (msg.arg2 == 1) {
				getSmsButton.stop();
			}

			showLoginError(msg.arg1, (String) msg.obj);
			break;
		case 1:
			// 第三方登录后需要绑定
			loginButton.stopLoading();
			showSnsBindFragment((SNSLoginResult) msg.obj);
			break;
		case 2:
			//  需要短信验证
			loginButton.stopLoading();
			showVerifyFragment((LoginResult) msg.obj);
			break;
		case 3:
			// 展示验证码
			loginButton.stopLoading();
			// obj is a Long validity period in milliseconds, unboxed for showCaptcha.
			showCaptcha((Long) msg.obj);
			break;
		case 4:
			// 隐藏验证码
			this.hideCaptcha();
			break;
		case 5:
			loginButton.stopLoading();
			break;
		case 6: // 顶部通知图标
			// topNoticeType is null when there was no notice, so a late image is dropped.
			if (topNoticeType != null) {
				topNoticeType.setImageBitmap((Bitmap) msg.obj);
			}
			break;
		case 7: // 打开网页
			// The spinner stops before the page opens; the page gets the JS bridge, unlike the
			// notice and forgot-password pages.
			loginButton.stopLoading();
			this.openWebPage((String) msg.obj, null, true);
			break;
		default:
			break;
		}
		// Returning true marks every message as handled, including unknown what values.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every provider created so far receives each result before the base class handles it.
		snsLoginBar.dispatchActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// super runs first so an overlay fragment on the back stack is popped. Only when none
		// remain and the screen was started with from "launcher" is the host told to exit the app.
		super.onBackPressed();

		if (!this.hasFragments()) {
			// 关闭登入界面时，若从 launcher 启动，通知退出应用
			if (TextUtils.equals(fromSource, "launcher")) {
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

		// When the manager is not initialized the screen reports the failure and finishes before
		// any content is set, so no view field is assigned.
		if (!PassportManager.getInstance().isInitialized()) {
			ActivityHelper.showInitFailure(this);
			finish();
			return;
		}

		this.setContentView(R.layout.passport_login);

		// Extras are read before initViews, which needs fromSource to hide the close button and
		// extraPassport and extraRegion to choose the starting mode.
		if (this.getIntent() != null) {
			Bundle bundle = this.getIntent().getExtras();
			if (bundle != null) {
				extraPassport = bundle.getString("passport");
				extraRegion = bundle.getString("region");
				fromSource = bundle.getString("from");
			}
		}

		// 初始化界面
		this.initViews();
	}

	@Override
	protected void onDestroy() {
		// The queue is emptied first so a pending captcha timeout or logo frame does not run
		// against a destroyed screen. The null checks below also cover the early return in
		// onCreate, where none of these fields were set.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		super.onDestroy();
		if (getSmsButton != null) {
			// Stops the SMS countdown so it does not keep ticking after the screen is gone.
			getSmsButton.cancelTick();
		}
		// Called on every destroy of this screen, including the early-return path.
		PassportManager.getInstance().release();
		// 取消图片加载
		if (topNoticeLoader != null) {
			topNoticeLoader.cancel();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v == accountInput) {
			if (!hasFocus && !TextUtils.isEmpty(accountInput.getText().toString())
					&& loginMode == 1) {
				if (!CommonUtil.isValidMobile(this, accountInput.getText().toString(), selectedCountry)) {
				}
			}
		} else if (v == smsCodeInput) {
			// 记录日志
			if (hasFocus) {
				PageTracker.trackClick("page_loginpassport", "YKQuickSignInCodeInputFrameClick",
						"a2h21.8280571.17.1");
			}
		} else if (v == captchaInput) {
			// 记录日志
			if (hasFocus) {
				PageTracker.trackClick("page_loginpassport", "YKSignInCaptchaInput", "a2h21.8280571.7.1");
			}
		}
	}

	@Override
	public void onInputMethodHide() {
		// Fired by GlobalLayoutListener; startCollapse grows the logo area back to full size.
		if (this.inputMethodShown) {
			this.inputMethodShown = false;
			logoAnimator.startCollapse();
		}
	}

	@Override
	public void onInputMethodShown() {
		// The keyboard appearing closes the popup and starts shrinking the logo area to free space
		// for the inputs.
		if (!this.inputMethodShown) {
			this.dismissPopup();
			this.inputMethodShown = true;
			logoAnimator.startExpand();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is attached here and removed in onStop, so keyboard tracking runs only
		// while the screen is visible. A page view is logged on every resume.
		ViewTreeObserver observer = this.getWindow().getDecorView().getViewTreeObserver();
		if (observer != null && layoutListener != null) {
			observer.addOnGlobalLayoutListener(layoutListener);
		}

		// 记录页面
		PageTracker.trackPage(this, "page_loginpassport", "a2h21.8280571", null);
	}

	/**
	 * removeGlobalOnLayoutListener is the deprecated method name, hence the suppression.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onStop() {
		super.onStop();
		ViewTreeObserver observer = this.getWindow().getDecorView().getViewTreeObserver();
		if (observer != null && layoutListener != null) {
			observer.removeGlobalOnLayoutListener(layoutListener);
		}
	}

	@Override
	public void onLastFragmentRemoved() {
		// When the last overlay fragment closes, the login page view is logged again, as on
		// resume.
		super.onLastFragmentRemoved();

		// 记录页面
		PageTracker.trackPage(this, "page_loginpassport", "a2h21.8280571", null);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * 显示验证码。
	 * 
	 * @param time
	 *            验证码图片有效时间，以毫秒计。
	 */
	private void showCaptcha(long time) {
		// 显示验证码图片
		captchaArea.setVisibility(View.VISIBLE);
		// Hides the refresh button that a 510–512 error may have shown.
		captchaRefresh.setVisibility(View.GONE);
		try {
			// captchaImageBytes must be filled before message 3 is sent. A null array or an
			// undecodable image throws into the catch, which logs it and leaves the row visible
			// with no new image and no timeout.
			Bitmap bitmap = BitmapFactory.decodeByteArray(captchaImageBytes, 0, captchaImageBytes.length);
			captchaImage.setImageBitmap(bitmap);
			// 超过有效时间后，验证码图片失效
			handler.removeCallbacks(captchaTimeoutTask);
			handler.postDelayed(captchaTimeoutTask, time);

			// 记录日志
			PageTracker.trackExposure("page_loginpassport", "YKSignInCaptchaAppear", "a2h21.8280571.6.1");
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}

	/**
	 * 显示短信校验界面。
	 *
	 * @param loginResult
	 *            登录结果。
	 */
	private void showVerifyFragment(LoginResult loginResult) {
		// Focus is cleared and the keyboard hidden before the overlay slides in, so no field
		// behind it keeps input.
		if (!isFinishing()) {
			accountInput.clearFocus();
			smsCodeInput.clearFocus();
			captchaInput.clearFocus();
			ActivityHelper.hideSoftInput(this);
			FragmentManager manager = this.getFragmentManager();
			// The tag lookup stops a second verify screen from stacking if the message arrives
			// twice.
			if (manager.findFragmentByTag(SmsVerifyFragment.class.getSimpleName()) == null) {
				FragmentTransaction trans = manager.beginTransaction();
				Fragment verifyFragment = new SmsVerifyFragment();
				Bundle args = new Bundle();
				// passport is the text typed now, while mobile, region, masked number and ytid
				// come from the server's LoginResult.
				args.putString("passport", accountInput.getText().toString());
				args.putString("mobile", loginResult.mMobile);
				args.putString("region", loginResult.mRegion);
				args.putString("maskMobile", loginResult.mMaskMobile);
				args.putString("ytid", loginResult.mYtid);
				args.putString("login_type", loginType);
				verifyFragment.setArguments(args);
				trans.setCustomAnimations(R.animator.passport_slide_in_right, R.animator.passport_slide_out_right,
						R.animator.passport_slide_in_right, R.animator.passport_slide_out_right);
				trans.add(R.id.passport_root, verifyFragment, SmsVerifyFragment.class.getSimpleName());
				trans.addToBackStack(null);
				// commitAllowingStateLoss lets the transaction go through even after the activity
				// saved its state, at the cost of it not being restored if that state is later
				// reloaded.
				trans.commitAllowingStateLoss();
			}
		}
	}

	/**
	 * 显示第三方登录后，绑定账号界面。
	 * 
	 * @param result
	 *            登录返回的信息。
	 */
	private void showSnsBindFragment(SNSLoginResult result) {
		if (!isFinishing()) {
			accountInput.clearFocus();
			smsCodeInput.clearFocus();
			captchaInput.clearFocus();
			ActivityHelper.hideSoftInput(this);
			FragmentManager manager = this.getFragmentManager();
			Fragment bindFragment;
			Class<? extends Fragment> fragmentClass;
			// The masked-mobile screen is chosen only when both mobile and masked mobile are
			// non-empty; otherwise the full bind screen is used.
			if (!TextUtils.isEmpty(result.mMobile) && !TextUtils.isEmpty(result.mMaskMobile)) {
				bindFragment = new SnsMaskedMobileFragment();
				fragmentClass = SnsMaskedMobileFragment.class;
			} else {
				bindFragment = new SnsBindFragment();
				fragmentClass = SnsBindFragment.class;
			}
			// The lookup uses the tag of the chosen class, so only a duplicate of the same screen
			// is suppressed.
			if (manager.findFragmentByTag(fragmentClass.getSimpleName()) == null) {
				FragmentTransaction trans = manager.beginTransaction();
				Bundle args = new Bundle();
				args.putString("key", result.mTuserInfoKey);
				args.putString("mobile", result.mMobile);
				args.putString("maskMobile", result.mMaskMobile);
				args.putString("region", result.mRegion);
				args.putString("login_type", loginType);
				bindFragment.setArguments(args);
				trans.setCustomAnimations(R.animator.passport_slide_in_right, R.animator.passport_slide_out_right,
						R.animator.passport_slide_in_right, R.animator.passport_slide_out_right);
				trans.add(R.id.passport_root, bindFragment, fragmentClass.getSimpleName());
				// Only the bind screen joins the back stack, so back does not pop the
				// masked-mobile screen through the stack.
				if (fragmentClass == SnsBindFragment.class) {
					trans.addToBackStack(null);
				}
				trans.commitAllowingStateLoss();
			}
		}
	}

	/**
	 * 在界面布局后显示提示。
	 * 
	 * @param msg
	 *            提示内容。
	 */
	private void showMessage(String msg) {
		// Posting to the decor view defers ShowMessageRunnable until the view's queue runs it,
		// after initViews has returned.
		Window window = this.getWindow();
		View decorView = window.getDecorView();
		decorView.post(new ShowMessageRunnable(this, msg));
	}

	/**
	 * 开始无验证码验证。
	 * 
	 * @param accoutName
	 *            登录名。
	 * @param password
	 *            密码。
	 * @param phoneCode
	 *            短信验证码。
	 * @param captcha
	 *            图片验证码。
	 */
	final void startNocaptchaVerify(final String accoutName, final String password, final String phoneCode,
			final String captcha) {
		// Opens the verification SDK's no-captcha screen; NocaptchaCallback keeps the four inputs
		// so they are at hand when the verification reports back. Any exception from starting it
		// is logged, and the exposure is then not tracked.
		try {
			// 调用无验证码接口
			VerifyActivity.startSimpleVerifyUI(this,VerifyType.NOCAPTCHA,"",null,new NocaptchaCallback(this,accoutName,password,phoneCode,captcha));
			// 记录日志
			PageTracker.trackExposure("page_loginpassport", "YKSignInNocaptchaAppear", "a2h21.8280571.8.1");
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}
	}

	/**
	 * 提交登入请求。
	 * 
	 * @param accountName
	 *            登录名。
	 * @param password
	 *            密码。
	 * @param smsCode
	 *            短信验证码。
	 * @param captcha
	 *            图片验证码。
	 * @param ncToken
	 *            无验证码token。
	 */
	final void submitLogin(String accountName, String password, String smsCode, String captcha,
			String ncToken) {
		// LoginTask takes captcha before smsCode, the reverse of this method's parameter order.
		// ncToken is null for a normal tap on the login button.
		new LoginTask(this, null, accountName, password, captcha, smsCode, ncToken).execute();
	}

	/**
	 * 打开WebView显示页面
	 * @param url 要显示的页面 url
	 * @param title 标题
	 * @param withJsBridge 是否需支持 JS Bridge
	 */
	final void openWebPage(String url, String title, boolean withJsBridge) {
		// An empty url does nothing, and nothing opens while the activity is finishing.
		if (!this.isFinishing() && !TextUtils.isEmpty(url)) {
			ActivityHelper.hideSoftInput(this);
			FragmentTransaction trans = this.getFragmentManager().beginTransaction();
			Fragment fragment = new WebViewFragment();
			trans.setCustomAnimations(R.animator.passport_slide_in_right, R.animator.passport_slide_out_right,
					R.animator.passport_slide_in_right, R.animator.passport_slide_out_right);
			Bundle args = new Bundle();
			args.putString("url", url);
			args.putString("title", title);
			args.putBoolean("withJsBridge", withJsBridge);
			// extraStrings carries the typed account at index 0 and loginType at index 1;
			// loginType stays null until a third-party button is tapped.
			ArrayList<String> extraStrings = new ArrayList<String>();
			extraStrings.add(accountInput.getText().toString());
			extraStrings.add( loginType);
			args.putStringArrayList("extraStrings",extraStrings);
			fragment.setArguments(args);
			// Added without a tag, so repeated calls stack pages; each joins the back stack and
			// back removes them one by one.
			trans.add(R.id.passport_root, fragment);
			trans.addToBackStack(null);
			trans.commitAllowingStateLoss();
		}
	}

	/**
	 * 刷新登陆按钮状态
	 * @param clickable 是否可点击
	 */
	private void setLoginEnabled(boolean clickable) {
		// Keeps the current RGB and swaps only the alpha: 0xff fully opaque when enabled, 0x9a,
		// 154 of 255 or about 60%, when disabled. Text 0xff3366cc becomes 0x9a3366cc when disabled
		// and 0xff3366cc again when re-enabled.
		if (clickable) {
			loginButton.setEnabled(true);
			int textColor = loginButton.getCurrentTextColor();
			loginButton.setTextColor(Color.argb(0xff, Color.red(textColor), Color.green(textColor),
					Color.blue(textColor)));
		} else {
			loginButton.setEnabled(false);
			int alphaColor = loginButton.getCurrentTextColor();
			loginButton.setTextColor(Color.argb(0x9a, Color.red(alphaColor), Color.green(alphaColor),
					Color.blue(alphaColor)));
		}
	}

	/**
	 * 根据国家代码选择地区
	 * @param regionCode 国家代码
	 */
	private void selectRegionByCode(String regionCode) {
		// Loads the full list on each call and selects the first country whose region equals the
		// code. An empty code or no match leaves the selection unchanged; a match also clears the
		// account and SMS fields through onCountrySelected.
		if (!TextUtils.isEmpty(regionCode)) {
			List<Country> regions = loadCountries();
			Country region;
			for (int i = 0; i < regions.size(); i++) {
				region = regions.get(i);
				if (region.region.equals(regionCode)) {
					onCountrySelected(region);
					break;
				}
			}
		}
	}

	/**
	 * 根据国家代码查找对应的代码
	 * @param regionCode 国家代码，如 CN
	 * @return 对应的代码，如 +86，若未找到则返回 null
	 */
	private String getRegionCode(String regionCode) {	
		// Same scan as selectRegionByCode but returns only the dialing code and changes no state;
		// null for an empty code, no match or an unreadable list.
		if (!TextUtils.isEmpty(regionCode)) {
			List<Country> regions = loadCountries();
			Country region;
			for (int i = 0; i < regions.size(); i++) {
				region = regions.get(i);
				if (region.region.equals(regionCode)) {
					return region.code;
				}
			}
		}
		return null;
	}

	/**
	 * 初始化界面。
	 */
	private void initViews() {
		closeButton = (ImageView) this.findViewById(R.id.passport_titlebar_right);
		closeButton.setOnClickListener(this);
		// Started from the launcher there is no close button, so back is the only way out, and
		// onBackPressed turns that into an exit notice.
		if (TextUtils.equals(fromSource, "launcher")) {
			closeButton.setVisibility(View.GONE);
		}
		titleText = (TextView) this.findViewById(R.id.passport_titlebar_title);
		registerButton = (TextView) this.findViewById(R.id.passport_titlebar_left);
		registerButton.setText(R.string.passport_register);
		registerButton.setOnClickListener(this);

		// LOGO区域
		logoArea = this.findViewById(R.id.passport_app_logo_area);
		appLogo = (ImageView) this.findViewById(R.id.passport_app_logo);

		// 设置国家选择元件
		regionArea = this.findViewById(R.id.passport_region);
		regionArea.setOnClickListener(this);
		regionDesc = (TextView) this.findViewById(R.id.passport_region_desc);
		regionCode = (TextView) this.findViewById(R.id.passport_region_code);

		accountInput = (ClearableEditText) this.findViewById(R.id.passport_username);
		accountInput.setListener(this);
		passwordArea = this.findViewById(R.id.passport_password_area);
		passwordInput = (ClearableEditText) this.findViewById(R.id.passport_password);
		passwordInput.setListener(this);
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		forgetPasswordButton = (TextView) this.findViewById(R.id.passport_forget_password);
		forgetPasswordButton.setOnClickListener(this);

		smsArea = this.findViewById(R.id.passport_sms);
		smsCodeInput = (EditText) this.findViewById(R.id.passport_sms_code);
		smsCodeInput.setOnClickListener(this);
		smsCodeInput.setHint(R.string.passport_hint_sms_login);

		getSmsButton = (CountingText) this.findViewById(R.id.passport_get_sms);
		getSmsButton.setDefaultText(this.getResources().getString(R.string.passport_get_sms_login));
		getSmsButton.setOnClickListener(this);

		loginButton = (LoadingButton) this.findViewById(R.id.passport_login);
		loginButton.setDefaultText(this.getResources().getString(R.string.passport_login));
		loginButton.setOnClickListener(this);

		loginTypeSwitch = (TextView) this.findViewById(R.id.passport_login_type);
		loginTypeSwitch.setOnClickListener(this);

		//第三方登录
		thirdPartyContainer = (LinearLayout) this.findViewById(R.id.passport_third_party_login);

		captchaInput = (EditText) this.findViewById(R.id.passport_captcha_code);
		captchaInput.setOnClickListener(this);
		captchaImage = (ImageView) this.findViewById(R.id.passport_captcha_image);
		captchaImage.setOnClickListener(this);
		captchaRefresh = (ImageView) this.findViewById(R.id.passport_captcha_refresh);
		captchaRefresh.setOnClickListener(this);
		captchaArea = this.findViewById(R.id.passport_captcha);

		// 使得背景点击时，收起软键盘
		this.findViewById(R.id.passport_login_content).setOnTouchListener(new ContentTouchListener(this));

		// 设置界面风格
		PassportConfig.PassportTheme theme = PassportManager.getInstance().getConfig().mTheme;
		// The casts assume GradientDrawable backgrounds. A failed cast is logged, and the rest of
		// this styling block is skipped, leaving the defaults from the layout.
		try {
			// 设置按钮的颜色风格
			Drawable loginButtonDrawable = this.getResources().getDrawable(R.drawable.passport_button_bg);
			GradientDrawable gradientLogin = (GradientDrawable) loginButtonDrawable;
			gradientLogin.setColor(theme.getMainColor());
			loginButton.setBackgroundDrawable(CommonUtil.createButtonBackground(gradientLogin));

			GradientDrawable refresh = (GradientDrawable) captchaRefresh.getBackground();
			refresh.setColor(this.getResources().getColor(R.color.passport_edittext_bg_color));
			// The refresh button background gets alpha 225 of 255 over the edit-text background
			// color.
			refresh.setAlpha(225);

			GradientDrawable loginType = (GradientDrawable) loginTypeSwitch.getBackground();
			loginType.setStroke(1, theme.getMainColor());
			loginTypeSwitch.setTextColor(theme.getMainColor());
		} catch (Exception e) {
			ErrorLogger.logException(e);
		}

		try {
			// 设置LOGO
			Drawable logoDrawable = this.getResources().getDrawable(theme.getLogo());
			appLogo.setImageDrawable(logoDrawable);
		} catch (Exception e) {
			ErrorLogger.logException(e);
			appLogo.setImageResource(R.drawable.passport_applogo_youku);
		}

		// 国家：默认为中国大陆
		selectedCountry = new CountrySelectFragment.Country();
		selectedCountry.region = "CN";

		// 初始化第三方登录回调
		snsLoginCallback = new SnsLoginCallbackImpl(this);

		// 添加第三方授权按钮
		snsLoginBar = new SnsLoginBar(this);
		thirdPartyContainer.addView(snsLoginBar);

		// 初始化处理线程
		handler = new Handler(this);

		this.initTopNotice();

		captchaTimeoutTask = new CaptchaTimeoutTask(this);

		float density = this.getResources().getDisplayMetrics().density;
		// Below density 2 the logo area is hidden, and neither layoutListener nor logoAnimator is
		// created.
		if (density < 2) { // 因为屏幕太小，不展示Logo
			logoArea.setVisibility(View.GONE);
		} else {
			layoutListener = new GlobalLayoutListener(this, this);
			int iconSize = this.getResources().getDimensionPixelSize(R.dimen.passport_logo_size);
			int logoHeight = this.getResources().getDimensionPixelSize(R.dimen.passport_logo_area_height);
			int topPadding = this.getResources().getDimensionPixelSize(R.dimen.passport_logo_padding_top);
			int bottomPadding = this.getResources().getDimensionPixelSize(R.dimen.passport_logo_padding_bottom);
			logoAnimator = new LogoAnimator(handler, logoArea, logoHeight, appLogo, iconSize, topPadding, bottomPadding);
		}
		
		// 注册第三方登录回调
		PassportManager.getInstance().setSnsLoginCallback(snsLoginCallback);

		// getLastLoginType picks the starting mode, and the user's name and region seed the
		// account field.
		UserInfo userInfo = PassportManager.getInstance().getUserInfo();
		// 根据上次的登录方式初始化界面
		if (TextUtils.isEmpty(extraPassport)) {
			String type = NoticeManager.getInstance(this).getLastLoginType();
			// After a mobile registration the screen opens in password mode with the number.
			// Outside +86 the number is prefixed with 00 and the code's digits: code "+852" and
			// name "91234567" give "0085291234567", while "+86" or no match gives the name alone.
			if (type.equals(RegisterData.REGISTER_MOBILE)) {
				String code = getRegionCode(userInfo.mRegion);
				if (!TextUtils.isEmpty(code) && !code.equals("+86")) {
					savedAccount = "00" + code.replace("+", "") + userInfo.mUserName;
				} else {
					savedAccount = userInfo.mUserName;
				}
				switchLoginMode(0);
			} else if(type.equals(LoginData.LOGIN_PASSWORD)){
				accountInput.setText(userInfo.mUserName);
				savedAccount = userInfo.mUserName;
				switchLoginMode(0);
			} else if (type.equals(LoginData.LOGIN_SMS)) {
				smsAccount = userInfo.mUserName;
				// selectRegionByCode runs before switchLoginMode because a match clears the
				// account field; switchLoginMode then writes smsAccount back.
				selectRegionByCode(userInfo.mRegion);
				switchLoginMode(1);
			} else if (type.equals(SNSLoginData.TLSITE_ALIPAY) || type.equals(SNSLoginData.TLSITE_QQ)
					|| type.equals(SNSLoginData.TLSITE_TAOBAO) || type.equals(SNSLoginData.TLSITE_WECHAT)
					|| type.equals(SNSLoginData.TLSITE_WEIBO)) {
				// For a third-party last login the site name is passed to showMessage and the
				// screen opens in SMS mode.
				this.showMessage(type);
				switchLoginMode(1);
			} else {
				switchLoginMode(1);
			}
		} else {
			// An account passed by the caller always opens SMS mode with that number and region.
			smsAccount = extraPassport;
			selectRegionByCode(extraRegion);
			switchLoginMode(1);
		}

		// 添加元件监听，用于更新登录按钮状态
		accountInput.addTextChangedListener(this);
		accountInput.setOnFocusChangeListener(this);
		smsCodeInput.setOnFocusChangeListener(this);
		passwordInput.addTextChangedListener(this);
		smsCodeInput.addTextChangedListener(this);
		captchaInput.addTextChangedListener(this);
		captchaInput.setOnFocusChangeListener(this);

		// 未输入前登录按钮为不可用
		setLoginEnabled(false);
	}

	/**
	 * 初始化顶部通知区
	 */
	private void initTopNotice() {
		// The notice views are looked up only when a notice exists, so topNoticeType stays null
		// otherwise, which handleMessage checks.
		NoticeInfo notice = NoticeManager.getInstance(this).getTopNotice();

		this.topNotice = this.findViewById(R.id.passport_topnotice);
		if (notice == null) { // 没有通知
			this.topNotice.setVisibility(View.GONE);
		} else { // 有通知
			this.topNotice.setVisibility(View.VISIBLE);
			TextView text = (TextView) this.findViewById(R.id.passport_topnotice_text);
			topNoticeType = (ImageView) this.findViewById(R.id.passport_topnotice_type);
			text.setText(notice.text);
			// The ad type gets the ad icon and operation color; any other type gets the system
			// icon and warning color.
			if (TextUtils.equals(notice.type, NoticeInfo.TYPE_AD)) {
				topNoticeType.setImageDrawable(getResources().getDrawable(R.drawable.passport_topnotice_ad));
				this.topNotice.setBackgroundColor(getResources().getColor(R.color.passport_topnotice_operation));
			} else {
				topNoticeType.setImageDrawable(getResources().getDrawable(R.drawable.passport_topnotice_sys));
				this.topNotice.setBackgroundColor(getResources().getColor(R.color.passport_topnotice_warning));
			}
			this.noticeUrl = notice.url;
			this.topNotice.setOnClickListener(this);
			// The image loads asynchronously through TopNoticeCallback; until it arrives the type
			// icon set above is shown.
			if (!TextUtils.isEmpty(notice.imageUrl)) { // 顶部通知需要图片
				topNoticeLoader = new ImageLoader(this);
				topNoticeLoader.load(notice.imageUrl, new TopNoticeCallback(this));
			}
		}
	}

	/**
	 * 关闭弹出区域。
	 */
	final void dismissPopup() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/**
	 * 读取国家和地区数据
	 * @return 国家和地区列表
	 */
	private List<Country> loadCountries() {
		// Expects a JSON array of groups, each with a "countries" array of objects holding name,
		// code and region.
		List<Country> result = new ArrayList<Country>();

		String jsonStr = AssetUtils.readAsset(this, "region.dat");
		try {
			JSONArray regions = new JSONArray(jsonStr);
			JSONArray countries;
			for (int i = 0; i < regions.length(); i++) {
				countries = regions.getJSONObject(i).getJSONArray("countries");
				for (int j = 0; j < countries.length(); j++) {
					JSONObject item = countries.getJSONObject(j);
					Country country = new Country();
					country.name = item.getString("name");
					country.code = item.getString("code");
					country.region = item.getString("region");
					result.add(country);
				}
			}
		} catch (Exception e) {
			// On a read or parse error the countries parsed so far are returned, possibly none, so
			// the lookups then find no match.
			ErrorLogger.logException(e);
		}
		return result;
	}

	/**
	 * 输入检查。
	 * 
	 * @return 如果输入都有效，返回true，否则返回false。
	 */
	private boolean validateInput() {
		// Stricter than isInputComplete: it also needs the captcha when one is required and a
		// valid mobile in SMS mode. The first failed check shows a toast, and any other mode value
		// passes.
		boolean result = false;
		if (loginMode == 0) {
			if (TextUtils.isEmpty(accountInput.getText().toString())) {
				ActivityHelper.showToast(this, this.getResources().getString(R.string.passport_msg_account_null));
			} else if (TextUtils.isEmpty(passwordInput.getText().toString())) {
				ActivityHelper.showToast(this, this.getResources().getString(R.string.passport_msg_password_null));
			} else {
				if (captchaRequired) { // 需要验证码
					if (TextUtils.isEmpty(captchaInput.getText().toString())) {
						ActivityHelper.showToast(this, this.getResources().getString(R.string.passport_msg_captcha_null));
					} else {
						result = true;
					}
				} else {
					result = true;
				}
			}
		} else if (loginMode == 1) {
			if (TextUtils.isEmpty(accountInput.getText().toString())) {
				ActivityHelper.showToast(this, this.getResources().getString(R.string.passport_msg_phone_null));
			} else if (TextUtils.isEmpty(smsCodeInput.getText().toString())) {
				ActivityHelper.showToast(this, this.getResources().getString(R.string.passport_msg_sms_password_null));
			} else {
				result = CommonUtil.isValidMobile(this, accountInput.getText().toString(), selectedCountry);
			}
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 发送短信验证码
	 */
	private void sendSms() {
		// The isCounting check blocks a second SMS while the countdown runs. The countdown starts
		// before the request, so a failure message with arg2 1 can stop it.
		if (!getSmsButton.isCounting()) {
			SMSData req = new SMSData();
			req.mRequestType = "login";
			req.mMobile = accountInput.getText().toString();
			req.mRegion = selectedCountry.region;
			getSmsButton.start();
			PassportManager.getInstance().sendSMS(new SmsSendListener(this), req);
		}
	}

	/**
	 * 显示国家选择界面
	 */
	private void openRegionChooser() {
		if (!this.isFinishing()) {
			accountInput.clearFocus();
			smsCodeInput.clearFocus();
			captchaInput.clearFocus();
			ActivityHelper.hideSoftInput(this);
			FragmentManager manager = this.getFragmentManager();
			// The tag lookup stops a second picker from stacking on a repeated tap.
			if (manager.findFragmentByTag(CountrySelectFragment.class.getSimpleName()) == null) {
				FragmentTransaction trans = manager.beginTransaction();
				Fragment fragment = new CountrySelectFragment();
				trans.setCustomAnimations(R.animator.passport_slide_in_right, R.animator.passport_slide_out_right,
						R.animator.passport_slide_in_right, R.animator.passport_slide_out_right);
				trans.add(R.id.passport_root, fragment, CountrySelectFragment.class.getSimpleName());
				trans.addToBackStack(null);
				trans.commitAllowingStateLoss();
			}
		}
	}

	/**
	 * 隐藏验证码
	 */
	private void hideCaptcha() {
		captchaArea.setVisibility(View.GONE);
		captchaRefresh.setVisibility(View.GONE);
		// Cancels the pending timeout too, so a hidden captcha does not expire later.
		handler.removeCallbacks(captchaTimeoutTask);
	}

	/**
	 * 更新登录按钮状态
	 */
	private void updateLoginButton() {
		// Changes state only when the enabled flag and input completeness disagree, so
		// setLoginEnabled is not reapplied on every keystroke.
		if (loginButton.isEnabled() && !this.isInputComplete()) {
			setLoginEnabled(false);
		} else if (!loginButton.isEnabled() && this.isInputComplete()) {
			setLoginEnabled(true);
		}
	}

	/**
	 * 检查当前登录方式所需的输入是否都已填写
	 * @return 输入是否完成
	 */
	private boolean isInputComplete() {
		// The captcha is not considered here, so the button can be enabled while a required
		// captcha is empty; validateInput catches that on tap.
		boolean result = false;
		if (loginMode == 0) {
			result = !TextUtils.isEmpty(accountInput.getText().toString())
					&& !TextUtils.isEmpty(passwordInput.getText().toString());
		} else if (loginMode == 1) {
			result = !TextUtils.isEmpty(accountInput.getText().toString())
					&& !TextUtils.isEmpty(smsCodeInput.getText().toString());
		}
		return result;
	}

	/**
	 * 第三方登录工具条。
	 */
	class SnsLoginBar extends ViewGroup implements OnClickListener {

		/**
		 * Read once at construction; its flags decide which buttons exist and its app ids
		 * configure the providers.
		 */
		private PassportConfig passportConfig;

		/**
		 * Providers are created on the first tap of their button and kept for
		 * dispatchActivityResult; each stays null until then.
		 */
		private SnsLoginProvider qqLogin;

		private SnsLoginProvider wechatLogin;

		private SnsLoginProvider weiboLogin;

		private SnsLoginProvider taobaoLogin;

		private SnsLoginProvider alipayLogin;

		/**
		 * Button views exist only for providers enabled in the config, so each may be null.
		 */
		private ImageView qqButton;

		private ImageView weiboButton;

		private ImageView wechatButton;

		private ImageView taobaoButton;

		private ImageView alipayButton;

		/**
		 * Together with lastClickedView, lets onClick drop repeat taps on the same button.
		 */
		private long lastClickTime;

		private View lastClickedView;

		/**
		 * Every child is measured as an exact square of this size.
		 */
		private int iconSize;

		/**
		 * Used only when at most three buttons are shown.
		 */
		private int iconGap;

		/**
		 * 默认构造函数
		 * 
		 * @param context
		 *            上下文。
		 */
		public SnsLoginBar(Context context) {
			super(context);
			this.initButtons(context);
		}

		/**
		 * 初始化几个登录Button
		 * @param context 上下文
		 */
		private void initButtons(Context context) {
			// Buttons are added in a fixed order, and that insertion order is the left-to-right
			// order in onLayout.
			passportConfig = PassportManager.getInstance().getConfig();

			iconSize = getResources().getDimensionPixelSize(R.dimen.passport_sns_login_iconsize);
			iconGap = getResources().getDimensionPixelSize(R.dimen.passport_sns_login_gap_max);

			// 添加淘宝登录按钮
			if (passportConfig.mTaobaoLoginSupport) {
				taobaoButton = new ImageView(context);
				taobaoButton.setImageResource(R.drawable.passport_login_taobao);
				taobaoButton.setOnClickListener(this);
				this.addView(taobaoButton);
			}

			// 添加支付宝登录按钮
			if (passportConfig.mAlipayLoginSupport) {
				alipayButton = new ImageView(context);
				alipayButton.setImageResource(R.drawable.passport_login_alipay);
				alipayButton.setOnClickListener(this);
				this.addView(alipayButton);
			}

			// 添加微博登录按钮
			if (passportConfig.mWeiboLoginSupport) {
				weiboButton = new ImageView(context);
				weiboButton.setImageResource(R.drawable.passport_login_weibo);
				weiboButton.setOnClickListener(this);
				this.addView(weiboButton);
			}

			// 添加QQ登录按钮
			if (passportConfig.mQQLoginSupport) {
				qqButton = new ImageView(context);
				qqButton.setImageResource(R.drawable.passport_login_qq);
				qqButton.setOnClickListener(this);
				this.addView(qqButton);
			}

			// 添加微信登录按钮
			if (passportConfig.mMMLoginSupport) {
				wechatButton = new ImageView(context);
				wechatButton.setImageResource(R.drawable.passport_login_mm);
				wechatButton.setOnClickListener(this);
				this.addView(wechatButton);
			}
		}

		/**
		 * Gets the login button view of specified site
		 * @param site site name. See {@link SNSLoginData#TLSITE_QQ} etc.
		 * @return login button view
		 */
		public View buttonForSite(String site) {
			// Returns null for an empty or unknown site, or for a provider whose button was not
			// created.
			ImageView button = null;
			if (!TextUtils.isEmpty(site)) {
				if (site.equals(SNSLoginData.TLSITE_QQ)) {
					button = qqButton;
				} else if (site.equals(SNSLoginData.TLSITE_ALIPAY)) {
					button = alipayButton;
				} else if (site.equals(SNSLoginData.TLSITE_WEIBO)) {
					button = weiboButton;
				} else if (site.equals(SNSLoginData.TLSITE_WECHAT)) {
					button = wechatButton;
				} else if (site.equals(SNSLoginData.TLSITE_TAOBAO)) {
					button = taobaoButton;
				} 
			}
			return button;
		}

		/**
		 * 分发事件，方便进行登录结果处理。
		 * 
		 * @param requestCode
		 *            请求码。
		 * @param resultCode
		 *            结果码。
		 * @param data
		 *            数据。
		 */
		public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
			if (qqLogin != null) {
				qqLogin.handleActivityResult(requestCode, resultCode, data);
			}
			if (wechatLogin != null) {
				wechatLogin.handleActivityResult(requestCode, resultCode, data);
			}
			if (weiboLogin != null) {
				weiboLogin.handleActivityResult(requestCode, resultCode, data);
			}
			if (taobaoLogin != null) {
				taobaoLogin.handleActivityResult(requestCode, resultCode, data);
			}
			if (alipayLogin != null) {
				alipayLogin.handleActivityResult(requestCode, resultCode, data);
			}
		}

		/**
		 * 第三方授权登录点击。
		 * 
		 * @param v
		 *            被点击的 View
		 */
		@Override
		public void onClick(View v) {
			// Closes the popup before anything else, as the activity's own onClick does.
			LoginActivity.this.dismissPopup();
			// Ignores clicks on the same button within 3 seconds
			long now = System.currentTimeMillis();
			// A second tap on the same button within 3000 ms is dropped; a tap 2500 ms later is
			// ignored, while a different button passes at once. A dropped tap does not reset the
			// clock, so the window runs from the last accepted tap.
			if (now - lastClickTime < 3000 && v == lastClickedView) {
				return;
			}
			lastClickTime = now;
			lastClickedView = v;

			if (v == qqButton) {
				// The provider is created once and reused; keeping it lets dispatchActivityResult
				// reach it when the flow returns.
				if (qqLogin == null) {
					qqLogin = new QqLoginProvider(passportConfig.mQQAppId);
				}
				// loginType is recorded before the flow starts so later verify, bind and web
				// screens receive the site.
				loginType = SNSLoginData.TLSITE_QQ;
				qqLogin.login(LoginActivity.this, fromSource, snsLoginCallback);

				// 记录日志
				PageTracker.trackClick("page_loginpassport", "YKThirdPartLoginQq", "a2h21.8280571.25.1");
			} else if (v == taobaoButton) {
				if (taobaoLogin == null) {
					taobaoLogin = new TaobaoLoginProvider();
				}
				loginType = SNSLoginData.TLSITE_TAOBAO;
				taobaoLogin.login(LoginActivity.this, fromSource, snsLoginCallback);

				// 记录日志
				PageTracker.trackClick("page_loginpassport", "YKThirdPartLoginTaobao", "a2h21.8280571.22.1");
			} else if (v == weiboButton) {
				if (weiboLogin == null) {
					weiboLogin = new WeiboLoginProvider(passportConfig.mWeiboAppId, passportConfig.mWeiboRedirectUrl);
				}
				loginType  = SNSLoginData.TLSITE_WEIBO;
				weiboLogin.login(LoginActivity.this, fromSource, snsLoginCallback);

				// 记录日志
				PageTracker.trackClick("page_loginpassport", "YKThirdPartLoginWeibo", "a2h21.8280571.24.1");
			} else if (v == alipayButton) {
				if (alipayLogin == null) {
					alipayLogin = new AlipayLoginProvider(passportConfig.mAlipayAppId);
				}
				loginType  = SNSLoginData.TLSITE_ALIPAY;
				alipayLogin.login(LoginActivity.this, fromSource, snsLoginCallback);

				// 记录日志
				PageTracker.trackClick("page_loginpassport", "YKThirdPartLoginAlipay", "a2h21.8280571.23.1");
			} else if (v == wechatButton) {
				if (wechatLogin == null) {
					wechatLogin = new WechatLoginProvider(passportConfig.mMMAppId);
				}
				loginType  = SNSLoginData.TLSITE_WECHAT;
				wechatLogin.login(LoginActivity.this, fromSource, snsLoginCallback);

				// 记录日志
				PageTracker.trackClick("page_loginpassport", "YKThirdPartLoginWechat", "a2h21.8280571.26.1");
			}
		}

		/**
		 * Spreads the children evenly with gap = (width − childWidth × count) / (count − 1), using
		 * the first child's width for all. Width 180 and three children 40 wide give gap 30, lefts
		 * 0, 70 and 140, the last ending at 180; each is centered vertically.
		 */
		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int count = this.getChildCount();
			if (count > 0) {
				View child = this.getChildAt(0);
				int childWidth = child.getMeasuredWidth();
				int gap = (int) ((getMeasuredWidth() - childWidth * count) / (float) (count - 1));
				int left = 0;
				for (int i = 0; i < count; i++) {
					View button = this.getChildAt(i);
					button.layout(left, (getMeasuredHeight() - button.getMeasuredHeight()) / 2, left
							+ button.getMeasuredWidth(), (getMeasuredHeight() + button.getMeasuredHeight()) / 2);
					left += childWidth + gap;
				}
			}
		}

		/**
		 * With more than three buttons the bar takes the full offered width and onLayout spreads
		 * them. With one to three its width is iconSize × count + iconGap × (count − 1): 40, 30
		 * and 3 give 180, so onLayout's gap equals iconGap. With none it is 0 by 0.
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int count = this.getChildCount();
			for (int i = 0; i < count; i++) {
				View child = this.getChildAt(i);
				child.measure(MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(iconSize, MeasureSpec.EXACTLY));
			}

			if (count > 3) { // 超过3个登录按钮时，分散排列
				int width = MeasureSpec.getSize(widthMeasureSpec);
				setMeasuredDimension(width, iconSize);
			} else if (count > 0) {
				int width = iconSize * count + iconGap * (count - 1);
				setMeasuredDimension(width, iconSize);
			} else {
				setMeasuredDimension(0, 0);
			}
		}
	}

	/**
	 * 应用LOGO面板伸缩动画
	 */
	public static class LogoAnimator implements Runnable {

		private View container;

		private View iconView;

		private Handler handler;

		/**
		 * Full side length of the icon when the area is shown.
		 */
		public int logoSize;

		/**
		 * Full height of the logo container when the area is shown.
		 */
		public int logoHeight;

		public int paddingTop;

		public int paddingBottom;

		/**
		 * Milliseconds of animation counted by frames, advanced 20 per run.
		 */
		private int elapsedTime;

		/**
		 * True shrinks the area away, as when the keyboard appears; false restores it.
		 */
		private boolean expanding;

		public LogoAnimator(Handler handler, View container, int height, View iconView, int iconSize, int topPadding, int bottomPadding) {
			this.handler = handler;
			this.container = container;
			this.logoHeight = height;
			this.paddingTop = topPadding;
			this.paddingBottom = bottomPadding;
			this.iconView = iconView;
			this.logoSize = iconSize;
		}

		/**
		 * Removing the pending frame means reversing direction mid-animation restarts from 0
		 * instead of running two loops on the handler.
		 */
		private void resetAnimation() {
			elapsedTime = 0;
			handler.removeCallbacks(this);
		}

		public void startExpand() {
			this.resetAnimation();
			this.expanding = true;
			// The first frame runs 20 ms later, and run keeps reposting itself until the end.
			handler.postDelayed(this, 20);
		}

		public void startCollapse() {
			this.resetAnimation();
			this.expanding = false;
			handler.postDelayed(this, 20);
		}

		@Override
		public void run() {
			// Frames are posted 20 ms apart and each adds 20, so the tenth frame reaches 200, sets
			// the final state and does not repost.
			this.elapsedTime += 20;
			int size;
			if (expanding) {
				// Final shrunk state: container height 0, icon 0 by 0, no padding.
				if (elapsedTime >= 200) {
					LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					containerParams.height = 0;
					FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(0, 0);
					logoParams.gravity = Gravity.CENTER;
					container.setPadding(0, 0, 0, 0);
					container.setLayoutParams(containerParams);
					iconView.setLayoutParams(logoParams);
				} else if (elapsedTime <= 100) {
					// First half shrinks the icon at full container height: logoSize 120 at
					// elapsed 40 gives ratio 0.4 and size 120 − 48 = 72.
					float ratio = elapsedTime / 100f;
					size = logoSize - (int) (ratio * logoSize);
					LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					containerParams.height = logoHeight;
					FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(size, size);
					logoParams.gravity = Gravity.CENTER;
					container.setPadding(0, paddingTop, 0, paddingBottom);
					container.setLayoutParams(containerParams);
					iconView.setLayoutParams(logoParams);
					handler.postDelayed(this, 20);
				} else {
					// Second half keeps the icon hidden and lowers the container: logoHeight 200
					// at elapsed 160 gives ratio 0.6 and height 200 − 120 = 80.
					float ratio = (elapsedTime - 100) / 100f;
					size = logoHeight - (int) (ratio * logoHeight);
					LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					containerParams.height = size;
					FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(0, 0);
					logoParams.gravity = Gravity.CENTER;
					container.setPadding(0, 0, 0, 0);
					container.setLayoutParams(containerParams);
					iconView.setLayoutParams(logoParams);
					handler.postDelayed(this, 20);
				}
			} else {
				// Final restored state: full height, full icon and padding.
				if (elapsedTime >= 200) {
					LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, logoHeight);
					FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(logoSize, logoSize);
					logoParams.gravity = Gravity.CENTER;
					container.setPadding(0, paddingTop, 0, paddingBottom);
					container.setLayoutParams(containerParams);
					iconView.setLayoutParams(logoParams);
				} else if (elapsedTime <= 100) {
					// Restoring runs in reverse order, height first with the icon hidden:
					// logoHeight 200 at elapsed 60 gives 0.6 × 200 = 120.
					float ratio = elapsedTime / 100f;
					size = (int) (ratio * logoHeight);
					LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, size);
					FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(0, 0);
					logoParams.gravity = Gravity.CENTER;
					container.setPadding(0, 0, 0, 0);
					container.setLayoutParams(containerParams);
					iconView.setLayoutParams(logoParams);
					handler.postDelayed(this, 20);
				} else {
					// Then the icon grows at full height: logoSize 120 at elapsed 140 gives 0.4 ×
					// 120 = 48.
					float ratio = (elapsedTime - 100) / 100f;
					size = (int) (ratio * logoSize);
					LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, logoHeight);
					FrameLayout.LayoutParams logoParams = new FrameLayout.LayoutParams(size, size);
					logoParams.gravity = Gravity.CENTER;
					container.setPadding(0, paddingTop, 0, paddingBottom);
					container.setLayoutParams(containerParams);
					iconView.setLayoutParams(logoParams);
					handler.postDelayed(this, 20);
				}
			}
		}

	}

}
