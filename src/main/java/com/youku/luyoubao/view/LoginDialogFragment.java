/*
 * Asks for a password in a dialog, checks it and hands an accepted value to a FragmentListener.
 * The constructor stores the title, prefilled password and hint in fields and in the arguments.
 * onAttach reads them back and chooses the listener by hint, onCreateView shows them, and onClick
 * validates the entry and reports it.
 */
package com.youku.luyoubao.view;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.assistant.R;
import com.youku.luyoubao.wifianalyze.WifiAnalyzeActivity;
import com.youku.luyoubao.wifianalyze.WifiListFragment;

public class LoginDialogFragment extends DialogFragment implements
		OnClickListener {
	private TextView title;
	public String titile;
	public String pwd;
	private Button login;
	private EditText editView;
	public String hint;
	public static final String HINT_CONNET_WIFI="请输入Wi-Fi密码";//连接wifi提示语
	public static final String HINT_LYB_LOGIN="请输入路由管理密码";//登录路由宝提示语
	 
	public LoginDialogFragment() {
	}

	/**
	 * hint should equal HINT_CONNET_WIFI or HINT_LYB_LOGIN, since onAttach and onClick compare
	 * against those texts and fl is set only for them.
	 */
	public LoginDialogFragment(String t, String p, String hint) {
		this.titile = t;
		this.pwd = p;
		this.hint = hint;
		Bundle args = new Bundle();
		args.putStringArray("texts", new String[] { t, p, hint });
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_fragment, null);

		title = (TextView) view.findViewById(R.id.routerName);
		title.setText(titile);

		login = (Button) view.findViewById(R.id.login);
		editView = (EditText) view.findViewById(R.id.pwd);
		editView.setText(pwd);
		editView.setHint(hint);
		// Puts the cursor after any prefilled password, and a null or empty one puts it at 0.
		editView.setSelection(pwd == null || "".equals(pwd)?0:pwd.length());//指针定位到最后
		editView.requestFocus();
		login.setOnClickListener(this);
		// translateAnimation moves the field 10 px right and back, and CycleInterpolator(3)
		// repeats that three times within 500 ms, giving a shake on invalid input.
		translateAnimation.setInterpolator(new CycleInterpolator(3));
		translateAnimation.setDuration(500);
		return view;
	}

	private FragmentListener fl;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A dialog that the system makes again (after rotation) takes its texts from the arguments.
		String[] texts = getArguments().getStringArray("texts");
		titile = texts[0];
		pwd = texts[1];
		hint = texts[2];
		// With the router-management hint, the host activity must implement FragmentListener. With
		// the Wi-Fi hint, the host must be a WifiAnalyzeActivity whose first fragment is a
		// WifiListFragment, and that fragment becomes the listener.
		if(hint.equals("请输入路由管理密码")){
			fl = (FragmentListener) getActivity();
		}
		if(hint.equals("请输入Wi-Fi密码")){
			WifiAnalyzeActivity ac=(WifiAnalyzeActivity)activity;
			WifiListFragment fragment=(WifiListFragment) ac.fragments.get(0);
			fl=fragment;
		}
	}

	@Override
	public void onClick(View v) {
		// This local pwd shadows the field and holds what the user typed.
		String pwd = editView.getText().toString();
		if (pwd == null || "".equals(pwd)) {
			Toast.makeText(getActivity(), "密码不能为空", Toast.LENGTH_SHORT).show();
			editView.startAnimation(translateAnimation);
		} else if(hint.equals("请输入路由管理密码")&&(pwd.length()<8 || pwd.length()>32)){//路由管理
			Toast.makeText(getActivity(), "密码最少8个字符，最多32个字符", Toast.LENGTH_SHORT).show();
			editView.startAnimation(translateAnimation);
			return;
		} 
		else {
			dismiss();
			fl.OnLogin(pwd);
		}
	}

	public interface FragmentListener {
		public void OnLogin(String edit);

	}

	private Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);

}
