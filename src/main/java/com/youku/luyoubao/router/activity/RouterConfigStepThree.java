/*
 * Collects the router's new Wi-Fi name, its Wi-Fi password and, optionally, a separate admin
 * password, and pushes them in one router.set.info request. The switch sets mFlag, which decides
 * whether the admin password is typed or copied from the Wi-Fi password. When the intent asks for
 * 5G, a second Wi-Fi block named with a _5G suffix is sent too. A WAN block goes along only when
 * one was passed in. handler reads the reply; on success it updates the cached device, opens
 * RouterConfigStepFour with the names and passwords, and broadcasts finish.action before closing.
 */
package com.youku.luyoubao.router.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.assistant.R;
import com.youku.luyoubao.base.BaseActivity;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.common.Alert;
import com.youku.luyoubao.manager.DeviceListManager;
import com.youku.luyoubao.model.YoukuRouter;
import com.youku.luyoubao.network.NetWorkService;
import com.youku.luyoubao.network.Parameter;

import org.json.JSONException;
import org.json.JSONObject;

/** 第三步 设置WiFi名称以及密码 */
public class RouterConfigStepThree extends BaseActivity {
    private ImageView wifiConfigSwitch;
    private TextView tips1,tips2;
    private RelativeLayout adminPasswordLay;
    private View lineView;
    private EditText wifiNameEdit, wifiPasswordEdit, adminPasswordEdit;
    /**
     * 0 means the admin password row is hidden and the Wi-Fi password is reused; 1 means the row
     * is shown and checked on save. It starts at 0, matching the switch drawn as on in init.
     */
    private int mFlag = 0;
    /**
     * Filled on each save tap and read later by handler, so a reply is paired with the values of
     * the latest tap.
     */
    private String wifiName = null;
	private String wifiPwd = null;
	private String adminPwd = null;
    private boolean have5G = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.router_config_step_three);
        TextView topTitle = (TextView) this.findViewById(R.id.r_config_title);
        topTitle.setText(R.string.router_deploy_title);
        tips1 =(TextView)findViewById(R.id.router_config_tips1);
        tips2 =(TextView)findViewById(R.id.router_config_tips2);
        // Read under the key "hava5G". A launcher that sets no such extra, such as the bind
        // screen, gives false.
        have5G = getIntent().getBooleanExtra("hava5G", false);
        init();
    }

    /** 初始化UI，创建监听事件，用户操作后动态改变View */
    @SuppressLint("NewApi")
	private void init() {
    	// have5G changes the tip text here and, on save, decides whether the 5G block is sent.
    	if(have5G){
    		tips1.setText("第2步：设置2.4G及5G Wi-Fi名称和密码");
    		tips2.setText("您可稍后在Wi-Fi设置中为2.4G或5G Wi-Fi单独设置名称密码");
    	}
    	else{
    		tips1.setText("第2步：设置Wi-Fi名称和密码");
    		tips2.setText("您可稍后在Wi-Fi设置中修改");
    	}
        wifiNameEdit = (EditText) findViewById(R.id.wifi_name_edit);
        wifiPasswordEdit = (EditText) findViewById(R.id.wifi_pwd_edit);
        adminPasswordEdit = (EditText) findViewById(R.id.admin_password_edit);
        // The name field starts with the current router's SSID. Configs.sCurrentDevice is cast to
        // YoukuRouter, so it must be one.
        wifiNameEdit.setText(((YoukuRouter)Configs.sCurrentDevice).getSsid());
        // 返回按钮
        ImageButton backBtn = (ImageButton) findViewById(R.id.router_config_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // wifi管理密码切换按钮
        adminPasswordLay = (RelativeLayout) findViewById(R.id.admin_password_lay);
        lineView = (View) findViewById(R.id.show_line);
        wifiConfigSwitch = (ImageView) findViewById(R.id.wifi_config_switch);
        wifiConfigSwitch.setBackgroundResource(R.drawable.pic_switchon);
        wifiConfigSwitch.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                // Each tap flips mFlag and the switch picture together. Switching off reveals the
                // admin password row and its divider line, and switching on hides them again.
                if (mFlag == 0) {
                	wifiConfigSwitch.setBackgroundResource(R.drawable.pic_switchoff);
                    mFlag = 1;
                    adminPasswordLay.setVisibility(View.VISIBLE);
                    lineView.setVisibility(View.VISIBLE);
                }else{	
                	wifiConfigSwitch.setBackgroundResource(R.drawable.pic_switchon);
                	mFlag = 0;
                	adminPasswordLay.setVisibility(View.GONE);
     
                	lineView.setVisibility(View.GONE);
                } 

            }
        });
        
        // 保存wifi按钮等条件判断
        LinearLayout saveBtn = (LinearLayout) findViewById(R.id.wifi_save_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                wifiName = wifiNameEdit.getText().toString();
                wifiPwd = wifiPasswordEdit.getText().toString();
                if (TextUtils.isEmpty(wifiName)) {
                    Toast.makeText(RouterConfigStepThree.this, "WiFi名称不能为空！", Toast.LENGTH_SHORT).show();
                } else if (wifiPwd.length() < 8 || wifiPwd.length() > 32) {
                    Toast.makeText(RouterConfigStepThree.this,
                            getResources().getString(R.string.router_password_empty),
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (mFlag == 1) {
                    	adminPwd = adminPasswordEdit.getText().toString();
                        if (adminPwd.length() < 8 || adminPwd.length() > 32) {
                            Toast.makeText(RouterConfigStepThree.this,
                                    getResources().getString(R.string.router_password_empty),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    } else {
                    	// With the switch at 0, the admin password becomes the Wi-Fi password, so
                    	// step four's login receives the Wi-Fi password.
                    	adminPwd = wifiPwd;
                    }
                    
                    // Started before the request; handler calls Alert.hideProcess first on any
                    // reply.
                    Alert.sendTask(RouterConfigStepThree.this);
                    JSONObject joValue = new JSONObject();
                    try {
                        joValue.put("wifi_ssid",  wifiName);
                        joValue.put("wifi_pwd", wifiPwd);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }


                    JSONObject joAdminValue = new JSONObject();
                    try {
                        joAdminValue.put("admin_newpwd", adminPwd);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                	// wan_jo comes from the launching screen; after "skip" there is none. Then, or if
                	// parsing fails, jsonWan stays null and the "wan" parameter drops out of the request.
                	String wan = getIntent().getStringExtra("wan_jo");
                	JSONObject jsonWan = null;
                    try {
                    	jsonWan = wan == null ? null : new JSONObject(wan);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    
                    if (have5G) {
                        JSONObject wifi5g = new JSONObject();
                        try {
                            // The 5G network gets the 2.4G name plus _5G, so "Home" becomes
                            // "Home_5G", with the same password and enabled. Step four accepts the
                            // same suffix when it checks the connection.
                            wifi5g.put("wifi_ssid", wifiName + "_5G");
                            wifi5g.put("wifi_pwd", wifiPwd);
                            wifi5g.put("wifi_enable", 1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Both branches pass the same handler, so the reply path is the same
                        // whether or not the 5G block is sent.
                        NetWorkService.getInstance().sendToLYB(Configs.sCurrentDevice, "router.set.info", handler,
                                new Parameter("admin", joAdminValue), new Parameter("wifi", joValue),
                                new Parameter("wan", jsonWan), new Parameter("wifi_5G", wifi5g));
                    }
                    else {
                        NetWorkService.getInstance().sendToLYB(Configs.sCurrentDevice, "router.set.info", handler,
                                new Parameter("admin", joAdminValue), new Parameter("wifi", joValue),
                                new Parameter("wan", jsonWan));
                    }
                }
            }

        });
    }
    
    /** 获取到路由器信息设置返回值    */
    final private  Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Progress is hidden for every message. A message with a non-zero what then ends here
            // with no toast.
            Alert.hideProcess();
            if (msg.what == 0) {
                JSONObject obj = (JSONObject) msg.obj;
                // result starts at 1, so a reply without a readable result counts as failure; only
                // 0 is success.
                int result = 1;
                try {
                    result = obj.getInt("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (result == 0) {
                    ((YoukuRouter)Configs.sCurrentDevice).setSsid(wifiName);
                    // Before moving on, the cached device takes the new SSID and is removed from
                    // DeviceListManager's found-router list.
                    DeviceListManager.getInstance().removeFindRouter((YoukuRouter)Configs.sCurrentDevice);
                    Intent intent = new Intent();
                    intent.putExtra("wifi2G", wifiName);
                    // wifi5G is always set, but step four reads it only when have5G is true.
                    intent.putExtra("wifi5G", wifiName+"_5G");
                    intent.putExtra("have5G", have5G);
                    intent.putExtra("wifipwd", wifiPwd);
                    intent.putExtra("adminpwd", adminPwd);
                    intent.setClass(RouterConfigStepThree.this, RouterConfigStepFour.class);
                    startActivity(intent);
                    
			/*保存结束，通知之前的页面退出*/
					Intent intentBroad = new Intent();
					intentBroad.setAction("finish.action");
					sendBroadcast(intentBroad);
                    
                    finish();
                    
                } else {
                    Toast.makeText(RouterConfigStepThree.this, "设置失败", Toast.LENGTH_SHORT).show();
                }

            }
        }
    };
}
