/*
 * Contract for sending named service requests to a Device with replies sent to an Android Handler,
 * starting a socket listener, and running background tasks.
 */
package com.youku.assistant.network;

import android.os.Handler;

import com.youku.assistant.model.Device;

public interface INetWorkService {
	public void send(Device device, String serviceName, Handler handler, Parameter... param);
	public void sendByHttp(Device device, String serviceName, Handler handler, Parameter... param);
	public void sendBySocket(Device device, String serviceName, Handler handler, Parameter... param);
	public void initialize(int socketListenerPort);
	public void executeTask(Runnable task);
}
