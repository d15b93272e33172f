/*
 * Lazily builds a single Apache HttpClient and hands the same instance to every caller.
 * getHttpClient is synchronized, so concurrent first calls still create only one client. The
 * client sits on a thread-safe pooled connection manager with HTTP and HTTPS schemes, so several
 * requests can be in flight at once.
 */
package com.youku.luyoubao.speedmeter.metertask;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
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

/**
 * The one HttpClient all meter tasks share. Its pooled connection manager lets the tasks of a
 * phase run at the same time, several to the same host.
 */
public class HttpUtil {

	private static HttpClient sHttpClient;

	/**
	 * No instances: the class is used only through its static accessor.
	 */
	private HttpUtil() {
	}

	public static synchronized HttpClient getHttpClient() {
		if (sHttpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			// Up to 10 s to open a connection. A read that stays silent for 30 s fails with a
			// socket timeout.
			HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
			HttpConnectionParams.setSoTimeout(params, 30 * 1000);
			// Wait for a free pooled connection.
			ConnManagerParams.setTimeout(params, 10 * 1000);
			// At most 20 pooled connections in all and 10 to any one host. A request beyond these
			// limits waits up to the 10 s set above for a connection to free up, then fails.
			ConnManagerParams.setMaxTotalConnections(params, 20);
			ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(10));

			SchemeRegistry schreg = new SchemeRegistry();
			schreg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			// Ports 80 and 443 are used for URLs that give no port of their own.
			schreg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

			sHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, schreg), params);
		}
		return sHttpClient;
	}
}
