/*
 * Runs one HTTP request for a device on a worker thread and posts the outcome to a Handler. The
 * first character of serviceName picks the verb ("1" is GET with parameters in the query string,
 * "2" is POST with a form body), and the rest is appended to the device's base URL. The client
 * comes from HttpClientManager, keyed by peer id. On status 200 the body is sent as a string with
 * what 0; other statuses and exceptions send what 1 with the status or -1 in arg1.
 */
package com.youku.assistant.network.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.youku.assistant.model.Device;
import com.youku.assistant.network.Parameter;
import com.youku.assistant.router.RouterHttpConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * 使用HttpClient请求网络
 */
public class HttpTask implements Runnable {
	private Device device;
	private String serviceName;
	private Handler handler;
	private Parameter[] param;
	
	public HttpTask(Device device, String serviceName, Handler handler, Parameter[] param) {
		this.device = device;
		this.serviceName = serviceName;
		this.handler = handler;
		this.param = param;
	}

	@Override
	public void run() {
		
		// For example, "2login" gives method "2" and path "login". Any other first character sends
		// nothing, so response stays null and a non-null handler gets what 1 with arg1 -1.
		String method = serviceName.substring(0, 1);
		serviceName = serviceName.substring(1);
		String url = device.getHttpURL() + serviceName;
		Message msg = new Message();

		List<NameValuePair> qparams = formatParam(param);
		
		HttpResponse response = null;
		InputStream inputStream = null;
		try {
			if ("1".equals(method)) {
				// format joins pairs as a=1&b=2 and the result is appended with no '?' added here.
				url = url + URLEncodedUtils.format(qparams, "UTF-8");
		        HttpGet get = new HttpGet(url);
		        // Only GET requests carry the stored cookie; the POST branch sends none.
		        if (RouterHttpConfig.getInstance().getCooks() != null) {
		        	get.addHeader("cookie",RouterHttpConfig.getInstance().getCooks());
		        }
		        HttpClient hc = HttpClientManager.getInstance().getHttpClient(device.getPeerid());
		        response = hc.execute(get);
			}
			else if ("2".equals(method)) {
				HttpPost post = new HttpPost(url);
				post.setEntity(new UrlEncodedFormEntity(qparams, "UTF-8"));
				HttpClient hc = HttpClientManager.getInstance().getHttpClient(device.getPeerid());
				response = hc.execute(post);
			}
			
			// With no handler the request is still sent but not read here; the finally block then
			// consumes the entity.
			if (handler == null) {
				return;
			}
			
            if (response != null && response.getStatusLine().getStatusCode() == 200) {
            	msg.what = 0;
            	inputStream = response.getEntity().getContent();
            	ByteArrayOutputStream baos = new ByteArrayOutputStream();
            	// Reads byte by byte to end of stream, then decodes the whole buffer as UTF-8.
            	int i = inputStream.read();
            	while (i != -1) {
            		baos.write(i);
            		i = inputStream.read();
            	}
                String result = baos.toString("UTF-8");
                Header[] cookie = response.getHeaders("Set-Cookie");
                // A Set-Cookie header is passed on, in its full toString form, only when exactly
                // one arrives; zero or several are dropped.
                if (cookie.length == 1) {
                	Bundle bundle = new Bundle();
                	bundle.putString("header", cookie[0].toString());
                	msg.setData(bundle);
                }
                msg.obj = result;
                handler.sendMessage(msg);
   	        }
            else {
            	msg.what = 1;
            	msg.arg1 = -1;
            	if (response != null) {
            		msg.arg1 = response.getStatusLine().getStatusCode();
            	}
            	handler.sendMessage(msg);
            }
		} catch (Exception e) {
            // If a response had already arrived, for example when reading its body fails, arg1
            // carries that status instead of -1.
            msg.what = 1;
            msg.arg1 = -1;
            if (response != null) {
            	msg.arg1 = response.getStatusLine().getStatusCode();
            }
            if (handler != null) {
            	handler.sendMessage(msg);
            }
			Log.e("NetWork", "", e);
		} finally {
			// Closing the content stream or consuming the entity releases the connection back to
			// the shared client's pool.
			try {
				if (inputStream != null) {
					inputStream.close();
				} else if (response != null && response.getEntity() != null) {
					response.getEntity().consumeContent();
				}
			} catch (Exception e) {
				Log.e("NetWork", "", e);
			}
		}
	}
	
	private List<NameValuePair> formatParam(Parameter[] param) {
		
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		// param must not be null. A null value becomes an empty string, and any other value uses
		// toString.
		for (Parameter parameter : param) {
			String value = "";
			if (parameter.value != null) {
				value = parameter.value.toString();
			}
			qparams.add(new BasicNameValuePair(parameter.field, value));
		}
		return qparams;
	}
	
}
