/*
 * Shows router system status. onCreate sends three independent requests, "router.sysinfo",
 * "router.speed" and "router.get.wifi", each with its own handler that fills one group of fields.
 * The replies can arrive in any order, and one failing leaves the other groups untouched. Tapping
 * the connected-devices row opens RouterManageCache.
 */
package com.youku.assistant.router.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.assistant.base.Configs;
import com.youku.assistant.base.WindowActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterManagerSysinfo extends WindowActivity{
	
	private TextView deviceCountTxt, runningTimeTxt, sysVersionTxt, routerMacTxt,
						routerIPTxt, routerGatewayTxt, WiFiTxt, wifiNameTxt, wifiGuestTxt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.router_manager_sysinfo);
		
		backButton = (ImageButton) this.findViewById(R.id.title_left);
		titleText = (TextView) findViewById(R.id.title_label);
		homeButton = (ImageButton) findViewById(R.id.title_right);
		
		deviceCountTxt = (TextView) findViewById(R.id.device_count_txt);
		runningTimeTxt = (TextView) findViewById(R.id.running_time_txt);
		sysVersionTxt = (TextView) findViewById(R.id.sys_version_txt);
		routerMacTxt = (TextView) findViewById(R.id.router_mac_txt);
		routerIPTxt = (TextView) findViewById(R.id.router_ip_txt);
		routerGatewayTxt = (TextView) findViewById(R.id.router_gateway_txt);
		
		WiFiTxt = (TextView) findViewById(R.id.wifi_txt);
		wifiNameTxt = (TextView) findViewById(R.id.wifi_name_txt);
		wifiGuestTxt = (TextView) findViewById(R.id.wifi_guest_txt);
		RelativeLayout devConn = (RelativeLayout) findViewById(R.id.device_conn);
		devConn.setOnClickListener(new View.OnClickListener() {  
            public void onClick(View v) {  
                Intent intent = new Intent(RouterManagerSysinfo.this, RouterManageCache.class);  
                RouterManagerSysinfo.this.startActivity(intent);  
            }  
        });
		titleText.setText("系统状态");
		
		// These handlers are local to onCreate and created on its thread, so the init methods
		// update views on that thread.
		Handler sysHandler = new Handler() {
			@Override
            public void handleMessage(Message msg) {
				initSys(msg);
			}
		};
		Handler countHandler = new Handler() {
			@Override
            public void handleMessage(Message msg) {
				initCount(msg);
			}
		};
		Handler wifiHandler = new Handler() {
			@Override
            public void handleMessage(Message msg) {
				initWifi(msg);
			}
		};
		
		netWorkService.send(Configs.sCurrentDevice, "router.sysinfo", sysHandler);
		netWorkService.send(Configs.sCurrentDevice, "router.speed", countHandler);
		netWorkService.send(Configs.sCurrentDevice, "router.get.wifi", wifiHandler);
	}
	
	private void initSys(Message msg) {
		if (msg.obj != null) {
			String str = msg.obj.toString();
			try {
				JSONObject jo = new JSONObject(str);
				// runtime 格式为 "天,时,分,秒"
				String timeValue = jo.getString("runtime");
				if (timeValue != null) {
					// Expects at least four parts, for indices 0 to 3. Parts equal to "0" are
					// skipped; for example, "1,0,5,0" becomes "1天5分", and all zeros give an empty
					// string.
					String[] times = timeValue.split(",");
					timeValue = "";
					if (times != null && times.length > 0) {
						if (!"0".equals(times[0])) 
							timeValue = times[0] + "天";
						if (!"0".equals(times[1])) 
							timeValue += times[1] + "时";
						if (!"0".equals(times[2])) 
							timeValue += times[2] + "分";
						if (!"0".equals(times[3])) 
							timeValue += times[3] + "秒";
					}
				}
				// The fields are read in order, so a missing key throws at that point and the
				// fields after it keep their layout text.
				runningTimeTxt.setText(timeValue);
				sysVersionTxt.setText(jo.getString("sysversion"));
				routerMacTxt.setText(jo.getString("localMac"));
				routerIPTxt.setText(jo.getString("localIP"));
				routerGatewayTxt.setText(jo.getString("LanGateway"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void initCount(Message msg) {
		if (msg.obj != null) {
			String str = msg.obj.toString();
			try {
				JSONObject jo = new JSONObject(str);
				// deviceCount must be an integer and is shown with the unit 台, e.g. 3 becomes
				// "3台".
				deviceCountTxt.setText(jo.getInt("deviceCount") + "台");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void initWifi(Message msg) {
		if (msg.obj != null) {
			String str = msg.obj.toString();
			try {
				JSONObject jo = new JSONObject(str);
				// WiFi is shown as on whenever this reply parses; no field of the reply is checked
				// for it.
				WiFiTxt.setText("开启");
				wifiNameTxt.setText(jo.getString("name"));
				// guestMode is read as a boolean, and a missing or non-boolean value throws before
				// the guest text is set.
				if (jo.getBoolean("guestMode")) 
					wifiGuestTxt.setText("开启");
				else 
					wifiGuestTxt.setText("关闭");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
