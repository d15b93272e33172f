/*
 * Runnable that sends one request to a Device, encrypts its parameters and decrypts the reply,
 * then reports to a Handler. The first character of serviceName picks GET ("1") or POST (anything
 * else), and the rest is appended to device.getHttpURL(). getParameter builds the from, to and key
 * fields plus an encrypted context field; GET appends that string to the URL and POST writes it as
 * the body. On status 200 the decrypted body becomes a JSONObject in msg.obj with what=0; errors
 * send what=1 with arg1 set to the status code, or -1 when no status was read.
 */
package com.youku.luyoubao.network.http;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.youku.luyoubao.NewHomeActivity;
import com.youku.luyoubao.manager.SystemManager;
import com.youku.luyoubao.model.Device;
import com.youku.luyoubao.network.NativeSecurity;
import com.youku.luyoubao.network.Parameter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpLYBTask implements Runnable {
	private static final int CONNECTION_TIMEOUT = 30000;
	private static final int READ_TIMEOUT = 30000;
	private static final int BUFFER_SIZE = 4096;
	/**
	 * One instance both encrypts the outgoing parameters in getParameter and decrypts the response
	 * body in run.
	 */
	NativeSecurity ns = new NativeSecurity();
	private String serviceName;
	private Device device;
	private Parameter[] param;
	private Handler handler;

	/**
	 *
	 * @param device
	 *            远端设备
	 * @param serviceName
	 *            服务名
	 * @param handler
	 *            消息处理回调
	 * @param param
	 *            网络请求参数
	 */
	public HttpLYBTask(Device device, String serviceName, Handler handler, Parameter[] param) {
		super();
		this.device = device;
		this.serviceName = serviceName;
		this.handler = handler;
		this.param = param;
	}

	public void run() {
		Message msg = new Message();
		// 发送网络请求，获得返回结果
		String method = serviceName.substring(0, 1);

		// The field keeps only the path, e.g. "1getInfo" gives method "1" and path "getInfo"; this
		// runs outside the try, so an empty serviceName throws here and the handler gets no
		// message.
		serviceName = serviceName.substring(1);

		String urlStr = device.getHttpURL() + serviceName;
		// Starts with '&', so for GET the device URL plus path must already carry a query, or end
		// where '&' is valid.
		String param = getParameter();
		if (method.equals("1"))
			urlStr += param;
		HttpURLConnection connection = null;
		DataOutputStream out = null;
		InputStream input = null;
		ByteArrayOutputStream output = null;
		// Stays -1 when the failure happens before a status is read, and that value reaches arg1
		// in the catch.
		int responseCode = -1;
		try {
			URL url = new URL(urlStr);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			// Output is enabled only for POST, since GET carries its data in the URL.
			connection.setDoOutput(!method.equals("1"));
			connection.setUseCaches(false);
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Charset", "UTF-8");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.addRequestProperty("User-Agent", "LuYouBao");
			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			if (method.equals("1")) {
				connection.setRequestMethod("GET");
			} else {
				connection.setRequestMethod("POST");
				out = new DataOutputStream(connection.getOutputStream());
				out.write(param.getBytes("UTF-8"));
				out.flush();
			}
			// The request is actually sent here, and the status line is read.
			responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				msg.what = 0;
				// The old firmware's login hands its session out as a cookie (RouterLoginActivity).
				String cookie = connection.getHeaderField("Set-Cookie");
				if (cookie != null) {
					Bundle data = new Bundle();
					data.putString("header", cookie);
					msg.setData(data);
				}
				input = connection.getInputStream();
				if (input != null) {
					output = new ByteArrayOutputStream();
					byte buffer[] = new byte[BUFFER_SIZE];
					int size = -1;
					while ((size = input.read(buffer, 0, BUFFER_SIZE)) != -1)
						output.write(buffer, 0, size);
					input.close();
					output.close();
					String jsonDecode = output.toString("UTF-8");
					// The body is ciphertext; if decryption or JSON parsing throws, the outer
					// catch reports what=1 with arg1 equal to 200, because responseCode is already
					// set.
					jsonDecode = ns.AESDecrypt(jsonDecode);
					msg.obj = new JSONObject(jsonDecode);
					// 会话失效时通知重新登录，否则交给回调处理
					try {
						JSONObject json = (JSONObject) msg.obj;
						if (json.has("result") && json.getInt("result") == 4031) {
							Intent intent = new Intent("again.login");
							// Goes through the static NewHomeActivity.mContext; in this branch the
							// handler receives no message.
							NewHomeActivity.mContext.sendBroadcast(intent);
						} else {
							handler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			} else {
				msg.what = 1;
				// The HTTP status is passed through, e.g. a 500 reply gives what=1, arg1=500.
				msg.arg1 = responseCode;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			msg.what = 1;
			msg.arg1 = responseCode;
			handler.sendMessage(msg);
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
				if (input != null)
					input.close();
				if (output != null)
					output.close();
				if (connection != null)
					connection.disconnect();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

	}

	/**
	 * State 5 adds "to" with the device peer id, and key is added only when non-null; e.g.
	 * "&from=A&to=B&key=K&context=11" followed by the URL-encoded ciphertext.
	 */
	private String getParameter() {
		String params = "";
		if (device.getState() == 5) {
			params = "&from=" + SystemManager.getInstance().peer + "&to=" + device.getPeerid();
		} else {
			params = "&from=" + SystemManager.getInstance().peer;
		}
		if (device.getKey() != null) {
			params += "&key=" + device.getKey();
		}
		// The whole Parameter array is encrypted as one value; single-argument URLEncoder.encode
		// uses the platform default charset.
		params += "&context=11" + URLEncoder.encode(ns.AESEncrypt(param));
		return params;

	}
}
