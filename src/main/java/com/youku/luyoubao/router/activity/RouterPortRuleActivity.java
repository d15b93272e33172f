/*
 * A form that creates, edits or deletes one port forwarding rule in the list held by the shared
 * PortRuleManager; it sends nothing to the router itself. onCreate reads the "port_index" extra:
 * -1 means a new rule, while any other value points mRouterPort at that list entry so init can
 * fill the fields. saveFinish checks the name, external port, internal IP and internal port in
 * that order, stopping at the first failure with a toast. It then builds a fresh RouterPort and
 * either replaces the edited entry or appends it. In edit mode the bottom button deletes after a
 * confirmation dialog, and the title-bar text saves.
 */
package com.youku.luyoubao.router.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.base.BaseActivity;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.common.Alert;
import com.youku.luyoubao.common.BottomListView;
import com.youku.luyoubao.model.YoukuRouter;
import com.youku.luyoubao.router.model.RouterPort;
import com.youku.luyoubao.util.RouterHost;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.StringTokenizer;

public class RouterPortRuleActivity extends BaseActivity {
	private TextView mPortTypeText,mSaveText;
	private EditText internalPortEdit,internalIpEdit,externalPortEdit,nameEdit;
	private PortRuleManager portRuleManager;
	/**
	 * Index 0..2 matches the proto strings "tcp", "udp" and "tcp udp" in both init and saveFinish.
	 */
	private String[] contextItem=new String[]{"TCP","UDP","TCP+UDP"};
	/**
	 * Selected protocol index. saveFinish declares port locals with the same name, but its
	 * protocol mapping near the end reads this field.
	 */
	private int valuse=0;
	private RouterPort mRouterPort=null;
	private View.OnClickListener clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.port_type_lay:
				BottomListView bottom=new BottomListView();
				bottom.showBottomView(v, contextItem, valuse, handler, null, null);
				break;
			case R.id.save_btn:
				// The same button deletes in edit mode and saves in create mode.
				if(mRouterPort!=null){
					Alert.show(RouterPortRuleActivity.this, "提示信息", "确定删除该转发规则吗？", "取消", cancelListener, "确定", sureListener);
				}else{
					saveFinish();
				}
				
				break;
			case R.id.title_save:
				saveFinish();
				break;
			}
		}
	};
	private DialogInterface.OnClickListener sureListener=new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Removes the edited entry from the shared list; the list screen redraws it in its
			// onRestart.
			portRuleManager.removePort(mRouterPort);
			mRouterPort=null;
			finish();
		}
	};
	private DialogInterface.OnClickListener cancelListener=new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.router_port_rule_activity);
		((TextView)findViewById(R.id.title_label)).setText("端口转发规则");
		portRuleManager=PortRuleManager.getInstance();
		// A missing extra gives -1, meaning create mode.
		int portIndex = getIntent().getIntExtra("port_index", -1);
		if(-1 != portIndex){
			mRouterPort=portRuleManager.getPortRulelist().get(portIndex);
		}
		init();
	}
	private void init(){
		RelativeLayout portType=(RelativeLayout) findViewById(R.id.port_type_lay);
		portType.setOnClickListener(clickListener);
		nameEdit=(EditText) findViewById(R.id.edit_port_name);
		externalPortEdit=(EditText) findViewById(R.id.edit_external_port);
		internalIpEdit=(EditText) findViewById(R.id.edit_internal_ip);
		internalPortEdit=(EditText) findViewById(R.id.edit_internal_port);
		mPortTypeText=(TextView) findViewById(R.id.port_type_text);
		mSaveText=(TextView) findViewById(R.id.title_save);
		mSaveText.setText("完成");
		mSaveText.setVisibility(View.VISIBLE);
		mSaveText.setOnClickListener(clickListener);
		Button saveBtn=(Button) findViewById(R.id.save_btn);
		saveBtn.setOnClickListener(clickListener);
		if(mRouterPort!=null){
			try {
				// Names are stored URL-encoded by saveFinish, so they are decoded for display; for
				// example, "a+b" shows as "a b".
				nameEdit.setText(URLDecoder.decode(mRouterPort.getName(),"utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			externalPortEdit.setText(mRouterPort.getSrc_dport());
			internalIpEdit.setText(mRouterPort.getDest_ip());
			internalPortEdit.setText(mRouterPort.getDest_port());
			// A proto value not in the three known strings leaves valuse at 0, shown as TCP.
			if(mRouterPort.getProto().equals("tcp")){
				valuse=0;
			}else if(mRouterPort.getProto().equals("udp")){
				valuse=1;
			}else if(mRouterPort.getProto().equals("tcp udp")){
				valuse=2;
			}
			mPortTypeText.setText(contextItem[valuse]);
			saveBtn.setText("删除");
			saveBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_red_selector));
			mSaveText.setVisibility(View.VISIBLE);
		}else{
			saveBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_btn_blue_light_selector));
			// In create mode the title-bar save is hidden, because the bottom button already
			// saves.
			mSaveText.setVisibility(View.GONE);	
			saveBtn.setText("完成");
		}
	}
	public void backBtnClickHandle(View source) {
		finish();
	}
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// msg.what is the index picked in the bottom list.
			valuse=msg.what;
			mPortTypeText.setText(contextItem[valuse]);
		}
		
	};
	private void saveFinish(){
		//规则名称
		if(TextUtils.isEmpty(nameEdit.getText().toString())){
			showToast("名称为空！");
			return;
		}else{
			// A name longer than 20 characters is rejected before it is encoded.
			if(nameEdit.getText().toString().length()>20){
				showToast("名称不能超过20个字符");
				return;
			}
		}
		//外部端口
		String temp=externalPortEdit.getText().toString();
		if(TextUtils.isEmpty(temp)){
			showToast("外部端口为空！");
			return;
		}else{
			int valuse=Integer.parseInt(temp);
			if(valuse<1||valuse>65535){
				showToast("外部端口不合法！");
				return;
			}else{
				// These three port numbers are always rejected, with the same message as a port
				// already taken.
				if(valuse==4466||valuse==8909||valuse==8908){
					showToast("此外部端口已被系统使用，请更换！");
					return;
				}else{
					// When editing a rule without changing its external port, the duplicate scan
					// is skipped so the rule does not clash with itself. Keeping 8080 on the rule
					// that already uses 8080 passes, but moving another rule to 8080 fails.
					if(mRouterPort==null||!mRouterPort.getSrc_dport().equals(temp)){
						for(RouterPort rp:portRuleManager.getPortRulelist()){
							if(rp.getSrc_dport().equals(temp)){
								showToast("此外部端口已被系统使用，请更换！");
								return;
							}
						}
					}
					
				}
			}
		}
		//内网IP
		if(TextUtils.isEmpty(internalIpEdit.getText().toString())){
			showToast("内网IP为空！");
			return;
		}else{
			if(!checkIP(internalIpEdit.getText().toString())){
				showToast("内网IP不合法");
				return;
			}
			// The internal IP must give the same RouterHost.gethost result as the router's own
			// address.
			if(!RouterHost.gethost(internalIpEdit.getText().toString()).equals(
					RouterHost.gethost(((YoukuRouter)Configs.sCurrentDevice).getIpaddr()))){
				showToast("不是内网IP地址！");
				return;
			}
		}
		//内部端口
		if(TextUtils.isEmpty(internalPortEdit.getText().toString())){
			showToast("内部端口为空！");
			return;
		}else{
			int valuse=Integer.parseInt(internalPortEdit.getText().toString());
			if(valuse<1||valuse>65535){
				showToast("内部端口不合法！");
				return;
			}
			
		}
		String proto=null;
		// Maps the field valuse, not the port locals above, to the proto string stored with the
		// rule.
		if(valuse==0){
			proto="tcp";
		}else if(valuse==1){
			proto="udp";
		}else if(valuse==2){
			proto="tcp udp";
		}
		RouterPort listItem=new RouterPort();
		try {
			// Encoded here and decoded in init, so names with spaces or non-ASCII text round-trip.
			listItem.setName(URLEncoder.encode(nameEdit.getText().toString(),"utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		listItem.setProto(proto);
		listItem.setSrc_dport(externalPortEdit.getText().toString());
		listItem.setDest_ip(internalIpEdit.getText().toString());
		listItem.setDest_port(internalPortEdit.getText().toString());
		if(mRouterPort!=null){
			// An edit replaces the old object with a new one instead of changing the old one in
			// place.
			portRuleManager.upLoadPort(mRouterPort,listItem);
			
		}else{
			portRuleManager.addPort(listItem);
		}
		finish();
	}
	private boolean checkIP(String ipAddress) {
		// 验证Ip的合法性
		if (ipAddress == null || ipAddress.equals(""))
			return false;
		int size = 0;
		char[] cha = ipAddress.toCharArray();
		for (char c : cha) {
			if (!Character.isDigit(c)) {
				if (c == '.') {
					size++;
				} else {
					return false;
				}
			}
		}

		if (size != 3) {
			return false;
		}

		if (ipAddress.startsWith(".") | ipAddress.endsWith(".")) {
			return false;
		}

		StringTokenizer st = new StringTokenizer(ipAddress, ".");

		// "1..2.3" has three dots, but the tokenizer skips the empty part and yields three tokens,
		// so it fails here.
		if (st.countTokens() != 4) {
			return false;
		}

		try {
			int first = Integer.parseInt(st.nextToken().trim());
			if (first <= 0 || first == 127 || first > 255) {// 首位不能为0, 不能为127
				return false;
			}
			String str;
			int digit = 0;
			while (st.hasMoreElements()) {
				str = st.nextToken().trim();
				digit = Integer.parseInt(str);

				if (digit < 0 || digit > 255) {
					return false;
				}
			}
		} catch (Exception ex) {
			return false;
		}

		return true;
	}
}
