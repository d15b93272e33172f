/*
 * Activity that compares the installed version name with the one held in Configs and, if they
 * differ, offers to download and install the newer APK. Confirming the dialog first builds the
 * notification pieces in showDownloadNotify, then starts downloadApkThread, which streams
 * Configs.getPackageUrl() into a file on external storage. The worker thread never touches views:
 * it writes the shared progress field and posts DOWNLOAD and DOWNLOAD_FINISH messages to mHandler.
 * mHandler updates the progress bar and the custom notification on the main thread and finally
 * calls installApk. installApk starts the installer only for an archive whose package name and
 * signatures equal the running app's.
 */
package com.youku.luyoubao.upgrade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.assistant.R;
import com.youku.luyoubao.NewHomeActivity;
import com.youku.luyoubao.base.Configs;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

/**
 * 系统更新
 */

public class SystemUpgrade extends Activity {

    private ProgressBar mProgress;
    /**
     * Written by the download thread and read by mHandler when it handles a DOWNLOAD message, so
     * the bar shows the latest value at that moment rather than one value per message.
     */
    private int progress;
    private Dialog mDownloadDialog;
    private Context mContext;//上下文;
    HashMap<String, String> mHashMap;
    /**
     * Set by the download thread to the external storage root with a trailing slash; installApk
     * rebuilds the same file name under it.
     */
    private String mSavePath;//下载APK存储路径
    private boolean cancelUpdate = false;//是否取消更新变量

    // 自定义通知栏 start
    private RemoteViews view = null;
    /**
     * This single notification object is reused for every progress update, with contentView and
     * contentIntent reassigned before each notify.
     */
    private Notification notification = new Notification();
    private NotificationManager manager = null;
    private Intent intent = null;
    private PendingIntent pIntent = null;
    // 自定义通知栏  end
    private static final int DOWNLOAD = 1;//下载中
    /**
     * Posted once, when read returns no more data, so that installApk runs on the main thread.
     */
    private static final int DOWNLOAD_FINISH = 2;//下载结束

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_update);
        // mContext is this Activity, so the dialogs, the inflate call and startActivity below use
        // an Activity context.
        mContext = this;
        init();
    }

    private void init() {
        checkSysUpdate();
    }

    public void checkSysUpdate() {
        String nowVersion = getAppVersion(mContext);
        Log.i("youku", "nowVersion==" + nowVersion);
        String newVersion = Configs.getNewVersion();
        Log.i("youku", "newVersion==" + newVersion);
        String mVersion_code = "版本更新内容";//更新的描述
        // The fixed description is stored in Configs and read back by showNoticeDialog.
        Configs.setVersionDesc(mVersion_code);
        // This is plain string equality, so any difference, not only a higher new version, shows
        // the update dialog.
        if (nowVersion.equals(newVersion)) {
            Toast.makeText(mContext, "现在已经是最新版本", Toast.LENGTH_SHORT).show();
        } else {
            showNoticeDialog();
        }
    }

    public void showNoticeDialog() {
        View v = View.inflate(mContext, R.layout.dialog_lay, null);
        TextView title = (TextView) v.findViewById(R.id.title_msg);
        TextView msg = (TextView) v.findViewById(R.id.dialog_msg);
        title.setText("版本更新");
        msg.setText(Configs.getVersionDesc());
        new AlertDialog.Builder(mContext).setView(v)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        //执行通知下载逻辑
                        showDownloadNotify();
                        // showDownloadNotify above must run before this call, because downloadApk
                        // and mHandler use the view, manager and pIntent it sets.
                        showDownloadDialog();
                    }
                })
                .setNegativeButton("取消更新", new DialogInterface.OnClickListener() {
                    // Empty handler; the AlertDialog closes itself on the button click.
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }).show();
    }

    private void showDownloadNotify() {

        manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        view = new RemoteViews(mContext.getPackageName(), R.layout.notif_update);
        intent = new Intent(mContext, NewHomeActivity.class);// 此处设置点击通知后跳转
        // Tapping the notification opens NewHomeActivity.
        pIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
    }

    /*  获取应用版本信息 */
    public String getAppVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        // Stays empty when the package lookup throws, and that empty string is what checkSysUpdate
        // compares.
        String VERSION_NAME="";
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            VERSION_NAME = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return VERSION_NAME;
    }

    /* 显示下载进度条*/
    private void showDownloadDialog() {
        // The progress bar comes from this Activity's own system_update layout.
        mProgress = (ProgressBar) findViewById(R.id.progress_bar);
        mProgress.setProgress(0);
        downloadApk();
    }

    //下载APK
    private void downloadApk() {
        // The notification icon and its image view both use the launcher drawable from the
        // mtopsdk.extra R class.
        notification.icon = mtopsdk.extra.R.drawable.ic_launcher;
        view.setImageViewResource(R.id.image, mtopsdk.extra.R.drawable.ic_launcher);
        new downloadApkThread().start();
    }

    private class downloadApkThread extends Thread {
        public void run() {
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                // Nothing is downloaded unless external storage is mounted; in that case the
                // thread ends without posting any message.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String sdpath = Environment.getExternalStorageDirectory() + "/";
                    mSavePath = sdpath;//下载APK并保存到SDCard；
                    URL url = new URL(Configs.getPackageUrl());
                    Log.i("gdy", "Url ==  " + Configs.getPackageUrl());
                    conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    int length = conn.getContentLength();
                    is = conn.getInputStream();
                    // Creates the storage root only if it is missing; mkdir makes a single level.
                    File file = new File(mSavePath);
                    if (!file.exists()) {
                        file.mkdir();
                    }

                    // The name is "DtcObd" + new version + ".apk", and installApk must build the
                    // same name.
                    File apkFile = new File(mSavePath, "DtcObd" + Configs.getNewVersion() + ".apk");
                    fos = new FileOutputStream(apkFile);
                    int count = 0;

                    byte buf[] = new byte[1024];
                    // Each pass reads up to 1024 bytes. A read of 0 or less posts DOWNLOAD_FINISH
                    // and breaks, and the loop also stops once cancelUpdate is true.
                    do {
                        int numread = is.read(buf);
                        count += numread;
                        // Example: with length 4096 and count 1024, progress is (int)(0.25 * 100)
                        // = 25.
                        progress = (int) ((float) count / length * 100); //计算当前进度
                        mHandler.sendEmptyMessage(DOWNLOAD); //更新进度条UI
                        if (numread <= 0) {//下载完成
                            mHandler.sendEmptyMessage(DOWNLOAD_FINISH); //安装新版本
                            break;
                        }
                        fos.write(buf, 0, numread);
                    } while (!cancelUpdate);//循环到更新取消
                    // The streams are closed here on success and again by closeQuietly in finally,
                    // which also covers the exception paths.
                    fos.close();
                    is.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                closeQuietly(fos);
                closeQuietly(is);
                if (conn != null) {
                    conn.disconnect();
                }
            }
            if (mDownloadDialog != null) mDownloadDialog.dismiss(); //关闭百分比进度对话框
        }
    }

    /**
     * Created as a field during Activity construction, so it is bound to the main looper and
     * handleMessage runs where views may be changed.
     */
    private Handler mHandler = new Handler() { //更新UI界面
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD: //更新进度条
                    mProgress.setProgress(progress);
                    // The notification bar uses a fixed maximum of 100 and shows the same
                    // percentage as text.
                    view.setProgressBar(R.id.pb, 100, progress, false); //更新自定义通知的progressbar
                    view.setTextViewText(R.id.tv, "下载" + progress + "%");//更新自定义通知的TextView
                    notification.contentView = view;
                    notification.contentIntent = pIntent;
                    // Id 0 is reused, so each call replaces the earlier notification instead of
                    // adding a new one.
                    manager.notify(0, notification);
                    break;
                case DOWNLOAD_FINISH: //下载完成，安装APK
                    installApk();
                    break;
                default:
                    break;
            }
        }
    };
    //下载完成执行安装程序
    private void installApk() {
        // Rebuilt from mSavePath and the current new version; if the file is missing, nothing
        // happens.
        File apkfile = new File(mSavePath, "DtcObd" + Configs.getNewVersion() + ".apk");
        if (apkfile.exists()) {
            // Shared storage can be written by other apps: only a package of this app, signed with its key,
            // is installed.
            try {
                PackageManager pm = mContext.getPackageManager();
                PackageInfo apk = pm.getPackageArchiveInfo(apkfile.getPath(), PackageManager.GET_SIGNATURES);
                PackageInfo self = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
                // Returns without installing when the archive can't be parsed (null), names
                // another package, or has different signatures; Arrays.equals compares the two
                // signature arrays element by element, in order.
                if (apk == null || !self.packageName.equals(apk.packageName) || !Arrays.equals(self.signatures, apk.signatures)) {
                    return;
                }
            } catch (PackageManager.NameNotFoundException e) {
                // Also stops silently when this app's own package info can't be found.
                return;
            }
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
            mContext.startActivity(i);
        }
    }

    /**
     * Closes when non-null and logs an IOException instead of throwing, so cleanup in finally
     * doesn't replace an earlier exception.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
