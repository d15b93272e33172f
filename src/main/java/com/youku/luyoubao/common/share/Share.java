/*
 * Shows a full-screen popup listing apps that accept a shared image, then sends a URL to whichever
 * app the user taps. shareUrl creates the shared WeChat API handle on first use and fills the list
 * from getShareApps. A tap either hands a webpage message to the WeChat SDK or starts a plain-text
 * ACTION_SEND aimed at the tapped app's component; for WeChat, the tapped activity class picks the
 * timeline or chat scene. The popup and API handle are static, so closeShareWindow acts on the
 * latest popup. shareTextToWeiXin sends plain text through the same handle with no popup.
 */
package com.youku.luyoubao.common.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.youku.assistant.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class Share {

	/**
	 * The same id is used both to create the API handle and to register the app with it.
	 */
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	
	/**
	 * Replaced on every shareUrl call, so it refers only to the most recently built popup.
	 */
	private static PopupWindow sharePopupWindow = null;
	
	/**
	 * Created once with the context of whichever of shareUrl or shareTextToWeiXin runs first, then
	 * reused by both and by shareUrlToWeiXin.
	 */
	private static IWXAPI api = null;
	/**
	 * 分享 url
	 */
	public static void shareUrl(final View parent, final String url, final String title, final String description) {
		// shareUrlToWeiXin calls api without checking it, and it is only reached from a popup
		// built after this block has run.
		if (api == null) {
			api = WXAPIFactory.createWXAPI(parent.getContext(), APP_ID, false);
			api.registerApp(APP_ID);
		}
		
		// A new popup for every share: its click handler holds this share's url, title and description.
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_window, null, false);
			ListView shareList = (ListView) view.findViewById(R.id.share_list);
			// getShareApps returns null, not an empty list, when the package manager query yields
			// null.
			final List<ShareAppInfo> shareAppInfos = getShareApps(parent.getContext());
			final ShareWindowAdapter adapter = new ShareWindowAdapter(parent.getContext(), shareAppInfos);
			shareList.setAdapter(adapter);
			shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The item is read back from the adapter by the clicked position, so list
					// order and adapter contents must stay in step.
					ShareAppInfo appInfo = (ShareAppInfo) adapter.getItem(position);
					String launcher = appInfo.getLauncherClassName();
					// These two class names are the WeChat share activities; both go through the
					// SDK instead of an intent, differing only in scene.
					if ("com.tencent.mm.ui.tools.ShareToTimeLineUI".equals(launcher)) {
						// A fresh bitmap is decoded on each tap because bmpToByteArray recycles it
						// after compressing.
						shareUrlToWeiXin(SendMessageToWX.Req.WXSceneTimeline, url, title, description, 
								BitmapFactory.decodeResource(parent.getResources(), R.drawable.share_to_wx_icon));
					} else if ("com.tencent.mm.ui.tools.ShareImgUI".equals(launcher)) {
						shareUrlToWeiXin(SendMessageToWX.Req.WXSceneSession, url, title, description, 
								BitmapFactory.decodeResource(parent.getResources(), R.drawable.share_to_wx_icon));
					} else {
						Intent shareIntent = new Intent(Intent.ACTION_SEND); 
						shareIntent.setComponent(new ComponentName(appInfo.getPackageName(), appInfo.getLauncherClassName()));
						shareIntent.setType("text/plain");
						 // 设置分享的标题
						shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
						shareIntent.putExtra(Intent.EXTRA_TEXT, title + url);
						// Required when starting an activity from a context that may not be an
						// Activity.
						shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						parent.getContext().startActivity(shareIntent);
					}
					// Runs after every choice, whether the SDK or an intent handled it.
					closeShareWindow();
				}
			});
			// The inflated root fills the screen, so a tap outside the list lands here and
			// dismisses the popup.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeShareWindow();
				}
			});
			sharePopupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, true);
		}
		sharePopupWindow.setFocusable(true);
		sharePopupWindow.setOutsideTouchable(true);
		// PopupWindow needs a background drawable before outside touches and the back key will
		// dismiss it.
		sharePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        sharePopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);  
	}
	
	private static void closeShareWindow() {
		if (sharePopupWindow != null) {
			sharePopupWindow.dismiss();
		}
	}
	
	private static List<ShareAppInfo> getShareApps(Context context){  
	    List<ShareAppInfo> mApps = new ArrayList<ShareAppInfo>();
	    
	    Intent intent=new Intent(Intent.ACTION_SEND);
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.setType("image/*");
	    
	    PackageManager pManager = context.getPackageManager();
	    List<ResolveInfo> reslist = pManager.queryIntentActivities(intent, 0);
	    // Returns null here, while an empty query result gives an empty list.
	    if(reslist == null) {
	    	return null; 
	    }
	    Intent textIntent = new Intent(Intent.ACTION_SEND);
	    textIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    textIntent.setType("text/plain");
	    // Queried once up front so handlesText can check each image target against it without
	    // repeating the query.
	    List<ResolveInfo> textList = pManager.queryIntentActivities(textIntent, 0);
	    
	    for(ResolveInfo ri:reslist){  
	    	// Only the WeChat entries are sent through the SDK; every other target receives text.
	    	if (!"com.tencent.mm.ui.tools.ShareToTimeLineUI".equals(ri.activityInfo.name)
	    			&& !"com.tencent.mm.ui.tools.ShareImgUI".equals(ri.activityInfo.name)
	    			&& !handlesText(textList, ri)) {
	    		continue;
	    	}
	    	ShareAppInfo appInfo = new ShareAppInfo();
	        appInfo.setPackageName(ri.activityInfo.packageName);
	        appInfo.setLauncherClassName(ri.activityInfo.name);
	        appInfo.setAppName(ri.loadLabel(pManager).toString());
	        appInfo.setAppIcon(ri.loadIcon(pManager));
	        // Non-preferred apps keep discovery order at the tail.
	        if (isPreferredDisplay(appInfo)) {
	        	mApps.add(0, appInfo);
	        } else {
	        	mApps.add(appInfo);
	        }
	    }   
	    return mApps;  
	}   
    
    /**
     * A target counts as handling text only if both its package and activity class appear in the
     * text/plain results; a null list means no match.
     */
    private static boolean handlesText(List<ResolveInfo> textList, ResolveInfo ri) {
    	if (textList == null) {
    		return false;
    	}
    	for (ResolveInfo t : textList) {
    		if (t.activityInfo.packageName.equals(ri.activityInfo.packageName)
    				&& t.activityInfo.name.equals(ri.activityInfo.name)) {
    			return true;
    		}
    	}
    	return false;
    }

    /**
     * Five launcher class names are preferred, including both WeChat entries; any other class
     * returns false.
     */
    private static boolean isPreferredDisplay(ShareAppInfo appInfo) {
    	String launcher = appInfo.getLauncherClassName();
    	return "com.tencent.mm.ui.tools.ShareToTimeLineUI".equals(launcher)
    			|| "com.sina.weibo.ComposerDispatchActivity".equals(launcher)
    			|| "com.qzonex.module.operation.ui.QZonePublishMoodActivity".equals(launcher)
    			|| "com.tencent.mobileqq.activity.JumpActivity".equals(launcher)
    			|| "com.tencent.mm.ui.tools.ShareImgUI".equals(launcher);
    }

	/**
	 * Wraps the URL in a webpage object with title, description and a PNG thumbnail, then sends it
	 * to the given scene; the thumbnail bitmap is recycled in the process.
	 */
	private static void shareUrlToWeiXin(int scene, String url, String title, String description, Bitmap thumb) {
		WXWebpageObject webpage = new WXWebpageObject();  
		webpage.webpageUrl = url;  
		WXMediaMessage msg = new WXMediaMessage(webpage);  
		msg.title = title;  
		msg.description = description;  
		msg.thumbData = bmpToByteArray(thumb, true);  
	
		SendMessageToWX.Req req = new SendMessageToWX.Req();  
		req.transaction = buildTransaction("webpage");  
		req.message = msg;  
		req.scene = scene;  
		api.sendReq(req);
	}
	
	/**
	 * 分享文字
	 * @param context
	 * @param scene SendMessageToWX.Req.WXSceneSession 对话 或 SendMessageToWX.Req.WXSceneTimeline 朋友圈
	 * @param text
	 */
	public static void shareTextToWeiXin(Context context, int scene, String text) {
		// Initialised here too, so text can be shared without shareUrl ever having run.
		if (api == null) {
			api = WXAPIFactory.createWXAPI(context, APP_ID, false);
			api.registerApp(APP_ID);
		}
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;
		
		WXMediaMessage msg = new WXMediaMessage(textObj); 
		// The text is also used as the message description.
		msg.description = text;
		
		SendMessageToWX.Req req = new SendMessageToWX.Req(); 
		req.transaction = buildTransaction("text"); 
		req.message = msg; 
		req.scene = scene; 
		api.sendReq(req); 
	}
	
	/**
	 * Compresses to PNG, where the quality argument of 100 has no effect on a lossless format.
	 * With needRecycle true the caller's bitmap is recycled and must not be drawn afterwards.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {    
		ByteArrayOutputStream output = new ByteArrayOutputStream();  
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);  
		if (needRecycle) {  
		bmp.recycle();  
		}  
		  
		// The bytes are taken before close; closing a ByteArrayOutputStream does not discard them.
		byte[] result = output.toByteArray();  
		try {  
		output.close();  
		} catch (Exception e) {  
			e.printStackTrace();  
		}  
		  
		return result;  
	}
	
	/**
	 * Appends the current time in milliseconds to the type, e.g. "text" at 12345 ms gives
	 * "text12345"; a null type yields the millis alone.
	 */
	private static String buildTransaction(final String type) {  
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
}
