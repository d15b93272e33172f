/*
 * Shows the router's coin earnings from the CreditsInfo singleton, lets the user share a
 * screenshot of them, opens a browser page to bind or manage an account, and changes the router's
 * upload mode. init fills every view once, using CreditsInfo and the "youku_name" intent extra.
 * The spinner listener sends "router.set.uploadmode" through NetWorkService, and the reply goes to
 * the handler field. That handler copies curyid back into CreditsInfo when the reply succeeds. The
 * listener and the handler share curyid, and the monitor flag decides whether a selection sends
 * anything.
 */
package com.youku.assistant.router.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.assistant.base.BaseActivity;
import com.youku.assistant.base.Configs;
import com.youku.assistant.common.share.Share;
import com.youku.assistant.manager.ConfigManager;
import com.youku.assistant.network.NetWorkService;
import com.youku.assistant.network.Parameter;
import com.youku.assistant.router.bean.CreditsInfo;
import com.youku.assistant.router.bean.RouterInfo;
import com.youku.assistant.util.Screenshot;

public class RouterManageMoney extends BaseActivity {
	private Spinner mSpinner;  
	/**
	 * Starts false. The first onItemSelected call only sets it to true, so from then on each
	 * selection sends a request.
	 */
	private boolean  monitor = false;
	/**
	 * The handler reads this when a reply arrives, so it caches the mode selected most recently,
	 * which may not be the one whose reply it is handling.
	 */
	private int curyid=0;// 选中的模式（位置 + 1）
	/**
	 * A null value or the text "none" both mean no account is bound.
	 */
	private String mYoukuName = "";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.router_manage_money);
        TextView titletext = (TextView)this.findViewById(R.id.r_title_label);
        titletext.setText(R.string.router_money_name);
        init();
    }
    
    private void init() {
		// Null when the extra is absent. Both checks below treat null the same as "none".
		mYoukuName = this.getIntent().getStringExtra("youku_name");
    	TextView todayGold = (TextView)this.findViewById(R.id.today_gold_m);
        // Each CreditsInfo value is applied only when it is non-null; otherwise the layout's own
        // text stays.
        if (CreditsInfo.getInstance().getCreditsToday() != null) {
        	todayGold.setText(CreditsInfo.getInstance().getCreditsToday());
        }
        TextView allGold = (TextView)this.findViewById(R.id.all_gold_m);
        if (CreditsInfo.getInstance().getTotalCredits() != null) {
        	allGold.setText(CreditsInfo.getInstance().getTotalCredits());
        }
        TextView yestordayGold = (TextView)this.findViewById(R.id.yestorday_gold_m);
        if (CreditsInfo.getInstance().getCreditsLastday() != null) {
        	yestordayGold.setText(CreditsInfo.getInstance().getCreditsLastday());
        } 
        // Declared final because the share listener captures it. This is the region rendered to a
        // PNG for sharing.
        final LinearLayout goldLay = (LinearLayout)this.findViewById(R.id.gold_show_lay);
        LinearLayout bindAccountBtn = (LinearLayout)this.findViewById(R.id.bind_btn_lay);
        TextView bindNameBtn = (TextView)this.findViewById(R.id.bind_btn_name);
        TextView nextCreditDur = (TextView)this.findViewById(R.id.next_credit_dur);
        if (CreditsInfo.getInstance().getCreditsEst() != null) {
        	nextCreditDur.setText("今天预计还能收获" + CreditsInfo.getInstance().getCreditsEst() + "金币");
        }
        TextView bindName = (TextView)this.findViewById(R.id.account_text_id);
        if (mYoukuName != null && !mYoukuName.equals("none")) {
        	bindName.setText("已绑定优酷帐号：" + mYoukuName);
        	bindNameBtn.setText("管理优金币");
        } else {
        	bindName.setText("未绑定优酷帐号，以下金币还没有领取");
        }
        ImageButton goneBtn = (ImageButton)this.findViewById(R.id.router_title_dowm);
        ImageButton backBtn = (ImageButton)this.findViewById(R.id.router_title_back);
        goneBtn.setVisibility(View.GONE);
        
        ImageButton shareBtn = (ImageButton) this.findViewById(R.id.router_title_right);       
        shareBtn.setBackgroundDrawable(getContext().getResources()
				.getDrawable(R.drawable.router_btn_share));
		shareBtn.setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The screenshot path goes to Share along with the "sns_share_text" config
						// value, or the built-in sentence when that key has no value.
						String filepath = Screenshot.screenshotToPng(goldLay);
						Share.shareToApp(
								v,
								ConfigManager
										.getInstance()
										.getString(
												"sns_share_text",
												"优酷路由宝能赚钱，今日又收获优金币啦!"),
								filepath);
					}
				});
        backBtn.setOnClickListener(new View.OnClickListener() { //后退
            public void onClick(View v) {
            	finish();
            }       
	    });
        
        bindAccountBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent();
            	intent.setAction("android.intent.action.VIEW");
            	String ssid = Configs.sCurrentDevice.getSsid();
            	String ip = RouterInfo.getInstance().getWanIp();
    			String pid=Configs.sCurrentDevice.getPeerid();
    			String mac = RouterInfo.getInstance().getMacAddr();
    			String version =RouterInfo.getInstance().getVersion();
    			// key stays empty, so the bind URL always ends with "&key=".
    			String key = "";
            	Uri content_url;
            	// A bound account opens the login page with no query. Otherwise the bind URL is
            	// built by concatenating the SSID, WAN IP, peer id, MAC and firmware version
            	// directly into it.
            	if (mYoukuName != null && !mYoukuName.equals("none")) {
            		content_url = Uri.parse("http://pcdnapi.example/pcdn/entry/login");
            	} else {
            		content_url = Uri.parse("http://pcdnapi.example/pcdn/entry/bind?" + "from=bind&ssid=" + ssid + "&ip=" + ip + "&pid=" + pid + "&mac=" + mac + "&version=" + version + "&key=" + key);
            	}
            	intent.setData(content_url);
            	startActivity(intent);
            }       
	    });
        
        mSpinner=(Spinner) findViewById(R.id.spinner1);  
          
        //创建ArrayAdapter适配器  
        final String[] curs={"保守模式","平衡模式","激进模式"};
        
        // The stored mode is a 1-based string and defaults to 1. For example, "3" gives spinner
        // index 2, "激进模式". parseInt throws NumberFormatException for non-numeric text.
        int model = 1;
        if (CreditsInfo.getInstance().getUploadmode() != null) {
        	model = Integer.parseInt(CreditsInfo.getInstance().getUploadmode());
        }
          
        //将适配器中的数据添加到Spinner中  
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(RouterManageMoney.this,  
                                                                android.R.layout.simple_spinner_item,  
                                                                curs);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        mSpinner.setAdapter(adapter);  
        mSpinner.setSelection(model - 1);
          
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
	            // Spinner positions 0 to 2 map to modes 1 to 3, the same 1-based scale used by
	            // CreditsInfo.
	            curyid =position +1;
	            // 第一次回调来自初始的 setSelection，不发送请求
	            if (monitor) {  
            		Log.e("youku", "spinner money ");
            	   NetWorkService
    				.getInstance().send(Configs.sCurrentDevice, "router.set.uploadmode",handler,
    						new Parameter("uploadmode", Integer.valueOf(curyid)));                  
		        }else{
		        		monitor = true;
		        	}
				
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});  
      
    }
    /**
     * Created as a field initialiser, so it is bound to the looper of the thread that constructs
     * the activity.
     */
    private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// what == 0 is taken as success, and only then is the mode cached. msg.obj is
			// dereferenced, so a success message must carry an object.
			if (msg.what == 0) {
				CreditsInfo.getInstance().setUploadmode("" + curyid);
				Log.e("youku", "myouku RouterManageMoney " + msg.obj.toString());
			}
		}
    	
    };  
}
