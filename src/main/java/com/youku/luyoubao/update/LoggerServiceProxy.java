/*
 * Service proxy that creates a Logger when asked for "common_logger", the key both update
 * callbacks use; any other key yields null.
 */
package com.youku.luyoubao.update;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.android.common.ServiceProxyBase;

public class LoggerServiceProxy extends ServiceProxyBase {

	public LoggerServiceProxy(Context context) {
		super(null);
		setApplicationContext(context);
	}

	@Override
	protected Object createServiceDelegate(String key) {
		if (TextUtils.equals(key, "common_logger")) {
			return new Logger();
		}
		return null;
	}

}
