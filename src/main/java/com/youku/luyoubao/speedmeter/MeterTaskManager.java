/*
 * Runs speed-measurement tasks on their own threads and turns their events into aggregated
 * SpeedInfo reports for one registered callback. addTask builds a download or upload task from a
 * SpeedInfo, keeps that SpeedInfo in a shared list and starts the task. Tasks report event codes
 * through a listener that posts Handler messages, so the aggregation methods run on the handler's
 * Looper thread. Speeds are computed from the achieved sizes and execution times held in that
 * list. Start and finish flags let the running report and the single completed-or-exception report
 * fire once per session, until resetParams clears them.
 */
package com.youku.luyoubao.speedmeter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.youku.luyoubao.speedmeter.MeterConstants.MeterType;
import com.youku.luyoubao.speedmeter.MeterConstants.TaskEventType;
import com.youku.luyoubao.speedmeter.entity.SpeedInfo;
import com.youku.luyoubao.speedmeter.metertask.AbsMeterTask;
import com.youku.luyoubao.speedmeter.metertask.MeterDownloadTask;
import com.youku.luyoubao.speedmeter.metertask.MeterUploadTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MeterTaskManager {    
	private IMeterCallback mMeterCallback;
    /**
     * Set once the first running event has been reported; it blocks further running reports until
     * resetParams.
     */
    private boolean mStartTag;
    /**
     * Set by whichever of completion or exception reports first, so the callback gets exactly one
     * final report per session.
     */
    private boolean mFinishTag;
    /**
     * Every SpeedInfo passed to addTask, including types that start no task; totals are read from
     * these same objects on each update.
     */
    private List<SpeedInfo> mSpeedInfoList;
    private TaskEventHandler mHandler;
    private List<AbsMeterTask> workQueue;
    private Context mContext;   
    
    /**
     * Wall-clock ms when the first task of the session started; zero means no task has started
     * since the last reset.
     */
    private long mStartTime;
    private long mDurationTime;
    /**
     * Elapsed ms at the last update report, used to throttle updates to one per second.
     */
    private long mUpdateTime;
    
    private static MeterTaskManager mSelf = null;
    
    private MeterTaskManager(Context context) {
        workQueue = Collections.synchronizedList(new ArrayList<AbsMeterTask>());
        mContext = context;
        mSpeedInfoList = new ArrayList<SpeedInfo>();
        // Built with Handler's default constructor, so it binds to the Looper of the thread that
        // first calls getInstance, and that thread must have one.
        mHandler = new TaskEventHandler();
    }
    
    /**
     * Only the first call's Context is kept; later calls return the same instance whatever they
     * pass, until release clears mSelf.
     */
    public static synchronized MeterTaskManager getInstance(Context context){
        if(mSelf == null)
           mSelf = new MeterTaskManager(context);
        
        return mSelf;
       }  
    
	/**
	 * A null argument is ignored. Types 1 and 4 both run a MeterDownloadTask and type 2 runs a
	 * MeterUploadTask. Any other type is still added to mSpeedInfoList and counts in the averages,
	 * but no task starts for it.
	 */
	public void addTask(SpeedInfo speedInfo) {
        if(speedInfo != null) {
            mSpeedInfoList.add(speedInfo);
            AbsMeterTask task = null;
            switch(speedInfo.getMeter_type()) {
                case MeterType.METER_DOWNLOAD_SPEED:
                case MeterType.METER_VISIT_YOUKU_SPEED: {
                    task = new MeterDownloadTask(speedInfo);
                }
                break;
                case MeterType.METER_UPLOAD_SPEED: {
                    task = new MeterUploadTask(speedInfo);
                }
                break;
            }
            
            if(task != null) {
                // Runs on the task's thread and hands the event over to the handler thread.
                task.setMeterEventListener(new MeterEventListener() {
                    public void onEventNotify(int what, AbsMeterTask task) {
                        sendMessage(what, task);
                    }
                });
                onAdd(task);
            }
        }
	}
	
    /**
     * Duplicates, judged by the list's contains, are neither queued nor started again. mStartTime
     * is stamped only for the first task after a reset.
     */
    private void onAdd(AbsMeterTask task) {
        if(!workQueue.contains(task)) {
            workQueue.add(task);
            new Thread(task).start();
            
            if(mStartTime == 0) {
                mStartTime = System.currentTimeMillis();
            }
        }
     }
    
    /**
     * Cancels and drops all tasks, clears the SpeedInfo list and flags, and zeroes the timers so
     * the next addTask begins a new session.
     */
    public void resetParams() {
        if(workQueue != null) {
            removeTask();
        }
        
        if(mSpeedInfoList != null) {
            mSpeedInfoList.clear();
        }
        
        mStartTag = false;
        mFinishTag = false;
        
        mStartTime = 0;
        mDurationTime = 0;
        mUpdateTime = 0;
    }
    
    /**
     * Drops the event silently once release has nulled the handler.
     */
    private synchronized void sendMessage(int what, AbsMeterTask task) {
        if(mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = what;
            msg.obj = task;
            msg.sendToTarget();
        }
    }

    private class TaskEventHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            AbsMeterTask task = null;
            switch(msg.what) {
                case TaskEventType.EVENT_TYPE_RUNNING: {
                    task = (AbsMeterTask)msg.obj;
                    onMeterRunning(task);
                }
                break;
                case TaskEventType.EVENT_TYPE_UPDATE: {
                    task = (AbsMeterTask)msg.obj;
                    onMeterUpdate(task);
                }
                break;
                case TaskEventType.EVENT_TYPE_COMPLETED: {
                    task = (AbsMeterTask)msg.obj;
                    onMeterCompleted(task);
                }
                break;
                case TaskEventType.EVENT_TYPE_EXCEPTION: {
                    task = (AbsMeterTask)msg.obj;
                    onExceptionNotify(task);
                }
                break;
                default: break;
            }
        }
    }  
    
    /**
     * If no callback is registered yet, mStartTag stays false, so a later running event can still
     * produce the one start report.
     */
    private synchronized void onMeterRunning(AbsMeterTask task) {
        SpeedInfo info = new SpeedInfo();
        info.setMeter_type(task.getSpeedInfo().getMeter_type());
        info.setState(TaskEventType.EVENT_TYPE_RUNNING);
        if(mMeterCallback != null) {
            if(!mStartTag) {
                mStartTag = true;
                mMeterCallback.onMeterCallback(info);
            }
        }
    }
    
    /**
     * Reports at most once per 1000 ms of session time. For example, at elapsed 2300 with
     * mUpdateTime 1500 the gap is 800 and nothing is sent, while at 2600 the report goes out and
     * mUpdateTime becomes 2600.
     */
    private synchronized void onMeterUpdate(AbsMeterTask task) {
        if(mSpeedInfoList != null && !mSpeedInfoList.isEmpty()) {           
            mDurationTime = System.currentTimeMillis() - mStartTime;
            if((mDurationTime - mUpdateTime) >= 1000) {
                mUpdateTime = mDurationTime;
                long totalSize = 0;
                long totalTime = 0;
                for(SpeedInfo speed : mSpeedInfoList) {
                    totalSize += speed.getAchieve_size();
                    totalTime += speed.getExecute_time();
                }
              
                SpeedInfo info = new SpeedInfo();
                info.setMeter_type(task.getSpeedInfo().getMeter_type());
                info.setState(TaskEventType.EVENT_TYPE_UPDATE);
                // Speed is total size divided by the mean execute time in seconds; the mean is
                // long division before the double cast. Example: sizes summing to 2048000 with
                // times 3000 and 5000 give mean 4000, so 4.0 s and 512000. A mean of 0 divides by
                // 0.0, and the long cast then yields Long.MAX_VALUE, or 0 if totalSize is also 0.
                info.setSpeed((long)(totalSize / ((double)(totalTime / mSpeedInfoList.size()) / 1000.0)));
                if(mMeterCallback != null) {
                    mMeterCallback.onMeterCallback(info);
                }
            }
        }
    }
    
    /**
     * The first completion cancels and removes every queued task, so any later completion finds an
     * empty queue and returns early. One finished task therefore ends the whole session.
     */
    private synchronized void onMeterCompleted(AbsMeterTask task) {
        if(workQueue.isEmpty() || mSpeedInfoList == null || mFinishTag)
            return;
        
        removeTask();
        long totalSize = 0;
        long totalTime = 0;
        for(SpeedInfo info : mSpeedInfoList) {
            totalSize += info.getAchieve_size();
            totalTime += info.getExecute_time();
        }
        
        SpeedInfo info = new SpeedInfo();
        info.setMeter_type(task.getSpeedInfo().getMeter_type());
        info.setState(TaskEventType.EVENT_TYPE_COMPLETED);
        info.setSpeed((long)(totalSize / ((double)(totalTime / mSpeedInfoList.size()) / 1000.0)));
        if(mMeterCallback != null && !mFinishTag) {
            mFinishTag = true;
            mMeterCallback.onMeterCallback(info);
        }
    }
    
    /**
     * Shares mFinishTag with onMeterCompleted, so only the first of the two outcomes reaches the
     * callback.
     */
    private synchronized void onExceptionNotify(AbsMeterTask task) {       
        removeTask();
        SpeedInfo info = new SpeedInfo();
        info.setMeter_type(task.getSpeedInfo().getMeter_type());
        info.setState(TaskEventType.EVENT_TYPE_EXCEPTION);
        if(mMeterCallback != null && !mFinishTag) {
            mFinishTag = true;
            mMeterCallback.onMeterCallback(info);
        }
    }
    
    /**
     * Runs on the caller's thread rather than through the handler, but is still serialized with
     * the handler methods through the manager's lock.
     */
    public void notifyNetworkException(AbsMeterTask task) {
        onExceptionNotify(task);
    }
    
    /**
     * Cancels each queued task and empties the queue.
     */
    private void removeTask() {
        Iterator<AbsMeterTask> it = workQueue.iterator();
        while(it.hasNext()) {
            AbsMeterTask task = (AbsMeterTask)it.next();
            task.cancel();
            it.remove();
            workQueue.remove(task);
            System.gc();
        }
    }
    
    public void registerMeterCallback(IMeterCallback callback) {
        mMeterCallback = callback;
    }
    
    public int getWorkQueueSize() {
        return workQueue == null ? 0 : workQueue.size();
    }
    
    /**
     * Returns the live synchronized queue itself, so callers see the manager's current tasks.
     */
    public List<AbsMeterTask> getTaskList() {
        return workQueue;
    }
    
    /**
     * Clears the singleton, so the next getInstance builds a new manager. Events still arriving at
     * this instance are dropped because the handler is null.
     */
    public void release() {
        removeTask();
        mHandler = null;
        mSpeedInfoList = null;
        mMeterCallback = null;
        mSelf = null;
    }
}
