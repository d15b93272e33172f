/*
 * Screen that shows the router_manage_money_off layout under the router_money_name title, and
 * hands this activity to the listeners for its back button and binding button.
 */
package com.youku.luyoubao.router.activity;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.base.BaseActivity;

import unnamed.RouterBackClickListener;
import unnamed.BindingClickListener;

public class RouterManageMoneyOff extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.router_manage_money_off);
		((TextView)findViewById(R.id.r_title_label)).setText(R.string.router_money_name);
		// Listeners are attached only after setContentView, because findViewById returns null
		// until the layout is inflated.
		initClickListeners();
	}
	private void initClickListeners(){
		((ImageButton)findViewById(R.id.router_title_back)).setOnClickListener(new RouterBackClickListener(this));
		((LinearLayout)findViewById(R.id.binding_btn)).setOnClickListener(new BindingClickListener(this));
	}

}
