/*
 * Hosts a two-tab pager of router device fragments and keeps them in step with a refresh
 * broadcast. onCreate sets the title bar and a right-hand icon that opens RouterAccessControl. It
 * then calls init, which registers the receiver once, builds the fragments, binds them to the
 * ViewPager through FragmentAdapter and ties the IconTabPageIndicator to the pager. When the
 * refresh action arrives, the receiver jumps to the first tab and asks both fragments to reload.
 * onDestroy unregisters the receiver only if it was registered.
 */
package com.youku.luyoubao.router.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.common.FragmentAdapter;
import com.youku.luyoubao.common.IconTabPageIndicator;
import com.youku.luyoubao.router.model.RouterDevice;
import com.youku.luyoubao.view.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class RouterManageActivity extends FragmentActivity implements RouterMangerFragment.OnItemSelectedListener {

	private ViewPager mViewPager;
	private IconTabPageIndicator mIndicator;

	List<BaseFragment> fragments;

	private RouterMangerFragment routerFragment;
	private BlackListFragment blackListFragment;

	public ArrayList<RouterDevice> mRouterData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.router_fragment_activity);

		TextView titletext = (TextView) findViewById(R.id.title_label);
		titletext.setText(R.string.router_manager_name);

		ImageView rightImage = (ImageView) findViewById(R.id.right_image);
		rightImage.setVisibility(View.VISIBLE);
		rightImage.setImageResource(R.drawable.icon_topnav_wifiaccess);
		rightImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RouterManageActivity.this, RouterAccessControl.class);
				startActivity(intent);
			}
		});
		init();
	}

	/**
	 * Set once in init, so the receiver is registered at most once and onDestroy only unregisters
	 * what was registered.
	 */
	private boolean register;

	private void init() {
		if (!register) {
			register = true;
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.cn.luyoubao.refresh");
			registerReceiver(receiver, filter);
		}

		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mIndicator = (IconTabPageIndicator) findViewById(R.id.indicator);

		fragments = initFragments();
		FragmentAdapter mAdapter = new FragmentAdapter(fragments, getSupportFragmentManager());
		mViewPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mViewPager);

		ImageButton backBtn = (ImageButton) findViewById(R.id.title_left);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RouterManageActivity.this.finish();
			}
		});
	}

	/**
	 * Registered in init before initFragments runs; onReceive relies on routerFragment and
	 * blackListFragment having been assigned by initFragments.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.cn.luyoubao.refresh")) {
				// Tab 0 is routerFragment, since initFragments adds it first.
				mIndicator.setCurrentItem(0);
				routerFragment.refreshData();
				blackListFragment.getNetworkInfo();
			}
		}
	};

	/**
	 * The list order fixes the tab positions: the connected-device tab at 0 and the blocked tab at
	 * 1. The fields keep direct references so the receiver can call into each fragment.
	 */
	private List<BaseFragment> initFragments() {
		List<BaseFragment> fragments = new ArrayList<BaseFragment>();
		routerFragment = new RouterMangerFragment();
		routerFragment.setTitle("已连接设备");
		routerFragment.setIconId(R.drawable.dev_manger_conn_icon);
		fragments.add(routerFragment);

		blackListFragment = new BlackListFragment();
		blackListFragment.setTitle("禁止联网");
		blackListFragment.setIconId(R.drawable.dev_manger_black_icon);
		fragments.add(blackListFragment);

		return fragments;
	}

	@Override
	public void onArticleSelected(RouterDevice device) {
	}

	/**
	 * Lets a fragment relabel a tab through the indicator, for example position 0 for the
	 * connected-device tab.
	 */
	public void refreshTabView(int position, String title) {
		mIndicator.setTitle(position, title);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (register) {
			unregisterReceiver(receiver);
		}
	}

}
