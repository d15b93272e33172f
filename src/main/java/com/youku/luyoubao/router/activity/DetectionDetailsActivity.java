/*
 * Drives one diagnosis screen on the main thread: startDetection hides every result and sends the
 * request, and resultHandler takes the reply and then its own REVEAL_NEXT messages, which step
 * revealNext through the list until finishDetection shows the summary. Item status -1 means not
 * yet revealed, 1 passed and 2 failed, taken from chkret; isSet "1" marks an item chosen for
 * optimizing. A successful optimize restarts the whole cycle, and onDestroy drops pending messages
 * and animations.
 */
package com.youku.luyoubao.router.activity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.youku.assistant.R;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.base.WindowActivity;
import com.youku.luyoubao.common.Alert;
import com.youku.luyoubao.network.NetWorkService;
import com.youku.luyoubao.network.Parameter;
import com.youku.luyoubao.network.ServiceConfig;
import com.youku.luyoubao.router.DetectionAdapter;
import com.youku.luyoubao.router.bean.DetectionMode;
import com.youku.luyoubao.router.tools.FunctionDetectionActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one diagnosis (extra "type": 1 no internet, 2 slow, 3 earnings; "item" its name) over the
 * check list from RouterDetectionActivity (extra "data"). The router's results are revealed item
 * by item with the percentage; failed items with a checkbox can then be selected and optimized,
 * after which the diagnosis runs again. Items with a jumpto target open the screen that fixes
 * them.
 */
public class DetectionDetailsActivity extends WindowActivity implements View.OnClickListener {

	/** Pause between two revealed results, in ms. */
	private static final int REVEAL_DELAY = 400;
	/**
	 * Must differ from the what codes of the network reply, since both arrive on resultHandler.
	 */
	private static final int REVEAL_NEXT = 1;

	/**
	 * Diagnosis name, used as the prefix of every status line.
	 */
	private String item;
	/**
	 * Sent unchanged as the context parameter of both router calls.
	 */
	private String type;
	private ArrayList<DetectionMode> data;
	private DetectionAdapter adapter;

	private RecyclerView recyclerView;
	private ImageView waveImg1;
	private ImageView waveImg2;
	private ImageView finishImg;
	private View percentLayout;
	private TextView percentText;
	private TextView describeText;
	private ProgressBar progressBar;
	private View myBottom;
	private View detectionBottom;
	private TextView allSelected;
	private Button optimizeBtn;

	private ObjectAnimator waveAnim1;
	private ObjectAnimator waveAnim2;
	/** Number of items whose result is shown. */
	private int shown;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detection_layout);
		item = getIntent().getStringExtra("item");
		type = getIntent().getStringExtra("type");
		data = (ArrayList<DetectionMode>) getIntent().getSerializableExtra("data");
		// A missing extra leaves an empty list, so the screen runs with no items instead of
		// failing on null.
		if (data == null) {
			data = new ArrayList<DetectionMode>();
		}

		waveImg1 = (ImageView) findViewById(R.id.loading_img_wave1);
		waveImg2 = (ImageView) findViewById(R.id.loading_img_wave2);
		finishImg = (ImageView) findViewById(R.id.loading_img_finish);
		percentLayout = findViewById(R.id.percent_layout);
		percentText = (TextView) findViewById(R.id.percent);
		describeText = (TextView) findViewById(R.id.describe_text);
		progressBar = (ProgressBar) findViewById(R.id.myprogress);
		myBottom = findViewById(R.id.mybottom);
		detectionBottom = findViewById(R.id.detection_bottom);
		allSelected = (TextView) findViewById(R.id.all_selected);
		optimizeBtn = (Button) findViewById(R.id.optimize);
		recyclerView = (RecyclerView) findViewById(R.id.my_recycler_view);

		findViewById(R.id.finish).setOnClickListener(this);
		allSelected.setOnClickListener(this);
		optimizeBtn.setOnClickListener(this);

		// The bar and the text both show a percent from 0 to 100.
		progressBar.setMax(100);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		adapter = new DetectionAdapter(data, this);
		recyclerView.setAdapter(adapter);

		startDetection();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.finish:
				finish();
				break;
			case R.id.all_selected:
				// If every selectable item is chosen all are cleared, otherwise all are chosen.
				selectAll(!isAllSelected());
				break;
			case R.id.optimize:
				optimize();
				break;
			default:
				break;
		}
	}

	/**
	 * Shows every item as being checked and asks the router for the results.
	 */
	private void startDetection() {
		for (DetectionMode mode : data) {
			// Status -1 shows each item as still being checked; getSelectable skips such items.
			mode.setStatus(-1);
		}
		adapter.notifyDataSetChanged();
		// Resetting the counter matters when optimize restarts the run.
		shown = 0;
		showPercent(0);
		describeText.setText(item + "：正在检测...");
		finishImg.setVisibility(View.GONE);
		percentLayout.setVisibility(View.VISIBLE);
		// Both bottom bars stay hidden until the run ends; finishDetection shows one of them.
		myBottom.setVisibility(View.GONE);
		detectionBottom.setVisibility(View.GONE);
		startWaves();
		NetWorkService.getInstance().sendToLYB(Configs.sCurrentDevice, ServiceConfig.ROUTER_DIAGNOSE_RESULT,
				resultHandler, new Parameter("context", type));
	}

	/**
	 * Reply to router.diagnose.result: data is the check list with each item's result. It
	 * replaces the list, whose results are then revealed one by one.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// A reply or reveal step arriving after finish is ignored, so a closing screen's views
			// are not touched.
			if (isFinishing()) {
				return;
			}
			if (msg.what == REVEAL_NEXT) {
				revealNext();
				return;
			}
			ArrayList<DetectionMode> results = null;
			// Anything but what 0 with result 0 and parsable data takes the failure path below.
			if (msg.what == 0) {
				try {
					JSONObject json = (JSONObject) msg.obj;
					if (json.getInt("result") == 0) {
						// getString also returns an array's JSON text; the TypeToken keeps the
						// element type so the list holds DetectionMode objects.
						results = new Gson().fromJson(json.getString("data"),
								new TypeToken<ArrayList<DetectionMode>>() {
								}.getType());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// On failure only the plain bottom bar appears; the selection bar stays hidden.
			if (results == null) {
				stopWaves();
				percentLayout.setVisibility(View.GONE);
				describeText.setText(item + "：检测失败");
				myBottom.setVisibility(View.VISIBLE);
				showToast("服务异常，请稍后再试！");
				return;
			}
			// Refilled in place because the adapter draws from this same list.
			data.clear();
			data.addAll(results);
			for (DetectionMode mode : data) {
				// Every item starts hidden so revealNext can show them in order.
				mode.setStatus(-1);
			}
			adapter.notifyDataSetChanged();
			// Posts to resultHandler itself, starting the reveal chain after one pause.
			sendEmptyMessageDelayed(REVEAL_NEXT, REVEAL_DELAY);
		}
	};

	private void revealNext() {
		if (shown < data.size()) {
			DetectionMode mode = data.get(shown);
			// chkret "0" is a pass (status 1); any other value, null included, is a failure
			// (status 2).
			mode.setStatus("0".equals(mode.getChkret()) ? 1 : 2);
			adapter.notifyItemChanged(shown);
			recyclerView.scrollToPosition(shown);
			shown++;
			// Whole percent after each step: with 3 items it reads 33, 66, 100.
			showPercent(shown * 100 / data.size());
		}
		// Each step schedules the next; an empty list goes straight to finishDetection without
		// dividing by its size.
		if (shown < data.size()) {
			resultHandler.sendEmptyMessageDelayed(REVEAL_NEXT, REVEAL_DELAY);
		} else {
			finishDetection();
		}
	}

	private void finishDetection() {
		stopWaves();
		showPercent(100);
		percentLayout.setVisibility(View.GONE);
		finishImg.setVisibility(View.VISIBLE);
		// Counted from chkret alone, so items without a checkbox are included.
		int failed = 0;
		for (DetectionMode mode : data) {
			if (!"0".equals(mode.getChkret())) {
				failed++;
			}
		}
		if (failed == 0) {
			finishImg.setImageResource(R.drawable.detection_finish);
			describeText.setText(item + "：检测完成，未发现异常");
		} else {
			finishImg.setImageResource(R.drawable.detection_fail);
			describeText.setText(item + "：检测完成，发现" + failed + "项异常");
		}
		// The selection bar appears only when some failed item has a checkbox; otherwise the plain
		// bar does.
		if (getSelectable().isEmpty()) {
			myBottom.setVisibility(View.VISIBLE);
		} else {
			detectionBottom.setVisibility(View.VISIBLE);
			updateSelectState();
		}
	}

	private void showPercent(int percent) {
		percentText.setText(String.valueOf(percent));
		progressBar.setProgress(percent);
	}

	/**
	 * Failed items the user may choose to optimize.
	 */
	private ArrayList<DetectionMode> getSelectable() {
		ArrayList<DetectionMode> list = new ArrayList<DetectionMode>();
		for (DetectionMode mode : data) {
			// Selectable means revealed, failed and not marked havecheckbox "no"; a null
			// havecheckbox counts as having one.
			if (mode.getStatus() != -1 && !"0".equals(mode.getChkret()) && !"no".equals(mode.getHavecheckbox())) {
				list.add(mode);
			}
		}
		return list;
	}

	private boolean isAllSelected() {
		for (DetectionMode mode : getSelectable()) {
			if (!"1".equals(mode.getIsSet())) {
				return false;
			}
		}
		// With nothing selectable this returns true.
		return true;
	}

	private void selectAll(boolean select) {
		for (DetectionMode mode : getSelectable()) {
			// "1" marks an item chosen, "-1" not chosen.
			mode.setIsSet(select ? "1" : "-1");
		}
		adapter.notifyDataSetChanged();
		updateSelectState();
	}

	/**
	 * The select-all box is ticked when every selectable item is; optimize needs at least one.
	 */
	private void updateSelectState() {
		boolean any = false;
		for (DetectionMode mode : getSelectable()) {
			if ("1".equals(mode.getIsSet())) {
				any = true;
			}
		}
		allSelected.setCompoundDrawablesWithIntrinsicBounds(
				isAllSelected() ? R.drawable.detection_selected : R.drawable.detection_select_no, 0, 0, 0);
		optimizeBtn.setEnabled(any);
	}

	/**
	 * Called by DetectionAdapter after an item's box is toggled; isSet is its new value.
	 */
	public void changeCheckBox(String isSet) {
		// The value is not used; the bar is recomputed from every item's isSet.
		updateSelectState();
	}

	/**
	 * Asks the router to fix the selected items (their setitem names), then diagnoses again.
	 */
	private void optimize() {
		JSONArray items = new JSONArray();
		for (DetectionMode mode : getSelectable()) {
			if ("1".equals(mode.getIsSet())) {
				// The router gets setitem names, in list order.
				items.put(mode.getSetitem());
			}
		}
		if (items.length() == 0) {
			showToast("请选择需要优化的项目");
			return;
		}
		Alert.sendTask(this, "正在优化...");
		NetWorkService.getInstance().sendToLYB(Configs.sCurrentDevice, ServiceConfig.ROUTER_DIAGNOSE_OPTIMIZE,
				optimizeHandler, new Parameter("context", type), new Parameter("setitem", items));
	}

	private Handler optimizeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Hidden before the isFinishing check, so the dialog is dismissed even for a closing
			// screen.
			Alert.hideProcess();
			if (isFinishing()) {
				return;
			}
			int result = -1;
			if (msg.what == 0) {
				try {
					result = ((JSONObject) msg.obj).getInt("result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (result == 0) {
				showToast("优化完成，正在重新检测");
				// The new run asks the router again and replaces the list with its reply.
				startDetection();
			} else {
				showToast("优化失败，请稍后再试！");
			}
		}
	};

	/**
	 * Opens the screen named by an item's jumpto (its class name): the WAN settings, the antenna
	 * help or the full self-test. Other names are ignored.
	 */
	public void jumpto(String jumpto) {
		Intent intent;
		// Matched by suffix, so a fully qualified or a bare class name both work.
		if (jumpto.endsWith("RouterConnetType")) {
			intent = new Intent(this, RouterConnetType.class);
			// Marks this screen as the caller through the from extra.
			intent.putExtra("from", "DetectionDetailsActivity");
		} else if (jumpto.endsWith("DetectionSetRSSI")) {
			intent = new Intent(this, DetectionSetRSSI.class);
		} else if (jumpto.endsWith("FunctionDetectionActivity")) {
			intent = new Intent(this, FunctionDetectionActivity.class);
		} else {
			return;
		}
		startActivity(intent);
	}

	/**
	 * Two rings spread out from the centre in turn while the router checks.
	 */
	private void startWaves() {
		// Cancelling first keeps a restart from leaving two animators on one ring.
		stopWaves();
		waveImg1.setVisibility(View.VISIBLE);
		waveImg2.setVisibility(View.VISIBLE);
		waveAnim1 = waveAnimator(waveImg1, 0);
		// The second ring starts 1000 ms in, half of the 2000 ms cycle, so the two rings
		// alternate.
		waveAnim2 = waveAnimator(waveImg2, 1000);
	}

	private ObjectAnimator waveAnimator(View view, long delay) {
		ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(view,
				PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.8f),
				PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.8f),
				PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.0f));
		anim.setDuration(2000);
		anim.setStartDelay(delay);
		anim.setRepeatCount(ValueAnimator.INFINITE);
		anim.start();
		return anim;
	}

	private void stopWaves() {
		// Both animators are set and cleared together, so checking one is enough.
		if (waveAnim1 != null) {
			waveAnim1.cancel();
			waveAnim2.cancel();
			waveAnim1 = null;
			waveAnim2 = null;
		}
		waveImg1.setVisibility(View.GONE);
		waveImg2.setVisibility(View.GONE);
	}

	@Override
	protected void onDestroy() {
		// Drops pending reveal steps and queued messages so none run after the views are gone.
		resultHandler.removeCallbacksAndMessages(null);
		optimizeHandler.removeCallbacksAndMessages(null);
		stopWaves();
		super.onDestroy();
	}
}
