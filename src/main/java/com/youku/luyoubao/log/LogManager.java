/*
 * Counts feature usage and encodes statistics records as byte arrays in a lazily created
 * singleton. Each get...LogData method writes two frames into one stream: a "peer" frame of device
 * and app fields, then a named frame such as "app-online" or "pcdn-download". A frame is two fixed
 * marker bytes, a big-endian int name length, the name, an int 1, an int body length, and a
 * tab-separated UTF-8 body. Feature counts grow through addFeatureCount until clearFeatureCount;
 * getAppFeatureLogData reads them without clearing. Any IOException makes a builder return null.
 */
package com.youku.luyoubao.log;

import android.content.Context;
import android.os.Build;

import com.youku.luyoubao.manager.SystemManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class LogManager {
	private static LogManager instance;
	public static Context context;
	public static final String FEATURE_LYBCHECK = "lybcheck";
	public static final String FEATURE_SPEEDTEST = "speedtest";
	/**
	 * Maps a feature name to the number of addFeatureCount calls since the last clear.
	 */
	private Map<String, Integer> featureCount = new HashMap<String, Integer>();
	private SystemManager systemManager = SystemManager.getInstance();
	
	public String appStartOrigin = "self";
	/**
	 * Set when the singleton is constructed; getAppOnlineLogData measures run time from it.
	 */
	public long appStartTime = System.currentTimeMillis();
	
	/**
	 * Lazily creates the one shared instance on first call.
	 */
	public static LogManager getInstance(){
		if (instance == null) {
			instance = new LogManager();
		}
		return instance;
	}
	
	/**
	 * 叠加某个功能的使用频次
	 * @param featureName 功能名称
	 */
	public void addFeatureCount(String featureName) {
		// A missing name starts at 1, e.g. the first call stores 1 and the second stores 2.
		Integer countInteger = featureCount.get(featureName);
		int count = 1;
		if (countInteger == null) {
			count = 1;
		}else {
			count = countInteger + 1;
		}
		featureCount.put(featureName, count);
	}
	
	/**
	 * 清除功能使用频次
	 */
	public void clearFeatureCount() {
		featureCount.clear();
	}
	
	/**
	 * 程序启停统计数据
	 * @param opertionType 2=停止
	 */
	public byte[] getAppOnlineLogData(int opertionType) {
		byte[] logs = null;
		ByteArrayOutputStream boutput = new ByteArrayOutputStream();
		DataOutputStream doutput = new DataOutputStream(boutput);
		try {
			// peer
			doutput.write(0x4b);
			doutput.write(0x4c);
			// writeInt emits four big-endian bytes; 4 is the byte length of "peer".
			doutput.writeInt(4);// peer:4个字节 
			doutput.write("peer".getBytes("UTF-8"));// 消息名称
			doutput.writeInt(1); // 序号
			// Seven tab-separated peer fields; the operation type fills the second.
			String peer = "{0}\t{1}\t{2}\t{3}\t{4}\t{5}\t{6}";
			byte[] bytepeer = MessageFormat.format(peer,
					systemManager.peer, 
					opertionType,
					0,
					0,
					1,
					android.os.Build.VERSION.RELEASE,
					systemManager.app_version_name).getBytes("UTF-8");
			// The length prefix counts UTF-8 bytes, not characters, so multi-byte text is measured
			// correctly.
			doutput.writeInt(bytepeer.length);
			doutput.write(bytepeer);

			doutput.write(0x4b);
			doutput.write(0x4c);
			// Uses the character count as the name length, which equals the byte count for these
			// ASCII names.
			doutput.writeInt("app-online".length());
			doutput.write("app-online".getBytes("UTF-8"));// 消息名称
			doutput.writeInt(1); // 序号

			// "number,#" prints the duration without grouping separators, e.g. 12345 stays "12345"
			// instead of "12,345".
			String body = "{0}\t{1,number,#}\t{2}";
			// 停止时上报运行时长（秒）
			long elapsed_ms = 0;
			// Run time is reported only for type 2; other types send 0.
			if (opertionType == 2) {
				if((System.currentTimeMillis() > 0) && (getInstance().appStartTime > 0)){
					// Milliseconds times 0.001, truncated by the cast, gives whole seconds: 90500
					// ms becomes 90.
					elapsed_ms = (long)((System.currentTimeMillis() - getInstance().appStartTime) * 0.001);
							if (elapsed_ms < 0) {
								elapsed_ms = 0;
							}					
				}
			}
			byte[] bytebody = MessageFormat.format(body,
					getInstance().appStartOrigin,
					elapsed_ms,
					systemManager.user == null ? 0 : systemManager.user.getUserid()
					).getBytes("UTF-8");
			doutput.writeInt(bytebody.length);
			doutput.write(bytebody);

			// Taken inside the try, so an IOException leaves logs as null.
			logs = boutput.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				boutput.flush();
				boutput.close();
				doutput.flush();
				doutput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return logs;
	}
	
	/**
	 * 程序安装统计数据
	 */
	public byte[] getAppInstallLogData(int installcount) {
		byte[] logs = null;
		ByteArrayOutputStream boutput = new ByteArrayOutputStream();
		DataOutputStream doutput = new DataOutputStream(boutput);
		try {
			// peer
			doutput.write(0x4b);
			doutput.write(0x4c);
			doutput.writeInt(4);
			doutput.write("peer".getBytes("UTF-8"));// 消息名称
			doutput.writeInt(1); // 序号
			String peer = "{0}\t{1}\t{2}\t{3}\t{4}\t{5}\t{6}";
			byte[] bytepeer = MessageFormat.format(peer,
					systemManager.peer, 
					0,
					0,
					0,
					1,
					android.os.Build.VERSION.RELEASE,
					systemManager.app_version_name).getBytes("UTF-8");
			doutput.writeInt(bytepeer.length);
			doutput.write(bytepeer);

			doutput.write(0x4b);
			doutput.write(0x4c);
			doutput.writeInt("app-install".length());
			doutput.write("app-install".getBytes("UTF-8"));// 消息名称
			doutput.writeInt(1); // 序号
			
			// Width and height join as "WIDTHxHEIGHT", e.g. 1080x1920. installcount uses a plain
			// {0}, so MessageFormat groups large values, e.g. 1000 prints "1,000" under an English
			// locale.
			String body = "{0}\t{1}\t{2}\t{3}\t{4,number,#}x{5,number,#}";
			byte[] bytebody = MessageFormat.format(body,
					installcount,
					systemManager.marketingChannels,
					Build.BRAND,
					Build.MODEL,
					systemManager.screen_width,
					systemManager.screen_height
					).getBytes("UTF-8");
			doutput.writeInt(bytebody.length);
			doutput.write(bytebody);

			logs = boutput.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				boutput.flush();
				boutput.close();
				doutput.flush();
				doutput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return logs;
	}
		
	/**
	 * 自定义功能使用统计数据
	 */
	public byte[] getAppFeatureLogData() {
		byte[] logs = null;
		ByteArrayOutputStream boutput = new ByteArrayOutputStream();
		DataOutputStream doutput = new DataOutputStream(boutput);
		try {
			// peer
			doutput.write(0x4b);
			doutput.write(0x4c);
			doutput.writeInt(4);
			doutput.write("peer".getBytes("UTF-8"));// 消息名称
			doutput.writeInt(1); // 序号
			String peer = "{0}\t{1}\t{2}\t{3}\t{4}\t{5}\t{6}";
			byte[] bytepeer = MessageFormat.format(peer,
					systemManager.peer, 
					0,
					0,
					0,
					1,
					android.os.Build.VERSION.RELEASE,
					systemManager.app_version_name).getBytes("UTF-8");
			doutput.writeInt(bytepeer.length);
			doutput.write(bytepeer);

			// app-feature
			doutput.write(0x4b);
			doutput.write(0x4c);
			doutput.writeInt("app-feature".length());
			doutput.write("app-feature".getBytes("UTF-8"));// 消息名称
			doutput.writeInt(1); // 序号
			
			// The body is the counts string; counts are not cleared here, so clearFeatureCount
			// must be called separately to start a new period.
			byte[] bytebody = featureCountToString().getBytes("UTF-8");
			doutput.writeInt(bytebody.length);
			doutput.write(bytebody);

			logs = boutput.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				boutput.flush();
				boutput.close();
				doutput.flush();
				doutput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return logs;
	}
	
	
	public byte[] getPcdnDownloadLogData(
			int downloadType, 
			int downloadSpeed, 
			int errorCode, 
			String startTime,
			String url,
			String p2pVersion, 
			String appVerName,
			int appVerCode
			) {
		byte[] logs = null;
		ByteArrayOutputStream boutput = new ByteArrayOutputStream();
		DataOutputStream doutput = new DataOutputStream(boutput);
		try {
			// peer
			doutput.write(0x4b);
			doutput.write(0x4c);
			doutput.writeInt(4);
			doutput.write("peer".getBytes("UTF-8"));// 消息名称
			doutput.writeInt(1); // 序号
			String peer = "{0}\t{1}\t{2}\t{3}\t{4}\t{5}\t{6}";
			// All five numeric peer fields are zero, and the version name comes from the caller
			// instead of SystemManager.
			byte[] bytepeer = MessageFormat.format(peer,
					0, 0, 0, 0, 0, 
					android.os.Build.VERSION.RELEASE, 
					appVerName).getBytes("UTF-8");
			doutput.writeInt(bytepeer.length);
			doutput.write(bytepeer);

			doutput.write(0x4b);
			doutput.write(0x4c);
			String pcdnDownload = "pcdn-download";
			doutput.writeInt(pcdnDownload.length());
			doutput.write(pcdnDownload.getBytes("UTF-8"));// 消息名称
			doutput.writeInt(1); // 序号
			
			// Fourteen fields; indexes 5, 9, 10 and 11 use "number,#" so the version code, type,
			// speed and error code print without grouping.
			String body = "{0}\t{1}\t{2}\t{3}\t{4}\t{5,number,#}\t{6}\t{7}\t{8}\t{9,number,#}\t{10,number,#}\t{11,number,#}\t{12}\t{13}";
			byte[] bytebody = MessageFormat.format(body,
					p2pVersion,
					"PCDN_CLIENT_ID_PLACEHOLDER",
					System.getProperty("os.name"),
					android.os.Build.VERSION.RELEASE,
					appVerName,
					appVerCode,
					android.os.Build.CPU_ABI,
					android.os.Build.BRAND,
					android.os.Build.MODEL,
					downloadType,
					downloadSpeed,
					errorCode,
					startTime,
					url
					).getBytes("UTF-8");
			doutput.writeInt(bytebody.length);
			doutput.write(bytebody);
			logs = boutput.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				boutput.flush();
				boutput.close();
				doutput.flush();
				doutput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return logs;
	}
	
	/**
	 * Joins entries as "name=count" separated by "&", e.g. "lybcheck=2&speedtest=1", in HashMap
	 * iteration order, which is not insertion order. An empty map gives an empty string.
	 */
	private String featureCountToString() {
		StringBuffer rs = new StringBuffer();
		Set<String> keys = featureCount.keySet();
		for(Iterator<String> key = keys.iterator(); key.hasNext();) {
			String k = key.next();
			int v = featureCount.get(k);
			rs.append(k);
			rs.append("=");
			rs.append(v);
			// Checking hasNext before appending keeps a trailing "&" off the last entry.
			if (key.hasNext()) {
				rs.append("&");
			}
		}
		return rs.toString();
	}
}
