/*
 * Update-check callback that turns the response into ResponseData and logs its update details. It
 * hands the data to an UpdateListener only for the normal and forced priorities, leaving any
 * prompt or download to that listener. Other priorities are only logged, and several of them read
 * the network type without acting on it. Network failures and the no-update case are also only
 * logged, with no toast or dialog. setUpdateListener must be called before a normal or forced
 * response arrives.
 */
package com.youku.luyoubao.update;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.android.anynetwork.core.ANResponse;
import com.alibaba.android.common.ILogger;
import com.alibaba.android.common.ServiceProxyFactory;
import com.alibaba.android.update.IUpdateCallback;
import com.alibaba.android.update.NetworkInfo;
import com.alibaba.android.update4mtl.UpdatePriority;
import com.alibaba.android.update4mtl.Utils;
import com.alibaba.android.update4mtl.data.ResponseData;
import com.alibaba.android.update4mtl.data.ResponseUpdateInfo;

public class LybMtlUpdateCallback implements IUpdateCallback {

	private static String TAG = "LybMtlUpdateCallback";
	private boolean isManual = false;
	private boolean isPatchOn = false;
	private boolean isMd5On = false;
	private ILogger logger;
	/**
	 * Each setUpdateListener call replaces this, so only the most recently set listener is
	 * notified.
	 */
	private UpdateListener updateListener;

	public LybMtlUpdateCallback(boolean isManual, boolean isPatchOn,
			boolean isMd5On) {
		// The field is always null at this point, so each instance fetches the logger registered
		// as "common_logger".
		if (logger == null) {
			logger = (ILogger) ServiceProxyFactory.getProxy().getService(
					"common_logger");
		}
		this.isManual = isManual;
		this.isPatchOn = isPatchOn;
		this.isMd5On = isMd5On;
	}

	public void setUpdateListener(final UpdateListener updateListener) {
		this.updateListener = updateListener;
	}

	@Override
	public void execute(Context cxt, Object msg) {

	}

	@Override
	public void onPreExecute(Context cxt) {
	}

	@Override
	public void onPostExecute(Context cxt, Object resp) {
		// This only logs; a null response then reaches the final else branch, because instanceof
		// is false for null.
		if (cxt == null || resp == null) {
			logger.logd(TAG, "请求失败或返回数据为空");
		}

		if (resp instanceof ANResponse) {
			final ANResponse response = (ANResponse) resp;
			logger.logd(TAG, "返回-----：" + response.toString());

			boolean isNetworkRequestSuccess = response.getNetworkIsSuccess();
			if (!isNetworkRequestSuccess) {
				logger.logd(TAG, "检查更新网络异常");
			} else {
				ResponseData respDate = Utils.byte2Object(response
						.getNetworkResponseByteBody());
				ResponseUpdateInfo updateInfo = respDate.updateInfo;
				// Logs every update field, including the download and patch URLs, before checking
				// hasAvailableUpdate.
				Log.i(TAG, "name:" + updateInfo.name + " MD5:" + updateInfo.md5
						+ " size:" + updateInfo.size + " version:"
						+ updateInfo.version + " pri:" + updateInfo.pri
						+ " info:" + updateInfo.info + " url:" + updateInfo.url
						+ " patchUrl:" + updateInfo.patchUrl + " patchSize:"
						+ updateInfo.patchSize);
				if (respDate.hasAvailableUpdate == false) {
					logger.logd(TAG, "没有新版本");
				} else { // 有新版本
					// Matching works as in DefaultUpdateCallback: the first equal priority wins,
					// NOT_DISTURB_A matches only on a manual check, and an unmatched value does
					// nothing.
					if (TextUtils.equals(UpdatePriority.NOT_DISTURB_A_TYPE
							.getValue(), respDate.updateInfo.pri)
							&& isManual) {
						// A.勿扰模式A:不主动提醒，可手动检测
						logger.logd(TAG, "勿扰模式A:不主动提醒，可手动检测，version: "
								+ respDate.updateInfo.version);

					} else if (TextUtils.equals(UpdatePriority.SILENT_TYPE
							.getValue(), respDate.updateInfo.pri)) {
						// B.静默更新C:不区分网络，全静默更新
						logger.logd(TAG, "静默更新C:不区分网络，全静默更新，version: "
								+ respDate.updateInfo.version);

					} else if (TextUtils.equals(
							UpdatePriority.PRI_NORMAL_TYPE.getValue(),
							respDate.updateInfo.pri)) {
						// C.提示更新：有新版本
						logger.logd(TAG, "提示更新：有新版本，version: "
								+ respDate.updateInfo.version);
						// PRI_NORMAL and FORCE both use this same call, so a listener that needs
						// to tell them apart has to read updateInfo.pri itself.
						updateListener.getResponseDate(respDate);

					} else if (TextUtils.equals(UpdatePriority.FORCE_TYPE
							.getValue(), respDate.updateInfo.pri)) {
						// D.强制更新：有新版本
						logger.logd(TAG, "强制更新：有新版本，version: "
								+ respDate.updateInfo.version);
						updateListener.getResponseDate(respDate);
					} else if (TextUtils.equals(UpdatePriority.NOT_DISTURB_B_TYPE
							.getValue(), respDate.updateInfo.pri)) {
						// E.勿扰模式B:仅wifi下提醒，非wifi下勿扰，可检测
						logger.logd(TAG, "勿扰模式B:仅wifi下提醒，非wifi下勿扰，可检测，version: "
								+ respDate.updateInfo.version);
						// The network type is read, but neither outcome takes any action here.
						NetworkInfo.NetWorkType netType = NetworkInfo
								.getCurrentNetType(cxt);
						if (NetworkInfo.NetWorkType.NETWORK_TYPE_WIFI == netType) {
						} else {
							// 勿扰，不提示
						}

					} else if (TextUtils.equals(UpdatePriority.SILENT_A_TYPE
							.getValue(), respDate.updateInfo.pri)) {
						// F.静默更新A:仅wifi下静默更新，在非wifi下无更新
						logger.logd(TAG, "静默更新A:只wifi下静默更新，在非wifi下无更新，version: "
								+ respDate.updateInfo.version);
						NetworkInfo.NetWorkType netType = NetworkInfo
								.getCurrentNetType(cxt);
						if (NetworkInfo.NetWorkType.NETWORK_TYPE_WIFI == netType) {
						} else {
							// 非wifi 暂不做操作
						}
					} else if (TextUtils.equals(UpdatePriority.SILENT_B_TYPE
							.getValue(), respDate.updateInfo.pri)) {
						// G.静默更新B:在wifi下静默更新，在非wifi下提示更新
						logger.logd(TAG, "静默更新B:在wifi下静默更新，在非wifi下提示更新，version: "
								+ respDate.updateInfo.version);
						NetworkInfo.NetWorkType netType = NetworkInfo
								.getCurrentNetType(cxt);
						if (NetworkInfo.NetWorkType.NETWORK_TYPE_WIFI == netType) {// wifi
																		// 静默下载

						} else { // 不是wifi,通知用户更新

						}
					} else if (TextUtils.equals(
							UpdatePriority.FORCE_WHEN_WIFI_TYPE.getValue(),
							respDate.updateInfo.pri)) {
						// H.强制更新：有新版本
						logger.logd(TAG, "强制更新：有新版本，version: "
								+ respDate.updateInfo.version);
						NetworkInfo.NetWorkType netType = NetworkInfo
								.getCurrentNetType(cxt);
						if (NetworkInfo.NetWorkType.NETWORK_TYPE_WIFI == netType) {

						}
					}
				}
			}
		} else {
			logger.logd(TAG, "response类型不正确");
		}
	}

	/**
	 * Implemented by the caller to receive update data; its single method is called only for the
	 * PRI_NORMAL and FORCE priorities, on the thread that runs onPostExecute.
	 */
	public interface UpdateListener {
		public void getResponseDate(ResponseData respDate);
	}

}
