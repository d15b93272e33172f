/*
 * Lazily created singleton that runs all network work on one shared executor pool. initialize must
 * be called with a port so that a pool thread binds a ServerSocket and hands each accepted
 * connection to a SocketResponseTask. Outgoing requests map the service name through
 * ServiceConfig, then queue an HttpTask or SocketRequestTask. send chooses between them by the
 * device's protocol byte. sendByHttp and sendBySocket first ask SystemManager whether the network
 * is available.
 */
package com.youku.assistant.network;

import android.os.Bundle;
import android.os.Handler;

import com.youku.assistant.manager.SystemManager;
import com.youku.assistant.model.Device;
import com.youku.assistant.network.http.HttpTask;
import com.youku.assistant.network.socket.SocketRequestTask;
import com.youku.assistant.network.socket.SocketResponseTask;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;

public class NetWorkService implements INetWorkService {
	private static NetWorkService intance = null;
	private ExecutorService threadPool = null;
	private ServerSocket serverSocket = null;
	private int socketListenerPort;
	private SystemManager systemManager = SystemManager.getInstance();
			
	private NetWorkService() {
		threadPool = YoukuThreadPoolManager.getInstance().getExecutorService();
	}
	
	/**
	 * Created on the first call and reused by every later caller.
	 */
	public static INetWorkService getInstance() {
		if (intance == null) {
			intance = new NetWorkService();
		}
		return intance;
	}
		
	@Override
	public void initialize(int socketListenerPort) {
		this.socketListenerPort = socketListenerPort;
		threadPool.execute(new Runnable() {
			public void run() {
				startServerSocket();
			}
		});
	}
	
	/**
	 * Binding starts at the port given to initialize. Only EADDRINUSE moves to the next port; other bind errors retry the
	 * same port.
	 */
	private void startServerSocket() {
		// Working port that climbs on conflict. For example, if 9000 is taken, 9001 is tried next,
		// and so on.
		int defaultPort = this.socketListenerPort;
		// Retry binding, moving to the next port while the current one is taken
		for (;;) {
			try {
				this.serverSocket = new ServerSocket(defaultPort);
			} catch (IOException e) {
				String err = e.toString();
				Bundle bundle = new Bundle();
				bundle.putString("msg", err);
				if (err.contains("EADDRINUSE")) {
					defaultPort += 1;
				}
				continue;

			}
			break;
		}

		// This loop has no exit. Each accepted socket gets TCP_NODELAY and its own response task
		// on the pool, and accept failures are skipped.
		while (true) {
			Socket socket;
			try {
				socket = this.serverSocket.accept();
				socket.setTcpNoDelay(true);
				threadPool.execute(new SocketResponseTask(socket));
			} catch (IOException e) {
				continue;
			}
		}
	}

	@Override
	public void send(Device device, String serviceName, Handler handler, Parameter... param) {
		// Protocol values other than the two constants match no case, so nothing is sent and the
		// handler is never called. Unlike the explicit variants, this path does no
		// network-availability check.
		switch(device.getConnectionProtocal()) {
			case ConnectionProtocol.HTTP_JSON:
				httpSend(device, serviceName, handler, param);
				break;
			case ConnectionProtocol.SOCKET_PROTOBUF:
				socketSend(device, serviceName, handler, param);
				break;
		}
	}

	@Override
	public void sendByHttp(Device device, String serviceName, Handler handler, Parameter... param) {
		// When offline, no task is queued, and broadcastNetState(false) is the only signal given.
		if (this.systemManager.getNetAvailable()) {
			httpSend(device, serviceName, handler, param);
		} else {
			systemManager.broadcastNetState(false);
		}
	}

	@Override
	public void sendBySocket(Device device, String serviceName, Handler handler, Parameter... param) {
		if (this.systemManager.getNetAvailable()) {
			socketSend(device, serviceName, handler, param);
		} else {
			systemManager.broadcastNetState(false);
		}
	}
	
	private void httpSend(Device device, String serviceName, Handler handler, Parameter[] param) {
		// The logical service name is translated into the HTTP-specific name before the task is
		// built.
		String httpServiceName = ServiceConfig.getHttpServiceName(serviceName);
		
		threadPool.execute(new HttpTask(device, httpServiceName, handler, param));
	}
	
	private void socketSend(Device device, String serviceName,
			Handler handler, Parameter[] param) {
		// The socket path uses its own name mapping from the same logical service name.
		String socketServiceName = ServiceConfig.getSocketServiceName(serviceName);
		
		threadPool.execute(new SocketRequestTask(device, socketServiceName, handler, param));
	}

	@Override
	public void executeTask(Runnable task) {
		// Runs on the same pool as the listener and request tasks.
		threadPool.execute(task);
	}
}
