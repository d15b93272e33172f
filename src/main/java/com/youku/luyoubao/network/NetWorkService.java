/*
 * Runs network requests on the shared cached thread pool. send picks an HTTPS or a plain HTTP task
 * by URL prefix. sendToLYB maps a method name to a device path through ServiceConfig before
 * queuing an HttpLYBTask, so ServiceConfig.init must run first.
 */
package com.youku.luyoubao.network;

import android.os.Handler;

import com.youku.luyoubao.manager.SystemManager;
import com.youku.luyoubao.model.Device;
import com.youku.luyoubao.network.http.HttpLYBTask;
import com.youku.luyoubao.network.http.HttpTask;
import com.youku.luyoubao.network.http.HttpsTask;

import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;

public class NetWorkService implements INetWorkService{
	private static NetWorkService intance;
	/**线程池*/
	private ExecutorService threadPool = null;
	private ServerSocket serverSocket = null;
	private SystemManager systemManager = SystemManager.getInstance();
	
	private NetWorkService(){
		threadPool = YoukuThreadPoolManager.getInstance().getExecutorService();
	}
	
	/**
	 * Lazy singleton; the pool is fetched once in the constructor and kept for the life of the
	 * instance.
	 */
	public static INetWorkService getInstance(){
		if(intance == null){
			intance = new NetWorkService();
		}
		return intance;
	}
	
	@Override
	public void initialize(int serverPort) {

	}

	@Override
	public void send(String url,String httpMethod,Handler responseHandler,Parameter... params) {
		// Only URLs that start with this exact HTTPS prefix go to HttpsTask; every other URL,
		// including other https addresses, goes to HttpTask.
		if(url.startsWith("https://www.sparenode.com")){
			threadPool.execute(new HttpsTask(url, httpMethod, responseHandler, params));
		}else{
			threadPool.execute(new HttpTask(url, httpMethod, responseHandler, params));
		}
	}

	private void socketSend(Device deivce,String methodName,Handler responseHandler,Parameter[] params){
		String serviceName = ServiceConfig.getSocketServiceName(methodName);
	}
	
	@Override
	public void sendToLYB(Device device, String methodName,Handler responseHandler, Parameter... params) {
		// Only HTTP_JSON is handled; a device with any other protocol byte returns without queuing
		// anything.
		switch(device.getConnectionProtocal()) {
		 	case ConnectionProtocol.HTTP_JSON: 
		 		httpLYBSend(device,methodName,responseHandler,params);
		 	
		}
	}

	private void httpLYBSend(Device device,String methodName,Handler responseHandler,Parameter[] params) {
		// For example, ROUTER_REBOOT resolves to ROUTER_REBOOT_HTTP, and a name that was never
		// registered resolves to null.
		String serviceName = ServiceConfig.getHttpServiceName(methodName);
		threadPool.execute(new HttpLYBTask(device, serviceName, responseHandler, params));
	}
	
	@Override
	public void executeTask(Runnable task){
		threadPool.execute(task);
	}
	

}
