/*
 * Shows the about screen with the "关于" title and the installed app's version name, read from the
 * package manager for this app's own package.
 */
package com.youku.luyoubao;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.base.WindowActivity;

public class AboutActivity extends WindowActivity{
	
	private TextView currentVersionTxt;
	private PackageInfo packageInfo;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sys_about);
        
        //设置标题
        backButton = (ImageButton) findViewById(R.id.title_left);
	    titleText = (TextView) findViewById(R.id.title_label);
	    titleText.setText("关于");
	    
	    //显示当前版本
	    currentVersionTxt = (TextView) findViewById(R.id.product_version_txt);
	    try {
        	// Flags 0 are enough here, since only basic fields such as versionName are read.
        	packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        }
	    currentVersionTxt.setText(packageInfo.versionName);
    }
}
