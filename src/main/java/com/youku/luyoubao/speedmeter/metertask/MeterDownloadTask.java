/*
 * Measures download speed by fetching the SpeedInfo url with GET and counting the bytes received
 * in 1024-byte reads. Each read updates achieve_size and execute_time in the shared SpeedInfo and
 * sends event 12 whenever updateSpeed allows a refresh. Reading stops at end of stream, when
 * mFinishTag is set, or after 20 s of running time. Event 11 precedes the request, 13 follows the
 * read loop of a 200 response, and 14 reports any other status or any exception. The request is
 * aborted in finally.
 */
package com.youku.luyoubao.speedmeter.metertask;

import android.text.TextUtils;

import com.youku.luyoubao.speedmeter.Timer;
import com.youku.luyoubao.speedmeter.entity.SpeedInfo;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;

public class MeterDownloadTask extends AbsMeterTask {
	/**
	 * Kept in a field so cancel can abort the request that download is waiting on.
	 */
	HttpRequestBase mRequest ;
	public MeterDownloadTask(SpeedInfo info) {
		super(info);
		setTimer_ui(new Timer(1000L));
	}

	@Override
	protected void execute() {
		if(mInfo == null || TextUtils.isEmpty(mInfo.getUrl())){
			return ;
		}
		int meter_type = mInfo.getMeter_type() ;
		// Types 1 and 4 run the same download; other types return without sending any event.
		if(meter_type == 1){
			download(mInfo.getUrl());
		}else if(meter_type == 4){
			download(mInfo.getUrl());
		}
	   
	}

	@Override
	protected void onEventNotify(int event) {
		mInfo.setState(event);
		if(mListener != null)
		mListener.onEventNotify(event, this);
	}
	
    public void cancel(){
    	mFinishTag = true ;
    	if(mRequest != null)
	    	try {
	    		mRequest.abort();
			} catch (Exception e) {
				e.printStackTrace();
			}
    }
	
	private void download(String downUrl){
		HttpClient client = HttpUtil.getHttpClient();
		InputStream inputStream = null ;
		byte[] recieveByte = new byte[1024]  ;
	    long achieveLen = 0L , bufferLen  ;
	    onEventNotify(11);
		mRequest = new HttpGet(downUrl);
		// Set before execute, so connection setup counts toward running time and the 20 s limit.
		getTimer_ui().setStartTime(System.currentTimeMillis());
		try {
			
			HttpResponse response = client.execute(mRequest);
			HttpEntity entity = response.getEntity();
			if (response.getStatusLine().getStatusCode() == 200) {
				inputStream = entity.getContent();
				while((bufferLen = inputStream.read(recieveByte)) > 0 ){
					// Checked only after a read returns, and the chunk just read is then not
					// counted.
					if(mFinishTag){
	    				break ;
	    			}
					achieveLen += bufferLen ;
					mInfo.setExecute_time(getTimer_ui().getRunningTime());
					mInfo.setAchieve_size(achieveLen);
					if(updateSpeed(getTimer_ui())){
						onEventNotify(12);
					}
	    			// Example: a chunk arriving at running time 20010 ms is still counted, then
	    			// the loop ends and event 13 follows.
	    			if(getTimer_ui().getRunningTime() >= 20000L){
	    				mFinishTag = true ;
	    				break ;
	    			}
				}
				// Also sent when the loop ended through cancel or the time limit, not only at end
				// of stream.
				onEventNotify(13);
			}else{
				 onEventNotify(14);
			}
		} catch (IOException e) {
			onEventNotify(14);
			 e.printStackTrace();
		} catch (Exception e) {
			onEventNotify(14);
			e.printStackTrace();
		}finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Runs on every path, releasing the connection whether the read finished or failed.
			if (mRequest != null) {
				mRequest.abort();
			}
		}
	}
}
