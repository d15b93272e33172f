/*
 * Reacts to the result of an update check. onPostExecute turns the network response into
 * ResponseData and, based on its priority value and sometimes on whether the device is on Wi-Fi,
 * either shows a toast, asks the user in a dialog, or starts UpdateService for a silent download.
 * The dialog's confirm button and the silent paths both go through startService, which packs the
 * download URL, patch URL, MD5 and the two switch flags into an Intent. For forced updates, either
 * dialog button closes NewHomeActivity. The loading dialog and its text view are static, so all
 * instances share one copy.
 */
package com.youku.luyoubao.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.anynetwork.core.ANResponse;
import com.alibaba.android.common.ILogger;
import com.alibaba.android.common.ServiceProxyFactory;
import com.alibaba.android.update.IUpdateCallback;
import com.alibaba.android.update.NetworkInfo;
import com.alibaba.android.update.UpdateActionType;
import com.alibaba.android.update.UpdateManager;
import com.alibaba.android.update.UpdateService;
import com.alibaba.android.update4mtl.UpdatePriority;
import com.alibaba.android.update4mtl.Utils;
import com.alibaba.android.update4mtl.data.ResponseData;
import com.youku.assistant.R;
import com.youku.luyoubao.NewHomeActivity;

public class DefaultUpdateCallback implements IUpdateCallback {

	private static String TAG = "DefaultUpdateCallback";
	/**
	 * A new builder is created at the start of every onPostExecute call; showDialog does nothing
	 * while this is null, so it only works after that assignment.
	 */
	private AlertDialog.Builder mBuilder;
	/**
	 * When true, a NOT_DISTURB_A priority shows the prompt; when false, that priority skips its
	 * branch and the remaining comparisons are tried.
	 */
	private boolean isManual = false;
	/**
	 * This flag and isMd5On are passed unchanged to UpdateService as extras; they come from the
	 * constructor, not from the server response.
	 */
	private boolean isPatchOn = false;
	private boolean isMd5On = false;
	private ILogger logger;

	/**
	 * Shared by all instances and built by initLoadingDialog only while this or DIALOG_TEXTVIEW is
	 * null.
	 */
	public static Dialog DIALOG;
	public static TextView DIALOG_TEXTVIEW;

	public DefaultUpdateCallback(boolean isManual, boolean isPatchOn,
			boolean isMd5On) {
		// The field is always null at this point, so every construction fetches the logger
		// registered under "common_logger" from the ServiceProxyFactory proxy.
		if (logger == null) {
			logger = (ILogger) ServiceProxyFactory.getProxy().getService(
					"common_logger");
		}
		logger.logd(TAG, "update->DefaultUpdateCallback");
		this.isManual = isManual;
		this.isPatchOn = isPatchOn;
		this.isMd5On = isMd5On;
	}

	@Override
	public void execute(final Context context, final Object response) {
	}

	@Override
	public void onPreExecute(final Context context) {
		logger.logd(TAG, "update->onPreExecute");

	}

	@Override
	public void onPostExecute(final Context context, final Object response) {
		logger.logd(TAG, "update->onPostExecute");
		mBuilder = new AlertDialog.Builder(context);
		// This only logs and execution continues; a null response then reaches the final else
		// branch, because instanceof is false for null.
		if (context == null || response == null) {
			logger.logd(TAG, "请求失败或返回数据为空");
		}

		if (response instanceof ANResponse) {
			final ANResponse resp = (ANResponse) response;
			boolean isNetworkRequestSuccess = resp.getNetworkIsSuccess();
			if (!isNetworkRequestSuccess) {
				String mes = context.getResources().getString(
						R.string.error_network);
				Toast.makeText(context, mes, Toast.LENGTH_SHORT).show();
			} else {
				// The update library's Utils turns the raw body bytes back into a ResponseData
				// object.
				ResponseData respDate = Utils.byte2Object(resp
						.getNetworkResponseByteBody());

				if (respDate.hasAvailableUpdate == false) {
					logger.logd(TAG, "没有新版本");
					String mes = context.getResources().getString(
							R.string.no_new_version);
					Toast.makeText(context, mes, Toast.LENGTH_SHORT).show();
				} else { // 有新版本
					// The priority string is compared against each UpdatePriority value in turn
					// and the first match wins; a value that matches none does nothing, and
					// NOT_DISTURB_A matches only on a manual check.
					if (TextUtils.equals(UpdatePriority.NOT_DISTURB_A_TYPE
							.getValue(), respDate.updateInfo.pri)
							&& isManual) {
						// A.勿扰模式A:不主动提醒，可手动检测
						logger.logd(TAG, "勿扰模式A:不主动提醒，可手动检测，version: "
								+ respDate.updateInfo.version);
						showDialog(context, respDate, false);

					} else if (TextUtils.equals(UpdatePriority.SILENT_TYPE
							.getValue(), respDate.updateInfo.pri)) {
						// B.静默更新C:不区分网络，全静默更新
						logger.logd(TAG, "静默更新C:不区分网络，全静默更新，version: "
								+ respDate.updateInfo.version);
						startService(context,
								UpdateActionType.ACTION_DOWNLOAD_SILENT
										.toString(), respDate);

					} else if (TextUtils.equals(
							UpdatePriority.PRI_NORMAL_TYPE.getValue(),
							respDate.updateInfo.pri)) {
						// C.提示更新：有新版本
						logger.logd(TAG, "提示更新：有新版本，version: "
								+ respDate.updateInfo.version);
						showDialog(context, respDate, false);

					} else if (TextUtils.equals(UpdatePriority.FORCE_TYPE
							.getValue(), respDate.updateInfo.pri)) {
						// D.强制更新：有新版本
						logger.logd(TAG, "强制更新：有新版本，version: "
								+ respDate.updateInfo.version);
						showDialog(context, respDate, true);

					} else if (TextUtils.equals(UpdatePriority.NOT_DISTURB_B_TYPE
							.getValue(), respDate.updateInfo.pri)) {
						// E.勿扰模式B:仅wifi下提醒，非wifi下勿扰，可检测
						logger.logd(TAG, "勿扰模式B:仅wifi下提醒，非wifi下勿扰，可检测，version: "
								+ respDate.updateInfo.version);
						NetworkInfo.NetWorkType netType = NetworkInfo
								.getCurrentNetType(context);
						// Only the Wi-Fi type counts; any other network type gives no prompt.
						if (NetworkInfo.NetWorkType.NETWORK_TYPE_WIFI == netType) {
							showDialog(context, respDate, false);
						} else {
							// 勿扰，不提示
						}

					} else if (TextUtils.equals(UpdatePriority.SILENT_A_TYPE
							.getValue(), respDate.updateInfo.pri)) {
						// F.静默更新A:仅wifi下静默更新，在非wifi下无更新
						logger.logd(TAG, "静默更新A:只wifi下静默更新，在非wifi下无更新，version: "
								+ respDate.updateInfo.version);
						NetworkInfo.NetWorkType netType = NetworkInfo
								.getCurrentNetType(context);
						if (NetworkInfo.NetWorkType.NETWORK_TYPE_WIFI == netType) {
							startService(context,
									UpdateActionType.ACTION_DOWNLOAD_SILENT
											.toString(), respDate);
						} else {
							// 非wifi 暂不做操作
						}
					} else if (TextUtils.equals(UpdatePriority.SILENT_B_TYPE
							.getValue(), respDate.updateInfo.pri)) {
						// G.静默更新B:在wifi下静默更新，在非wifi下提示更新
						logger.logd(TAG, "静默更新B:在wifi下静默更新，在非wifi下提示更新，version: "
								+ respDate.updateInfo.version);
						NetworkInfo.NetWorkType netType = NetworkInfo
								.getCurrentNetType(context);
						// Example: SILENT_B on a mobile network shows the same non-forced dialog
						// as PRI_NORMAL, while on Wi-Fi it downloads without asking.
						if (NetworkInfo.NetWorkType.NETWORK_TYPE_WIFI == netType) {// wifi
																		// 静默下载
							startService(context,
									UpdateActionType.ACTION_DOWNLOAD_SILENT
											.toString(), respDate);
						} else { // 不是wifi,通知用户更新
							showDialog(context, respDate, false);
						}
					} else if (TextUtils.equals(
							UpdatePriority.FORCE_WHEN_WIFI_TYPE.getValue(),
							respDate.updateInfo.pri)) {

						// H.强制更新：有新版本
						logger.logd(TAG, "强制更新：有新版本，version: "
								+ respDate.updateInfo.version);
						NetworkInfo.NetWorkType netType = NetworkInfo
								.getCurrentNetType(context);
						// The update is forced only on Wi-Fi; on other networks the dialog can be
						// cancelled and leaves the activity open.
						boolean isForce = false;
						if (NetworkInfo.NetWorkType.NETWORK_TYPE_WIFI == netType) {
							isForce = true;
						}
						showDialog(context, respDate, isForce);
					}
				}
			}
		} else {
			logger.logd(TAG, "response类型不正确");
		}
	}

	private void startService(final Context context, final String action,
			ResponseData respDate) {
		// With no context or an empty action, nothing happens, not even building the loading
		// dialog.
		if (context == null || TextUtils.isEmpty(action)) {
			return;
		}
		// This call only builds the shared loading dialog; it does not show it.
		initLoadingDialog(context);
		// The local APK file name is derived from the full-package URL, not from the patch URL.
		String localname = UpdateManager
				.getFileNameByString(respDate.updateInfo.url);
		Intent i = new Intent(context, UpdateService.class);
		i.setAction(action);
		i.putExtra("extra_update_download_url",
				respDate.updateInfo.url);
		i.putExtra("extra_update_download_url_patch",
				respDate.updateInfo.patchUrl);
		i.putExtra("extra_update_apk_md5", respDate.updateInfo.md5);
		i.putExtra("extra_md5_is_switch_on", isMd5On);
		i.putExtra("extra_patch_is_switch_on", isPatchOn);

		i.putExtra("extra_update_download_file_name", localname);
		i.putExtra("extra_update_download_title_name", context
				.getString(com.edge.pcdnphone.R.string.app_name));
		logger.logd(TAG, "update->startService");
		// Pins the intent to this app's own package.
		i.setPackage(context.getPackageName());
		context.startService(i);

	}

	/**
	 * Finishes the activity only when the dialog was raised from NewHomeActivity; any other
	 * context stays open.
	 */
	private void exit(Context context) {
		if (context instanceof NewHomeActivity) {
			NewHomeActivity mainActivity = (NewHomeActivity) context;
			mainActivity.finish();
		}
	}

	public void initLoadingDialog(Context context) {
		// Because both statics are checked, a missing text view alone rebuilds the whole dialog
		// and replaces DIALOG as well.
		if (DIALOG == null || DIALOG_TEXTVIEW == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View v = inflater.inflate(R.layout.loading_dialog, null);
			RelativeLayout layout = (RelativeLayout) v
					.findViewById(R.id.dialog_view);
			ImageView spaceshipImage = (ImageView) v.findViewById(R.id.img);
			DIALOG_TEXTVIEW = (TextView) v.findViewById(R.id.tipTextView);
			Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(
					context, R.anim.loading_anim);

			// The animation starts on the inflated image before the Dialog object exists.
			spaceshipImage.startAnimation(hyperspaceJumpAnimation);

			DIALOG = new Dialog(context, R.style.loading_dialog);
			DIALOG.setContentView(layout, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.FILL_PARENT));
		}
	}

	private void showDialog(final Context context,
			final ResponseData responseData, final boolean isForce) {
		if (mBuilder != null) {
			String accessText = context.getResources().getString(
					R.string.download_start);
			String cancelText = context.getResources().getString(
					R.string.download_cancel);
			// The dialog's message is the server-supplied info text.
			mBuilder.setMessage(responseData.updateInfo.info);
			mBuilder.setPositiveButton(accessText,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Confirming starts a download-and-install through UpdateService and
							// then closes the prompt.
							startService(context, UpdateActionType.
									ACTION_DOWNLOAD_INSTALL.toString(), responseData);
							dialog.dismiss();
							// For a forced update, both accepting and declining finish
							// NewHomeActivity, so the user cannot continue in it.
							if (isForce) {
								exit(context);
							}
						}
					});
			mBuilder.setNegativeButton(cancelText,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (isForce) {
								exit(context);
							}
						}
					});

			AlertDialog dialog = mBuilder.create();
			// A forced dialog ignores back presses and outside touches, so only the two buttons
			// can close it.
			dialog.setCancelable(!isForce);
			dialog.show();
		}
	}

}
