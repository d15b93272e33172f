/*
 * Builds Apache HttpClient instances that share one set of settings (HTTP/1.1, UTF-8, fixed
 * timeouts, a pooled thread-safe connection manager for http and https) and keeps them in a
 * process-wide singleton. getHttpClient looks a client up by string key and builds it through
 * createHttpClient on first use, so later calls with that key reuse it. createHttpClient can also
 * be called directly, and then returns a new client that is not cached.
 */
package com.youku.luyoubao.network.http;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpClientManager {
	/**
	 * Created lazily on the first getInstance call and kept for the life of the process.
	 */
	private static HttpClientManager instance = null;

	/**
	 * One client per key; the shown code only adds entries and never removes them.
	 */
	private Map<String, HttpClient> httpClientMap = new HashMap<String, HttpClient>();

	private HttpClientManager() {
	}

	public static HttpClientManager getInstance() {
		if (instance == null)
			instance = new HttpClientManager();
		return instance;
	}

	/**
	 * Repeated calls with the same key return the same client, so its connection pool is shared by
	 * those callers; HashMap also accepts a null key.
	 */
	public HttpClient getHttpClient(String key) {
		HttpClient hc = httpClientMap.get(key);
		if (hc == null) {
			hc = createHttpClient();
			httpClientMap.put(key, hc);
		}
		return hc;
	}

	/**
	 * Every call makes a new client with its own connection manager and pool; HttpTask calls this
	 * directly and so gets a fresh client per request.
	 */
	public HttpClient createHttpClient() {

		HttpClient hc = null;
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setUserAgent(params, "HttpComponents/1.1");
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8); // 设置通用的参数
		// Entity-enclosing requests send "Expect: 100-continue" and wait for the server before the
		// body goes out.
		HttpProtocolParams.setUseExpectContinue(params, true);
		int REQUEST_TIMEOUT = 10 * 1000;// 设置请求超时10秒钟
		int SO_TIMEOUT = 30 * 1000; // 设置等待数据超时时间30秒钟
		HttpConnectionParams.setConnectionTimeout(params, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		// How long a request may wait for a free pooled connection, which is 10 seconds here, as
		// distinct from the socket timeouts above.
		ConnManagerParams.setTimeout(params, 10 * 1000);
		// At most 20 open connections across all routes of this one client.
		ConnManagerParams.setMaxTotalConnections(params, 20); 

		SchemeRegistry schreg = new SchemeRegistry(); // 设置支持http和https访问
		schreg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schreg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

		// The thread-safe manager lets one client run requests from several threads at once.
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schreg);
		hc = new DefaultHttpClient(conMgr, params);
		return hc;
	}
}
