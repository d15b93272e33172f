/*
 * Shows and changes the router's port redirection mode: off, port forwarding or DMZ. onCreate
 * wires the views, then asks the router for its settings with "router.get.info" and context
 * "network". getPortDataHandler parses the reply into mBottomValuse, the DMZ host suffix and the
 * rule list in the shared PortRuleManager, then calls initData to redraw. The mode picker reports
 * back through handler, and the submit button sends one of three "router.set.info" requests chosen
 * by mBottomValuse, each answered by setPortDataHandler with a toast. Rules are created or edited
 * in RouterPortRuleActivity, and the list is redrawn in onRestart.
 */
package com.youku.luyoubao.router.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.base.BaseActivity;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.common.Alert;
import com.youku.luyoubao.common.BottomListView;
import com.youku.luyoubao.model.YoukuRouter;
import com.youku.luyoubao.network.INetWorkService;
import com.youku.luyoubao.network.NetWorkService;
import com.youku.luyoubao.network.Parameter;
import com.youku.luyoubao.router.model.RouterPort;
import com.youku.luyoubao.util.RouterHost;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouterPortActivity extends BaseActivity {
	private INetWorkService networkService = NetWorkService.getInstance();
	private LinearLayout mPortSendLay, mDmzPortLay;
	private TextView mPortTypeText, mDMZText, mHadRuleText;
	private EditText mDmzIP;
	/**
	 * Labels indexed by mode: 0 off, 1 port forwarding, 2 DMZ. The same index is sent to the
	 * router as redirecttype.
	 */
	private String[] mContextItem=new String[]{"不开启","端口转发","DMZ"};
	private int curItem=0;
	/**
	 * Current mode index (0..2). It is set from the router's reply or from the picker, and it
	 * drives both initData and the submit branch.
	 */
	private int mBottomValuse=0;
	private BottomListView  bottom;
	/**
	 * A singleton shared with RouterPortRuleActivity, so rules edited there appear in this list.
	 */
	private PortRuleManager mPortRuleManager=PortRuleManager.getInstance();
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.port_type_lay:
				// Opens the picker on mContextItem with the current mode preselected; the chosen
				// index arrives in handler below.
				bottom.showBottomView(v, mContextItem, mBottomValuse, handler, null, null);
				break;
			case R.id.add_rule_lay:
				// No "port_index" extra is passed, so the rule screen starts in create mode.
				intent = new Intent();
				intent.setClass(RouterPortActivity.this,
						RouterPortRuleActivity.class);
				startActivity(intent);
				break;
			case R.id.submit_btn:
				// Which request is sent depends only on the mode. A mode picked in the picker but
				// not yet submitted stays local.
				if(mBottomValuse==1){
					setPortData();
				}else if(mBottomValuse==2){
					if(TextUtils.isEmpty(mDmzIP.getText().toString())){
						showToast("DMZ为空！");
					}else{
						String dmz=mDmzIP.getText().toString();
						// The field holds only the last part of the DMZ address. Only 1..254
						// passes: "10" is sent, while "0" and "255" show the range toast.
						int temp=Integer.parseInt(dmz);
						if(temp>0&&temp<255){
							setDmzData();
						}else{
							showToast("请输入1~254的数字！");
						}
					}
				}else if(mBottomValuse==0){
					setNoneData();
				}
				break;
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.router_port_activity);
		((TextView)findViewById(R.id.title_label)).setText("端口转发/DMZ");
		bottom=new BottomListView();
		init();
		// Runs after init because the reply handler writes into views that init looks up.
		getPortData();
	}
	private void init() {
		RelativeLayout portType = (RelativeLayout) findViewById(R.id.port_type_lay);
		portType.setOnClickListener(clickListener);
		RelativeLayout addRuleLay = (RelativeLayout) findViewById(R.id.add_rule_lay);
		addRuleLay.setOnClickListener(clickListener);
		mDmzIP=(EditText) findViewById(R.id.edit_dmz_ip);
		mDmzPortLay=(LinearLayout) findViewById(R.id.port_dmz_lay);
		mPortSendLay=(LinearLayout) findViewById(R.id.port_send_lay);
		mPortTypeText=(TextView) findViewById(R.id.port_type_text);
		mHadRuleText=(TextView) findViewById(R.id.had_port);
		mDMZText=(TextView) findViewById(R.id.text_dmz_ip);
		ListView listView=(ListView) findViewById(R.id.port_rule_list);
		// The text RouterHost.gethost gives for the router's address is shown in front of the DMZ
		// input. setDmzData prepends the same text to the typed suffix.
		mDMZText.setText(RouterHost.gethost(((YoukuRouter)Configs.sCurrentDevice).getIpaddr()));
		// The adapter reads the manager's list directly and is registered with the manager so
		// refresePortListView can redraw it.
		PortRuleAdapter listAdapter=new PortRuleAdapter(this,mPortRuleManager.getPortRulelist());
		listView.setAdapter(listAdapter);
		mPortRuleManager.setPortAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mPortRuleManager.getPortRulelist().get(position);
				Intent intent = new Intent();
				// Passes the row position so the rule screen edits that same entry of the shared
				// list.
				intent.putExtra("port_index", position);
				intent.setClass(RouterPortActivity.this,
						RouterPortRuleActivity.class);
				startActivity(intent);
			}
			
		});
		Button submitBtn=(Button) findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(clickListener);
		// Must come after all the findViewById calls, since initData sets text and visibility on
		// those views.
		initData();
	}
	

	/**
	 * 获取数据
	 */
	private void getPortData() {
		// Each request opens with Alert.sendTask, and its reply handler calls Alert.hideProcess
		// first.
		Alert.sendTask(this);
		NetWorkService.getInstance().sendToLYB(Configs.sCurrentDevice,
				"router.get.info", getPortDataHandler, 
				new Parameter("context", "network"));
	}
	/**
	 *设置数据
	 */
	private void setPortData(){
		Alert.sendTask(this);
		// Serializes every rule in the shared list. The name goes out as stored, which is the
		// URL-encoded form produced by RouterPortRuleActivity.
		JSONArray jsonArray=new JSONArray();
		try {
			for(RouterPort rp:mPortRuleManager.getPortRulelist()){
				JSONObject json=new JSONObject();
				json.put("name",rp.getName());
				json.put("proto", rp.getProto());
				json.put("src_dport", rp.getSrc_dport());
				json.put("dest_ip", rp.getDest_ip());
				json.put("dest_port", rp.getDest_port());
				jsonArray.put(json);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		NetWorkService.getInstance().sendToLYB(Configs.sCurrentDevice,
				"router.set.info", setPortDataHandler, 
				new Parameter("redirecttype", mBottomValuse+""),new Parameter("redirectlist",jsonArray));
	}
	/**
	 *设置数据
	 */
	private void setDmzData(){
		Alert.sendTask(this);
		NetWorkService.getInstance().sendToLYB(Configs.sCurrentDevice,
				"router.set.info", setPortDataHandler, 
				new Parameter("redirecttype", mBottomValuse+""),
				new Parameter("dmzip",RouterHost.gethost(((YoukuRouter)Configs.sCurrentDevice).getIpaddr())+mDmzIP.getText().toString()));
	}
	/**
	 *设置数据
	 */
	private void setNoneData(){
		Alert.sendTask(this);
		NetWorkService.getInstance().sendToLYB(Configs.sCurrentDevice,
				"router.set.info", setPortDataHandler, 
				new Parameter("redirecttype", mBottomValuse+""));
	}
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// msg.what is the index picked in the bottom list. It becomes the new mode and the
			// layout is redrawn, but nothing is sent to the router.
			mBottomValuse=msg.what;
			initData();
		}
		
	};
	private Handler setPortDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Alert.hideProcess();
			if(msg.obj!=null){
				if(msg.what==0){
					// Starts at 1 so that a reply without a readable "result" counts as a failure.
					// A toast reports success only when obj is present, what is 0 and result is 0.
					int result=1;
					JSONObject obj=(JSONObject) msg.obj;
					try {
						result=obj.getInt("result");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(result==0){
						showToast("设置成功");
					}else{
						showToast("设置失败");
					}
				}else{
					showToast("设置失败");
				}
			}else{
				showToast("设置失败");
			}
		}
	};
	/**
	 * 获取端口转发信息handler
	 */
	private Handler getPortDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Alert.hideProcess();
			// A null body or a nonzero what leaves the screen in its initial state.
			if ((msg.obj != null) && (msg.what == 0)) {
				int result=1;
				JSONObject jsonBody = (JSONObject) msg.obj;
				try {
					 result=jsonBody.getInt("result");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if(result==0){
					try {
						JSONObject jsonData=jsonBody.getJSONObject("data");
						// This value later indexes mContextItem in initData, so the router is
						// expected to return 0..2.
						mBottomValuse=Integer.parseInt(jsonData.getString("redirecttype"));
						String dmz="";
						if(jsonData.has("dmzip")){
							dmz=jsonData.getString("dmzip");
							int temp=0;
							for(int i=0;i<dmz.length();i++){
								String s=dmz.substring(i, i+1);
								if(s.equals(".")){
									temp++;
									if(temp==3){
										dmz=dmz.substring(i+1, dmz.length()).trim();
									}
								}
							}
							mDmzIP.setText(dmz);
						}
						if(jsonData.has("redirectlist")){
							JSONArray jsonArry=jsonData.getJSONArray("redirectlist");
							// Returning here skips initData, so the mode just read is not drawn.
							if(jsonArry==null){
								return;
							}
							List<RouterPort> list=new ArrayList<RouterPort>();
							for (int i = 0; i < jsonArry.length(); i++) {
								RouterPort		mRouterPort=new RouterPort();
								JSONObject json = jsonArry.getJSONObject(i);
								
								mRouterPort.setName(json.getString("name"));
								mRouterPort.setSrc_dport(json.getString("src_dport"));
								mRouterPort.setDest_ip(json.getString("dest_ip"));
								mRouterPort.setDest_port(json.getString("dest_port"));
								mRouterPort.setProto(json.getString("proto"));
								list.add(mRouterPort);
							}
							// Hands the parsed rules to the shared manager, which backs the list
							// adapter.
							mPortRuleManager.addAllPort(list);
						}
						// Redraws once mode, DMZ field and rule list have all been updated from
						// the reply.
						initData();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			}
		}
	};
	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning from RouterPortRuleActivity restarts this screen, so the list is redrawn to
		// show added, edited or deleted rules.
		mPortRuleManager.refresePortListView();
	}
	
	public void backBtnClickHandle(View source) {
		finish();
	}
	private void initData(){
		// Mode 1 shows the rule section, mode 2 shows the DMZ section, and mode 0 hides both.
		mPortTypeText.setText(mContextItem[mBottomValuse]);
		if(mBottomValuse==1){
			mDmzPortLay.setVisibility(View.GONE);
			mPortSendLay.setVisibility(View.VISIBLE);
		}else if(mBottomValuse==2){
			mDmzPortLay.setVisibility(View.VISIBLE);
			mPortSendLay.setVisibility(View.GONE);
		}else if(mBottomValuse==0){
			mPortSendLay.setVisibility(View.GONE);
			mDmzPortLay.setVisibility(View.GONE);
		}
		
		mPortRuleManager.refresePortListView();
	}
	
}
