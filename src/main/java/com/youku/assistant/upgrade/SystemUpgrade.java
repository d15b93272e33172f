/*
 * Checks for a newer app version and, if the user agrees, downloads and installs it. onCreate
 * compares the installed version name with the one from Configs and shows a confirmation dialog
 * when they differ. Accepting sets up the progress notification, then starts a background thread
 * that streams the package to external storage. That thread reports through mHandler on the UI
 * thread, which updates the progress bar and the notification. After the stream ends, mHandler
 * starts installation, but only for a package that matches this app's name and signatures.
 */
package com.youku.assistant.upgrade;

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

import com.youku.assistant.HomeActivity;
import com.youku.assistant.R;
import com.youku.assistant.base.Configs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

public class SystemUpgrade extends Activity {

    private Context mContext;
    private Dialog mDownloadDialog;
    private boolean cancelUpdate = false;
    /**
     * Set by the download thread and read again by installApk, which rebuilds the same file path
     * from it.
     */
    private String mSavePath ;
    /**
     * Written by the download thread and read by mHandler when it handles each DOWNLOAD message;
     * the message carries no value, so the latest percentage at handling time is shown.
     */
    private int progress;
    
    private RemoteViews view=null;
    private Notification notification=new Notification();  
    private NotificationManager manager=null;  
    private Intent intent=null;  
    private PendingIntent pIntent=null;
    
    
    
    private ProgressBar mProgress;

    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    HashMap<String, String> mHashMap;

    /**
     * Created while the activity is constructed, so it runs on the UI thread; this is where the
     * download thread's updates reach the views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DOWNLOAD:
                mProgress.setProgress(progress);
                
                view.setProgressBar(R.id.pb, 100,progress, false); 
                view.setTextViewText(R.id.tv, "下载" + progress  + "%");
                notification.contentView=view;  
                notification.contentIntent=pIntent;  
                // The fixed id 0 makes each update replace the same notification rather than add a
                // new one.
                manager.notify(0, notification);

                break;
            case DOWNLOAD_FINISH:
                installApk();
                break;
            default:
                break;
            }

        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_update);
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
        // The description is set to fixed text just before showNoticeDialog reads it back for the
        // dialog body.
        Configs.setVersionDesc("版本更新内容");
        // Any difference between the strings shows the dialog, not only a higher remote version.
        if (nowVersion.equals(newVersion)) {
            Toast.makeText(mContext, "现在已经是最新版本", Toast.LENGTH_SHORT).show();
        } else {
            showNoticeDialog();
        }
    }

    public void showNoticeDialog() {
        View toastView = android.view.View.inflate(mContext, R.layout.dialog_lay, null);
        TextView titleMsg = (TextView) toastView.findViewById(R.id.title_msg);
        TextView message = (TextView) toastView.findViewById(R.id.dialog_msg);
        titleMsg.setText("版本更新");
        message.setText(Configs.getVersionDesc());//更新内容

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setView(toastView);
        builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // showDownloadNotify must run before the download starts, because downloadApk and
                // the progress handler use the view, manager and pIntent it creates.
                dialog.dismiss();
                showDownloadNotify();
                showDownloadDialog();
            }
        });
        builder.setNegativeButton("取消更新", new DialogInterface.OnClickListener() {

            // Cancelling only closes the dialog; nothing is downloaded.
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    private void showDownloadNotify()
    {
    	manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);  
        view = new RemoteViews(mContext.getPackageName(), R.layout.notif_update);  
  
        intent = new Intent(mContext, HomeActivity.class);  
        pIntent = PendingIntent.getService(mContext, 0, intent, 0);
    }
    
    /**
     * 拿到当前app的版本号
     * 
     * @param context
     * @return
     */
    public String getAppVersion(Context context) {
        // Returns an empty string when the package lookup fails, so the version check then shows
        // the update dialog for any non-empty remote version.
        String versionName = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packinfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = packinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    private void showDownloadDialog() {
        // The progress bar comes from the system_update layout set in onCreate and is reset to 0
        // before the thread starts.
        mProgress = (ProgressBar) findViewById(R.id.progress_bar);
        mProgress.setProgress(0);
        downloadApk();
    }

    private void downloadApk() {
        notification.icon=R.drawable.ic_launcher;
        view.setImageViewResource(R.id.image, R.drawable.ic_launcher);
        new downloadApkThread().start();
    }

    private class downloadApkThread extends Thread {
        @Override
        public void run() {
            try {
                // Nothing is downloaded unless external storage is mounted; the file goes to the
                // storage root under a name built from the new version.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                    String sdpath = Environment.getExternalStorageDirectory() + "/";
                    mSavePath = sdpath;
                    URL url = new URL(Configs.getPackageUrl());
                    Log.i("gdy", "Url ==  " + Configs.getPackageUrl());
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    
                   int length = 11846361;
                    InputStream is = conn.getInputStream();
                    File file = new File(mSavePath);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    File apkFile = new File(mSavePath, "DtcObd" + Configs.getNewVersion() + ".apk");
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    int count = 0;
                    byte buf[] = new byte[1024];

                    do {
                        int numread = is.read(buf);
                        count += numread;
                        // This is a percentage of the fixed length: when count reaches half of
                        // length, progress is 50. A DOWNLOAD message is posted for every buffer
                        // read.
                        progress = (int) (((float) count / length) * 100);
                        mHandler.sendEmptyMessage(DOWNLOAD);
                        // A read returning 0 or less ends the stream, and DOWNLOAD_FINISH then
                        // runs installApk on the UI thread.
                        if (numread <= 0) {
                            mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                            break;
                        }
                        fos.write(buf, 0, numread);
                    } while (!cancelUpdate);// cancelUpdate 为 true 时停止下载
                    fos.close();
                    is.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (mDownloadDialog != null) {
                mDownloadDialog.dismiss();
            }

        }
    };

    private void installApk() {
        // This is the same name the download thread wrote, so the two must change together.
        File apkfile = new File(mSavePath, "DtcObd" + Configs.getNewVersion() + ".apk");
        // If the file is missing, for example because storage was not mounted, this returns
        // without installing.
        if (!apkfile.exists()) {
            return;
        }
        // Shared storage can be written by other apps: only a package of this app, signed with its key,
        // is installed.
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo apk = pm.getPackageArchiveInfo(apkfile.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo self = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            if (apk == null || !self.packageName.equals(apk.packageName) || !Arrays.equals(self.signatures, apk.signatures)) {
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        // Hands the archive to the system package installer through a file URI with the
        // package-archive MIME type.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
        mContext.startActivity(i);
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
