/*
 * Plays an intro animation for three diagnosis icons, then sends a diagnosis request for the icon
 * the user taps and opens a detail screen with the parsed result. onResume posts a delayed message
 * to MyHandler. The handler then measures the views (getDiment), starts the fly-out animation
 * (loadingAnim) and sizes the labels (dynamicTextViewLayout). When one animation ends it posts a
 * second message that fades the labels in. A tap in onClick records the chosen label and type, and
 * getData sends the request with the same handler, which parses reply code 0 in handleMessage.
 */
package com.youku.luyoubao.router.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.youku.assistant.R;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.base.WindowActivity;
import com.youku.luyoubao.common.Alert;
import com.youku.luyoubao.network.NetWorkService;
import com.youku.luyoubao.network.Parameter;
import com.youku.luyoubao.router.bean.DetectionMode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterDetectionActivity extends WindowActivity implements
        View.OnClickListener {

    private ImageView mImageNoInternet, mImageCatonInternet, mImagePanel, mImageMakeMoneySmall;
    private int mIconheight, mIconwidth;
    /**
     * Point the icons fly out from: X is half the screen width and Y is the vertical center of the
     * panel view, both set in getDiment.
     */
    private int mpanelPointY, mpanelPointX;
    private int mPanelTop;
    private int mPanelh;
    private int mScreenhw, mScreenh;
    /**
     * The animation codes are negative, so they never match the 0 code that handleMessage treats
     * as a successful reply.
     */
    private static final int LOADING_ANIM = -5;
    /**
     * Diagnosis entries parsed from the reply's "data" field and passed to the detail screen.
     */
    private ArrayList<DetectionMode> data;
    private MyHandler handler;
    /**
     * Lets onResume post the intro animation only once per instance, not on every return to this
     * screen.
     */
    private boolean isfrist;
    private static final int LOADING_TEXT_ANIM = -6;// 动画展示完后添加文字的动画
    private TextView textCatonInternet;
    private TextView textNoInternet;
    private TextView textMakeMoneySmall;
    private boolean isShowNoInternet = false;// 判断无互联网络是否展示
    /**
     * Label and type code of the last tapped item; onClick sets both before the request, and the
     * reply branch of MyHandler reads them to fill the detail intent.
     */
    private String detectionItem;
    private int mode; // 为1时赚钱诊断不可用
    /**
     * Starts as "1"; each tap overwrites it with "1", "2" or "3", the same number sent as the
     * request context.
     */
    private String type = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_router_detection_layout);
        handler = new MyHandler(this);
        // A missing extra gives 0, which keeps the earning item enabled.
        mode = getIntent().getIntExtra("mode",0);
        initView();
    }

    private void initView() {
        mImagePanel = (ImageView) this.findViewById(R.id.router_panel);
        mImageNoInternet = (ImageView) this.findViewById(R.id.internet_no);
        mImageCatonInternet = (ImageView) this.findViewById(R.id.internet_caton);
        mImageMakeMoneySmall = (ImageView) this.findViewById(R.id.make_money_small);
        mImageNoInternet.setOnClickListener(this);
        mImageCatonInternet.setOnClickListener(this);
        mImageMakeMoneySmall.setOnClickListener(this);
        textNoInternet = (TextView) this.findViewById(R.id.internet_no_text);
        textCatonInternet = (TextView) this.findViewById(R.id.internet_caton_text);
        textMakeMoneySmall = (TextView) this.findViewById(R.id.make_money_small_text);
        // The no-internet icon and its label are shown only when the current device's state is not
        // 5; taps on that icon are ignored otherwise.
        isShowNoInternet = Configs.sCurrentDevice.getState()!=5;
    }

    /**
     * Measures the panel and the no-internet icon and derives the panel center; the size of that
     * one icon is reused for all three icons and labels.
     */
    private void getDiment() {
        // (1 << 30) - 1 is the largest size the 30 size bits of a MeasureSpec hold, so with
        // AT_MOST the views measure to their own content size.
        int w = View.MeasureSpec.makeMeasureSpec(
                (1 << 30) - 1, View.MeasureSpec.AT_MOST);
        int h = View.MeasureSpec.makeMeasureSpec(
                (1 << 30) - 1, View.MeasureSpec.AT_MOST);

        mImagePanel.measure(w, h);
        mPanelh = mImagePanel.getMeasuredHeight();
        // getTop reads 0 until layout has placed the view, which is why this runs from the delayed
        // message rather than from onCreate.
        mPanelTop = mImagePanel.getTop();
        DisplayMetrics metric = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        mScreenhw =metric.widthPixels;
        mScreenh=metric.heightPixels;
        mpanelPointX = mScreenhw / 2;
        // Example: a panel 400 px tall whose top is at 100 gives mpanelPointY = 200 + 100 = 300.
        mpanelPointY = mPanelh / 2 + mPanelTop;
        mImageNoInternet.measure(w, h);
        mIconheight = mImageNoInternet.getMeasuredHeight();
        mIconwidth = mImageNoInternet.getMeasuredWidth();
    }   
    /**
     * Builds three 1300 ms overshoot animator sets, each moving an icon from the panel center at
     * 0.3 scale and alpha back to its laid-out spot at full size.
     */
    private void loadingAnim() {

        AnimatorSet animSetcaton = new AnimatorSet();
        animSetcaton.setDuration(1300);
        animSetcaton.setInterpolator( new OvershootInterpolator());
        // The start offset puts the icon's center on mpanelPointY. With top 600, icon height 100
        // and mpanelPointY 300 it starts at -(600 + 50 - 300) = -350, so its center sits at 650 -
        // 350 = 300 before returning to 0.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(mImageCatonInternet, "translationY",
                -(mImageCatonInternet.getTop() + mIconheight/2-mpanelPointY), 0);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(mImageCatonInternet, "translationX",
                mpanelPointX-(mImageCatonInternet.getLeft()+ mIconwidth/2), 0);
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(mImageCatonInternet, "alpha",  0.3f,1.0f);
        ObjectAnimator animator4 = ObjectAnimator.ofFloat(mImageCatonInternet, "scaleX",  0.3f,1.0f);
        ObjectAnimator animator5 = ObjectAnimator.ofFloat(mImageCatonInternet, "scaleY",  0.3f, 1.0f);
        animSetcaton.playTogether(animator1, animator2,animator3,animator4,animator5);
         
        AnimatorSet animSetno= new AnimatorSet();
        animSetno.setDuration(1300);
        animSetno.setInterpolator( new OvershootInterpolator());
        // This icon has no X animation, so it moves only vertically, out of its own column.
        ObjectAnimator animatorno1 = ObjectAnimator.ofFloat(mImageNoInternet, "translationY",
                -(mImageNoInternet.getTop() + mIconheight/2-mpanelPointY), 0);
        ObjectAnimator animatorno3 = ObjectAnimator.ofFloat(mImageNoInternet, "alpha",  0.3f,1.0f);
        ObjectAnimator animatorno4 = ObjectAnimator.ofFloat(mImageNoInternet, "scaleX",  0.3f,1.0f);
        ObjectAnimator animatorno5 = ObjectAnimator.ofFloat(mImageNoInternet, "scaleY",  0.3f, 1.0f);
        animSetno.playTogether(animatorno1,animatorno3,animatorno4,animatorno5);

        AnimatorSet animSetNoMoney = new AnimatorSet();
        animSetNoMoney.setDuration(1300);
        animSetNoMoney.setInterpolator(new OvershootInterpolator());
        ObjectAnimator animatorNoMoney1 = ObjectAnimator.ofFloat(mImageMakeMoneySmall, "translationY",
                -(mImageMakeMoneySmall.getTop() + mIconheight / 2 - mpanelPointY), 0);
        // X starts offset by the gap between this icon's left edge and the no-internet icon's left
        // edge, so it begins in that icon's column rather than at mpanelPointX.
        ObjectAnimator animatorNoMoney2 = ObjectAnimator.ofFloat(mImageMakeMoneySmall, "translationX",
                -(mImageMakeMoneySmall.getLeft()-mImageNoInternet.getLeft()), 0);
        ObjectAnimator animatorNoMoney3 = ObjectAnimator.ofFloat(mImageMakeMoneySmall, "alpha", 0.3f, 1.0f);
        ObjectAnimator animatorNoMoney4 = ObjectAnimator.ofFloat(mImageMakeMoneySmall, "scaleX", 0.3f, 1.0f);
        ObjectAnimator animatorNoMoney5 = ObjectAnimator.ofFloat(mImageMakeMoneySmall, "scaleY", 0.3f, 1.0f);
        animSetNoMoney.playTogether(animatorNoMoney1, animatorNoMoney2, animatorNoMoney3,
                animatorNoMoney4, animatorNoMoney5);
        // Only this set's end triggers the label fade; all three sets have the same duration and
        // start together.
        animSetNoMoney.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                handler.sendEmptyMessage(LOADING_TEXT_ANIM);
                if (mode == 1) {
                    // In mode 1 the icon switches to its disabled image only after its entry
                    // animation finishes.
                    mImageMakeMoneySmall.setImageResource(R.drawable.make_money_small_disenable);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // The no-internet icon is still animated when isShowNoInternet is false, but it stays
        // invisible.
        mImageCatonInternet.setVisibility(View.VISIBLE);
        if(isShowNoInternet){
            mImageNoInternet.setVisibility(View.VISIBLE);
        }
        mImageMakeMoneySmall.setVisibility(View.VISIBLE);
        animSetcaton.start();
        animSetno.start();
        animSetNoMoney.start();
    }

    /**
     * Places each label under its icon by copying the icon's left edge into leftMargin and setting
     * the width to mIconwidth. It depends on getDiment having set that width, so it runs after
     * getDiment.
     */
    private void dynamicTextViewLayout() {
        RelativeLayout.LayoutParams paramsCaton = (RelativeLayout.LayoutParams) textCatonInternet.getLayoutParams();
        paramsCaton.leftMargin = mImageCatonInternet.getLeft();
        paramsCaton.width = mIconwidth;
        textCatonInternet.setLayoutParams(paramsCaton);
        RelativeLayout.LayoutParams paramsNo = (RelativeLayout.LayoutParams) textNoInternet.getLayoutParams();
        paramsNo.leftMargin = mImageNoInternet.getLeft();
        paramsNo.width = mIconwidth;
        textNoInternet.setLayoutParams(paramsNo);
        RelativeLayout.LayoutParams paramsMoney = (RelativeLayout.LayoutParams) textMakeMoneySmall.getLayoutParams();
        paramsMoney.leftMargin = mImageMakeMoneySmall.getLeft();
        paramsMoney.width = mIconwidth;
        textMakeMoneySmall.setLayoutParams(paramsMoney);
    }

    /**
     * Fades the labels in over 700 ms. In mode 1 the earning label stops at 0.5 alpha, matching
     * the disabled image set when its icon animation ends.
     */
    private void TextAnima() {
        textCatonInternet.setVisibility(View.VISIBLE);
        if(isShowNoInternet){
            textNoInternet.setVisibility(View.VISIBLE);
        }
        textMakeMoneySmall.setVisibility(View.VISIBLE);
        ObjectAnimator textCatonAnim = ObjectAnimator.ofFloat(textCatonInternet, "alpha", 0f, 1f);
        textCatonAnim.setDuration(700);
        textCatonAnim.start();
        ObjectAnimator textNoAnim = ObjectAnimator.ofFloat(textNoInternet, "alpha", 0f, 1f);
        textNoAnim.setDuration(700);
        textNoAnim.start();
        if (mode == 1) {
            ObjectAnimator textMoneyAnim = ObjectAnimator.ofFloat(textMakeMoneySmall, "alpha", 0f, 0.5f);
            textMoneyAnim.setDuration(700);
            textMoneyAnim.start();
        } else {
            ObjectAnimator textMoneyAnim = ObjectAnimator.ofFloat(textMakeMoneySmall, "alpha", 0f, 1f);
            textMoneyAnim.setDuration(700);
            textMoneyAnim.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isfrist) {
            isfrist = true;
            // The 300 ms delay runs the measuring and animation step after onResume. By then
            // getTop and getLeft hold laid-out positions rather than 0.
            handler.sendEmptyMessageDelayed(LOADING_ANIM, 300);
        }
    }

    @Override
    public void onClick(View v) {
        // Each branch stores the label and type before sending the request, because the reply
        // handler reads these fields when it opens the detail screen.
        int id = v.getId();
        switch (id) {
            case R.id.internet_no:
                if(isShowNoInternet){
                    detectionItem = getString(R.string.detection_internet_no);
                    type = "1";
                    getData(1);
                }
                break;
            case R.id.internet_caton:
                detectionItem = getString(R.string.detection_internet_caton);
                type = "2";
                getData(2);
                break;
            case R.id.make_money_small:
                // In mode 1 the earning item only shows an explanatory dialog and sends no
                // request.
                if (mode == 1) {
                    showDialog();
                } else {
                    detectionItem = getString(R.string.detection_make_money_small);
                    type = "3";
                    getData(3);
                }
                break;
        }
    }

    private void showDialog() {
        Alert.show(this, "提示", getResources().getString(R.string.detection_ad_disenable_desc), "知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Alert.sendTask is matched by Alert.hideProcess in the reply branches of MyHandler. The item
     * number is sent as the string "context" parameter of the "router.diagnose" call, and the
     * reply is delivered to the shared handler.
     */
    private void getData(int item) { //1,断网  2,卡顿  3,赚钱
        Alert.sendTask(this);
        NetWorkService.getInstance().sendToLYB(Configs.sCurrentDevice, "router.diagnose", handler,
                new Parameter("context", "" + item));
    }

    /**
     * Holds the activity through a WeakReference and skips all handling once it is cleared. Codes
     * -5 and -6 drive the animation, 0 is a reply to parse, and any other code is treated as a
     * failed request.
     */
    class MyHandler extends Handler {
        private final WeakReference<RouterDetectionActivity> wrf;

        public MyHandler(RouterDetectionActivity ac) {
            this.wrf = new WeakReference<RouterDetectionActivity>(ac);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            Activity ac = wrf.get();
            if (ac != null) {
                // result starts at 1, so a reply without a readable integer "result" falls through
                // to the service error toast.
                int result = 1;
                String arrayData = "";
                switch (msg.what) {
                    case LOADING_ANIM:
                        getDiment();
                        loadingAnim();
                        dynamicTextViewLayout();
                        break;
                    case LOADING_TEXT_ANIM:
                        TextAnima();
                        break;
                    case 0:
                        Alert.hideProcess();
                        JSONObject jsonBody = (JSONObject) msg.obj;
                        try {
                            result = jsonBody.getInt("result");
                            if(jsonBody != null && result == 0){
                                // arrayData keeps its initial "" unless result is 0 and "data"
                                // reads as a string.
                                arrayData = jsonBody.getString("data");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (result == 0) {
                            Gson gson = new Gson();
                            if(arrayData ==null){
                                showToast("数据异常，请稍后再试！");
                                break;
                            }
                            data = gson.fromJson(arrayData, new TypeToken<ArrayList<DetectionMode>>() {
                            }.getType());
                            // A "data" value of JSON null parses to null and shows the data error
                            // instead of opening the detail screen.
                            if(data == null){
                                showToast("数据异常，请稍后再试！");
                                break;
                            }
                            // The detail screen receives the tapped item's label, its type code
                            // and the parsed list.
                            Intent intent = new Intent(RouterDetectionActivity.this, DetectionDetailsActivity.class);
                            intent.putExtra("item", detectionItem);
                            intent.putExtra("type", type);
                            intent.putExtra("data", data);
                            RouterDetectionActivity.this.startActivity(intent);
                        }else{
                            showToast("服务异常，请稍后再试！");
                        }
                        break;
                    default:
                        // Any other message code hides the progress and shows the service error,
                        // and no detail screen opens.
                        Alert.hideProcess();
                        showToast("服务异常，请稍后再试！");
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops pending messages, including a delayed LOADING_ANIM or a late reply, so none reach
        // the handler after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
