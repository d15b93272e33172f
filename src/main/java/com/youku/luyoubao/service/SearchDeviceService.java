/*
 * Thin wrapper that builds a RouterSearcher with the same context, handler and isAllDevice flag,
 * then forwards search and receiver registration to it; results go straight to the caller's
 * handler.
 */
package com.youku.luyoubao.service;

import android.content.Context;
import android.os.Handler;

public class SearchDeviceService {
	/**
	 * Matches the what value of 100 that RouterSearcher puts on its result messages.
	 */
	public static final int MSG_WHAT_FOR_SEARCH_DEVICES_SERVICE = 100;
	private Context context;
	private Handler handler;

	private RouterSearcher routerSearcher;

	private Boolean isAllDevice;

	public SearchDeviceService(Context context, Handler handler, Boolean isAllDevice) {
		this.context = context;
		this.handler = handler;
		this.isAllDevice = isAllDevice;

		this.routerSearcher = new RouterSearcher(context, handler, isAllDevice);
	}

	public void search() {
		routerSearcher.search();
	}

	public void unRegisterReceiver() {
		routerSearcher.unRegisterReceiver();
	}

	public void registerReceiver() {
		routerSearcher.registerReceiver();
	}
}
