/*
 * Hands out one Apache HttpClient per string key, building it on first request with fixed protocol
 * and timeout settings and caching it for later calls with the same key. Callers reach the cache
 * through the singleton returned by getInstance. getHttpClient is synchronized on the manager, so
 * the lookup, creation and put for a key happen under one lock.
 */
package com.youku.assistant.network.http;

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

public class HttpClientManager {
	private static HttpClientManager instance = null;
	private Map<String, HttpClient> httpClientMap = new HashMap<String, HttpClient>();
	
	private HttpClientManager() {
		
	}
	
	public static HttpClientManager getInstance() {
		if (instance == null) {
			instance = new HttpClientManager();
		}
		return instance;
	}
	
	/**
	 * The key is used as given; HttpTask passes the device peer id, so each device gets its own
	 * client and connection pool. HashMap accepts a null key, which maps to one client like any
	 * other key.
	 */
	public synchronized HttpClient getHttpClient(String key) {
		HttpClient client = httpClientMap.get(key);
		if (client == null) {
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setUserAgent(params, "HttpComponents/1.1");
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            HttpProtocolParams.setUseExpectContinue(params, true);
            int REQUEST_TIMEOUT = 10 * 1000;//设置请求超时10秒钟
            int SO_TIMEOUT = 10 * 1000; //设置等待数据超时10秒钟
            HttpConnectionParams.setConnectionTimeout(params, REQUEST_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
            // Milliseconds to wait for a free pooled connection, separate from the 10-second
            // connect and read timeouts above.
            ConnManagerParams.setTimeout(params,2000);
            SchemeRegistry schreg = new SchemeRegistry();
            schreg.register(new Scheme("http",PlainSocketFactory.getSocketFactory(),80));
            schreg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            // A thread-safe pool lets one cached client serve requests from several worker threads
            // at once.
            ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params,schreg);
            client = new DefaultHttpClient(conMgr, params);
            
            httpClientMap.put(key, client);
		}
		return client;
	}
}
