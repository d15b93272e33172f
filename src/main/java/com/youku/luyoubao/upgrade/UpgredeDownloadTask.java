/*
 * Runnable that downloads a URL to dir + fileName + ".temp" on whatever thread runs it. It reports
 * through the handler: progress percentages while bytes arrive, then the average speed, or -1 on
 * any failure. Every path ends by closing the streams and disconnecting.
 */
package com.youku.luyoubao.upgrade;

import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载安装包到 dir+fileName+".temp"。
 * handler：what=1 arg1=进度(%)；what=0 arg1=平均速度(KB/s)，下载完成；what=-1 下载出错
 */
public class UpgredeDownloadTask implements Runnable {
	private String url;
	private String dir;
	private String fileName;
	private Handler handler;
	private Context context;

	public UpgredeDownloadTask(String url, String dir, String fileName, Handler handler, Context context) {
		this.url = url;
		this.dir = dir;
		this.fileName = fileName;
		this.handler = handler;
		this.context = context;
	}

	@Override
	public void run() {
		HttpURLConnection connection = null;
		InputStream input = null;
		FileOutputStream output = null;
		try {
			long start = System.currentTimeMillis();
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			// A non-200 status is reported as a failure before any directory or file is created.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				handler.sendEmptyMessage(-1);
				return;
			}
			// This is -1 when the server sends no length. In that case no progress messages are
			// sent, but the download still runs to the end.
			long total = connection.getContentLength();
			input = connection.getInputStream();
			// The result of mkdirs is ignored: if the directory cannot be made, the
			// FileOutputStream constructor throws and the catch reports -1. dir is joined to
			// fileName with no separator added, so dir must end with one.
			new File(dir).mkdirs();
			output = new FileOutputStream(dir + fileName + ".temp");
			byte[] buffer = new byte[8192];
			long done = 0;
			int lastPercent = -1;
			int size;
			while ((size = input.read(buffer)) != -1) {
				output.write(buffer, 0, size);
				done += size;
				if (total > 0) {
					// For example, 409600 of 1024000 bytes gives 40. A message goes out only when
					// the whole percent changes, so at most 101 progress messages are sent.
					int percent = (int) (done * 100 / total);
					if (percent != lastPercent) {
						lastPercent = percent;
						handler.sendMessage(handler.obtainMessage(1, percent, 0));
					}
				}
			}
			// The file is closed before the success message, so it is complete when the handler
			// sees what=0. Setting output to null stops finally from closing it a second time.
			output.close();
			output = null;
			// Clamped to at least 1 ms so the speed division can never divide by zero.
			long time = Math.max(System.currentTimeMillis() - start, 1);
			// Bytes per millisecond scaled to KB/s: 2048000 bytes in 4000 ms gives
			// 2048000*1000/1024/4000 = 500.
			int speed = (int) (done * 1000 / 1024 / time);
			handler.sendMessage(handler.obtainMessage(0, speed, 0));
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(-1);
		} finally {
			try {
				if (input != null) {
					input.close();
				}
				if (output != null) {
					output.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
