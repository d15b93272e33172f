package com.youku.luyoubao.speedmeter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.youku.luyoubao.speedmeter.MeterConstants.MeterTaskId;
import com.youku.luyoubao.speedmeter.MeterConstants.MeterType;
import com.youku.luyoubao.speedmeter.MeterConstants.TaskEventType;
import com.youku.luyoubao.speedmeter.entity.SpeedInfo;

/**
 * Entry point of the speed test for the screen. Each addEvent starts one phase (download, upload
 * or video access): the previous phase is cancelled and MeterTaskManager runs one task per URL.
 * Reports of the running phase are handed to the IMeterUpdateListener on the main thread; reports
 * of any other phase, or arriving after the phase has ended, are dropped. Like MeterTaskManager
 * it must first be got on a thread with a Looper, and release ends it.
 */
public class MeterManager implements IMeterCallback {

	/** Receives the connectivity type after each change: a ConnectivityManager.TYPE_*, -1 for none. */
	public interface NetworkChangeListener {
		void onChange(int type);
	}

	private static MeterManager mSelf = null;

	private MeterTaskManager mTaskManager;
	private IMeterUpdateListener mMeterUpdateListener;
	private NetworkChangeListener mNetworkChangeListener;
	/** Meter type of the phase running now, -1 when none runs. */
	private int mCurrentType = -1;
	/** Whether the running phase has reported a speed sample yet. */
	private boolean mSampled;

	private MeterManager(Context context) {
		mTaskManager = MeterTaskManager.getInstance(context);
		mTaskManager.registerMeterCallback(this);
	}

	public static synchronized MeterManager getInstance(Context context) {
		if (mSelf == null) {
			mSelf = new MeterManager(context);
		}
		return mSelf;
	}

	public void setMeterUpdateListener(IMeterUpdateListener listener) {
		mMeterUpdateListener = listener;
	}

	public void setNetworkChangeListener(NetworkChangeListener listener) {
		mNetworkChangeListener = listener;
	}

	/**
	 * Starts a phase of the given MeterType with one task per URL. The samples of the phase are
	 * averaged over its tasks.
	 */
	public void addEvent(int meterType, String... urls) {
		mTaskManager.resetParams();
		mCurrentType = meterType;
		mSampled = false;
		String taskId = getTaskId(meterType);
		for (int i = 0; i < urls.length; i++) {
			SpeedInfo info = new SpeedInfo();
			info.setMeter_type(meterType);
			info.setUrl(urls[i]);
			info.setName(taskId + i);
			mTaskManager.addTask(info);
		}
	}

	private String getTaskId(int meterType) {
		switch (meterType) {
			case MeterType.METER_UPLOAD_SPEED:
				return MeterTaskId.METER_UPLOAD_SPEED;
			case MeterType.METER_VISIT_YOUKU_SPEED:
				return MeterTaskId.METER_VISIT_YOUKU_SPEED;
			default:
				return MeterTaskId.METER_DOWNLOAD_SPEED;
		}
	}

	@Override
	public void onMeterCallback(Object obj) {
		SpeedInfo info = (SpeedInfo) obj;
		if (info == null || info.getMeter_type() != mCurrentType) {
			return;
		}
		if (info.getState() == TaskEventType.EVENT_TYPE_COMPLETED
				|| info.getState() == TaskEventType.EVENT_TYPE_EXCEPTION) {
			// The phase is over: samples still queued from its cancelled tasks are not passed on.
			mCurrentType = -1;
		}
		if (mMeterUpdateListener == null) {
			return;
		}
		if (info.getState() == TaskEventType.EVENT_TYPE_UPDATE) {
			mSampled = true;
		} else if (info.getState() == TaskEventType.EVENT_TYPE_COMPLETED && !mSampled) {
			// MeterTaskManager samples once a second: a phase over sooner reports its final speed
			// once as the sample, since the screen shows the mean of the samples.
			SpeedInfo sample = new SpeedInfo();
			sample.setMeter_type(info.getMeter_type());
			sample.setState(TaskEventType.EVENT_TYPE_UPDATE);
			sample.setSpeed(info.getSpeed());
			mMeterUpdateListener.onUpdate(sample);
		}
		mMeterUpdateListener.onUpdate(info);
	}

	/**
	 * Cancels the running tasks and forgets the listeners; the next getInstance starts afresh.
	 */
	public void release() {
		mTaskManager.release();
		mTaskManager = null;
		mMeterUpdateListener = null;
		mNetworkChangeListener = null;
		mCurrentType = -1;
		synchronized (MeterManager.class) {
			mSelf = null;
		}
	}

	/**
	 * Registered by the screen for CONNECTIVITY_ACTION. Without Wi-Fi the running phase cannot go
	 * on and is reported as failed; the listener then hears the new connectivity type.
	 */
	public class NetworkReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
				return;
			}
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			int type = (info != null && info.isConnected()) ? info.getType() : -1;
			if (type != ConnectivityManager.TYPE_WIFI && mTaskManager != null
					&& mTaskManager.getWorkQueueSize() > 0) {
				mTaskManager.notifyNetworkException(mTaskManager.getTaskList().get(0));
			}
			if (mNetworkChangeListener != null) {
				mNetworkChangeListener.onChange(type);
			}
		}
	}
}
