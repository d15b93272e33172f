/*
 * Provides static dialog helpers: one shared progress dialog and alerts built from the dialog_lay
 * layout. sendTask shows a progress dialog only when none is held, and hideProcess releases and
 * dismisses it, so calls must be paired for a later sendTask to show anything. The show overloads
 * fill the title and message views, attach one to three buttons and return the dialog already
 * shown.
 */
package com.youku.assistant.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.youku.assistant.R;

public class Alert {

	private static DialogInterface.OnClickListener onClickDlgCancel = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}
	};

	/**
	 * At most one progress dialog is held; being static, it keeps the Context it was built with
	 * until hideProcess clears it.
	 */
	private static ProgressDialog mProgressDialog;

	private Alert() {
	}

	public static void sendTask(Context c, String str) {
		// While a dialog is held, further calls do nothing, even with a different message.
		if (mProgressDialog == null) {
			ProgressDialog dialog = new ProgressDialog(c);
			dialog.setMessage(str);
			dialog.setCancelable(true);
			dialog.setIndeterminate(true);
			mProgressDialog = dialog;
			mProgressDialog.show();
		}
	}

	public static void sendTask(Context c) {
		if (mProgressDialog == null) {
			ProgressDialog dialog = new ProgressDialog(c);
			dialog.setMessage("正在进行网络连接...");
			dialog.setCancelable(true);
			dialog.setIndeterminate(true);
			mProgressDialog = dialog;
			mProgressDialog.show();
		}
	}

	public static void hideProcess() {
		// The field is cleared before dismissing, so repeated calls are harmless and a dialog that
		// is no longer showing is still released.
		ProgressDialog dlg = mProgressDialog;
		mProgressDialog = null;
		if (dlg != null && dlg.isShowing() == true) {
			dlg.dismiss();
		}

	}

	public static final String CANCEL = "取消";
	public static final String OK = "确定";

	public static AlertDialog show(Context c, String title, String msg){
		
		View toastView = View.inflate(c, R.layout.dialog_lay, null);
		TextView titleMsg = (TextView) toastView.findViewById(R.id.title_msg);
		TextView message = (TextView) toastView.findViewById(R.id.dialog_msg);
		titleMsg.setText(title);
		message.setText(msg);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(c).setView(toastView);
		// A null listener still lets the OK button dismiss the dialog.
		alert.setNeutralButton(OK, null);
		return alert.show();
	}
	
	public static AlertDialog show(Context c, String title, String msg,
			String btnStr, DialogInterface.OnClickListener onClickDlg) {
		View toastView = View.inflate(c, R.layout.dialog_lay, null);
		TextView titleMsg = (TextView) toastView.findViewById(R.id.title_msg);
		TextView message = (TextView) toastView.findViewById(R.id.dialog_msg);
		titleMsg.setText(title);
		message.setText(msg);
		return new AlertDialog.Builder(c).setView(toastView)
				.setPositiveButton(btnStr, onClickDlg).show();
	}

	public static AlertDialog show(final Context c, String title, String msg,
			String btnstr1, DialogInterface.OnClickListener onClickDlg1, String btnstr2,
			DialogInterface.OnClickListener onClickDlg2) {

		View toastView = View.inflate(c, R.layout.dialog_lay, null);
		TextView titleMsg = (TextView) toastView.findViewById(R.id.title_msg);
		TextView message = (TextView) toastView.findViewById(R.id.dialog_msg);
		titleMsg.setText(title);
		message.setText(msg);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(c).setView(toastView);
		// The first button becomes the negative one and the second the positive one.
		alert.setNegativeButton(btnstr1, onClickDlg1);
		alert.setPositiveButton(btnstr2, onClickDlg2);
		return alert.show();
	}
	
	public static AlertDialog show(final Context c, String title, String msg, String btnstr1,
			DialogInterface.OnClickListener onClickDlg1, String btnstr2,
			DialogInterface.OnClickListener onClickDlg2, String btnstr3,
			DialogInterface.OnClickListener onClickDlg3) {
		
		View toastView = View.inflate(c, R.layout.dialog_lay, null);
		TextView titleMsg = (TextView) toastView.findViewById(R.id.title_msg);
		TextView message = (TextView) toastView.findViewById(R.id.dialog_msg);
		titleMsg.setText(title);
		message.setText(msg);
		
		AlertDialog.Builder alert = new AlertDialog.Builder(c).setView(toastView);
		// Buttons map in order to the negative, neutral and positive slots.
		alert.setNegativeButton(btnstr1, onClickDlg1);
		alert.setNeutralButton(btnstr2, onClickDlg2);
		alert.setPositiveButton(btnstr3, onClickDlg3);
		return alert.show();
	}
}
