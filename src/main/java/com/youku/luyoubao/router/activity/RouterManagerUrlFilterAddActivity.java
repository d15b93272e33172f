/*
 * Collects a domain and an optional reference text and checks the domain against a pattern and
 * against the entries passed in the "list" extra. It then sends the domain to the router as a
 * one-element list with urlfilteroptype 1. Only after a zero result does it return the raw domain
 * and reference with result code 500 and close, so the caller's list changes only for entries the
 * router accepted. Invalid input shakes the domain field with a short horizontal animation and
 * focuses it.
 */
package com.youku.luyoubao.router.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.base.WindowActivity;
import com.youku.luyoubao.common.Alert;
import com.youku.luyoubao.network.INetWorkService;
import com.youku.luyoubao.network.NetWorkService;
import com.youku.luyoubao.network.Parameter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouterManagerUrlFilterAddActivity extends WindowActivity {
	private EditText netArea, netName;
	/**
	 * Entries the caller already shows, used only for the duplicate check.
	 */
	private JSONArray datalist;

	/**
	 * The first character must be a letter, digit or '*', then one or more letters, digits, dots
	 * or hyphens, a dot, and 2 to 10 letters or digits. "*.example.com" matches;
	 * "a.b" does not, because no dot remains for the final part.
	 */
	private String reg = "^[0-9a-zA-Z*][0-9a-zA-Z\\.-]+\\.[0-9a-zA-Z]{2,10}$";
	private Pattern pat = Pattern.compile(reg);

	/**
	 * Moves 10 pixels right and back. With CycleInterpolator(3) over 500 ms, the field shakes
	 * three times.
	 */
	private Animation translateAnimation = new TranslateAnimation(0F, 10F, 0F,
			0F);

	protected INetWorkService netWorkService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.router_manager_urlfilter_add);
		netWorkService = NetWorkService.getInstance();
		initView();
	}

	void initView() {
		translateAnimation.setInterpolator(new CycleInterpolator(3));
		translateAnimation.setDuration(500);
		titleText = (TextView) findViewById(R.id.title_label);
		titleText.setText("添加网址");
		netArea = (EditText) findViewById(R.id.net_area);
		netName = (EditText) findViewById(R.id.netname);
		String temp = getIntent().getStringExtra("list");
		try {
			// The caller sends an empty string when it has no entries, and an empty string is not
			// valid JSON, so it is mapped to an empty array here.
			datalist = temp.equals("") ? new JSONArray() : new JSONArray(temp);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Held in fields so the reply handler returns exactly the values that were sent, even if the
	 * user edits the fields meanwhile.
	 */
	private String area;
	private String name;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Alert.hideProcess();
			if (msg.obj != null) {

				try {
					JSONObject jo = (JSONObject) msg.obj;
					if (jo.has("result") && jo.getInt("result") == 0) {
						showToast("添加成功");
						Intent intent = new Intent();
						intent.putExtra("domainname", area);
						intent.putExtra("domainref", name);
						// 500 is the code the list screen checks for. The reference is returned
						// unencoded, and the list screen encodes it.
						setResult(500, intent);
						finish();
					} else {
						showToast("添加失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("添加失败");
				}
			} else {
				showToast("添加失败");
			}
		}
	};

	public void commitBtnHandle(View view) {
		area = netArea.getText().toString();
		name = netName.getText().toString();
		if (area != null && !"".equals(area)) {
			Matcher mat = pat.matcher(area);
			if (!mat.matches()) {
				showToast("域名格式不正确");
				netArea.startAnimation(translateAnimation);
				netArea.requestFocus();
			} else {
				try {
					// Exact, case-sensitive comparison: with "example.com" already listed,
					// "Example.com" still passes.
					for (int i = 0; i < datalist.length(); i++) {
						JSONObject obj = datalist.getJSONObject(i);
						if (area.equals(obj.getString("domainname"))) {
							showToast("列表中已存在此域名");
							netArea.startAnimation(translateAnimation);
							netArea.requestFocus();
							return;
						}
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				JSONArray array = new JSONArray();
				JSONObject obj = new JSONObject();
				try {
					obj.put("domainname", area);
					// An empty reference is sent as an empty string; otherwise it is URL-encoded,
					// so "a b" is sent as "a+b".
					obj.put("domainref",
							(name != null && !"".equals(name)) ? URLEncoder
									.encode(name, "utf-8") : "");
					array.put(obj);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Alert.sendTask(RouterManagerUrlFilterAddActivity.this);
				// optype 1 adds the listed entry, with urlfilterenable sent as 1 alongside it. The
				// reply goes to handler, which hides the progress shown just above.
				netWorkService.sendToLYB(Configs.sCurrentDevice,
						"router.set.info", handler, new Parameter(
								"urlfilterenable", "1"), new Parameter(
								"urlfilteroptype", "1"), new Parameter(
								"urlfilterlist", array));
			}
		} else {
			showToast("域名不能为空");
			netArea.startAnimation(translateAnimation);
			netArea.requestFocus();
		}
	}
}
