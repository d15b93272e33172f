/*
 * Shows and changes the router's guest Wi-Fi state through one switch. Each time the fragment
 * becomes visible it hides the activity's save button and asks the current device for
 * "router.get.info" with context "network". handlerNetworkInfo sets the switch from
 * data.wifi.guestMode with its listener detached, then attaches the listener on every outcome.
 * After that, each toggle sends "router.set.info" with wifi_guest "1" or "0", and handler reports
 * the reply in a toast. showTask opens a progress display before each request, and each handler's
 * hideProcess closes it.
 */
package com.youku.luyoubao.router.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.assistant.R;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.network.NetWorkService;
import com.youku.luyoubao.network.Parameter;
import com.youku.luyoubao.view.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置guest wifi
 */
@SuppressLint("NewApi")
public class UserWifiFragment extends BaseFragment {
	private Switch userWifiSwitch;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Runs only when the page becomes visible. The save button is hidden because a toggle
		// sends its change at once, and the state is fetched again on every visit.
		if (isVisibleToUser) {
			TextView title_save = (TextView) getActivity().findViewById(
					R.id.title_save);
			title_save.setVisibility(View.GONE);
			getNetworkInfo();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.user_wifi_layout, null, false);
		userWifiSwitch = (Switch) view.findViewById(R.id.user_wifi_switch);

		// Custom track and thumb drawables apply only on API 16 and later. The thumb starts gray
		// until the router's state arrives.
		if (Build.VERSION.SDK_INT >= 16) {
			userWifiSwitch.setTrackDrawable(getResources().getDrawable(
					R.drawable.checkbox_bg_off));
			userWifiSwitch.setThumbDrawable(getResources().getDrawable(
					R.drawable.checkbox_thumb_gray));
		}

		return view;
	}

	/**
	 * 获取网络详情
	 */
	private void getNetworkInfo() {
		// The reply is delivered to handlerNetworkInfo, whose hideProcess closes the progress
		// display that showTask opens below.
		NetWorkService.getInstance().sendToLYB(
				Configs.sCurrentDevice,
				"router.get.info",
				handlerNetworkInfo,
				new Parameter("context", "network"));
		showTask(getActivity());
	}

	private Handler handlerNetworkInfo = new Handler() {

		public void handleMessage(android.os.Message msg) {

			hideProcess();

			// Any nonzero what is treated as a failed fetch. result starts at 1, so a missing or
			// malformed "result" key also counts as a failure.
			if (msg.what == 0) {
				int result = 1;
				JSONObject jsonBody = (JSONObject) msg.obj;

				try {
					result = jsonBody.getInt("result");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (result == 0) {
					try {
						JSONObject jsonObject = jsonBody.getJSONObject("data");

						// Without a "wifi" object the switch keeps its current state. guestMode
						// must equal the exact string "true", and any other value unchecks the
						// switch.
						if (jsonObject.has("wifi")) {
							userWifiSwitch.setOnCheckedChangeListener(null);
							if (jsonObject.getJSONObject("wifi")
									.getString("guestMode").equals("true")) {
								if (Build.VERSION.SDK_INT >= 16) {
									userWifiSwitch.setThumbDrawable(getResources()
											.getDrawable(R.drawable.checkbox_thumb_blue));
								}
								// The listener is detached while the router state is shown, so
								// showing it here sends no set request.
								userWifiSwitch.setChecked(true);
							} else{
								userWifiSwitch.setChecked(false);
								if (Build.VERSION.SDK_INT >= 16) {
									userWifiSwitch.setThumbDrawable(getResources()
											.getDrawable(R.drawable.checkbox_thumb_gray));
								}
							}
						}

						// The listener is attached on every path, including each failure below, so
						// the user can still toggle after a failed fetch.
						setUserWifiListener();
					} catch (JSONException e) {
						e.printStackTrace();
						setUserWifiListener();
						Toast.makeText(getActivity(), "获取状态失败",
								1000)
								.show();
					}
				} else {
					setUserWifiListener();
					Toast.makeText(getActivity(), "获取状态失败",
							1000)
							.show();
				}
			} else {
				setUserWifiListener();
				Toast.makeText(getActivity(), "获取状态失败",
						1000)
						.show();
			}
		};
	};

	private void setUserWifiListener() {
		userWifiSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						Log.e("youku","userwifi ");
						String value;
						// A checked switch maps to "1" and an unchecked one to "0". The thumb is
						// recolored before the request is sent, not after the reply.
						if (isChecked) {
							value = "1";
							if (Build.VERSION.SDK_INT >= 16) {
								userWifiSwitch.setThumbDrawable(getResources()
										.getDrawable(R.drawable.checkbox_thumb_blue));
							}

						} else {
							if (Build.VERSION.SDK_INT >= 16) {
								userWifiSwitch.setThumbDrawable(getResources()
										.getDrawable(R.drawable.checkbox_thumb_gray));
							}

							value = "0";
						}
						// Builds the payload {"wifi_guest":"1"} or {"wifi_guest":"0"}, which is
						// sent under the parameter name "wifi".
						JSONObject joValue = new JSONObject();
						try {
							joValue.put("wifi_guest", value);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						showTask(getActivity());
						NetWorkService.getInstance().sendToLYB(
								Configs.sCurrentDevice,
								"router.set.info",
								handler,
								new Parameter("wifi",
										joValue));
					}
				});
	}

	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			hideProcess();
			// On a nonzero what the progress display is closed but no toast is shown.
			if (msg.what == 0) {
				int result = 1;

				JSONObject obj = (JSONObject) msg.obj;
				try {
					result = obj.getInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Only result 0 counts as success. A missing key leaves the default of 1, so it
				// reports failure.
				if (result == 0) {
					Toast.makeText(getActivity(), "设置成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), "设置失败",
							Toast.LENGTH_SHORT).show();
				}
			}
		};
	};
}
