/*
 * Sends one request to a device over a new TCP connection and, when a Handler is given, reads one
 * framed reply and posts it. The body is a protobuf message carrying the peer id, the service
 * number parsed from serviceName, the parameters as JSON, and a flag set when any parameter has
 * type 1. A SocketMessageUtil header precedes it. After sending, output is shut down; then the
 * reply header is read and checked, and its length decides how many body bytes to read.
 */
package com.youku.assistant.network.socket;

import android.os.Handler;
import android.os.Message;

import com.youku.assistant.model.Device;
import com.youku.assistant.network.Parameter;
import com.youku.assistant.network.ParameterUtil;
import com.youku.assistant.network.ProtobufMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

public class SocketRequestTask implements Runnable {
	private static final int READ_BUFFER_SIZE = 8192;
	private Device device;
	private String serviceName;
	private Handler handler;
	private Parameter[] param;
	
	public SocketRequestTask(Device device, String serviceName, Handler handler, Parameter[] param) {
		this.device = device;
		this.serviceName = serviceName;
		this.handler = handler;
		this.param = param;
	}

	@Override
	public void run() {
		Socket socket = null;
		OutputStream out = null;
		InputStream in = null;
		try {
			// The port is a string. A non-numeric port or serviceName ends the task through
			// NumberFormatException, and nothing is posted to the handler.
			socket = new Socket(device.getHost(), Integer.parseInt(device.getPort()));
			socket.setTcpNoDelay(true);
			out = socket.getOutputStream();
			
			String peerid = device.getPeerid();
			// Type 0 asks for a reply and 1 does not; SocketResponseTask answers only type 0.
			int type = 0;
			if (handler == null) {
				type = 1;
			}
			int service = Integer.parseInt(serviceName);
			String data = ParameterUtil.toJsonString(param);
			boolean hasFile = false;
			for (Parameter parameter : param) {
				if (parameter.type == 1) {
					hasFile = true;
					break;
				}
			}
			
			byte[] body = ProtobufMessage.Message.newBuilder().setPeerid(peerid).setType(type).setService(service).setStringData(data).setHasFile(hasFile).build().toByteArray();
			byte[] head = SocketMessageUtil.createHead(body.length);
			//向服务器发送数据包
			out.write(head);
			out.write(body);
			out.flush();
			// The half-close signals end of request to the peer while the input side stays open
			// for the reply.
			socket.shutdownOutput();
			
			//如果不需要响应，则直接返回
			if (handler == null) {
				return;
			}
			
			in = socket.getInputStream();
			//读取响应数据
			head = readData(in, SocketMessageUtil.HEAD_LENGTH);
			//检验包头是否正确，并且解析包头中数据
			int dataLength = SocketMessageUtil.checkHead(head);
			// A bad marker, a short header or a zero length posts nothing, so the handler is not
			// called.
			if (dataLength > 0) {
				byte dataType = head[3];
				//读取包体，dataLength为包体的长度
				body = readData(in, dataLength);
				//判断包体类型，如果不是protobuf，则忽略
				if (dataType == SocketMessageUtil.HEAD_TYPE_PROTOBUF) {
					ProtobufMessage.Message message = ProtobufMessage.Message.parseFrom(body);
					//有数据。调用回调函数
					Message msg = new Message();
					// what 0 carries the JSON string data. A second message, with what 1 and no
					// object, is sent only when the reply's hasFile flag is set.
					msg.what = 0;
					msg.obj = message.getStringData();
					handler.sendMessage(msg);
					//有文件传输
					if (message.getHasFile()) {
						Message msg1 = new Message();
						msg1.what = 1;
						handler.sendMessage(msg1);
					}
				}
			}
			in.close();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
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
		// The buffer is capped at 8192 bytes and is empty for non-positive lengths, in which case
		// the loop never runs. For example, 20000 bytes are read in chunks of at most 8192, 8192
		// and 3616, with extra rounds on short reads.
		byte[] buffer = new byte[Math.max(0, Math.min(dataLength, READ_BUFFER_SIZE))];
		int readbytes = 0;
		while (readbytes < dataLength) {
			int i = Math.min(dataLength - readbytes, buffer.length);
			try {
				i = in.read(buffer, 0, i);
				// End of stream or an I/O error stops early, so the result can be shorter than
				// dataLength.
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
