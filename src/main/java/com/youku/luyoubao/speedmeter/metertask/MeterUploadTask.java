/*
 * Measures upload speed by POSTing a multipart body of 1024 copies of a fixed string to the
 * SpeedInfo url, for meter type 2 only. The UploadMultipartEntity callback reports upload_size.
 * Each callback updates the shared SpeedInfo, sends event 12 when updateSpeed allows, and once
 * running time reaches 15 s sets mFinishTag, sends 13 and aborts the post. Event 11 comes just
 * before execute. A 200 response sends 13; any other status or an exception sends 14. The post is
 * aborted in finally.
 */
package com.youku.luyoubao.speedmeter.metertask;

import android.text.TextUtils;

import com.youku.luyoubao.speedmeter.Timer;
import com.youku.luyoubao.speedmeter.UploadMultipartEntity;
import com.youku.luyoubao.speedmeter.entity.SpeedInfo;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class MeterUploadTask extends AbsMeterTask {
	/**
	 * Kept in a field so both cancel and the progress callback can abort it.
	 */
	HttpPost mPost ;
	public MeterUploadTask(SpeedInfo info) {
		super(info);
		  setTimer_ui(new Timer(1000L));
	}

	@Override
	protected void execute() {
		if(mInfo == null || TextUtils.isEmpty(mInfo.getUrl())){
			return ;
		}
		int meter_type = mInfo.getMeter_type() ;
		// Only type 2 uploads; any other type returns without events.
		if(meter_type == 2){
			upload(mInfo.getUrl());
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
    	if(mPost != null)
	    	try {
	    		mPost.abort();
			} catch (Exception e) {
				e.printStackTrace();
			}
    }
	
	private void upload(String uploadUrl){
		HttpClient client = HttpUtil.getHttpClient();
		// A fresh context per upload, so no state carries over between runs.
		HttpContext httpContext = new BasicHttpContext();
		mPost = new HttpPost(uploadUrl);
		
		// Each part carries this string's bytes under mInfo.getName(). The body is therefore 1024
		// times its byte length plus multipart framing.
		String contentStr = "0123456789ABCDEFGHIJKLMNOPQRSTUV0123456789ABCDEFGHIJKLMNOPQRSTUV0123456789ABCDEFGHIJKLMNOPQRSTUV0123456789ABCDEFGHIJKLMNOPQRSTUV0123456789ABCDEFGHIJKLMNOPQRSTUV0123456789ABCDEFGHIJKLMNOPQRSTUV0123456789ABCDEFGHIJKLMNOPQRSTUV0123456789ABCDEFGHIJKLMNOPQRSTUV0123456789ABCDEFGHIJKLMNOPQRSTUV0123456789ABCDEFGHIJKLMNOPQRSTUV0123456789ABCDEFGHIJKLMNOPQRSTUV0123456789ABCDEFGHIJKLMNOPQRSTUV0123456789ABCDEFGHIJKLMNOPQRSTUV0123456789ABCDEFGHIJKLMNOPQRSTUV0123456789ABCDEFGHIJKLMNOPQRSTUV0123456789ABCDEFGHIJKLMNOPQRSTUV0123456789ABCDEFGHIJKLMNOPQRSTUV0123456789ABCDEFGHIJKLMNOPQRSTUV0123456789ABCDEFGHIJKLMNOPQRSTUV0123456789ABCDEFGHIJKLMNOPQRSTUV0123456789ABCDEFGHIJKLMNOPQRSTUV0123456789ABCDEFGHIJKLMNOPQRSTUV0123456789ABCDEFGHIJKLMNOPQRSTUV0123456789ABCDEFGHIJKLMNOPQRSTUV0123456789ABCDEFGHIJKLMNOPQRSTUV0123456789ABCDEFGHIJKLMNOPQRSTUV0123456789ABCDEFGHIJKLMNOPQRSTUV0123456789ABCDEFGHIJKLMNOPQRSTUV0123456789ABCDEFGHIJKLMNOPQRSTUV0123456789ABCDEFGHIJKLMNOPQRSTUV0123456789ABCDEFGHIJKLMNOPQRSTUV0123456789ABCDEFGHIJKLMNOPQRSTUV";
		try {
			UploadMultipartEntity mpEntity = new UploadMultipartEntity(new UploadMultipartEntity.UploadProgressCallback() {
				@Override
				public void transferred(long upload_size) {
					// upload_size is stored as-is, so achieve_size follows whatever total the
					// entity reports.
					mInfo.setExecute_time(getTimer_ui().getRunningTime());
					mInfo.setAchieve_size(upload_size);
					if(updateSpeed(getTimer_ui())){
						onEventNotify(12);
					}
					// 15 s limit, shorter than the download's 20 s. Aborting here ends the request
					// from inside the callback instead of waiting for the whole body.
					if(getTimer_ui().getRunningTime() >= 15000L){
	    				mFinishTag = true ;
	    			    onEventNotify(13);
	    			    if(mPost != null)
		    			   mPost.abort();
	    			}
				}
			});
			
			//添加1024个数据块
			for(int i=0; i< 1024; i++)
			mpEntity.addPart("data", new ByteArrayBody(contentStr.getBytes(), mInfo.getName()));
			
			// Timer starts after all 1024 parts are added, so building the body does not count
			// toward the 15 s limit.
			getTimer_ui().setStartTime(System.currentTimeMillis());
			onEventNotify(11);
			mPost.setEntity(mpEntity);
			// Blocks while the body is sent; progress arrives meanwhile through the callback
			// above.
			HttpResponse response = client.execute(mPost, httpContext);
			if (response.getStatusLine().getStatusCode() == 200) {
				onEventNotify(13);
			}else{
				onEventNotify(14);
			}
		} catch (ClientProtocolException e) {
			onEventNotify(14);
			e.printStackTrace();
		} catch (IOException e) {
			onEventNotify(14);
			e.printStackTrace();
		} catch (Exception e) {
			onEventNotify(14);
			e.printStackTrace();
		}finally{
			// Runs on every path, so the connection is released even after success or an earlier
			// abort.
			if(mPost != null)
			   mPost.abort();
		}
	}
}
