/*
 * Extends the base activity with fields for the network service and system manager singletons,
 * fetched after the base onCreate has run, plus handlers for back and home buttons.
 */
package com.youku.assistant.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.youku.assistant.HomeActivity;
import com.youku.assistant.manager.SystemManager;
import com.youku.assistant.network.INetWorkService;
import com.youku.assistant.network.NetWorkService;

public class WindowActivity extends BaseActivity {
    
    protected ImageButton backButton;
    
    protected ImageButton homeButton;

    protected TextView titleText;

    protected SystemManager systemManager;
    
    protected INetWorkService netWorkService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        netWorkService = NetWorkService.getInstance();
        systemManager = SystemManager.getInstance();
    }
    
    /**
     * 返回按钮点击事件处理
     */
    public void backBtnClickHandle(View source) {
        // Public with a single View argument, the signature an XML android:onClick handler needs;
        // it simply finishes this activity.
        this.finish();
    }

    /**
     * 回到首页按钮点击事件处理
     */
    public void homeBtnClickHandle(View source) {
        // HomeActivity is started as a new activity; this one is not finished.
        Intent intent = new Intent();
        intent.setClass(this, HomeActivity.class);
        this.startActivity(intent);
    }
}
