/*
 * Runnable that sends a form-encoded request to a given URL and posts the raw response text to a
 * Handler. A method of "1" appends the encoded parameters to the URL; "2" sends them as a POST
 * body. run uses HttpURLConnection on API 9 and later and the Apache HttpClient built by
 * HttpClientManager below that. Both paths report what=0 with the UTF-8 body in msg.obj, or what=1
 * with arg1 set to a status code or -1. Only the HttpClient path adds the stored cookie to GETs
 * and returns a single Set-Cookie header under "header".
 */
package com.youku.luyoubao.network.http;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.youku.luyoubao.network.Parameter;
import com.youku.luyoubao.router.RouterHttpConfig;
import com.youku.luyoubao.util.LogAppUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class HttpTask implements Runnable {
	private static final int CONNECTION_TIMEOUT = 30000;

	private static final int READ_TIMEOUT = 30000;

	private static final int BUFFER_SIZE = 4096;

	private String url;
	private String method;
	private Parameter[] param;
	private Handler handler;

	public HttpTask(String url, String method, Handler handler, Parameter[] param) {
		super();
		this.url = url;
		this.method = method;
		this.handler = handler;
		this.param = param;
	}

	public void run() {
		// API level 9 is the split between the two transports; both produce the same message
		// shape.
		if (Build.VERSION.SDK_INT >= 9) {
			httpConnectUrl();
		} else {
			httpClientUrl();
		}
	}

	private void httpConnectUrl() {
		// Runs before the try, so a null handler or a null param array throws before any message
		// can be sent.
		Message msg = handler.obtainMessage();
		HttpURLConnection connection = null;
		DataOutputStream out = null;
		InputStream input = null;
		ByteArrayOutputStream output = null;
		int responseCode = -1;
		// The output has no leading '?' or '&', e.g. "a=1&b=x%20y", so for GET the caller's URL
		// must already end with '?' or '&'.
		String paramstr = URLEncodedUtils.format(formatParam(param), HTTP.UTF_8);
		try {
			if ("1".equals(method)) {
				// Changes the field itself, so the stored url includes the query from here on.
				this.url += paramstr;
			}
			LogAppUtil.d(url);
			URL url = new URL(this.url);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestProperty("Connection", "Keep-Alive");
			connection.setRequestProperty("Charset", "UTF-8");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.addRequestProperty("User-Agent", "LuYouBao");

			connection.setConnectTimeout(CONNECTION_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			// Any method other than "2" falls back to HttpURLConnection's default GET, with
			// parameters only if the method was "1".
			if ("2".equals(method)) {
				connection.setDoOutput(true);
				connection.setRequestMethod("POST");

				if (param != null) {
					// Content-Length is the byte count from the platform default charset, and the
					// same bytes are written.
					byte[] data = paramstr.getBytes();
					connection.setRequestProperty("Content-Length", String.valueOf(data.length));
					out = new DataOutputStream(connection.getOutputStream());
					out.write(data);
					out.flush();
					out.close();
				}
			}
			responseCode = connection.getResponseCode();
			// HttpURLConnection throws here for error statuses such as 404, so those go to the
			// catch with input still null and arg1 -1.
			input = connection.getInputStream();
			if (responseCode == HttpURLConnection.HTTP_OK && input != null) {
				output = new ByteArrayOutputStream();
				byte buffer[] = new byte[BUFFER_SIZE];
				int size = -1;
				while ((size = input.read(buffer, 0, BUFFER_SIZE)) != -1)
					output.write(buffer, 0, size);
				input.close();
				output.close();
				msg.what = 0;
				msg.obj = output.toString("UTF-8");
				LogAppUtil.d(msg.obj.toString());
			} else {
				msg.what = 1;
				// A reply that has a body but is not 200, e.g. 201, gives what=1 with arg1=201;
				// otherwise arg1 stays -1.
				msg.arg1 = -1;
				if (input != null)
					msg.arg1 = responseCode;
			}
			connection.disconnect();
			handler.sendMessage(msg);
		} catch (Exception e) {
			msg.what = 1;
			msg.arg1 = -1;
			// input is set only if the failure came after the body stream opened, and only then is
			// the status reported.
			if (input != null)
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

	private void httpClientUrl() {
		InputStream inputStream = null;
		HttpGet get = null;
		HttpPost post = null;
		HttpResponse response = null;
		Message msg = new Message();

		// Built before the try, so a null param array throws before any message is sent.
		List<NameValuePair> qparams = formatParam(param);

		try {
			if ("1".equals(method)) {
				// Same rule as the other path: the URL must already end where the query can start.
				url += URLEncodedUtils.format(qparams, HTTP.UTF_8);
				get = new HttpGet(url);

			} else if ("2".equals(method)) {
				post = new HttpPost(url);
				UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(qparams, HTTP.UTF_8);
				post.setEntity(p_entity);
			}
			// A new client per request, so no cookie store carries over; the stored cookie is
			// added by hand below and only for GET.
			HttpClient hc = HttpClientManager.getInstance().createHttpClient();

			if ("1".equals(method)) {
				if (RouterHttpConfig.getInstance().getCooks() != null) {
					get.addHeader("cookie", RouterHttpConfig.getInstance().getCooks());
				}
				// If method is neither "1" nor "2", no request runs, response stays null, and the
				// else branch reports what=1, arg1=-1.
				response = hc.execute(get);
			} else if ("2".equals(method)) {
				response = hc.execute(post);
			}

			// 请求已发出；没有回调时不处理结果
			if (handler == null) {
				return;
			}

			if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				msg.what = 0;
				inputStream = response.getEntity().getContent();
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				byte[] temp = new byte[4096];
				int count;
				while ((count = inputStream.read(temp, 0, 4096)) != -1) {
					byteArrayOutputStream.write(temp, 0, count);
				}

				String datastring = byteArrayOutputStream.toString("UTF-8");
				Header[] headers = response.getHeaders("Set-Cookie");
				// Forwarded only when exactly one Set-Cookie header is present; Header.toString
				// gives "Set-Cookie: value", name included, unlike HttpLYBTask, which passes only
				// the value.
				if (headers.length == 1) {
					Bundle bundle = new Bundle();
					bundle.putString("header", headers[0].toString());
					msg.setData(bundle);
				}
				msg.obj = datastring;
				handler.sendMessage(msg);

			} else {
				msg.what = 1;
				msg.arg1 = -1;
				if (response != null)
					msg.arg1 = response.getStatusLine().getStatusCode();
				// arg1 carries the status when a response exists, e.g. 302 gives what=1, arg1=302.
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			msg.what = 1;
			msg.arg1 = -1;
			if (response != null)
				msg.arg1 = response.getStatusLine().getStatusCode();
			handler.sendMessage(msg);
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
				if (get != null) {
					// Aborting the request releases its connection even when the entity was not
					// fully read.
					get.abort();
				}
				if (post != null) {
					post.abort();
				}
			} catch (Exception e) {
				Log.e("NetWork", "", e);
			}
		}
	}

	/**
	 * Keeps array order; a null value becomes an empty string, e.g. field "id" with a null value
	 * becomes "id=".
	 */
	private List<NameValuePair> formatParam(Parameter[] param) {
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		for (Parameter p : param) {
			String value = "";
			if (p.value != null)
				value = p.value.toString();
			NameValuePair pair = new BasicNameValuePair(p.field, value);
			qparams.add(pair);
		}
		return qparams;
	}
}
