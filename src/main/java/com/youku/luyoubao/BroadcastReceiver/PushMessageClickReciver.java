/*
 * Handles a tap on a push notification. It parses the JSON in the pushmsg extra, reports the tap
 * for its mid, then passes the whole message to PushMessageManager to act on. If the JSON is
 * malformed or mid is missing, the error is only logged and nothing is executed.
 */
package com.youku.luyoubao.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.youku.luyoubao.pushmessage.PushMessageManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageClickReciver extends BroadcastReceiver
{
	public static final String PUSH_MESSAGE_CLICK_ACTION="Push_message_Click_Action";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			JSONObject jsonObject=new JSONObject(intent.getStringExtra("pushmsg"));
			PushMessageManager.getInstance().pushFeedbackActiveAPI(jsonObject.getString("mid"));
			PushMessageManager.getInstance().executePushMessage(context,jsonObject);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

}
