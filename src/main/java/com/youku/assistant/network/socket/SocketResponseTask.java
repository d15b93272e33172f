/*
 * Serves one incoming connection: it reads a framed protobuf message and posts it to the Handler
 * looked up by the sender's peer id. When the message type is 0, it waits on this thread for a
 * reply to send back on the same socket. For that it prepares a Looper and creates a Handler whose
 * message must carry serviceName, device and param in its bundle. Handling that message quits the
 * loop, writes a framed reply of type 1 and closes the socket. run then returns from Looper.loop
 * and closes the input and socket.
 */
package com.youku.assistant.network.socket;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.youku.assistant.model.YoukuRouter;
import com.youku.assistant.network.Parameter;
import com.youku.assistant.network.ParameterUtil;
import com.youku.assistant.network.ProtobufMessage;
import com.youku.assistant.network.ServiceConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketResponseTask implements Runnable {

	private static final int READ_BUFFER_SIZE = 8192;

	private Socket socket = null;
	
	public SocketResponseTask(Socket socket) {
		this.socket = socket;
	}

	private Handler handler = null;
	@Override
	public void run() {
		InputStream in;
		try {
			in = socket.getInputStream();
			//读取包头数据，长度为8
			byte[] head = readData(in, SocketMessageUtil.HEAD_LENGTH);
			//检验包头是否正确，并且解析包头中数据
			int dataLength = SocketMessageUtil.checkHead(head);
			if (dataLength > 0) {
				byte dataType = head[3];
				//读取包体，dataLength为包体的长度
				byte[] body = readData(in, dataLength);
				//判断包体类型，如果不是protobuf，则忽略
				if (dataType == SocketMessageUtil.HEAD_TYPE_PROTOBUF) {
					ProtobufMessage.Message message = ProtobufMessage.Message.parseFrom(body);
					String peerid = message.getPeerid();
					// what is the service number here rather than a status code as in
					// SocketRequestTask.
					handler = ServiceConfig.getHandlerByPeerid(peerid);
					//有数据。调用回调函数
					Message msg = new Message();
	            	msg.what = message.getService();
	            	msg.obj = message.getStringData();
                    handler.sendMessage(msg);
                    //有文件传输
                    if (message.getHasFile()) {
						// When hasFile is set, a second message follows with the same service
						// number and no object.
						Message msg1 = new Message();
						msg1.what = message.getService();
						handler.sendMessage(msg1);
                    }
                    //需要响应数据
                    int type = message.getType();
                    if (type == 0) {
                    	// Looper.prepare may run only once per thread; a second call on a thread
                    	// that already has a Looper throws.
                    	Looper.prepare();
                    	
                    	// The field is replaced by a Handler bound to this thread's new Looper.
                    	// Until a message reaches it, Looper.loop below blocks this thread and
                    	// keeps the socket open.
                    	handler = new Handler() {

							@Override
							public void handleMessage(Message msg) {
								// Quitting first lets Looper.loop return after this message, so
								// each connection sends at most one reply.
								getLooper().quit();
								OutputStream out = null;
								if (socket.isConnected()) {
									try {
										out = socket.getOutputStream();
										Bundle bundle = msg.getData();
										String serviceName = bundle.getString("serviceName");
										// The bundle must hold serviceName as a numeric string,
										// device as a serializable YoukuRouter and param as a
										// Parameter array.
										YoukuRouter device = (YoukuRouter) bundle.getSerializable("device");
										Parameter[] param = (Parameter[]) bundle.getSerializable("param");
										
										String peerid = device.getPeerid();
										// Type 1 marks this as a reply, so a SocketResponseTask
										// that receives it does not answer in turn.
										int type = 1;
										int service = Integer.parseInt(serviceName);
										String data = ParameterUtil.toJsonString(param);
										boolean hasFile = false;
										for (Parameter parameter : param) {
											if (parameter.type == 1) {
												hasFile = true;
												break;
											}
										}
										
										ProtobufMessage.Message respMessage = ProtobufMessage.Message.newBuilder().setPeerid(peerid).setType(type).setService(service).setStringData(data).setHasFile(hasFile).build();
										byte[] body = respMessage.toByteArray();
										byte[] head = SocketMessageUtil.createHead(body.length);
										//向服务器发送数据包
										out.write(head);
										out.write(body);
										out.flush();
										out.close();
									} catch (IOException e) {
										e.printStackTrace();
									} finally {
										try {
											if (out != null) {
												out.close();
											}
											if (socket != null) {
												socket.close();
											}
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}
							}
                    	};
                    	
                    	// Blocks until handleMessage calls quit.
                    	Looper.loop();
                    }
				}
			}
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	//读取指定长度的数据，如果在指定长度内未读取完数据，则返回未读取完的数据
	private byte[] readData(InputStream in, int dataLength) {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// The same chunked read as in SocketRequestTask: at most 8192 bytes per read, stopping
		// early at end of stream or on an error.
		byte[] buffer = new byte[Math.max(0, Math.min(dataLength, READ_BUFFER_SIZE))];
		int readbytes = 0;
		while (readbytes < dataLength) {
			int i = Math.min(dataLength - readbytes, buffer.length);
			try {
				i = in.read(buffer, 0, i);
				if (i < 0) {
					break;
				}
				data.write(buffer, 0, i);
				readbytes += i;
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
		}
		return data.toByteArray();
	}
}
