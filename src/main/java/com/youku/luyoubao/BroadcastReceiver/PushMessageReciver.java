/*
 * Receives raw push payloads and acknowledges each one by its mid. For commands that isSupport
 * accepts, it posts a notification whose tap broadcasts the same JSON to PushMessageClickReciver.
 * isSupport accepts op 0 with six named cmd values and op 1 with app or browser. It accepts op 3
 * only when Configs.compareVersion of the running and pushed versions is negative.
 */
package com.youku.luyoubao.BroadcastReceiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.manager.SystemManager;
import com.youku.luyoubao.pushmessage.PushMessageManager;

import mtopsdk.extra.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReciver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		byte[] byteArrayExtra = intent.getByteArrayExtra("push_msg_content");
		// new String(byte[]) decodes with the platform default charset.
		String strMsg=new String(byteArrayExtra);
		Log.d("push message",strMsg);
		NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		try
		{
			JSONObject jsonObject = new JSONObject(strMsg);
			// Receipt is reported before the support check, so ignored commands are still
			// acknowledged. A missing mid throws here and no notification is posted.
			PushMessageManager.getInstance().pushFeedbackRecvAPI(jsonObject.getString("mid"));
			if(isSupport(jsonObject))						//如果不支持该指令则忽略
			{
			
				 NotificationCompat.Builder mBuilder =
					        new NotificationCompat.Builder(context);
					mBuilder.setContentTitle(jsonObject.getString("title"))		//标题
					        .setContentText(jsonObject.getString("desc"))			//内容
					        .setTicker(jsonObject.getString("content"))				//顶部状态栏提示
					        .setWhen(System.currentTimeMillis())					//设置时间
					        .setPriority(Notification.PRIORITY_DEFAULT)				
					        .setOngoing(false)
					        .setDefaults(Notification.DEFAULT_VIBRATE)
					        .setAutoCancel(true)
					        .setSmallIcon(R.drawable.ic_launcher);					//图标
				
			    Intent clickIntent=new Intent(context,PushMessageClickReciver.class);	//点击后执行业务逻辑的intent
			    clickIntent.setAction(PushMessageClickReciver.PUSH_MESSAGE_CLICK_ACTION);
			    clickIntent.putExtra("pushmsg", strMsg);
			    // The op value is the request code, so pushes with the same op share one
			    // PendingIntent, and FLAG_UPDATE_CURRENT puts the newest pushmsg extra into it.
			    mBuilder.setContentIntent(PendingIntent.getBroadcast(context,jsonObject.getInt("op"), clickIntent, PendingIntent.FLAG_UPDATE_CURRENT));	
					
			    // The fixed id 1 makes each new notification replace the previous one instead of
			    // stacking.
			    mNotificationManager.notify(1,mBuilder.build());
			}
			
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	
	}

	private boolean isSupport(JSONObject jsonObject)
	{
		try
		{
			boolean result=false;
			// cmd is read only after op matches 0 or 1, so op 3 messages need no cmd. A missing
			// key throws and the method returns false. Example: op 0 with cmd speedtest passes,
			// but op 1 with cmd speedtest falls through to the op 3 check and fails.
			if(
				(jsonObject.getInt("op")==0
			   &&"youcoinhome".equals(jsonObject.getString("cmd")))
			 ||(jsonObject.getInt("op")==0
			   &&"youcoinexchange".equals(jsonObject.getString("cmd")))
			 ||(jsonObject.getInt("op")==0
			   &&"speedtest".equals(jsonObject.getString("cmd")))
			 ||(jsonObject.getInt("op")==0
			   &&"wifianalyze".equals(jsonObject.getString("cmd")))
			 ||(jsonObject.getInt("op")==0
			   &&"routerlist".equals(jsonObject.getString("cmd")))
			 ||(jsonObject.getInt("op")==0
			   &&"prevent".equals(jsonObject.getString("cmd")))
			 ||(jsonObject.getInt("op")==1
			   &&"app".equals(jsonObject.getString("cmd")))
			 ||(jsonObject.getInt("op")==1
			   &&"browser".equals(jsonObject.getString("cmd")))
			)
				result=true;
			
			else if(jsonObject.getInt("op")==3)
			{
				String thisVersion = SystemManager.getInstance().app_version_name;
				String newVersion = jsonObject.getString("versionname");
				// A missing versionname throws and also yields false.
				if(Configs.compareVersion(thisVersion, newVersion)<0)
					result=true;
			}
			
			return result;
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return false;
	}

}
