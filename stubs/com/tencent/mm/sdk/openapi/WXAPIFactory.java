/*
 * Stand-in for the WeChat SDK's API factory. With no WeChat app on the phone, the API it makes
 * registers the app id and records each request it would hand to WeChat (WXAPIFactory.sent).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WXAPIFactory {
	public static final List<SendMessageToWX.Req> sent = new CopyOnWriteArrayList<SendMessageToWX.Req>();

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registered;

			public boolean registerApp(String id) {
				registered = id;
				return true;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				if (registered == null)
					return false;
				sent.add(req);
				return true;
			}
		};
	}
}
