/*
 * Thin wrapper over RouterSearcher: constructing it registers the scan receiver, and search starts
 * a scan whose router list goes to the given handler.
 */
package com.youku.assistant.service;

import android.content.Context;
import android.os.Handler;

public class SearchDeviceService {

	private RouterSearcher routerSearcher;
	private Handler handler;
	private Context context;
	
	public SearchDeviceService(Context context, Handler handler){
		this.context = context;
		this.handler = handler;
		routerSearcher = new RouterSearcher(context, handler);
	}
	
	public void search(){
		routerSearcher.search();
	}
	
	
	
}
