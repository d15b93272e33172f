package com.youku.assistant.common.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.youku.assistant.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Share {
	// 分享窗口
	private static PopupWindow sharePopupWindow = null;
	
	/**
	 * Builds a new popup on every call for the given text and image, and keeps it in a static
	 * field only while it is shown.
	 */
	public static void shareToApp(View view,final String textConten, final String imgRui){
		// Dismissing the earlier popup fires its own listener, which nulls the field, so each call
		// leaves at most one share window open.
		closeShareWindow();
		View content = LayoutInflater.from(view.getContext()).inflate(R.layout.share_window, null);
		ListView shareList = (ListView) content.findViewById(R.id.share_list);
		// 查询可支持的分享应用
		final List<ShareAppInfo> shareAppInfos = getShareApps(view.getContext());
		// 设置适配器
		final ShareWindowAdapter adapter = new ShareWindowAdapter(view.getContext(), shareAppInfos);
		// getShareApps returns null when the package query returns null, so the adapter may
		// receive null instead of an empty list.
		shareList.setAdapter(adapter);
		// 点击事件
		shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // The position indexes the same list given to the adapter, so preferred apps
                // occupy the lowest positions.
                ShareAppInfo linkInfo = (ShareAppInfo) adapter.getItem(position);
                // An explicit component sends the intent straight to the tapped activity and skips
                // the system chooser.
                shareIntent.setComponent(new ComponentName(linkInfo.getPackageName(), linkInfo.getLauncherClassName()));
                // 设置分享类别
                shareIntent.setType("image/*");
                // 设置主题
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
                // 设置文字
                shareIntent.putExtra(Intent.EXTRA_TEXT, textConten);
                // 设置图片
                if(imgRui != null && !"".equals(imgRui)) {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imgRui)));
                }
                // 以新任务启动activity
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The NEW_TASK flag set above lets this start succeed even when the view's context
                // is not an Activity.
                parent.getContext().startActivity(shareIntent);
                // 关闭分享窗口
                closeShareWindow();
            }
			
        });
		// 点击背景时关闭分享窗口
		content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeShareWindow();
            }
        });
		// MATCH_PARENT in both directions makes the inflated layout cover the whole window, so a
		// tap beside the list lands on content and closes the popup; the last argument makes the
		// popup focusable.
		final PopupWindow popup = new PopupWindow(content, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The identity check keeps a late dismiss of an older popup from clearing the
                // field after a newer popup has replaced it.
                if(sharePopupWindow == popup){
                    sharePopupWindow = null;
                }
            }
        });
		sharePopupWindow = popup;
		sharePopupWindow.setFocusable(true);
        sharePopupWindow.setOutsideTouchable(true);
        // On older platform versions PopupWindow dismisses on outside touches and the back key
        // only when it has a background; this empty drawable provides one that draws nothing.
        sharePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 居中显示
        sharePopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * 关闭分享窗口
	 */
	private static void closeShareWindow(){
		// A second call finds the field already nulled by the dismiss listener and does nothing.
		if(sharePopupWindow != null){
			sharePopupWindow.dismiss();
		}
	}
	
	/**
	 * 查询可分享的应用
	 */
	private static List<ShareAppInfo> getShareApps(Context context){
		List<ShareAppInfo> shareAppInfos = new ArrayList<ShareAppInfo>();
		// 设置intent
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setType("image/*");
		
		// 获取上下文packagemanager
		PackageManager mPackageManager = context.getPackageManager();
		// 查找可用的应用
		List<ResolveInfo> mApps = mPackageManager.queryIntentActivities(intent, 0);
		// A null query result makes the method return null rather than an empty list.
		if (mApps == null){
			shareAppInfos = null;
		} else {
			// 遍历可用应用，取得应用名称、类名、图标
			for (ResolveInfo info : mApps){
				// 实例化app信息
				ShareAppInfo shareAppInfo = new ShareAppInfo();
				shareAppInfo.setPackageName(info.activityInfo.packageName);
				shareAppInfo.setLauncherClassName(info.activityInfo.name);
				shareAppInfo.setAppName(info.loadLabel(mPackageManager).toString());
				shareAppInfo.setAppIcon(info.loadIcon(mPackageManager));
				// 将应用添加进列表，优先应用添加到最前
				if (isPreferredDisplay(shareAppInfo)){
					shareAppInfos.add(0, shareAppInfo);
				} else {
					shareAppInfos.add(shareAppInfo);
				}
			}
		}
		return shareAppInfos;
	}
	
	/**
	 * 检查应用是否应该优先显示
	 */
	private static boolean isPreferredDisplay(ShareAppInfo shareAppInfo){
		// 获取应用主类名
		String launcherClassName = shareAppInfo.getLauncherClassName();
		// 优先应用列表
		if ("com.tencent.mm.ui.tools.ShareToTimeLineUI".equals(launcherClassName) ||		//微信朋友圈
			"com.sina.weibo.ComposerDispatchActivity".equals(launcherClassName) ||			// 新浪微博分享器
			"com.qzonex.module.operation.ui.QZonePublishMoodActivity".equals(launcherClassName) ||		// QQ空间
			"com.tencent.mobileqq.activity.JumpActivity".equals(launcherClassName) ||		// QQ
			"com.tencent.mm.ui.tools.ShareImgUI".equals(launcherClassName)) {
			// Only an exact activity class name matches; the package name is not checked, so
			// another activity of the same app keeps its query order.
			return true;
		}
		return false;
	}
}
