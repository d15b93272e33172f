/*
 * Runs one HTTPS request on whatever thread executes it and reports the outcome to a Handler as a
 * single Message. formatParam turns the Parameter array into a URL-encoded form string. With
 * method "1" that string is appended to the url, and with "2" it becomes the POST body. A 200
 * response yields what 0 with the UTF-8 body as obj; any other status or any exception yields what
 * 1, with arg1 holding the status code or -1.
 */
package com.youku.luyoubao.network.http;

import android.os.Handler;
import android.os.Message;

import com.youku.luyoubao.network.Parameter;
import com.youku.luyoubao.util.LogAppUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class HttpsTask implements Runnable {

	private String method; // "1" appends the parameters to the url, "2" posts them
	private String url;
	private Handler handler;
	private Parameter[] param;

	/**
	 * The handler must be non-null, because run obtains its Message from it before anything else.
	 */
	public HttpsTask(String url, String method, Handler handler, Parameter[] param) {
		this.url 		= url;
		this.method 	= method;
		this.handler 	= handler;
		this.param 		= param;
	}

	@Override
	public void run() {

		HttpsURLConnection conn 			= null;
		DataOutputStream request 			= null;
		InputStream httpsIs					= null;
		byte[] buffer 						= new byte[BUFFER_SIZE];
		ByteArrayOutputStream bufferBaos 	= null;
		Message msg 						= handler.obtainMessage();
		int code 							= -1;
		List<NameValuePair> params 			= formatParam(param);
		// Example: field a with value 1 and field b with a null value encode to "a=1&b=".
		String lastUrl 						= URLEncodedUtils.format(params, "UTF-8");
		if("1".equals(method)) {
			// The string is concatenated as is, so the url must already end with its query
			// separator; this also rewrites the url field.
			url = url + lastUrl;
		}
		LogAppUtil.d(url);

		try {
			URL sUrl					= new URL(url);
			SSLContext sslCt			= SSLContext.getInstance("TLS");
			// Null key and trust managers make the context use the platform defaults.
			sslCt.init(null, null, new SecureRandom());

			conn = (HttpsURLConnection)sUrl.openConnection();
			conn.setSSLSocketFactory(sslCt.getSocketFactory());
			conn.setHostnameVerifier(new MyHostnameVerifier());
			conn.setDoInput(true);
			conn.setDoOutput(false);
			conn.setUseCaches(false);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			conn.addRequestProperty("User-Agent", "LuYouBao");
			conn.setConnectTimeout(CONNECTION_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);

			// POST
			if("2".equals(method)) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				if(param != null) {
					// The encoded form is plain ASCII, so the byte count matches its character
					// count.
					byte[] paramDatas 		= lastUrl.getBytes();
					conn.setRequestProperty("Content-Length", String.valueOf(paramDatas.length));
					request 				= new DataOutputStream(conn.getOutputStream());
					request.write(paramDatas);
					request.flush();
					request.close();
					request 				= null;
				}
			}

			code = conn.getResponseCode();
			httpsIs 		= conn.getInputStream();
			// Only 200 counts as success; other 2xx codes take the failure branch.
			if(code == 200 && httpsIs != null) {
				msg.what 			= 0;
				bufferBaos 			= new ByteArrayOutputStream();
				int count 			= 0;
				while ((count = httpsIs.read(buffer, 0, BUFFER_SIZE)) != -1) {
					bufferBaos.write(buffer, 0, count);
				}
				httpsIs.close();
				bufferBaos.close();
				msg.obj = bufferBaos.toString("UTF-8");
				LogAppUtil.d(msg.obj.toString());
			} else {
				msg.what 			= 1;
				msg.arg1 			= -1;
				// arg1 stays -1 unless a response stream was obtained, in which case it carries
				// the status code.
				if(httpsIs != null){
					msg.arg1 		= code;
				}
			}
			conn.disconnect();
			handler.sendMessage(msg);
		} catch (Exception e) {
			msg.what 			= 1;
			msg.arg1 			= -1;
			// Same rule as the non-200 branch: a failure before the stream was obtained reports
			// -1.
			if(httpsIs != null){
				msg.arg1 		= code;
			}
			handler.sendMessage(msg);
			e.printStackTrace();
		} finally {
			// Covers streams and the connection left open when an exception skipped the closes in
			// the try block.
			try {
				if (request != null) {
					request.close();
					request = null;
				}
				if (httpsIs != null) {
					httpsIs.close();
					httpsIs = null;
				}
				if (bufferBaos != null) {
					bufferBaos.close();
					bufferBaos = null;
				}
				if (conn != null) {
					conn.disconnect();
					conn = null;
				}
			} catch (Exception fe) {
				fe.printStackTrace();
			}
		}
	}

	private List<NameValuePair> formatParam(Parameter[] params) {
		List<NameValuePair> formParams = new ArrayList<NameValuePair>();
		if (params == null) {
			return formParams;
		}

		for (Parameter p : params) {
			String valueStr;
			// A null value becomes an empty string, so the field is still sent with no value.
			if(p.value != null){
				valueStr = p.value.toString();
			}else{
				valueStr = "";
			}
			formParams.add(new BasicNameValuePair(p.field, valueStr));
		}

		return formParams;
	}

	private class MyHostnameVerifier implements HostnameVerifier {

		@Override
		public boolean verify(String hostname, SSLSession session) {

            // A host passes only if it ends with one of the two domain suffixes and also passes
            // the platform's default hostname check against the session.
            if(hostname != null && !"".equals(hostname) && (hostname.endsWith("sparenode.com") || hostname.endsWith("youku.com"))
                    && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)) {
                return true;
            }
			return false;
		}

	}

	private static final int BUFFER_SIZE 			= 4096;
	private static final int CONNECTION_TIMEOUT 	= 30*1000;	// milliseconds
	private static final int READ_TIMEOUT 			= 30*1000;	// milliseconds
}
