/*
 * Checks the server for a newer app build and, on request, downloads and installs it. Each onStart
 * shows the checking panel and sends the installed version code. The reply arrives through
 * checkResultHandler on the UI thread and switches to either the up-to-date panel or the upgrade
 * panel, storing the download address. The upgrade button then starts a download task whose
 * handler reports progress, renames the finished temp file and launches the system installer. The
 * shared systemManager.isUpgrade flag keeps a second download from starting.
 */
package com.youku.assistant;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.assistant.base.WindowActivity;
import com.youku.assistant.network.Parameter;
import com.youku.assistant.upgrade.UpgredeDownloadTask;
import com.youku.assistant.util.FileUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeActivity extends WindowActivity{
	
	private LinearLayout checkingLayout;//检查更新layout
	private LinearLayout lastVersionLayout;//已经是最新版本layout
	private LinearLayout needUpgradeLayout;//下载升级layout
	
	private ProgressBar upgradeProgress;//升级进度
	private Button upgradeBtn;//升级按钮
	
	private TextView currentVersionNameTxt;
	private TextView newVersionNameTxt;
	private LinearLayout upgradeDescLayout;
	
	//当前版本号信息
	private PackageInfo packageInfo = null;
	//安装包下载保存名称
	private final String installerName = "youku_assistant.apk";
	//安装包下载地址
	private String installerUrl;
	
	private Handler checkResultHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_upgrade);
		
		//设置标题
        backButton = (ImageButton) findViewById(R.id.title_left);
	    titleText = (TextView) findViewById(R.id.title_label);
	    homeButton = (ImageButton) findViewById(R.id.title_right);
	    titleText.setText("检测升级");
	    
	    checkingLayout = (LinearLayout) findViewById(R.id.checking_layout);
	    lastVersionLayout = (LinearLayout) findViewById(R.id.lastversion_layout);
	    needUpgradeLayout = (LinearLayout) findViewById(R.id.needupgrade_layout);
	    
	    currentVersionNameTxt = (TextView) findViewById(R.id.sys_current_version_txt);
	    newVersionNameTxt = (TextView) findViewById(R.id.new_version_name_txt);
	    upgradeDescLayout = (LinearLayout) findViewById(R.id.upgrade_desc_layout);
	    
	    upgradeBtn = (Button) findViewById(R.id.upgrade_btn);
	    upgradeProgress = (ProgressBar) findViewById(R.id.progress_bar);
	    
	    try {
        	packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        }
	    currentVersionNameTxt.setText(packageInfo.versionName);
		
	    //检查新版本结果回调函数
		checkResultHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				
				checkResult(msg.obj);
				}};
	}
	
	/**
	 * Routes the back button to the same handling as the home button.
	 */
	@Override
	public void backBtnClickHandle(View source) {
		homeBtnClickHandle(source);
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		checkingLayout.setVisibility(View.VISIBLE);
		lastVersionLayout.setVisibility(View.GONE);
		needUpgradeLayout.setVisibility(View.GONE);

		// Repeated on every onStart, so returning to this screen always re-checks; the reply
		// arrives in checkResultHandler.
		netWorkService.send(systemManager.pcndapiServer, "ikuserver.checkupgrade", checkResultHandler,
					new Parameter("version_code", packageInfo.versionCode));
	}
	
	private void checkResult(Object obj){
		
		if(obj != null){
			
			try {
				JSONObject jo = new JSONObject(obj.toString());
				
				if(jo == null){
					return;
				}
				if(jo.getInt("code") == 0){
					jo = jo.getJSONObject("data");
					int upgradeType= jo.getInt("type");
					int versionCode = jo.getInt("version_code");
					
					//区分是否是强制升级还是普通升级
					if((upgradeType == 0 && versionCode > packageInfo.versionCode) || upgradeType == 1){
						checkingLayout.setVisibility(View.GONE);
						lastVersionLayout.setVisibility(View.GONE);
						needUpgradeLayout.setVisibility(View.VISIBLE);
						//下载地址
						installerUrl = jo.getString("file");
						//新版本名称
						String newVersionName = jo.getString("version_name");
						//升级描述
						String[] desc = jo.getString("desc").split("\\|");
						
						newVersionNameTxt.setText(newVersionName);
						// Clears lines from any earlier check, so a re-check on onStart does not
						// duplicate them.
						upgradeDescLayout.removeAllViews();
						for(String string : desc){
							TextView txt = new TextView(getContext());
							txt.setText(string);
							upgradeDescLayout.addView(txt);
						}
					}else{
						checkingLayout.setVisibility(View.GONE);
						lastVersionLayout.setVisibility(View.VISIBLE);
						needUpgradeLayout.setVisibility(View.GONE);
					}
				}else{
					showCheckFailed();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showCheckFailed();
			}
		}else{
			showCheckFailed();
		}
	}
	
	private void showCheckFailed(){
		// Hides only the checking panel, which leaves all three panels hidden with just the toast
		// as feedback.
		checkingLayout.setVisibility(View.GONE);
		Toast.makeText(this, "检查更新失败", Toast.LENGTH_SHORT).show();
	}
	
	public void upgradeBtnOnClickHandle(View source){
		upgradeBtn.setVisibility(View.GONE);
		upgradeProgress.setVisibility(View.VISIBLE);
		upgradeProgress.setProgress(0);
		
		// When a download is already running, only the button and progress bar switch and no
		// second task starts.
		if(!systemManager.isUpgrade){
			systemManager.isUpgrade = true;
			
			Handler handler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					//下载进度
					if(msg.what == 1){
						int progress = msg.arg1;
						upgradeProgress.setProgress(progress);
					}
					//完成
					else if(msg.what == 0){
						// The download lands under a .temp name; replacing any older installer and
						// then renaming keeps installApk from opening a partial file.
						File tempinstaller = new File(FileUtil.getAppFileDir() + installerName + ".temp");
						File installer = new File(FileUtil.getAppFileDir() + installerName);
						if(installer.exists()){
							installer.delete();
						}
						
						tempinstaller.renameTo(installer);
						installApk();
						systemManager.isUpgrade = false;
					}
					//失败
					else if(msg.what == -1){
						// Restores the button so the user can retry; clearing the flag allows a
						// new task to start.
						upgradeProgress.setVisibility(View.GONE);
						upgradeBtn.setVisibility(View.VISIBLE);
						systemManager.isUpgrade = false;
						
						upgradeBtn.setEnabled(true);
						upgradeBtn.setText("立即更新");
					}
				}};
			
			UpgredeDownloadTask task = new UpgredeDownloadTask(installerUrl, FileUtil.getAppFileDir(), installerName, handler, getApplicationContext());
			netWorkService.executeTask(task);
		}
	}
	
	/**
	 * 安装程序
	 * */
	private boolean installApk() {
		
		String filepath = FileUtil.getAppFileDir() + installerName;
		File installer = new File(filepath);

		if (installer.exists()) {
			// ACTION_VIEW with the package-archive MIME type hands the file to the system
			// installer; the method returns false when no file exists.
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.fromFile(installer),
					"application/vnd.android.package-archive");
			startActivity(i);
			
			return true;
		}
		return false;
	}
	
	
}
