/*
 * Runs as a started, unbound service that uploads a log payload. onStartCommand reads the
 * reportlog byte array from the intent and hands it to a new ReportLogRunable thread, which POSTs
 * the raw bytes to the URL configured under api_log_data. Each start that carries a payload spawns
 * its own thread, so several uploads can run at once. Failures are only logged; nothing retries or
 * reports back to the sender.
 */
package com.youku.luyoubao.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.youku.luyoubao.manager.ConfigManager;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class LybBackgroudService extends Service{
	private final static String TAG="lybbgservice";
	
	@Override
	public void onCreate() {
		Log.d(TAG, "I'm Created");
		super.onCreate();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "I'm StartCommand");
		// A null intent and a missing reportlog extra are both skipped, so no thread starts
		// without data.
		if(intent!=null){
			byte[] logdata=intent.getByteArrayExtra("reportlog");
			if(logdata!=null){
				// A delay of 0 posts at once; the thread is not kept, so nothing can join or
				// cancel it.
				Thread t = new Thread(new ReportLogRunable(logdata,0));
				t.start();
			}
		}
		// With START_NOT_STICKY the system does not recreate the service after its process is
		// killed, so an upload in flight is lost.
		return Service.START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		Log.d(TAG, "Destroy");
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * Inner class, so each instance keeps a reference to the service; the constructor stores the
	 * given array itself and sends exactly those bytes.
	 */
	class ReportLogRunable implements Runnable{

		private byte[] data = null;
		private int delay = 0;
		
		public ReportLogRunable(byte[] data, int delay) {
			this.data = data;
			this.delay = delay;
		}
		
		@Override
		public void run() {
			HttpURLConnection conn  = null;
			DataOutputStream dos = null;
			InputStream in = null;
			try {
				// delay is in milliseconds as passed to Thread.sleep; an interrupt lands in the
				// catch below and the upload is skipped.
				if(delay>0){
					Thread.sleep(delay);
				}
				// Any exception from building the URL, connecting or writing ends in the catch
				// below, which only logs it.
				URL url = new URL(ConfigManager.getInstance().getString("api_log_data", null));  
	            conn = (HttpURLConnection) url.openConnection();// 打开连接  
	            conn.setDoInput(true);  
	            conn.setDoOutput(true);  
	            conn.setUseCaches(false);// 不允许缓存  
	            conn.setRequestMethod("POST");// 设置URL请求方法  
	            conn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
	            conn.setRequestProperty("Charset", "UTF-8");
	            conn.setRequestProperty("Content-Type","application/octet-stream");
	            conn.setRequestProperty("User-Agent","youkuapp"); // 设置浏览器信息 
	            // getOutputStream opens the connection and sends the headers; the body is the raw
	            // bytes with no encoding, matching the octet-stream content type.
	            dos = new DataOutputStream(conn.getOutputStream());
				dos.write(data);
				dos.flush();
				//读取服务器返回结果
				int cc = conn.getResponseCode();
				// Reading the response code completes the request; any status other than 200 is
				// logged as the bare number only.
				if (cc != 200) {
					Log.d(TAG, ""+cc);
				}else{
					Log.d(TAG, "report logdata Success!");
				}
			} catch (Exception e) {
				Log.e("Crash", "report stat", e);
			} finally {
				try {
					if (dos != null)
						dos.close();
					if (in != null)
						in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// disconnect runs last, after the stream is closed, on success and failure alike.
				if (conn != null)
					conn.disconnect();
			}
		}
	}
}
