/*
 * Builds and caches file-system paths for app-private and external-storage folders, reads whole
 * files, and writes or appends byte arrays on a background pool. Each path getter computes its
 * string on the first call, creates the directory or file if it is missing, and afterwards returns
 * the cached string without checking the disk again. The static context must be assigned before
 * getAppFileDir, or any getter built on it, is first called.
 */
package com.youku.luyoubao.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.youku.luyoubao.network.YoukuThreadPoolManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
	
	/**
	 * Read only by getAppFileDir; if it is still null there, the first call throws
	 * NullPointerException.
	 */
	public static Context context;//FileUtil程序必须最开始初始化
	
	private static String appFileDir = null;
	private static String appCrashDir = null;
	private static String appDataFile = null;
	private static String sdcardAppLogsDir = null;
	private static String sdcardAppLogsDirTest = null;
	private static String sdcardAppLogsFile = null;
	private static String sdcardAppScreenshotDir = null;
	private static String sdcardCameraDir = null;
	
	public static String getAppFileDir()
	{
		if (appFileDir == null)
		{
			// The trailing separator lets callers append names directly, as getAppCrashDir and
			// getAppDataFile do.
			appFileDir = context.getFilesDir().getAbsolutePath() + File.separator;
		}
		return appFileDir;
	}
	
	public static String getAppCrashDir()
	{
		if (appCrashDir == null)
		{
			appCrashDir = getAppFileDir() + "logs" + File.separator;
			File file = new File(appCrashDir);
			// mkdirs also creates missing parents; a failed creation is not reported and the path
			// is cached anyway.
			if (!file.exists()){
				file.mkdirs();
			}
		}
		return appCrashDir;
	}
	
	public static String getAppDataFile()
	{
		if (appDataFile == null)
		{
			appDataFile = getAppFileDir() + "data.txt";
			File file = new File(appDataFile);
			if (!file.exists()){
				try {
					// A createNewFile failure is logged, and the path is still cached and
					// returned.
					file.createNewFile();
				} catch (IOException e) {
					Log.e("File", "create file fail", e);
				}
			}
		}
		return appDataFile;
	}

	public static String getSDCardAppLogsDir()
	{
		if (sdcardAppLogsDir == null)
		{
			sdcardAppLogsDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "YoukuAssistant" + File.separator + "logs" + File.separator;
			File file = new File(sdcardAppLogsDir);
			if (!file.exists())
			{
				file.mkdirs();
			}
		}
		return sdcardAppLogsDir;
	}

	public static String getSDCardAppLogsDirTest()
	{
		if (sdcardAppLogsDirTest == null)
		{
			sdcardAppLogsDirTest = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Youkulogs" + File.separator;
			File file = new File(sdcardAppLogsDirTest);
			if (!file.exists())
			{
				file.mkdirs();
			}
		}
		return sdcardAppLogsDirTest;
	}
	public static String getSDCardAppLogsFile()
	{
		if( sdcardAppLogsFile == null){
			String state = Environment.getExternalStorageState();
			// The path is built and cached only when storage is mounted; otherwise null is
			// returned and the next call tries again.
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				sdcardAppLogsFile = Environment.getExternalStorageDirectory().getAbsolutePath() +
						File.separator + "luyoubao" + File.separator + "logs" + File.separator +"httplog.log";
				File file = new File(sdcardAppLogsFile);
				// Parent folders are created before the file itself.
				if (!file.getParentFile().exists())
				{
					file.getParentFile().mkdirs();
				}
				if (!file.exists()) {
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return sdcardAppLogsFile;
	}


	public static String getSDCardAppScreenshotDir()
	{
		if (sdcardAppScreenshotDir == null)
		{
			sdcardAppScreenshotDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "YoukuAssistant" + File.separator + "screenshot" + File.separator;
			File file = new File(sdcardAppScreenshotDir);
			if (!file.exists())
			{
				file.mkdirs();
			}
		}
		return sdcardAppScreenshotDir;
	}
	
	public static String getSDCardCameraDir()
	{
		if (sdcardCameraDir == null)
		{
			sdcardCameraDir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "DCIM" + File.separator + "100MEDIA" + File.separator;
			File file = new File(sdcardCameraDir);
			if (!file.exists())
			{
				file.mkdirs();
			}
		}
		return sdcardCameraDir;
	}
	
	public static String getFileNameByPath(String path)
	{
		String filename = null;
		// Null or empty input returns null.
		if (path == null || "".equals(path))
		{
			return filename;
		}
		else
		{
			// Takes the text after the last '/', so "/a/b.apk" gives "b.apk"; with no slash
			// lastIndexOf is -1 and the whole string is returned.
			int lastindex = path.lastIndexOf("/");
			filename = path.substring(lastindex + 1);
		}
		return filename;
	}
	
	public static byte[] readAppFile(String file)
	{
		byte[] buffer = null;
		try
		{
			FileInputStream fin = new FileInputStream(file);
			try
			{
				// The buffer is sized by available() and filled with a single read call whose
				// count is not checked.
				int length = fin.available();
				buffer = new byte[length];
				fin.read(buffer);
			}
			finally
			{
				fin.close();
			}
		}
		catch (FileNotFoundException e)
		{
			// A missing file leaves buffer null, so null is returned after logging.
			e.printStackTrace();
		}
		catch (IOException e)
		{
			buffer = null;
			e.printStackTrace();
		}
		return buffer;
	}
	
	public static void writeAppFile(String file, byte[] data)
	{
		// Null file or data is ignored. Otherwise the write goes to the shared thread pool and
		// this method returns before any byte is written, so callers don't see write errors.
		if (file != null && data != null)
		{
			WriteAppFileTask task = new WriteAppFileTask(file, data, false);
			YoukuThreadPoolManager.getInstance().getExecutorService().execute(task);
		}
	}
	
	public static void appendAppFile(String file, byte[] data)
	{
		if (file != null && data != null)
		{
			// Same as writeAppFile but in append mode; the order between queued tasks is up to the
			// executor.
			WriteAppFileTask task = new WriteAppFileTask(file, data, true);
			YoukuThreadPoolManager.getInstance().getExecutorService().execute(task);
		}
	}
	
	static class WriteAppFileTask implements Runnable
	{
		String file;
		byte[] data;
		
		boolean append = false;
		
		public WriteAppFileTask(String file, byte[] data, boolean append)
		{
			this.file = file;
			this.data = data;
			this.append = append;
		}
		
		@Override
		public void run() 
		{
			try 
			{
				// append false truncates the file first and true adds data at its end; the stream
				// is closed in finally even if the write fails.
				FileOutputStream fos = new FileOutputStream(file, append);
				try
				{
					fos.write(data);
				}
				finally
				{
					fos.close();
				}
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		
	}

	public static boolean fileIsExitst(String filePath) {
		boolean success = false;
		try {
			// A null path makes the File constructor throw, and the catch turns that into false.
			File f = new File(filePath);
			if (f.exists()) {
				success = true;
			}
		} catch (Exception e) {
			success = false;
		}

		return success;

	}
}
