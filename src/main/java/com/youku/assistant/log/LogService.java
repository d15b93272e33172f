/*
 * Runs as a started Android service that, beginning ten seconds after creation and then about
 * every ten seconds, posts a small binary statistics record over HTTP. onCreate looks up this
 * app's package info once, stores it, and schedules a repeating task on the service's Timer. Each
 * run calls reportstat, which builds the body with getLogByteArray and POSTs it. The Timer's
 * single background thread runs the posts one after another, and onDestroy cancels it so no
 * further posts start.
 */
package com.youku.assistant.log;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.youku.luyoubao.manager.SystemManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class LogService extends Service {
    private static final String TAG = "LogService";
    /**
     * One Timer per service instance; its single thread runs every reportstat call, so posts never
     * overlap.
     */
    private final Timer timer = new Timer();
    private TimerTask task;
    /**
     * Read on the timer thread for the version code; stays null if the lookup in onCreate fails.
     */
    private PackageInfo packageInfo;
    
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service runs only when started.
        return null;
    }

    @Override
    public void onDestroy() {
        // Cancelling stops future runs, but a post already in progress still finishes on the timer
        // thread.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 包信息
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        task = new TimerTask() {
            @Override
            public void run() {
                reportstat();
            }
        };
        // Fixed-delay schedule: the first run comes after 10000 ms, and each later run 10000 ms
        // after the previous one actually started, so a slow post pushes the following ones back.
        timer.schedule(task, 10000, 10000);
    }
    
    /**
     * The catch-all below matters because an exception escaping a TimerTask would stop this Timer
     * for good. A null body or a null packageInfo ends up there too.
     */
    private void reportstat() {
        // 获得存放HTTP连接的URL链接  
        URL url;
        HttpURLConnection httpURLConnection = null;
        DataOutputStream dos = null;
        InputStream inputStream = null;
        try {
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
            // The whole record is built in memory first; getResponseCode below completes the
            // request and waits for the server's reply.
            dos.write(getLogByteArray());
            dos.flush();
            //如果返回的代码是成功的
            int code = httpURLConnection.getResponseCode();
            // Only the status is checked; the response body is never read.
            if (code != 200) {
                Log.d(TAG, code+"");
            } else {
                Log.d(TAG, "Post Success!");
            }
        } catch (Exception e) {
            Log.e("Crash", "report stat", e);
        } finally {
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
    
    private byte[] getLogByteArray() {
		// Builds two records back to back. Each has the bytes 'K' and 'L', a 4-byte big-endian
		// length with that many UTF-8 name bytes, a 4-byte 1, then a 4-byte length and the UTF-8
		// payload.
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
			// Tab-separated payload with the login flag as 1 or 0. For example, peer "abc", logged
			// in, release "9" gives "abc\t1\t0\t0\tand9\t32", 17 bytes, so the record is
			// 2+4+4+4+4+17 = 35 bytes.
			version = (SystemManager.getInstance().peer + "\t"
					+ (SystemManager.getInstance().getLoginStatue() ? 1 : 0) + "\t0\t0\tand"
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
			// The version code is sent in decimal, so 120 becomes the 3 bytes "120"; a null
			// packageInfo throws here, and the exception propagates to reportstat's catch.
			version = ("" + packageInfo.versionCode).getBytes("UTF-8");
			doutput.writeInt(version.length);
			doutput.write(version);
			logs = boutput.toByteArray();
		} catch (IOException e) {
			Log.d(TAG, "create log error", e);
			e.printStackTrace();
		} finally {
			try {
				// Closing a ByteArrayOutputStream has no effect, so the array already copied into
				// logs is unaffected by the order of these closes.
				boutput.flush();
				boutput.close();
				doutput.flush();
				doutput.close();
			} catch (IOException e) {
				Log.d(TAG, "close log OutputStream error", e);
			}
		}
		
		// Null after an IOException, in which case reportstat's write throws and is logged.
		return logs;
	}
}
