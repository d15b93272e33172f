/*
 * Shows the current and offered app versions, then downloads and installs the new package. The
 * version, description, download URL and expected MD5 arrive as intent extras. A click checks the
 * network, and the shared isUpgrade flag keeps a second download from starting. checkPcdnStart
 * rewrites the URL through PcdnManager and polls up to three times for it to point at the loopback
 * address. It then hands the URL to an UpgredeDownloadTask, whose messages to a local Handler
 * drive the progress bar, the MD5 check, installation and the log or report. downloadType,
 * downloadSpeed, errorCode, pcndStartupTime and p2pVersion are filled along that path for
 * savePcdnLog and pcdnReport.
 */
package com.youku.luyoubao;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.edge.pcdn.PcdnManager;
import com.youku.assistant.R;
import com.youku.luyoubao.base.WindowActivity;
import com.youku.luyoubao.log.LogManager;
import com.youku.luyoubao.manager.ConfigManager;
import com.youku.luyoubao.manager.PcdnConfigManager;
import com.youku.luyoubao.manager.SystemManager;
import com.youku.luyoubao.network.http.ReportLogTask;
import com.youku.luyoubao.upgrade.ApkDownLoadManager;
import com.youku.luyoubao.upgrade.UpgredeDownloadTask;
import com.youku.luyoubao.util.FileUtil;
import com.youku.luyoubao.util.MD5Util;
import com.youku.luyoubao.util.NetTools;

import java.io.File;

public class UpgradeActivity extends WindowActivity{

  /**
   * Starts as the intent's download_apk_url and is overwritten with the PcdnManager address by
   * each checkPcdnStart call, so each retry rewrites the previous result.
   */
  private String installerUrl;
  private final String installerName = "youku_assistant.apk";
  private final String installerFolder = "download";
  private TextView mCurrentVersionText;
  private TextView mNewVersionText;
  private TextView mUpgradeDescText;
  private ApkDownLoadManager downloadManager;
  private ProgressBar upgradeProgress;
  private View mBackView;
  /**
   * Counts the 500 ms retries spent waiting for PCDN; reset to 0 once the download is handed off.
   */
  private int pcdnCheckCount;
  /**
   * Expected checksum from the intent; when it is null, every finished download fails the check
   * and is reported with errorCode 2.
   */
  private String fileMd5;
  private ImageView imageView;
  private TextView btnTextView;
  private LinearLayout upgradeBtn;

  private View mBottomView,mProgressView,mUpgradeContentView;

  /**
   * 1 when the final download URL contains the loopback address, otherwise 0; set in
   * checkPcdnStart.
   */
  private int downloadType;

  private int downloadSpeed;
  private int errorCode;
  private int pcndStartupTime;
  private String p2pVersion;

  private PackageInfo packageInfo;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sys_upgrade_new);
    mBackView = findViewById(R.id.back_icon);
    mBottomView = findViewById(R.id.bottom_layout);
    mProgressView = findViewById(R.id.progress_bar_layout);
    mUpgradeContentView = findViewById(R.id.upgrade_content_layout);
    mCurrentVersionText = (TextView) findViewById(R.id.current_version_text);
    mNewVersionText = (TextView) findViewById(R.id.new_version_text);
    mUpgradeDescText = (TextView) findViewById(R.id.upgrade_des_text);
    upgradeProgress = (ProgressBar) findViewById(R.id.progress_bar);
    imageView = (ImageView)findViewById(R.id.imageView);
    btnTextView=(TextView)findViewById(R.id.btn_text);
    upgradeBtn = (LinearLayout) findViewById(R.id.upgrade_btn_layout);
    try {
      packageInfo = getPackageManager().getPackageInfo(
                                                       getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }

    mCurrentVersionText.setText(packageInfo.versionName);
    mBackView.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    parseIntent();
    // Built with the intent URL before any PCDN rewriting; DownManagerApk is the only code here
    // that runs it.
    downloadManager = new ApkDownLoadManager(UpgradeActivity.this, installerFolder, installerName, installerUrl, "路由宝", "安装包下载");
  }
  
  private void parseIntent() {
    Intent intent = getIntent();
    if (intent != null) {
      installerUrl = intent.getStringExtra("download_apk_url");
      mNewVersionText.setText(intent.getStringExtra("version_name"));
      mUpgradeDescText.setText(getUpgradeDes(intent.getStringExtra("upgrade_des")));
      fileMd5 = intent.getStringExtra("file_md5");
    }
  }
  
  /**
   * Splits on a literal pipe and ends every piece with CRLF, so "a|b" becomes "a\r\nb\r\n", and
   * null or empty input gives "". split drops trailing empty pieces, so "a|" yields just "a\r\n".
   */
  private String getUpgradeDes(String desStr){
    String ret = "";
    if(TextUtils.isEmpty(desStr)){
      return ret;
    }else{
      String[] des = desStr.split("\\|");
      if(des.length>0){
        StringBuilder builder = new StringBuilder();
        for(int i=0;i<des.length;i++){
          builder.append(des[i]).append("\r\n");
        }
        ret = builder.toString();
      }
    }
    return ret;
  }
  
  public void upgradeBtnOnClickHandle(View source) {
      // Returns before any state changes, so an offline tap leaves isUpgrade and the layout
      // untouched.
      if (!NetTools.isNetworkAvailable(this)) {
        Toast.makeText(this, "网络不可用", Toast.LENGTH_SHORT).show();
        return;
        
      }
        ViewUpgradeApk();
  }
  
  /**
   * Runs ApkDownLoadManager directly and locks the button with a status text instead of showing
   * the progress layout.
   */
  private void DownManagerApk() {
    if (!TextUtils.isEmpty(installerUrl)) {
      downloadManager.execute();
      upgradeBtn.setClickable(false);
      imageView.setVisibility(View.GONE);
      btnTextView.setText("最新安装包后台下载中");
    } else {
      Toast.makeText(UpgradeActivity.this, "下载链接不可用", Toast.LENGTH_SHORT)
          .show();
    }
  }
  
  private void ViewUpgradeApk() {
    // The flag stays true from here until the Handler reaches a success or failure branch, so
    // repeated taps do nothing while a download runs.
    if (!systemManager.isUpgrade) {
      systemManager.isUpgrade = true;
      mBottomView.setVisibility(View.GONE);
      mUpgradeContentView.setVisibility(View.GONE);
      mProgressView.setVisibility(View.VISIBLE);
      upgradeProgress.setProgress(0);
      // Message codes: 1 carries progress in arg1; 0 means finished, with speed in arg1; -1 is a
      // download error; -2 is a checksum mismatch; -3 means retry the PCDN check.
      Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          super.handleMessage(msg);
          int progress;
          File installer;
          if (msg.what == 1) {
              progress = msg.arg1;
              upgradeProgress.setProgress(progress);
          } else if (msg.what == 0) {
            downloadSpeed = msg.arg1;
            errorCode = 0;
            // The task writes to the name plus ".temp". Only a case-insensitive MD5 match promotes
            // it to the final name that installApk looks for, after deleting any older copy.
            File tempinstaller = new File(FileUtil.getAppFileDir() + installerName + ".temp");
              String md5 = MD5Util.md5sum(tempinstaller.getAbsolutePath());
              if(fileMd5!=null&&fileMd5.equalsIgnoreCase(md5)){
                installer = new File(FileUtil.getAppFileDir() + installerName);
                if (installer.exists()) {
                  installer.delete();
                }
                tempinstaller.renameTo(installer);
                // On success the log is stored locally through savePcdnLog; pcdnReport is sent
                // only from the failure branches.
                savePcdnLog();
                installApk();
                systemManager.isUpgrade = false;
                mProgressView.setVisibility(View.GONE);
                mBottomView.setVisibility(View.VISIBLE);
                mUpgradeContentView.setVisibility(View.VISIBLE);
                Log.d(PcdnConfigManager.TAG, "安装包下载成功---------");
              }else{
                // Routes a mismatch through the -2 branch so it resets the layout and reports like
                // other failures.
                sendEmptyMessage(-2);
              }
          } else if (msg.what == -1) {
            mProgressView.setVisibility(View.GONE);
            mBottomView.setVisibility(View.VISIBLE);
            mUpgradeContentView.setVisibility(View.VISIBLE);
            systemManager.isUpgrade = false;
            errorCode = 1;
            pcdnReport();
            showToast("下载出错啦!请稍后再试。");
          }else if(msg.what == -2){
            mProgressView.setVisibility(View.GONE);
            mBottomView.setVisibility(View.VISIBLE);
            mUpgradeContentView.setVisibility(View.VISIBLE);
            systemManager.isUpgrade = false;
            errorCode = 2;
            showToast("下载出错啦!请稍后再试。");
            pcdnReport();
          } else if (msg.what == -3) {
            // Passes this Handler back in, so retries keep feeding the same progress and result
            // logic.
            checkPcdnStart(this);
          }          
        }
      };
      
      checkPcdnStart(handler);
    }
  }
  
  /**
   * Returns true only when the final file exists and the install intent was started.
   */
  private boolean installApk() {
    boolean res = false;
    String filepath = FileUtil.getAppFileDir() + installerName;
    File installer = new File(filepath);
    if (installer.exists()) {
      Intent i = new Intent(Intent.ACTION_VIEW);
      i.setDataAndType(Uri.fromFile(installer),
                       "application/vnd.android.package-archive");
      startActivity(i);
      res = true;
    }
    return res;
  }
  
  @SuppressWarnings("deprecation")
  private void savePcdnLog() {
    SystemManager msystemManager = SystemManager.getInstance();
    PcdnConfigManager config = PcdnConfigManager.getInstance(this);
    config.setPcdnConfig(downloadType, downloadSpeed, errorCode, "" + pcndStartupTime, installerUrl, p2pVersion, msystemManager.app_version_name, msystemManager.app_version_code);
  }
  
  private void checkPcdnStart(final Handler handler) {
    installerUrl = PcdnManager.PCDNAddress("down", installerUrl);
    // Milliseconds since PcdnConfigManager.starTime, recomputed on each attempt, so the logged
    // value comes from the last check.
    pcndStartupTime = (int)(System.currentTimeMillis() - PcdnConfigManager.starTime);
    // With the count starting at 0, at most three retries are made 500 ms apart, about 1.5 s.
    // After that the download starts anyway with whatever URL PcdnManager returned.
    if (!pcdnIsStart(installerUrl) && pcdnCheckCount < 3) {
      handler.sendEmptyMessageDelayed(-3, 500);
      pcdnCheckCount++;
    } else {
      pcdnCheckCount = 0;
      if (installerUrl != null && pcdnIsStart(installerUrl)) {
        downloadType = 1;
      } else {
        downloadType = 0;
      }
      p2pVersion = PcdnManager.getVersion("vod");
      if (!TextUtils.isEmpty(installerUrl)) {
        UpgredeDownloadTask task = new UpgredeDownloadTask(installerUrl, FileUtil.getAppFileDir(), installerName,
                                                           handler,getApplicationContext());
        netWorkService.executeTask(task);
      } else {
        Toast.makeText(UpgradeActivity.this, "下载链接不可用", Toast.LENGTH_SHORT)
             .show();
      }
    }
  }
  
  private void pcdnReport(){
    String reportUrl = ConfigManager.getInstance().getString("pcdn_report_log", "");
    //    downloadType: 0：http升级，1：pcdn升级；
    //    errorCode: 0：下载成功，1：下载出错，2：Md5校验失败；
    //    pcndStartupTime: 启动时间 单位：ms;
    byte[] report = LogManager.getInstance().getPcdnDownloadLogData(downloadType, downloadSpeed, errorCode, "" + pcndStartupTime, installerUrl, p2pVersion, systemManager.app_version_name, systemManager.app_version_code);
    // Sent on a new thread so the network call stays off the UI thread that runs the Handler.
    Thread thread = new Thread(new ReportLogTask(reportUrl, report));
    thread.start();
  }
  
  private boolean pcdnIsStart(String pcndUrl) {
    boolean res = false;
    if (pcndUrl != null) {
      if (pcndUrl.contains("127.0.0.1")) {
        res = true;
      }
    }
    return res;
  }
}
