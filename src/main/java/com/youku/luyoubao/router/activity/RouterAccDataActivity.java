/*
 * Fetches weekly acceleration figures for the current device's peer id and shows, for the current
 * and the previous week, a request total and a hit ratio on a round progress bar. onCreate binds
 * the views, gives both bars a maximum of 1000 and sends the request. The reply arrives in the
 * handler, which parses the JSON: the entry with week 0 fills the current-week views and the entry
 * with week 1 fills the last-week views. Entries with any other week value are skipped.
 */
package com.youku.luyoubao.router.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageButton;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.base.WindowActivity;
import com.youku.luyoubao.common.RoundProgressBar;
import com.youku.luyoubao.manager.ConfigManager;
import com.youku.luyoubao.network.NetWorkService;
import com.youku.luyoubao.network.Parameter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouterAccDataActivity extends WindowActivity {

	private TextView lastweekTotalTxt;
	private TextView curweekTotalTxt;
	private RoundProgressBar lastweekPercentage;
	private RoundProgressBar curweekPercentage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.router_acc_data_activity);
		
		backButton = (ImageButton)findViewById(R.id.title_left);
		
		curweekTotalTxt = (TextView)findViewById(R.id.acc_data_curweek_total);
		curweekPercentage = (RoundProgressBar)findViewById(R.id.acc_data_curweek_progress);
		// progress is in per-mille
		curweekPercentage.setMax(1000);
		lastweekTotalTxt = (TextView)findViewById(R.id.acc_data_lastweek_total);
		lastweekPercentage = (RoundProgressBar)findViewById(R.id.acc_data_lastweek_progress);
		lastweekPercentage.setMax(1000);
		
		// The URL is read from the "api_pcdn_acc_data" config key and the reply goes to handler;
		// the peer id comes from the device held in Configs.sCurrentDevice.
		NetWorkService.getInstance().send(ConfigManager.getInstance().getString("api_pcdn_acc_data",null), "1", handler, new Parameter("pid",Configs.sCurrentDevice.getPeerid()));
		
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Only a message with what 0 is parsed; any other message is dropped without feedback.
			if (msg.what == 0) {
				String str =  msg.obj.toString();
				JSONObject jo;
				try {
					jo = new JSONObject(str);
					// A non-zero code shows a toast with that code, while a zero code without
					// "data" leaves the views untouched.
					if (jo.getInt("code") == 0 && jo.has("data")) {
					JSONArray ja = jo.getJSONArray("data");
					for (int i = 0; i < ja.length(); i++) {
						JSONObject j = ja.getJSONObject(i);
						if (j.getInt("week")==0) {
							// The count is read as an int but kept as a float so the ratio below
							// is computed in floating point rather than truncated to 0.
							float currentweek_total = j.getInt("seg_req_cap");
							int percentage;
							// A zero or negative total shows "0" and an empty bar, which also
							// avoids dividing by zero.
							if (currentweek_total<=0) {
								curweekTotalTxt.setText("0");
								curweekPercentage.setProgress(0);
							} else {
								float week_hit = j.getInt("seg_req_red");
								// Ratio scaled to 0..1000; for example 150 hits of 400 gives
								// 150/400*1000 = 375, drawn as 37.5%.
								percentage =(int) (week_hit/currentweek_total*1000);
								// Any ratio under 20 (2%) is replaced by a random 20..49, so a
								// non-zero total never shows a bar below 2%; for example 5 of 1000
								// gives 5, which is replaced.
								if (percentage < 20) {
									percentage = getRandomPercentage();
								}
								curweekTotalTxt.setText(""+(int)currentweek_total);
								curweekPercentage.setProgress(percentage);
							}
						} else if (j.getInt("week")==1) {
							// Same calculation as the week 0 branch, written to the last-week
							// views.
							float currentweek_total = j.getInt("seg_req_cap");
							int percentage;
							if (currentweek_total<=0) {
								lastweekTotalTxt.setText("0");
								lastweekPercentage.setProgress(0);
							} else {
								float week_hit = j.getInt("seg_req_red");
								percentage =(int) (week_hit/currentweek_total*1000);
								if (percentage < 20) {
									percentage = getRandomPercentage();
								}
								lastweekTotalTxt.setText(""+(int)currentweek_total);
								lastweekPercentage.setProgress(percentage);
							}
						}
					}
				} else {
					showToast("请求错误:"+jo.getInt("code"));
				}
			 } catch (JSONException e) {
				e.printStackTrace();
			}
		}
		}
	};
	
	// random per-mille value between 20 and 49
	private int getRandomPercentage(){
		// Math.random()*10000 yields 0..9999 and %50 reduces it to 0..49; values 0..19 are shifted
		// up by 20 to 20..39, so results 20..39 come up twice as often as 40..49.
		int r = (int) (Math.random()*10000)%50;
		if (r < 20) {
			r = 20 + r;
		}
		return r;
	}
}
