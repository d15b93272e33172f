/*
 * Shows the router's system status and fills it from one request. onCreate binds the views and
 * makes the device row open RouterManageActivity. It then shows the task indicator and asks the
 * current router for "router.get.info" with context "network". The reply comes back on a Handler
 * that calls initSys. initSys closes the indicator and writes each field only when its key is in
 * the reply's data object. A null reply or a JSON error shows a toast.
 */
package com.youku.luyoubao.router.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.base.WindowActivity;
import com.youku.luyoubao.common.Alert;
import com.youku.luyoubao.network.Parameter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @描述：路由器管理 - 系统状态
 */
public class RouterManagerSysinfo extends WindowActivity{
	/**
	 * Filled only by initSys. A field whose key is missing from the reply keeps the text the
	 * layout gives it.
	 */
	private TextView deviceCountTxt,runningTimeTxt,sysVersionTxt,routerMacTxt,routerIPTxt
	,routerGatewayTxt,WiFiTxt,WiFi5GTxt,wifiNameTxt,wifi5GNameTxt
	,wifiGuestTxt;
	/**
	 * Row for the 5G network. It is shown or hidden only when the reply carries have5G.
	 */
	private LinearLayout wifi5GLay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.router_manager_sysinfo);
		backButton = (ImageButton) findViewById(R.id.title_left);
		titleText = (TextView) findViewById(R.id.title_label);
		deviceCountTxt = (TextView) findViewById(R.id.device_count_txt);
		runningTimeTxt =(TextView) findViewById(R.id.running_time_txt);
		sysVersionTxt = (TextView) findViewById(R.id.sys_version_txt);
		routerMacTxt = (TextView) findViewById(R.id.router_mac_txt);
		routerIPTxt = (TextView) findViewById(R.id.router_ip_txt);
		routerGatewayTxt = (TextView) findViewById(R.id.router_gateway_txt);
		WiFiTxt = (TextView) findViewById(R.id.wifi_txt);
		wifiNameTxt = (TextView) findViewById(R.id.wifi_name_txt);
		wifi5GLay = (LinearLayout) findViewById(R.id.sysinfo_wifi5g_lay);
		WiFi5GTxt = (TextView) findViewById(R.id.wifi5g_txt);
		wifi5GNameTxt = (TextView) findViewById(R.id.wifi5g_name_txt);
		wifiGuestTxt = (TextView) findViewById(R.id.wifi_guest_txt);
		
		RelativeLayout devConn = (RelativeLayout) findViewById(R.id.device_conn);
		devConn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RouterManagerSysinfo.this, RouterManageActivity.class);
				startActivity(intent);
			}
		});
		titleText.setText("系统状态");
		// The no-argument Handler binds to the looper of the thread running onCreate, the main
		// thread, so initSys can touch views directly.
		Handler sysHandler=new Handler(){   
			@Override   
			public void handleMessage(Message msg) 
			{
				initSys(msg);
			}   
		};   
		// The indicator opened here is closed by Alert.hideProcess at the top of initSys. That
		// happens for every reply, including a failed one.
		Alert.sendTask(this);
		netWorkService.sendToLYB(Configs.sCurrentDevice, "router.get.info", sysHandler, new Parameter("context", "network"));
	}
	
	private void initSys(Message msg){
        Alert.hideProcess();
        if(msg.obj != null)
		{
        	JSONObject jo = (JSONObject) msg.obj;
        	try {
				// Only result 0 with a data object updates the screen. Any other result leaves
				// every field as it was and shows no toast.
				if(jo.has("result")&&jo.getInt("result")==0&&jo.has("data"))
				{
					jo = jo.getJSONObject("data");
					if(jo.has("uptime"))
					{
						// uptime comes as "days,hours,minutes,seconds"; zero parts are left out
						String timeValue = jo.getString("uptime");
						if(timeValue != null)
						{
							String[] times = timeValue.split(",");
							// Cleared so that only the non-zero parts are appended. For example,
							// "1,0,5,0" gives "1天5分" and "0,0,0,0" gives empty text.
							timeValue = "";
							if(times != null && times.length > 0)
							{
								if(!"0".equals(times[0])){
									timeValue = times[0] +"天";
								}
								
								if(!"0".equals(times[1])){
									timeValue += times[1]+"时";
								}
								
								if(!"0".equals(times[2])){
									timeValue += times[2]+"分";
								}
								
								if(!"0".equals(times[3])){
									timeValue += times[3]+"秒";
								}
								
							}
						}
						runningTimeTxt.setText(timeValue);
					}
					if(jo.has("curver"))
						sysVersionTxt.setText(jo.getString("curver"));
					if(jo.has("MacAddr"))
						routerMacTxt.setText(jo.getString("MacAddr"));
					if(jo.has("wanIP"))
						routerIPTxt.setText(jo.getString("wanIP"));
					if(jo.has("lan"))
						routerGatewayTxt.setText(jo.getJSONObject("lan").getString("ipaddr"));
					if(jo.has("devicecount"))
						deviceCountTxt.setText(jo.getInt("devicecount")+"台");
					if(jo.has("have5G")){
						int have5G = jo.getInt("have5G");
						// Only 1 shows the 5G row and all other values hide it. When have5G is
						// absent the row keeps its layout visibility.
						if(have5G == 1){
							wifi5GLay.setVisibility(View.VISIBLE);
							if(jo.has("wifi_5G")){
								JSONObject wifi5g = jo.getJSONObject("wifi_5G");
								if(wifi5g.has("status")){
									// org.json's getBoolean accepts a boolean or the strings
									// "true"/"false". Anything else throws the JSONException
									// caught below.
									if(wifi5g.getBoolean("status"))
										WiFi5GTxt.setText("开启");
									else
										WiFi5GTxt.setText("关闭");
								}
								if(wifi5g.has("name"))
									wifi5GNameTxt.setText(wifi5g.getString("name"));
							}
						}else{
							wifi5GLay.setVisibility(View.GONE);
						}
					}
					if(jo.has("wifi"))
					{
						JSONObject wifi = jo.getJSONObject("wifi");
						if(wifi.has("status")){
							if(wifi.getBoolean("status"))
								WiFiTxt.setText("开启");
							else
								WiFiTxt.setText("关闭");
						}
						if(wifi.has("name"))
							wifiNameTxt.setText(wifi.getString("name"));
						if(wifi.has("guestMode")){
							if(wifi.getBoolean("guestMode"))
								wifiGuestTxt.setText("开启");
							else
								wifiGuestTxt.setText("关闭");
						}
					}
				}
			} catch (JSONException e) {
				// Parsing stops at the key that failed. Fields set before it keep their new text,
				// and the rest keep their old text.
				e.printStackTrace();
				showToast("数据获取失败");
			}
		}else{
			showToast("数据获取失败");
		}
	}
}
