/*
 * Resolves and caches the app's storage directory paths, creating each folder the first time its
 * path is asked for, and reads or writes whole files as byte arrays. Internal paths start from the
 * static context, while the log, screenshot and camera paths start from the external storage root.
 * Each cached path ends with a separator, so callers can append a file name directly. Reads run on
 * the caller's thread, while writes are handed to a shared thread pool and finish later.
 */
package com.youku.assistant.util;

import android.content.Context;
import android.os.Environment;

import com.youku.assistant.network.YoukuThreadPoolManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
	/**
	 * Must be assigned before getAppFileDir or getAppCrashDir first runs, because they dereference
	 * it; the external-storage getters do not use it.
	 */
	public static Context context;
	/**
	 * Each cached path stays null until its getter first runs and is never recomputed after that.
	 */
	private static String appFileDir = null;
	private static String appCrashDir = null;
	private static String sdcardAppLogsDir = null;
	private static String sdcardAppScreenshotDir = null;
	private static String sdcardCameraDir = null;

	/**
	 <p>方法名：getAppFileDir
	 <p>功能说明：获取应用文件目录
	 */
	public static String getAppFileDir() {
		if (appFileDir == null) {
			appFileDir = context.getFilesDir().getAbsolutePath() + File.separator;
		}
		return appFileDir;
	}

	/**
	 <p>方法名：getAppCrashDir
	 <p>功能说明：获取应用崩溃日志文件目录
	 */
	public static String getAppCrashDir() {
		if (appCrashDir == null) {
			// Builds "<files dir>/logs/" on top of getAppFileDir; the folder is created only on
			// this first computation, so a folder deleted later is not recreated by subsequent
			// calls.
			appCrashDir = getAppFileDir() + "logs" + File.separator;
			File dir = new File(appCrashDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		return appCrashDir;
	}

	/**
	 * 方法名：getSDCardAppLogsDir
	 * 功能说明：获取应用sd卡日志文件目录
	 */
	public static String getSDCardAppLogsDir() {
		if (sdcardAppLogsDir == null) {
			// Resolves to "<external root>/<app folder>/logs/", for example under
			// "/storage/emulated/0".
			sdcardAppLogsDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
					+ "YoukuAssistant" + File.separator + "logs" + File.separator;
			File dir = new File(sdcardAppLogsDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		return sdcardAppLogsDir;
	}

	/**
	 * 方法名：getSDCardAppScreenshotDir
	 * 功能说明：获取应用sd卡截屏目录
	 */
	public static String getSDCardAppScreenshotDir() {
		if (sdcardAppScreenshotDir == null) {
			sdcardAppScreenshotDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
					+ "YoukuAssistant" + File.separator + "screenshot" + File.separator;
			File dir = new File(sdcardAppScreenshotDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		return sdcardAppScreenshotDir;
	}

	/**
	 * 方法名：getSDCardCameraDir
	 * 功能说明：获取相机存储目录
	 */
	public static String getSDCardCameraDir() {
		if (sdcardCameraDir == null) {
			// Unlike the other external paths, this points into the shared DCIM/100MEDIA folder
			// rather than the app's own folder, and it is created if absent.
			sdcardCameraDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DCIM"
					+ File.separator + "100MEDIA" + File.separator;
			File dir = new File(sdcardCameraDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		return sdcardCameraDir;
	}

	/**
	 * <p>方法名：getFileNameByPath
	 * <p>功能说明：根据文件路径获得文件名
	 * @param filePath
	 *            文件路径
	 */
	public static String getFileNameByPath(String filePath) {
		String name = null;
		// Everything after the last "/" is returned, so "/a/b/c.txt" gives "c.txt". A path with no
		// slash gives lastIndexOf -1 and the whole string, a trailing slash gives "", and null or
		// "" gives null.
		if (filePath != null && !"".equals(filePath)) {
			int lastindex = filePath.lastIndexOf("/");
			name = filePath.substring(lastindex + 1);
		}
		return name;
	}

	/**
	 * <p>方法名：readAppFile
	 * <p>功能说明：读取应用文件
	 * @param filePath
	 *            文件路径
	 */
	public static byte[] readAppFile(String filePath) {
		byte[] buffer = null;
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(filePath);
			// available() is taken as the whole file length, and the buffer is filled by a single
			// read call.
			int length = fin.available();
			buffer = new byte[length];
			fin.read(buffer);
		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Null when the file could not be opened, for example when it is missing.
		return buffer;
	}

	/**
	 * <p>方法名：writeAppFile
	 * <p>功能说明：把数据写入应用文件
	 * @param filePath
	 *            文件路径
	 * @param fileData
	 *            写入数据
	 */
	public static void writeAppFile(String filePath, byte[] fileData) {
		// A null path or null data is silently ignored.
		if (filePath != null && fileData != null) {
			WriteAppFileTask writeFileTask = new WriteAppFileTask(filePath, fileData);
			// Returns before the bytes reach disk, so a read immediately afterwards may still see
			// the old contents.
			YoukuThreadPoolManager.getInstance().getExecutorService().execute(writeFileTask);
		}
	}

	/**
	 * Runs on a pool thread and owns its path and data until run completes; IO errors are only
	 * printed.
	 */
	static class WriteAppFileTask implements Runnable {
		String file;
		byte[] data;

		public WriteAppFileTask(String file, byte[] data) {
			this.file = file;
			this.data = data;
		}

		@Override
		public void run() {
			FileOutputStream fout = null;
			try {
				// Opening without append truncates an existing file, so its contents are replaced
				// rather than extended.
				fout = new FileOutputStream(file);
				fout.write(data);
				fout.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fout != null) {
					try {
						fout.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
