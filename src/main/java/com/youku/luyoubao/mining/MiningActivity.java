/*
 * Shows and edits one mining device, identified by the pid and state values passed in through the
 * launching Intent. onCreate reads those extras before building the views, so initView can set the
 * title, the status label and the on/off switch from them. A click on the switch or the delete
 * button records the pending action in requestForSet and posts a request through NetWorkService.
 * MiningSetHandler later reads that same field to decide how to apply the reply. Renaming runs
 * from a popup to an edit dialog to deviceRename, and on success MiningNameHandler copies
 * updateName into the title; any accepted change sets isrefresh, which makes leaving the screen
 * return result code 300.
 */
package com.youku.luyoubao.mining;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.assistant.R;
import com.youku.luyoubao.base.BaseActivity;
import com.youku.luyoubao.base.WeakHandler;
import com.youku.luyoubao.common.Alert;
import com.youku.luyoubao.manager.ConfigManager;
import com.youku.luyoubao.manager.SystemManager;
import com.youku.luyoubao.model.YouUser;
import com.youku.luyoubao.network.NetWorkService;
import com.youku.luyoubao.network.Parameter;

import org.json.JSONException;
import org.json.JSONObject;

public class MiningActivity extends BaseActivity implements OnClickListener {
	private ImageView back, modifyRemark, switchImage;
	private TextView titleName, titleStatus, runStatusText;
	private PopupWindow popupWindow;
	private Button delete;
	private YouUser youUser;
	/**
	 * Int extras missing from the Intent default to -1, so an absent runStatus hides the switch
	 * and an absent probationState shows the status label.
	 */
	private int runStatus, assessState, probationState;
	/**
	 * updateName holds the name typed in the dialog until the rename reply arrives; it becomes
	 * nickName only when the server accepts it.
	 */
	private String runStatusDesc, assessStateDesc, probationStateDesc, pid,
			appName, nickName, updateName;
	private MiningNameHandler miningNameHandler;
	private MiningSetHandler miningSetHandler;
	/**
	 * Set after any accepted change and read on exit to decide whether to return result 300.
	 */
	private boolean isrefresh;
	private RelativeLayout miningSet;
	/**
	 * MiningSetHandler uses this to tell stop, start and delete replies apart; it holds only the
	 * latest request, so a second action sent before the first reply overwrites it.
	 */
	private int requestForSet = 0;
	private static final int MINING_RENAME = 16, MINING_STOP = 17,
			MINING_START = 18, MINING_DELETE = 19;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mining_setting);
		youUser = SystemManager.getInstance().user;
		appName = SystemManager.getInstance().app_version_name;
		miningSetHandler = new MiningSetHandler(this);
		miningNameHandler = new MiningNameHandler(this);
		// Extras must be read before initView, which uses nickName, runStatus and probationState
		// to fill the screen.
		initIntentData();
		initView();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.title_back);
		titleName = (TextView) findViewById(R.id.title_label);
		titleStatus = (TextView) findViewById(R.id.title_status);
		modifyRemark = (ImageView) findViewById(R.id.title_dowm);
		runStatusText = (TextView) findViewById(R.id.run_text);
		switchImage = (ImageView) findViewById(R.id.run_switch_btn);
		delete = (Button) findViewById(R.id.delete_btn);
		miningSet = (RelativeLayout) findViewById(R.id.mining_set);
		back.setOnClickListener(this);
		modifyRemark.setOnClickListener(this);
		switchImage.setOnClickListener(this);
		delete.setOnClickListener(this);
		titleName.setText(nickName);
		// A probationState of 1 hides the status label; every other value, including the -1
		// default, shows it.
		if (probationState != 1) {
			titleStatus.setVisibility(View.VISIBLE);
		} else {
			titleStatus.setVisibility(View.GONE);
		}
		runStatusText.setText(runStatusDesc);
		// 10: running, 30: stopped; other states hide the switch
		if (runStatus == 10) {
			miningSet.setVisibility(View.VISIBLE);
			// StopAndRun later reads this tag string to learn the current switch position; it
			// changes again only after the server confirms a change.
			switchImage.setTag("true");
			switchImage
					.setImageResource(R.drawable.pic_switchon);
		} else if (runStatus == 30) {
			miningSet.setVisibility(View.VISIBLE);
			switchImage.setTag("false");
			switchImage
					.setImageResource(R.drawable.pic_switchoff);
		} else {
			miningSet.setVisibility(View.GONE);
		}
	};

		
	private void initIntentData(){
		Intent intent = getIntent();
		nickName = intent.getStringExtra("nickName");
		runStatus = intent.getIntExtra("runStatus", -1);
		runStatusDesc = intent.getStringExtra("runStatusDesc");
		assessState = intent.getIntExtra("assessState", -1);
		assessStateDesc = intent.getStringExtra("assessStateDesc");
		probationState = intent.getIntExtra("probationState", -1);
		probationStateDesc = intent.getStringExtra("probationStateDesc");
		pid = intent.getStringExtra("pid");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_back:
			// Same result rule as onBackPressed, so either way of leaving tells the caller to
			// reload once a change has succeeded.
			if (isrefresh) {
				setResult(300);
			}
			finish();
			break;
		case R.id.title_dowm:
			// A new popup is built on each tap, and its menu entry leads to the rename dialog.
			initPopuptWindow(R.style.AnimationFade);
			int popHeight = (int) getResources().getDimension(
					R.dimen.pop_height);
			popupWindow.showAtLocation(
					v, Gravity.TOP, 0, popHeight);
			break;
		case R.id.run_switch_btn:
			StopAndRun();
			break;
		case R.id.delete_btn:
			requestForSet = MINING_DELETE;
			// The delete button sends status 2 straight away, with no confirmation step.
			SetDevice(2);
			break;
		}

	}

	/**
	 * A tag of "true" sends status 0 to stop; any other value, including a missing tag, sends 1 to
	 * start.
	 */
	private void StopAndRun() {
		String flag = (String) switchImage.getTag();
		if ("true".equals(flag)) {
			requestForSet = MINING_STOP;
			SetDevice(0);
		} else {
			requestForSet = MINING_START;
			SetDevice(1);
		}
	}

	// status: 0 stop, 1 start, 2 delete
	private void SetDevice(int staus) {
		// Alert.hideProcess is called at the top of each handler when the reply comes back.
		Alert.sendTask(this);
		String urlStr = ConfigManager.getInstance().getString(
				"hy_mining_set", null);
		// Sends the session token, pid, app version, platform and status code; the reply is
		// delivered to miningSetHandler.
		NetWorkService.getInstance().send(urlStr, "1",
				miningSetHandler, new Parameter("token",
						SystemManager.getInstance().getSessionId()),
				new Parameter("pid", pid),
				new Parameter("version", appName),
				new Parameter("from", "android"),
				new Parameter("status", staus));

	}

	/**
	 * Same request shape as SetDevice but to the hy_mining_upname endpoint, carrying the new
	 * nickName instead of a status, with replies going to miningNameHandler.
	 */
	private void deviceRename(String updateName) {
		Alert.sendTask(this);
		String urlStr = ConfigManager.getInstance().getString(
				"hy_mining_upname", null);
		NetWorkService.getInstance().send(urlStr, "1",
				miningNameHandler, new Parameter("token",
				SystemManager.getInstance().getSessionId()),
				new Parameter("pid", pid), new Parameter("nickName", updateName),
				new Parameter("version", appName),
				new Parameter("from", "android"));

	}

	private void initPopuptWindow(int pop_anim) {
		View popupWindow_view = getLayoutInflater().inflate(
				R.layout.pop_view_del_dev, null, false);
		popupWindow = new PopupWindow(popupWindow_view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setAnimationStyle(pop_anim);
		// A background drawable lets this focusable popup be dismissed by touches outside it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		LinearLayout del_dev = (LinearLayout) popupWindow_view
				.findViewById(R.id.del_lay);
		del_dev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is closed and the field cleared before the dialog opens, prefilled
				// with the current nickName.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				showEditAlert("修改备注名", "", nickName);
			}
		});
		popupWindow_view.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the popup's root view closes it; returning false leaves the event
				// unconsumed.
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
					popupWindow = null;
				}
				return false;
			}
		});

	}

	/**
	 * The status argument is the text prefilled in the edit box, and msg is set but hidden. An
	 * empty entry only shows a toast; otherwise the name is kept in updateName and sent.
	 */
	public void showEditAlert(String title, String msg, String status) {
		try {
			View dialogView = null;
			dialogView = View.inflate(this, R.layout.dialog_edit_lay, null);
			final EditText mDialogEdit;
			TextView title_msg, dialog_msg;
			title_msg = (TextView) dialogView.findViewById(R.id.title_msg);
			dialog_msg = (TextView) dialogView.findViewById(R.id.dialog_msg);
			dialog_msg.setVisibility(View.GONE);
			mDialogEdit = (EditText) dialogView.findViewById(R.id.dialog_edit);
			title_msg.setText(title);
			dialog_msg.setText(msg);
			mDialogEdit.setText(status);
				new AlertDialog.Builder(this)
						.setView(dialogView)
						.setNeutralButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										String newEditName = mDialogEdit
												.getText().toString();
										if (TextUtils.isEmpty(newEditName)) {
											Toast.makeText(MiningActivity.this,
													"名称不能为空！",
													Toast.LENGTH_SHORT).show();
										} else {
											// Kept so MiningNameHandler can apply it to the title
											// once the server accepts it.
											updateName = newEditName;
											deviceRename(newEditName);
										}
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

									}
								}).show();
		

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rename replies: a msg.what of 0 is parsed as JSON from msg.obj, and any other value shows a
	 * network error toast.
	 */
	private class MiningNameHandler extends WeakHandler<MiningActivity> {
		public MiningNameHandler(MiningActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			// A null owner ends handling before any view is touched.
			MiningActivity ma = getOwner();
			if (ma == null) {
				return;
			}
			Alert.hideProcess();
			switch (msg.what) {
			case 0:
				try {
					JSONObject joMsg = new JSONObject(msg.obj.toString());
					if(joMsg != null){
						int statusCode = joMsg.getInt("statusCode");
						// Only a statusCode of 6200 counts as success; any other code shows the
						// server's statusMessage.
						if (statusCode == 6200) {
							showToast("修改成功");
							isrefresh = true;
							nickName = updateName;
							titleName.setText(nickName);
						} else {
							showToast("修改失败："+joMsg.getString("statusMessage"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				showToast("网络请求异常，请稍后再试！");
				break;
			}
		}

	}

	/**
	 * Handles stop, start and delete replies, choosing the branch from requestForSet rather than
	 * from the message.
	 */
	private class MiningSetHandler extends WeakHandler<MiningActivity> {
		public MiningSetHandler(MiningActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			MiningActivity ma = getOwner();
			if (ma == null) {
				return;
			}
			Alert.hideProcess();
			switch (msg.what) {
			case 0:
				try {
					JSONObject joMsg = new JSONObject(msg.obj.toString());
					if(joMsg == null){
						showToast("服务异常，请稍后再试！");
					}
					int statusCode = joMsg.getInt("statusCode");
					// On success, stop and start flip both the tag and the image, so the next tap
					// sends the opposite action. Example: a running screen has tag "true", a tap
					// sends 0, and a 6200 reply sets the tag to "false" and shows the off image.
					switch (requestForSet) {
					case MINING_STOP:
						if (statusCode == 6200) {
							showToast("设置成功");
							isrefresh = true;
							switchImage.setTag("false");
							switchImage
									.setImageResource(R.drawable.pic_switchoff);
						} else {
							showToast("设备设置失败：" + joMsg.getString("statusMessage"));
						}
						break;
					case MINING_START:
						if (statusCode == 6200) {
							showToast("设置成功");
							isrefresh = true;
							switchImage.setTag("true");
							switchImage
									.setImageResource(R.drawable.pic_switchon);
						} else {
							showToast("设备设置失败：" + joMsg.getString("statusMessage"));
						}
						break;
					case MINING_DELETE:
						if (statusCode == 6200) {
							showToast("删除成功");
							// The screen stays open after a delete; the caller learns of it
							// through result 300 on exit.
							isrefresh = true;
						} else {
							showToast("删除失败：" + joMsg.getString("statusMessage"));
						}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showToast("服务异常，请稍后再试！");
				}
				break;
			default:
				showToast("网络请求异常，请稍后再试！");
				break;
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued replies so no handler runs against the views after destruction.
		miningNameHandler.removeCallbacksAndMessages(null);
		miningSetHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onBackPressed() {
		if (isrefresh) {
			setResult(300);
		}
		finish();
	}

}
