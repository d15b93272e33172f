package com.youku.luyoubao.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Fragment shown as one tab of a FragmentAdapter pager: the title and icon are read by the tab
 * indicator. showTask and hideProcess give a progress dialog that subclasses may replace.
 */
public class BaseFragment extends Fragment {

	private String title;
	private int iconId;
	private ProgressDialog mProgressDialog;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

	/**
	 * Shows one progress dialog; further calls do nothing while it is up.
	 */
	public void showTask(Context context) {
		if (mProgressDialog == null) {
			ProgressDialog pDlg = new ProgressDialog(context);
			pDlg.setMessage("正在进行网络连接...");
			pDlg.setCancelable(true);
			pDlg.setIndeterminate(true);
			mProgressDialog = pDlg;
			mProgressDialog.show();
		}
	}

	public void hideProcess() {
		ProgressDialog dlg = mProgressDialog;
		mProgressDialog = null;
		if (dlg != null && dlg.isShowing()) {
			dlg.dismiss();
		}
	}
}
