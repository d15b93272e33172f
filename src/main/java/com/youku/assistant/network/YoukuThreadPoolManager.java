/*
 * Lazily builds one shared manager on the first getInstance() call; its constructor creates a
 * cached thread pool that callers reach through getExecutorService().
 */
package com.youku.assistant.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理类
 */
public class YoukuThreadPoolManager {

	private ExecutorService threadPool;
	private static YoukuThreadPoolManager instance = null;

	private YoukuThreadPoolManager() {
		startThreadPool();
	}

	public static YoukuThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new YoukuThreadPoolManager();
		}
		return instance;
	}

	public void startThreadPool() {
		// Each call replaces the stored pool reference.
		threadPool = Executors.newCachedThreadPool();
	}
	
	public ExecutorService getExecutorService() {
		return threadPool;
	}

}
