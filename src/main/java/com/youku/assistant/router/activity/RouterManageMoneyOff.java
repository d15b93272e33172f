/*
 * Minimal screen with a back button and a bind button. The bind button opens a fixed web address
 * in whatever app handles ACTION_VIEW for it.
 */
package com.youku.assistant.router.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.base.BaseActivity;

public class RouterManageMoneyOff extends BaseActivity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.router_manage_money_off);
        TextView titletext = (TextView)this.findViewById(R.id.r_title_label);
        titletext.setText(R.string.router_money_name);
        init();
    }
    
    private void init() {
    	ImageButton backBtn = (ImageButton)this.findViewById(R.id.router_title_back);
        backBtn.setOnClickListener(new View.OnClickListener() { //后退
            public void onClick(View v) {              
               finish();
            }       
	    });
        // The click ignores device and account state entirely and always opens the same hard-coded
        // URL.
        LinearLayout bindBtn = (LinearLayout)this.findViewById(R.id.binding_btn);
        bindBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	Intent intent = new Intent();
            	intent.setAction("android.intent.action.VIEW");
            	Uri content_url = Uri.parse("http://www.cnblogs.com");
            	intent.setData(content_url);
            	startActivity(intent);
            }       
	    });
        
        
    }
    
}
