/*
 * Posts one binary statistics record over HTTP each time it runs, after first sleeping five
 * seconds on the executing thread. run builds the body with getLogByteArray, sends it as a POST
 * and logs the status code. The body uses the same two-record layout as LogService's, but the
 * login flag is always 0 and the version code comes from SystemManager instead of the package
 * manager.
 */
package com.youku.assistant.log;

import android.os.Build;
import android.util.Log;

import com.youku.luyoubao.manager.SystemManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ReportLogTask implements Runnable {

    private static final String TAG = "LogUtil";
    
    @Override
    public void run() {
        
        // 获得存放HTTP连接的URL链接  
        URL url;
        HttpURLConnection httpURLConnection = null;
        DataOutputStream dos = null;
        InputStream inputStream = null;
        try {
            // This blocks the pool thread running the task; an interrupt throws
            // InterruptedException, which the catch below logs, and nothing is sent.
            Thread.sleep(5000);
            url = new URL("http://log.example/iku/log/acc");
            // 打开连接
            httpURLConnection = (HttpURLConnection) url.openConnection();
            //可输入
            httpURLConnection.setDoInput(true);
            //可输出
            httpURLConnection.setDoOutput(true);
            //是否使用缓存
            httpURLConnection.setUseCaches(false);
            //请求方式
            httpURLConnection.setRequestMethod("POST");
            //保持连接
            httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
            //只接受UTF-8编码
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.setRequestProperty("Content-Type", "application/octet-stream");
            httpURLConnection.setRequestProperty("User-Agent", "youkuapp");
            //获得输出流
            dos = new DataOutputStream(httpURLConnection.getOutputStream());
            // getLogByteArray returns null after an IOException, and writing null throws into the
            // same catch.
            dos.write(getLogByteArray());
            dos.flush();
            //如果返回的代码是成功的
            int code = httpURLConnection.getResponseCode();
            if (code != 200) {
                Log.d(TAG, code+"");
            } else {
                // On 200 the response stream is opened only to be closed in finally; its content
                // is never read.
                inputStream = httpURLConnection.getInputStream();
                Log.d(TAG, "Post Success!");
            }
        } catch (Exception e) {
            Log.e("Crash", "report stat", e);
        } finally {
            // Nothing is released if openConnection was never reached; otherwise the streams close
            // before the disconnect.
            if(httpURLConnection != null) {
                try {
                    if (dos != null) {
                        dos.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                httpURLConnection.disconnect();
            }
        }
    }
	
	/**
	 * Per record: 'K', 'L', a 4-byte name length, the name, a 4-byte 1, a 4-byte payload length,
	 * then the payload, with integers big-endian as DataOutputStream writes them.
	 */
	private byte[] getLogByteArray() {
		ByteArrayOutputStream boutput = new ByteArrayOutputStream();
		DataOutputStream doutput = new DataOutputStream(boutput);
		
		byte[] logs = null;
		byte[] transaction = null;
		byte[] version = null;
		try {
			// 第一段数据
			doutput.write('K');
			doutput.write('L');
			transaction = "peer".getBytes("UTF-8");
			doutput.writeInt(transaction.length);
			doutput.write(transaction);
			doutput.writeInt(1);
			// The login field is fixed at 0, so peer "abc" and release "9" give
			// "abc\t0\t0\t0\tand9\t32", 17 bytes.
			version = (SystemManager.getInstance().peer + "\t" + "0" + "\t0\t0\tand"
					+ Build.VERSION.RELEASE + "\t" + "32")
					.getBytes("UTF-8");
			doutput.writeInt(version.length);
			doutput.write(version);
			// 第二段数据
			doutput.write('K');
			doutput.write('L');
			transaction = "lyb-android".getBytes("UTF-8");
			doutput.writeInt(transaction.length);
			doutput.write(transaction);
			doutput.writeInt(1);
			// An app_version_code of 120 is sent as the three text bytes "120", preceded by the
			// length 3.
			version = ("" + SystemManager.getInstance().app_version_code).getBytes("UTF-8");
			doutput.writeInt(version.length);
			doutput.write(version);
			logs = boutput.toByteArray();
		} catch (IOException e) {
			Log.d(TAG, "create log error", e);
			e.printStackTrace();
		} finally {
			try {
				// Closing the ByteArrayOutputStream does nothing, so the array already copied into
				// logs stays valid.
				boutput.flush();
				boutput.close();
				doutput.flush();
				doutput.close();
			} catch (IOException e) {
				Log.d(TAG, "close log OutputStream error", e);
			}
		}
		
		return logs;
	}
}
