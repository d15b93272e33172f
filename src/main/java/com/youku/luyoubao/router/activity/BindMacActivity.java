/*
 * Lets the user choose the last number of an IPv4 address to bind to a device's MAC, and sends
 * that binding to the router. onCreate reads the name, ip and mac extras, splits the ip at its
 * last dot, and shows the fixed prefix and the MAC. The button handler validates the typed number
 * and sends one devices entry with router.set.info. On success, handler shows a dialog whose
 * button returns the new full address to the caller with result code 500.
 */
package com.youku.luyoubao.router.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.assistant.R;
import com.youku.luyoubao.base.BaseActivity;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.common.Alert;
import com.youku.luyoubao.network.NetWorkService;
import com.youku.luyoubao.network.Parameter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindMacActivity extends BaseActivity {
	private TextView ip;
	private TextView mac;
	private EditText inputIp;
	private String deviceIp;
	private String deviceMac;
	private String deviceName;
	private String iptemp;
	private String iptemp2;
	private String input;
	private Animation animation;
	/**
	 * A reply counts as success only when msg.what is 0 and result is 0; every other case shows
	 * the failure toast after the progress from Alert.sendTask is hidden.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			Alert.hideProcess();
			if(msg.what == 0){
				int result = 1;
				try{
					JSONObject joResult = (JSONObject)msg.obj;
					result = joResult.getInt("result");
				}catch(JSONException e){
					e.printStackTrace();
				}
				if(0 == result){
					showAlter();
				}else{
					
					showToast("设置失败");
				}
			}else{
				showToast("设置失败");
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.router_bind_mac);
		// Built once and reused for every invalid input.
		animation = shakeAnimation(3);
		// Must run before initView, which displays iptemp and deviceMac.
		initIntentData();
		initView();
	}
	
	void initView(){
		TextView titleLabel = (TextView)findViewById(R.id.title_label);
		titleLabel.setText("MAC地址绑定");
		ip =  (TextView)findViewById(R.id.ip);
		ip.setText(iptemp);
		mac = (TextView)findViewById(R.id.device_mac);
		mac.setText(deviceMac);
		inputIp = (EditText)findViewById(R.id.input_ip);
	}
	
	void initIntentData(){
		Intent intent = getIntent();
		deviceName = intent.getStringExtra("name");
		deviceIp = intent.getStringExtra("ip");
		deviceMac = intent.getStringExtra("mac");
		// If the last dot is at index 9, iptemp is the first 10 characters including the dot and
		// iptemp2 is the rest, so only the part after the dot is typed.
		int temp = deviceIp.lastIndexOf(".");
		iptemp = deviceIp.substring(0,temp +1);
		iptemp2 = deviceIp.substring(temp + 1);
	}
	
	public void loginBtnClickHandle(View v){
		input = inputIp.getText().toString();
		if(TextUtils.isEmpty(input)){
			Toast.makeText(this, "请输入IP", Toast.LENGTH_SHORT).show();
			inputIp.startAnimation(animation);
		}else{
			Integer pwd = Integer.parseInt(input);
			// Only 1 to 254 is accepted; for example, 0 or 255 shakes the box and sends nothing.
			if(pwd < 1||pwd > 254){
				Toast.makeText(this, "请输入1~254的数字", Toast.LENGTH_SHORT).show();
				inputIp.startAnimation(animation);
			}else{
				JSONArray ja = new JSONArray();
				try{
					JSONObject jo = new JSONObject();
					jo.put("device_mac", deviceMac);
					jo.put("device_name", deviceName);
					// The full address is the kept prefix followed by the typed number.
					jo.put("device_ip", iptemp+input);
					jo.put("device_op", "2");
					ja.put(jo);
				}catch(JSONException e){
					e.printStackTrace();
				}
				Parameter parma = new Parameter("devices",ja);
				NetWorkService.getInstance().sendToLYB(Configs.sCurrentDevice, "router.set.info", handler, parma);
				Alert.sendTask(this);
			}
		}
	}
	public void backBtnClickHandle(View v){
		finish();
	}
	/**
	 * 晃动动画
	 * 
	 * @param counts	晃动次数
     */
    public Animation shakeAnimation(int counts){
        // Moves between 0 and 10 pixels along x; CycleInterpolator repeats the swing counts times
        // within the 500 ms, so 3 gives three back-and-forth shakes.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(500);
        return translateAnimation;
    }

	void showAlter(){
		Alert.show(this, "绑定成功", "若已修改IP地址，下次连接路由时生效。", "知道了", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Returns the full chosen address under ip with result code 500, which the caller
				// has to check for.
				Intent data = new Intent();
				data.putExtra("ip", iptemp+input);
				setResult(500, data);
				finish();
			}
		});
	}
}
