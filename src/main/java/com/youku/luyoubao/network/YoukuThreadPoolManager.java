/*
 * Lazily created singleton that owns the app's shared executor, which is created in the
 * constructor.
 */
package com.youku.luyoubao.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 公共线程池
 */
public class YoukuThreadPoolManager {
	private static YoukuThreadPoolManager instance = null;
	/**线程池*/
	private ExecutorService threadPool;
	
	private YoukuThreadPoolManager(){
		startThreadPool();
	}
	public static YoukuThreadPoolManager getInstance(){
		if(instance == null){
			instance = new YoukuThreadPoolManager();
		}
		return instance;
	}
	/**
	 * 准备线程池
	 */
	public void startThreadPool(){
		// A cached pool starts threads on demand and reuses idle ones; calling this again replaces
		// the field, but NetWorkService keeps the executor it fetched earlier.
		threadPool = Executors.newCachedThreadPool();
	}
	/**
	 * 获取线程池
	 */
	public ExecutorService getExecutorService(){
		return this.threadPool;
	}
}
