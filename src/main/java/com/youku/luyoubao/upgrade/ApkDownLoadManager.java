/*
 * Downloads an APK through the system DownloadManager and installs it when the download finishes.
 * The constructor fixes the target path under the app's external files directory and stores it,
 * with the DownloadManager, in static fields. execute() clears any earlier file and task, enqueues
 * the new request and saves its id under the config key "apk_download_id". CompleteReceiver later
 * matches completion broadcasts against that saved id and checks the status through
 * queryDownloadStatus. On success it calls install with the static path, or with the local path
 * the DownloadManager reports when that static path is null.
 */
package com.youku.luyoubao.upgrade;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.youku.luyoubao.manager.APPLocalConfigManager;
import com.youku.luyoubao.util.FileUtil;

import java.io.File;

public class ApkDownLoadManager {
	private Context context;
	private String folder;
	private String fileName;
	private String url;
	private String notificationTitle;
	private String notificationDescription;
	/**
	 * Both static fields are shared by every instance: each constructor call overwrites them, and
	 * CompleteReceiver reads apkFilePath without holding an instance.
	 */
	private static DownloadManager downloadManager;
	private static String apkFilePath;

	public ApkDownLoadManager(Context context, String folder, String fileName, String url,
			String notificationTitle, String notificationDescription) {
		this.context = context;
		this.folder = folder;
		this.fileName = fileName;
		this.url = url;
		this.notificationTitle = notificationTitle;
		this.notificationDescription = notificationDescription;

		// The target is <external files dir for folder>/<fileName>, the same location
		// setDestinationInExternalFilesDir writes to in execute(), so the receiver installs
		// exactly the file that was downloaded.
		this.apkFilePath = new StringBuilder(context.getExternalFilesDir(folder).getAbsolutePath())
				.append(File.separator).append(fileName).toString();

		this.downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
	}

	public void execute() {
		//删除之前下载的程序
		if(FileUtil.fileIsExitst(apkFilePath)){
			File file = new File(apkFilePath);
			if(file!=null && file.isFile()){
				file.delete();
			}
		}
		//取消之前的下载任务
		long id = APPLocalConfigManager.getInstance().getLong("apk_download_id", -1);
		if(id!=-1){
			downloadManager.remove(id);
			APPLocalConfigManager.getInstance().remove("apk_download_id");
		}

		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setTitle(notificationTitle);
		request.setDescription(notificationDescription);
		/**
		 * 设置允许使用的网络类型：NETWORK_MOBILE移动网络、NETWORK_WIFI WIFI网络。
		 * */
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		/**
		 * 设置在下载过程中通知栏会一直显示该下载，在下载完成后仍然会显示，直到用户点击该通知或者消除该通知。
		 * */
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setVisibleInDownloadsUi(false);//下载存储到手机中能否在自带的文件下载器中找到
		/**
		 * 设置文件下载后的存储路径
		 * */
		request.setDestinationInExternalFilesDir(context, folder, fileName);
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		// The MIME type comes from the URL's file extension; it is null when the platform table
		// has no entry for that extension.
		String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
		// The id returned by enqueue is saved next, replacing the one cleared above, so only the
		// latest download is acted on when it completes.
		request.setMimeType(mimeString);
		//启动下载
		APPLocalConfigManager.getInstance().setConfig("apk_download_id", downloadManager.enqueue(request));
	}

	/**
	 * 获取下载状态
	 *
	 * @return int
	 * -1：没有该任务
	 * 1：等待开始
	 * 2：下载中
	 * 4：暂停下载
	 * 8：下载完成
	 * 16：下载失败
	 */
	public static int queryDownloadStatus(DownloadManager downloadManager , long downloadId){
		// Stays -1 when the cursor is null or has no row for this id, for example after the task
		// was removed; otherwise it is the raw COLUMN_STATUS value.
		int result = -1;
		DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
		Cursor cursor = null;
		try {
			cursor = downloadManager.query(query);
			if (cursor != null && cursor.moveToFirst()) {
				result = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
			}
		}finally {
			// The cursor is closed on every path, including when reading the column throws.
			if (cursor != null)
				cursor.close();
		}

		return result;
	}

	public static boolean install(Context context , String apkPath){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		boolean result = false;
		File file = new File(apkPath);
		// The installer is started only when the path names an existing, non-empty regular file;
		// otherwise nothing happens and false is returned.
		if(file!=null && file.length()>0 && file.exists() && file.isFile()){
			intent.setDataAndType(Uri.parse("file://" + apkPath),"application/vnd.android.package-archive");
			// NEW_TASK lets this start an activity from a receiver or application context, which
			// is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			result = true;
		}
		return result;
	}

	/**
	 * Asks the DownloadManager for the file it wrote for downloadId and returns the path part of
	 * COLUMN_LOCAL_URI, or null when there is no row or no local URI yet.
	 */
	private static String queryLocalPath(DownloadManager downloadManager, long downloadId) {
		DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
		Cursor cursor = null;
		try {
			cursor = downloadManager.query(query);
			if (cursor != null && cursor.moveToFirst()) {
				String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
				if (localUri != null) {
					return Uri.parse(localUri).getPath();
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}


	/**
	 * Handles the DownloadManager completion broadcast and acts only on the download whose id
	 * execute() saved.
	 */
	public static class CompleteReceiver extends BroadcastReceiver {

		/**
		 * 监听广播的实现
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			//获取广播中下载任务的id
			long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,0);
			// The two defaults differ: a broadcast without the extra gives 0 and a missing config
			// entry gives -1, so two missing values never match each other.
			long id = APPLocalConfigManager.getInstance().getLong("apk_download_id", -1);

			if(downloadId == id) {
				DownloadManager manager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
				// Only STATUS_SUCCESSFUL is handled; for a failed or other status the saved id is
				// kept.
				int status = queryDownloadStatus(manager,downloadId);
				//4：暂停下载
				//8：下载完成
				//16：下载失败
				if (status == DownloadManager.STATUS_SUCCESSFUL) {
					// apkFilePath is null when no ApkDownLoadManager was constructed in this
					// process, for example after a restart before completion; the path is then
					// read from the DownloadManager.
					String path = apkFilePath != null ? apkFilePath : queryLocalPath(manager, downloadId);
					if (path != null) {
						install(context,path);
					}
					// The saved id is cleared even when install returns false or no path was
					// found.
					APPLocalConfigManager.getInstance().remove("apk_download_id");
				}
			}
		}
	}


}
