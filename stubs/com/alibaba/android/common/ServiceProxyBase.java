/*
 * Stand-in for the app-update SDK (ServiceProxyBase), which isn't here: a service registry; the newest proxy made is the one ServiceProxyFactory hands out.
 */
package com.alibaba.android.common;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public abstract class ServiceProxyBase {
	private final Map<String, Object> services = new HashMap<String, Object>();
	protected Context context;

	public ServiceProxyBase(Object parent) {
		ServiceProxyFactory.proxy = this;
	}

	public void setApplicationContext(Context context) {
		this.context = context;
	}

	public synchronized Object getService(String key) {
		if (!services.containsKey(key))
			services.put(key, createServiceDelegate(key));
		return services.get(key);
	}

	protected abstract Object createServiceDelegate(String key);
}
