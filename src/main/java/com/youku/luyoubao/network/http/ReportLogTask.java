/*
 * Posts a raw byte array as an application/octet-stream body to a url and logs whether the server
 * answered 200. The response stream is opened only so that it can be closed: nothing is read from
 * it or returned. Failures are only logged.
 */
package com.youku.luyoubao.network.http;

import android.util.Log;

import com.edge.pcdn.PcdnLog;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ReportLogTask implements Runnable {

	private static final String TAG = "ReportLogTask";

	private String url = null;
	private byte[] data = null;

	public ReportLogTask(String url, byte[] data) {
		
		this.url = url;
		this.data = data;
	}

	@Override
	public void run() {
		DataOutputStream request = null;
		InputStream is = null;
		HttpURLConnection salUrlc = null;
		
		try {
            URL sUrl = new URL(url);
            
            salUrlc = (HttpURLConnection)sUrl.openConnection();
            salUrlc.setDoInput(true);
            salUrlc.setDoOutput(true);
			// Disable Cache
			salUrlc.setUseCaches(false);
			// Post Request
			salUrlc.setRequestMethod("POST");
			salUrlc.setRequestProperty("Connection", "Keep-Alive");
			salUrlc.setRequestProperty("Charset", "UTF-8");
			salUrlc.setRequestProperty("Content-Type", "application/octet-stream");
			salUrlc.setRequestProperty("User-Agent", "youkuapp");

			// Opening the output stream connects; getResponseCode below then waits for the reply.
			request = new DataOutputStream(salUrlc.getOutputStream());
			request.write(data);
			request.flush();

			int code = salUrlc.getResponseCode();
			if(code == HttpURLConnection.HTTP_OK) {
				is = salUrlc.getInputStream();
				Log.d(TAG, "report logdata Success!");
			}else{
				is = salUrlc.getErrorStream();
				Log.d(TAG, "report logdata fail: " + code);
			}
		}catch(Exception e){
			Log.e(TAG, "report exception :" + PcdnLog.toString(e));
		}finally {
			try {
				if (null != request) {
					request.close();
					request = null;
				}

				if(null != is) {
					is.close();
					is = null;
				}
			} catch (Exception e) {
				Log.e(TAG, "report close stream exception");
			}
			// Disconnect sits outside the inner try, so it still runs if closing a stream throws.
			if (null != salUrlc) {
				salUrlc.disconnect();
			}
		}
	}
}
