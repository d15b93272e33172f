/*
 * Fetches the analytics configuration from a remote service on a background task, retrying with
 * growing pauses, and hands the result to the base class. requestOnlineConfig submits
 * SyncConfRunnable, which first initialises defaults and dispatches locally cached configs, then
 * posts the cached per-group timestamps. A successful response has its "data" object converted
 * into config entities and passed to updateAndDispatch; if every attempt fails, updateAndDispatch
 * receives null.
 */
package com.alibaba.analytics.core.config;

import com.alibaba.analytics.utils.ApiResponseParse;
import com.alibaba.analytics.utils.HttpUtils;
import com.alibaba.analytics.utils.Logger;
import com.alibaba.analytics.utils.StringUtils;
import com.alibaba.analytics.utils.TaskExecutor;
import com.alibaba.analytics.utils.UrlWrapper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UTDefaultConfMgr extends UTBaseConfMgr {
	@Override
	public void requestOnlineConfig() {
		try {
			TaskExecutor.getInstance().submit(new SyncConfRunnable());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps each cached group name to its config timestamp, so the server can tell which groups are
	 * already current. Returns null when there are no cached entities, and a later entity with the
	 * same group name overwrites an earlier one.
	 */
	private final Map<String, String> _getConf304Timestamp() {
		List<UTDBConfigEntity> lLocalDBConfigEntities = super
				.getLocalDBConfigEntities();

		Map<String, String> map = null;
		if (lLocalDBConfigEntities != null && lLocalDBConfigEntities.size() > 0) {
			map = new HashMap<String, String>();

			for (UTDBConfigEntity lDBEntity : lLocalDBConfigEntities) {
				map.put(lDBEntity.getGroupname(),
						String.valueOf(lDBEntity.getConfTimestamp()));
			}
		}

		return map;
	}

	/**
	 * A null response dispatches null. If the text is not JSON or lacks a "data" object, nothing
	 * is dispatched at all.
	 */
	private final void _processOnlineConfigArrived(String aResponseText) {

		if (null == aResponseText) {
			// fail
			super.updateAndDispatch(null, true);
		} else {
			JSONObject lConfJson = null;

			try {
				lConfJson = new JSONObject(aResponseText);

				// The entities are built from the "data" object only, not from the whole response.
				lConfJson = lConfJson.getJSONObject("data");
			} catch (JSONException e) {
				lConfJson = null;
				e.printStackTrace();
			}

			if (lConfJson != null) {
				List<UTDBConfigEntity> lOnlineConfigs = UTConfigUtils
						.convertOnlineJsonConfToUTDBConfigEntities(lConfJson);
				// success
				super.updateAndDispatch(lOnlineConfigs, true);
			}
		}
	}

	private class SyncConfRunnable implements Runnable {
		/**
		 * Pauses in seconds between attempts, so there are at most six requests. A pause also
		 * follows the sixth failure, adding up to 126 seconds of waiting.
		 */
		private int[] mRetryIntervalA = { 2, 4, 8, 16, 32, 64 };

		@Override
		public void run() {
			try {
				int lTryIntervalIndex = 0;

				// init default values.
				UTDefaultConfMgr.super.init();

				// dispatch local caches to listeners.
				UTDefaultConfMgr.super.dispatchLocalCacheConfigs();

				// construct post body.
				String l304Timetamps = StringUtils
						.convertToPostString(_getConf304Timestamp());
				if (StringUtils.isEmpty(l304Timetamps)) {
					l304Timetamps = "";
				}

				Map<String, Object> postbody = new HashMap<String, Object>();
				// The timestamps go in the "cf" field, which is sent as an empty string when there
				// are no cached groups.
				postbody.put("cf", l304Timetamps);

				String lResponseText = "";
				byte[] lData = null;

				// retry with growing intervals until a successful response or the intervals run out
				while (lResponseText.isEmpty()) {
					String lConfUrl = UrlWrapper.getSignedConfigurationUrl(
							"https://config.analytics.example/rest/gc", null, postbody);

					Logger.i(null, "url", lConfUrl);

					lData = HttpUtils.sendRequest(3, lConfUrl, postbody,
							true).data;

					if (lData != null && lData.length > 0) {
						String lResponseTextTmp = null;
						try {
							lResponseTextTmp = new String(lData, 0,
									lData.length, "UTF-8");

							Logger.i(null, "result", lResponseTextTmp);

							// Only a response that ApiResponseParse marks as successful ends the
							// loop. A non-empty failure reply is retried like an empty one.
							if (ApiResponseParse
									.parseResult(lResponseTextTmp).isSuccess) {
								lResponseText = lResponseTextTmp;
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}

					if (!StringUtils.isEmpty(lResponseText)) {
						// Since lResponseText is now non-empty, this leaves the loop through the
						// while check without sleeping.
						continue;
					}

					try {
						Logger.i("SyncConfThread", "sleep",
								mRetryIntervalA[lTryIntervalIndex] * 1000
										+ "ms");
						Thread.sleep(mRetryIntervalA[lTryIntervalIndex] * 1000);
					} catch (InterruptedException e) {
						// An interrupted sleep is only logged, and the next attempt proceeds.
						e.printStackTrace();
					}

					lTryIntervalIndex++;

					if (lTryIntervalIndex >= mRetryIntervalA.length) {
						Logger.i("try end.");
						break;
					}
				}

				if (!StringUtils.isEmpty(lResponseText)) {
					// success
					_processOnlineConfigArrived(lResponseText);
				} else {
					// fail
					_processOnlineConfigArrived(null);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
