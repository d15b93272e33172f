/*
 * Shows a login dialog prefilled with the saved youku_account value and validates its fields.
 * showLoginAlert must run first, since it assigns the text fields the getters read; invalid input
 * shows a toast and returns null.
 */
package com.youku.assistant.common;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.youku.assistant.R;
import com.youku.assistant.manager.ConfigManager;

public class LoginAlert {
	EditText accountEdit;
	EditText passwordEdit;
	private  AlertDialog dialog;
	private AlertDialog.Builder alert;
	
	
	

	public  AlertDialog showLoginAlert(Context context){
		View toastView = View.inflate(context, R.layout.login_dialog_lay, null);
		accountEdit = (EditText) toastView.findViewById(R.id.youku_account_login);
		passwordEdit = (EditText) toastView.findViewById(R.id.youku_password_login);
		// The null default means no prefill when nothing is saved.
		String youkuAccount = ConfigManager.getInstance().getString("youku_account", null);
		
		if(youkuAccount != null){
			accountEdit.setText(youkuAccount);
		}
		
		alert = new AlertDialog.Builder(context).setView(toastView);
		dialog =  alert.show();
		return dialog;
	}
	
	public void closeDialog(){
		// Also hides the shared progress dialog from Alert before dismissing the login dialog.
		Alert.hideProcess();
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	public String getAccount(Context context){
		String account = accountEdit.getText().toString();
		if (TextUtils.isEmpty(account)) {
			Toast.makeText(context, "账号不能为空!", Toast.LENGTH_SHORT).show();
			Alert.hideProcess();
			return null;
		}
		// A 30-character account passes; 31 characters is rejected.
		if(account.length() > 30){
			Alert.hideProcess();
			Toast.makeText(context, "账号最多只能为30位!",Toast.LENGTH_SHORT).show();
			return null;
		}else{
			return account;
		}
	}
	
	public String getPassword(Context context) {
		String pwd = passwordEdit.getText().toString();
		// Accepts 6 to 32 characters, so 5 or 33 is rejected; unlike getAccount, this leaves any
		// progress dialog showing.
		if (pwd.length() < 6 || pwd.length() > 32) {
			Toast.makeText(context, context.getResources().getString(R.string.youku_password), Toast.LENGTH_SHORT).show();
			return null;
		}
		return pwd;
	}
}
