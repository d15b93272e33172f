/*
 * Stand-in for the app-update SDK (ServiceProxyFactory), which isn't here: hands out the registered service proxy.
 */
package com.alibaba.android.common;

public class ServiceProxyFactory {
	static ServiceProxyBase proxy;

	public static ServiceProxyBase getProxy() {
		return proxy;
	}
}
