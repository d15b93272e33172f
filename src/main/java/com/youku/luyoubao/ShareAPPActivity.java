/*
 * Shows a recommend-to-friends screen with two share handlers. Both send the same text through
 * Share.shareTextToWeiXin. The text is read from ConfigManager under "app_share_text", with a
 * built-in fallback message. The handlers differ only in the integer passed: 0 for
 * shareToWeixinFriends and 1 for shareToWeixinTimeLine.
 */
package com.youku.luyoubao;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.base.WindowActivity;
import com.youku.luyoubao.common.share.Share;
import com.youku.luyoubao.manager.ConfigManager;

public class ShareAPPActivity extends WindowActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_share_app);
    ((TextView) findViewById(R.id.title_label)).setText("推荐给朋友");
  }
  
  /**
   * Public with a single View parameter, the signature a layout onClick attribute needs; the
   * clicked view supplies the Context.
   */
  public void shareToWeixinFriends(View v){
    Share.shareTextToWeiXin(v.getContext(), 0, ConfigManager.getInstance().getString("app_share_text", "我正在使用示例路由宝APP，远程管理更方便，赚积分兑好礼，还有更多实用功能，你也快来试试吧：http://router.example/app/download"));
  }
  
  public void shareToWeixinTimeLine(View v){
    Share.shareTextToWeiXin(v.getContext(), 1, ConfigManager.getInstance().getString("app_share_text", "我正在使用示例路由宝APP，远程管理更方便，赚积分兑好礼，还有更多实用功能，你也快来试试吧：http://router.example/app/download"));
  }
}
