/*
 * Base activity for screens with a title and back button. After BaseActivity's setup, it fetches
 * the network-service and system-manager singletons for subclasses to use.
 */
package com.youku.luyoubao.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.youku.luyoubao.manager.SystemManager;
import com.youku.luyoubao.network.INetWorkService;
import com.youku.luyoubao.network.NetWorkService;

public class WindowActivity extends BaseActivity {
	//提供一些常用类或接口的调用，权当简化调用
	protected INetWorkService netWorkService;
	protected SystemManager systemManager;
	protected TextView titleText;
	protected ImageButton backButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		netWorkService = NetWorkService.getInstance();
		systemManager = SystemManager.getInstance();
	}
	
	/**
	 * Handler for the back button: starts the home screen first when this is the task root, then
	 * always finishes.
	 */
	public void backBtnClickHandle(View source) {
        if(isTaskRoot()) {
            backToHome();
        }
		finish();
	}
	
}
