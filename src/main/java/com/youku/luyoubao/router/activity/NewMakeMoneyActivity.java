/*
 * Shows the current router's earning mode and the upload bandwidth it may use, lets the user
 * change both, and runs an upload speed test. onCreate reads custom flags, builds and positions
 * the views, then asks the cloud for the current settings. requestHandler passes the reply to
 * parseData, which fills makemode, and 600 ms later refreshView draws the scale, selects a mode
 * row and fills the fixed-income bar. The speed test is a message loop: speedStartHandler starts
 * it and schedules each poll, and speedCheckHandler reads progress, jitters the scale and finally
 * stores upspeedLYB. Saving sends the selected mode, upspeedLYB and the scale value upspeedUser
 * through setMode to SetHandler. The handlers pass no values to each other; they share the
 * activity's fields.
 */
package com.youku.luyoubao.router.activity;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.base.WindowActivity;
import com.youku.luyoubao.common.Alert;
import com.youku.luyoubao.manager.APPLocalConfigManager;
import com.youku.luyoubao.manager.ConfigManager;
import com.youku.luyoubao.manager.SystemManager;
import com.youku.luyoubao.model.YoukuRouter;
import com.youku.luyoubao.model.YoukuRouterMakeMode;
import com.youku.luyoubao.network.NetWorkService;
import com.youku.luyoubao.network.Parameter;
import com.youku.luyoubao.util.DimensUtils;
import com.youku.luyoubao.view.ScalLayout;
import com.youku.luyoubao.youcoin.YouCoinWebActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ScalLayout.BubbleListener so the scale reports each chosen value to
 * refreshBubbleView. As View.OnClickListener it handles three views: the speed test button, the
 * bottom fixed-income bar and the advanced setting title button.
 */
public class NewMakeMoneyActivity extends WindowActivity implements ScalLayout.BubbleListener, View.OnClickListener {
    private ScalLayout swiplayout;
    private TextView textViewQiPao;
    private TextView FixedTextHint;
    private TextView SetFixedTextHint;
    private TextView bindwidthtext;
    /**
     * Holds the mode rows of layouMode except child 0, so views.get(k) is child k+1. It is cleared
     * and refilled on each dynamicMakeMoneyView call, so it never holds duplicates.
     */
    private ArrayList<LinearLayout> views = new ArrayList<LinearLayout>();
    private TextView Fixedtext;
    private RelativeLayout layoutBottom;
    private LinearLayout layouMode;
    private LinearLayout bindwidth;
    private ImageView MakeMoneyJampanView;
    private TextView advancedSetting;
    /**
     * Holds the label text of the highlighted mode row. ModeStringToint turns it into the
     * use_model number sent to the server, and setMode(boolean, LinearLayout) uses it to show or
     * hide the advanced setting button.
     */
    private String modeStr;
    private RelativeLayout layoutTitle;
    /**
     * Counts the in-progress check replies of the current speed test; speedCheckHandler aborts the
     * test once it passes 15.
     */
    private int timeCount;
    /**
     * Counts consecutive check replies with both progress and upspeed at 0; any other reply resets
     * it to 0.
     */
    private int continuousResultIs0;
    /**
     * Holds the upload value from the last finished speed test, in the units the router reports
     * (dividing by 1024*1024 gives the Mbps shown). It stays 0 until a test reaches progress 100,
     * and setMode sends it as speedtest_upload.
     */
    private long upspeedLYB;
    /**
     * Holds the bandwidth picked on the scale, converted back from Mbps by multiplying by
     * 1024*1024; sent as device_upload.
     */
    private long upspeedUser = 0;
    private ImageView imagePiont;
    private RelativeLayout coverTitle;
    private View layoutCoverTitle;
    private View layoutCoverContent;
    private View layoutCoverBottom;
    private LinearLayout detectionBtn;
    private TextView btnText;
    private LinearLayout.LayoutParams params;
    private boolean isSetPause = true;
    /**
     * Shown when the user taps the pause row but pausing is not allowed. The two texts below are
     * confirmation messages that clickSaveData picks from by fixed state.
     */
    private static final String NOT_PAUSE = "您已参加固定收益，一天只能暂停一次。";
    private static final String MAKEMODE_PAUSE = "路由器将关闭赚钱功能两小时，为保障您的收益，两小时后将恢复到之前的赚钱模式。";
    private static final String FIXED_PAUSE = "路由器将关闭赚钱功能两小时，为保障您的收益，两小时后将恢复到之前的赚钱模式。参加固定收益的路由宝一天只能关闭一次。";
    private SystemManager mSystemManager;
    private String isband;
    /**
     * Request code for the advanced settings screen. onActivityResult only reads that screen's
     * extras when the returned result code is RESULT_CODE.
     */
    private static final int REQUEST_CODE = 500;
    private static final int RESULT_CODE = 200;
    private YoukuRouterMakeMode makemode = new YoukuRouterMakeMode();
    private String fromActivity;
    /**
     * Stays -1 until advanced settings returns. SetHandler compares this value and Autoadjustmode
     * with the saved mode to decide whether to send the timed-mode call.
     */
    private int AutoadjustSwich = -1;

    private ImageView arrowTo;
    private int Autoadjustmode = -1;
    private RelativeLayout prarentView;
    private ImageView clicerCover;
    private ImageView gustureCover;
    private LinearLayout allCover;
    private TextView textCover;
    private FrameLayout content;
    private String wifiname;
    private String wifiproto;

    private LinearLayout scal_piont_layout;
    public static final int RESULT_CODE_LOGIN = 400;
    /**
     * Holds the latest measured speed in Mbps, rounded to one decimal. It is the centre of the
     * random jitter and the value the scale settles on.
     */
    private float baseNum;
    /**
     * Stays true while a speed test runs; onBackPressed refuses to leave during that time.
     */
    private boolean ischeckSpeed;
    /**
     * Set by getCustomInfo before initView runs. When true, initView hides the bottom fixed-income
     * layout.
     */
    private boolean ishidefixed;
    /**
     * Ensures only one -3 jitter loop is started per speed test; onClick resets it when a new test
     * starts.
     */
    private boolean issenddelay;

    private String fialtext = "您的网络似乎有点问题，请检查网络连接或稍后再试";
    /**
     * Keeps the -3 jitter loop rescheduling itself. It is cleared when the test completes or
     * fails, which ends the loop.
     */
    private boolean isrefreshScalView = true;
    private Random random = new Random();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_make_money);
        getCustomInfo();
        initView();
        requestData();
    }

    /**
     * Shows the progress alert and asks the cloud for this device's upload settings. The reply
     * goes to requestHandler, which hides the alert. Configs.sCurrentDevice must be set, because
     * its peer id is read here.
     */
    private void requestData() {
        Alert.sendTask(this);
        NetWorkService.getInstance().send(
                ConfigManager.getInstance().getString("api_yun_lyb_getupspeed", null), "1", requestHandler,
                new Parameter("from", "app"),
                new Parameter("pid", Configs.sCurrentDevice.getPeerid()));
    }


    /**
     * Looks up the views and wires their listeners. It places the dot and the bubble relative to
     * the scale using unspecified measurements, because no layout pass has run yet in onCreate.
     * Then it lays out the mode rows with no selection.
     */
    void initView() {

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        int height = metric.heightPixels;

        mSystemManager = SystemManager.getInstance();
        fromActivity = getIntent().getStringExtra("from");
        wifiname = getIntent().getStringExtra("wifiname");
        wifiproto = getIntent().getStringExtra("wifiproto");
        params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        layoutTitle = (RelativeLayout) findViewById(R.id.title_lay);
        coverTitle = (RelativeLayout) findViewById(R.id.cover_title);
        TextView title = (TextView) findViewById(R.id.title_label);
        title.setText("赚钱模式");
        TextView title2 = (TextView) findViewById(R.id.title_label2);
        title2.setText("赚钱模式");
        advancedSetting = (TextView) findViewById(R.id.title_save);
        advancedSetting.setText("高级设置");
        advancedSetting.setVisibility(View.VISIBLE);
        advancedSetting.setOnClickListener(this);
        // Taps are ignored until requestHandler receives any reply, because the editable data is
        // not known before then.
        advancedSetting.setClickable(false);
        layouMode = (LinearLayout) findViewById(R.id.layou_mode);

        bindwidth = (LinearLayout) findViewById(R.id.bindwidth);
        bindwidthtext = (TextView) findViewById(R.id.bindwidthtext);
        MakeMoneyJampanView = (ImageView) findViewById(R.id.line);
        swiplayout = (ScalLayout) findViewById(R.id.layout);
        // From now on the scale calls refreshBubbleView whenever its value changes.
        swiplayout.setListener(this);
        imagePiont = (ImageView) findViewById(R.id.yuan);
        textViewQiPao = (TextView) findViewById(R.id.qipao);
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) imagePiont
                .getLayoutParams();
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        swiplayout.measure(w, h);
        imagePiont.measure(w, h);
        // Puts the dot at the bottom of the scale. The margin is the scale height minus the dot
        // height; before layout getTop() still reads 0, so it adds nothing.
        imageParams.topMargin = swiplayout.getMeasuredHeight()
                - imagePiont.getMeasuredHeight() - imagePiont.getTop();
        imagePiont.setLayoutParams(imageParams);

        LinearLayout.LayoutParams textViewQiPaoLarams = (LinearLayout.LayoutParams) textViewQiPao
                .getLayoutParams();
        textViewQiPao.measure(w, h);
        w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        textViewQiPao.measure(w, h);
        // Puts the bubble just below the scale's measured height. The same measurement pass is
        // repeated with fresh specs before the height is read.
        textViewQiPaoLarams.topMargin = swiplayout.getMeasuredHeight()
                + textViewQiPao.getTop();
        textViewQiPao.setLayoutParams(textViewQiPaoLarams);


        detectionBtn = (LinearLayout) findViewById(R.id.btn_detection);
        detectionBtn.setOnClickListener(this);
        btnText = (TextView) findViewById(R.id.check_btn);
        layoutCoverTitle = findViewById(R.id.layout_cover_title);
        layoutCoverContent = findViewById(R.id.layout_cover_content);
        layoutCoverBottom = findViewById(R.id.layout_cover_bottom);
        layoutBottom = (RelativeLayout) findViewById(R.id.layout_bottom);
        layoutBottom.setOnClickListener(this);
        Fixedtext = (TextView) findViewById(R.id.fixed_text);
        FixedTextHint = (TextView) findViewById(R.id.fixed_text_hint);
        SetFixedTextHint = (TextView) findViewById(R.id.set_fixed_text_hint);
        arrowTo = (ImageView) findViewById(R.id.arrowto);
        allCover = (LinearLayout) findViewById(R.id.all_cover);
        clicerCover = (ImageView) findViewById(R.id.yuan_cover);
        gustureCover = (ImageView) findViewById(R.id.gusture_cover);
        textCover = (TextView) findViewById(R.id.text_cover);
        content = (FrameLayout) findViewById(R.id.content);
        scal_piont_layout = (LinearLayout) findViewById(R.id.scal_piont_layout);

        // Index -1 matches no row, so every row is shown unselected. refreshView calls this again
        // with the real mode once data arrives.
        dynamicMakeMoneyView(1, -1);
        changeViewPosition();
        // With the fixed-income bar hidden, setPositionBottom moves both side columns to 40dp.
        // This runs after changeViewPosition, so it overrides the margins set there.
        if (ishidefixed) {
            LinearLayout bottomlayout = (LinearLayout) findViewById(R.id.bottom_layout);
            bottomlayout.setVisibility(View.GONE);
            setPositionBottom();
        }
    }


    /**
     * Takes a View so it can serve as a click handler. Only the pause label asks for confirmation
     * first: fixed states 3 and 4 get the text that adds the once-a-day limit, and every other
     * state gets the plain two-hour text. Any other label saves at once.
     */
    public void clickSaveData(View v) {
        if (modeStr.equals("暂停")) {
            if (makemode.getFixedState() == 3 || makemode.getFixedState() == 4) {
                Alert.show(this, "提示",
                        FIXED_PAUSE,
                        "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setMode();
                                dialog.dismiss();
                            }
                        });
            } else {
                Alert.show(this, "提示",
                        MAKEMODE_PAUSE,
                        "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setMode();
                                dialog.dismiss();
                            }
                        });
            }
        } else {
            setMode();
        }
    }

    /**
     * Sends the save request: the device peer id, the last test result upspeedLYB (0 if no test
     * finished), the mode number from the label, and the scale value upspeedUser. For example,
     * label "平衡" is sent as use_model 2. The reply goes to SetHandler.
     */
    private void setMode() {
        Alert.sendTask(this);
        NetWorkService.getInstance().send(
                ConfigManager.getInstance()
                        .getString("api_yun_lyb_setupspeed", null), "1", SetHandler, new Parameter("from", "app"),
                new Parameter("pid", Configs.sCurrentDevice.getPeerid()),
                new Parameter("speedtest_upload", upspeedLYB),
                new Parameter("use_model", ModeStringToint(modeStr)),
                new Parameter("device_upload", upspeedUser));

    }


    @Override
    public void backBtnClickHandle(View v) {
        // Uses Myfinish instead of a plain finish so the return to RouterActivity is handled.
        Myfinish();
    }

    public void ClickTitle(View v) {
    }

    public void clickCoverContent(View v) {

    }

    public void clickCoverBottom(View v) {
    }

    /**
     * Positions and wires the mode rows. mode 1 shows all rows; mode 2 is the fixed-income layout.
     * index is the child position in layouMode to highlight, as produced by modeToindex. Row
     * margins come from the measured line image: scalOne is a quarter of its height (integer
     * division before the cast). For example, height 400, row height 80 and bandwidth box 40 give
     * scalOne 100 and offset 10. The first row then gets 100-40-40-10 = 10 and the others get
     * 100-80-10 = 10.
     */
    private void dynamicMakeMoneyView(int mode, int index) {

        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        MakeMoneyJampanView.measure(w, h);
        int height = MakeMoneyJampanView.getMeasuredHeight();
        LinearLayout layoutItem = (LinearLayout) findViewById(R.id.mode_one);
        layoutItem.measure(w, h);
        int modeItem = layoutItem.getMeasuredHeight();
        bindwidth.measure(w, h);
        int bindwidthheight = bindwidth.getMeasuredHeight();
        int top;
        float scalOne = (float) (height / 4);
        float offset = (float) (modeItem / 8);
        // Clearing first lets both initView and refreshView call this without duplicate entries;
        // each call also replaces every row's click listener.
        views.clear();
        final int count = layouMode.getChildCount();
        for (int i = 0; i < count; i++) {
            LinearLayout layout = (LinearLayout) layouMode.getChildAt(i);
            {
                // Child 0 is neither positioned nor added to views, so only children 1 and up act
                // as mode rows.
                if (i != 0) {

                    views.add(layout);
                    if (i == 1) {
                        top = (int) (scalOne - (float) (modeItem / 2) - (float) (bindwidthheight) - offset);
                    } else {
                        top = (int) (scalOne - (float) modeItem - offset);
                    }
                    LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) layout
                            .getLayoutParams();
                    layout.setVisibility(View.VISIBLE);
                    layoutParams.topMargin = top;
                    layout.setLayoutParams(layoutParams);

                    // Highlights the requested row and takes its current label into modeStr. In
                    // mode 2 this label may be corrected below after the row is relabelled.
                    if (index == i) {
                        ImageView image1 = (ImageView) layout.getChildAt(0);
                        TextView image2 = (TextView) layout.getChildAt(1);
                        image1.setImageResource(R.drawable.make_mode_left_check);
                        image2.setBackgroundResource(R.drawable.make_mode_right_check);
                        image2.setTextColor(Color.parseColor("#ee7601"));
                        modeStr = image2.getText().toString();
                    }
                    layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LinearLayout layoutitem = (LinearLayout) v;
                            TextView image2 = (TextView) layoutitem.getChildAt(1);
                            // Pause is refused when the fixed state is neither 1 nor 2 and the
                            // server does not report device_can_block as 1. Otherwise the clicked
                            // row is found by view id, so every row needs a distinct id for
                            // exactly one to be highlighted.
                            if (image2.getText().toString().equals("暂停") && (makemode.getFixedState() != 1
                                    && makemode.getFixedState() != 2) && makemode.getDevice_can_block() != 1) {
                                Alert.show(NewMakeMoneyActivity.this, "提示",
                                        NOT_PAUSE,
                                        "确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        });
                            } else {
                                for (int i = 0; i < views.size(); i++) {
                                    LinearLayout layout = views.get(i);
                                    if (v.getId() == layout.getId()) {
                                        setMode(true, layout);
                                    } else {
                                        setMode(false, layout);
                                    }
                                }
                            }
                        }
                    });

                }
            }
        }
        // Needs at least three rows. views.get(1) (child 2) is relabelled, while children 1 and 3
        // are hidden and made unclickable. On the first mode-2 call, modeStr was read before the
        // relabel and held the old text, so it is overwritten when index is 2.
        if (mode == 2) {
            // fixed income: only the middle item stays, relabelled
            LinearLayout l1 = views.get(0);
            LinearLayout l2 = views.get(2);
            LinearLayout l3 = views.get(1);
            TextView textView = (TextView) l3.getChildAt(1);
            textView.setText("固定收益");
            l1.setVisibility(View.INVISIBLE);
            l2.setVisibility(View.INVISIBLE);
            l1.setClickable(false);
            l2.setClickable(false);
            if (index == 2) {
                modeStr = "固定收益";
            }
        }
    }

    /**
     * Styles a single row. Named like the network setMode() but only changes views and modeStr.
     * Only a pressed row updates modeStr. The advanced setting button then hides for the
     * fixed-income and pause labels and shows for the other labels.
     */
    private void setMode(boolean ispress, LinearLayout layout) {
        ImageView image1 = (ImageView) layout.getChildAt(0);
        TextView image2 = (TextView) layout.getChildAt(1);
        if (ispress) {
            image1.setImageResource(R.drawable.make_mode_left_check);
            image2.setBackgroundResource(R.drawable.make_mode_right_check);
            image2.setTextColor(Color.parseColor("#ee7601"));
            modeStr = image2.getText().toString();
        } else {
            image1.setImageResource(R.drawable.make_mode_left);
            image2.setBackgroundResource(R.drawable.make_mode_right);
            image2.setTextColor(Color.parseColor("#ffffff"));
        }
        if (modeStr != null) {
            if (modeStr.equals("固定收益") || modeStr.equals("暂停")) {
                advancedSetting.setVisibility(View.GONE);
            } else {
                advancedSetting.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    public void refreshBubbleView(int top, final String scale) {
        textViewQiPao.setVisibility(View.INVISIBLE);

        int textTop = top - textViewQiPao.getTop();
        // params is the single LinearLayout.LayoutParams created in initView; it replaces the
        // bubble's own params on every update.
        params.topMargin = top;
        textViewQiPao.setLayoutParams(params);
        textViewQiPao.setVisibility(View.VISIBLE);
        textViewQiPao.clearAnimation();
        ObjectAnimator animator = ObjectAnimator.ofFloat(textViewQiPao, "translationY",
                new float[]{-textTop, 0});
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(300);
        animator.start();
        textViewQiPao.setText("" + scale);
        bindwidthtext.setText(scale + "Mbps");
        float upspeedtemp = Float.parseFloat(scale);
        upspeedUser = (long) (upspeedtemp * 1024 * 1024);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_detection:
                // Starts a test: covers the screen and blocks the button, marks the test running,
                // re-arms the jitter loop, and asks the router to start testing. The reply goes to
                // speedStartHandler.
                isSpeedCheck(true);
                ischeckSpeed = true;
                isrefreshScalView = true;
                issenddelay = false;
                netWorkService.sendToLYB(
                        Configs.sCurrentDevice,
                        "router.testspeed",
                        speedStartHandler,
                        new Parameter("context", "start"));
                break;
            case R.id.layout_bottom:
                // Wi-Fi name and WAN protocol passed in the intent skip the router query. Without
                // both of them, getWiFiInfo fetches them first and then continues to getBindInfo.
                if (wifiname != null && wifiproto != null) {
                    getBindInfo();
                } else {
                    getWiFiInfo();
                }
                break;
            case R.id.title_save:
                Intent intent = new Intent(NewMakeMoneyActivity.this, MakeMoneyAdvancedSettingActivity.class);
                int setswitch = makemode.getAutoadjustSwich();
                // With auto-adjust on, the saved period and default mode go along with the current
                // label. Otherwise only the switch and a label are sent, and "激进" stands in when
                // modeStr is null or empty.
                if (setswitch == 1) {

                    intent.putExtra("switch", setswitch);
                    intent.putExtra("start", makemode.getAutoadjust_period_begin());
                    intent.putExtra("end", makemode.getAutoadjust_period_end());
                    intent.putExtra("deflue_mode", makemode.getAutoadjustuse_model());
                    intent.putExtra("user_mode", modeStr);
                } else {
                    intent.putExtra("switch", setswitch);
                    intent.putExtra("user_mode", ((modeStr != null && !"".equals(modeStr)) ? modeStr : "激进"));
                }

                startActivityForResult(intent, REQUEST_CODE);
                break;
            default:
                break;
        }
    }
    /**
     * Handles the router's reply to the start command (what 0), and the delayed -3 messages that
     * trigger each next poll. Any failure is passed on as -10 to speedCheckHandler, whose default
     * branch runs the error path.
     */
    private Handler speedStartHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                JSONObject rsp = (JSONObject) msg.obj;
                try {
                    int result = rsp.getInt("result");
                    if (0 == result) {
                        // A fresh start resets both abort counters before the first poll.
                        timeCount = 0;
                        continuousResultIs0 = 0;
                        netWorkService.sendToLYB(
                                Configs.sCurrentDevice,
                                "router.testspeed",
                                speedCheckHandler,
                                new Parameter("context", "check"));

                    } else {
                        speedCheckHandler.sendEmptyMessage(-10);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    speedCheckHandler.sendEmptyMessage(-10);
                }
            } else if (msg.what == -3) {
                ischeckSpeed = true;
                netWorkService.sendToLYB(
                        Configs.sCurrentDevice,
                        "router.testspeed",
                        speedCheckHandler,
                        new Parameter("context", "check"));
            } else {
                speedCheckHandler.sendEmptyMessage(-10);
            }
        }
    };


    /**
     * true shows the covers over title, content and bottom and disables the button while a test
     * runs; false restores the normal title and relabels the button for a retest.
     */
    private void isSpeedCheck(boolean b) {
        if (b) {
            btnText.setText("检测中...");
            detectionBtn.setClickable(false);
            layoutCoverTitle.setVisibility(View.VISIBLE);
            layoutCoverContent.setVisibility(View.VISIBLE);
            layoutCoverBottom.setVisibility(View.VISIBLE);
            coverTitle.setVisibility(View.VISIBLE);
            layoutTitle.setVisibility(View.GONE);
        } else {
            btnText.setText("重新检测");
            detectionBtn.setClickable(true);
            layoutCoverTitle.setVisibility(View.GONE);
            layoutCoverContent.setVisibility(View.GONE);
            layoutCoverBottom.setVisibility(View.GONE);
            coverTitle.setVisibility(View.GONE);
            layoutTitle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Drives the speed test display. -3 is a 400 ms jitter tick, -4 settles the scale on the final
     * value, -6 shows the first-time guide, -11 reports failure, and 0 is a poll reply. Any other
     * code, including -10, schedules -11 after 400 ms and stops the loop and the running flag.
     */
    private Handler speedCheckHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -3:
                    // jitter the scale around the measured value while the test runs
                    swiplayout.setDefultNum(MadeRandomNum(), false);
                    if (isrefreshScalView) {
                        speedCheckHandler.sendEmptyMessageDelayed(-3, 400);
                    }
                    break;
                case -4:
                    // Snaps the final reading to the nearest scale value, then shows the guide 400
                    // ms later.
                    swiplayout.setDefultNum(swiplayout.NearScalSpeed(baseNum), true);
                    speedCheckHandler.sendEmptyMessageDelayed(-6, 400);
                    break;
                case -6:

                    // The local flag makes the guide cover appear only after the first finished
                    // test on this install. The view positions it needs are known by then.
                    if (!APPLocalConfigManager.getInstance().getBoolean("newfaction_makemoney", false)) {
                        APPLocalConfigManager.getInstance().setConfig("newfaction_makemoney", true);
                        isShowAllCover(true);
                    }

                    break;
                case -11:
                    // Resets the scale to 0 and unlocks the screen so the user can retry.
                    swiplayout.setDefultNum(0, false);
                    showToast("测速异常，请稍后再试！");
                    isSpeedCheck(false);
                    break;
                case 0:
                    JSONObject jo = (JSONObject) msg.obj;
                    try {
                        int result = jo.getInt("result");
                        if (result == 0) {
                            jo = jo.getJSONObject("data");
                            int progress = jo.getInt("progress");
                            long upspeed = jo.getLong("upspeed");
                            // Converts the raw value to Mbps with one decimal. For example,
                            // 5242880 becomes 5.0 and is stored in baseNum as 5.0.
                            float upspeedTemp = (float) upspeed / 1024 / 1024;
                            String temp = String.format("%.1f", upspeedTemp);
                            if (temp != null && !"".equals(temp)) {
                                // An in-progress reply with a nonzero speed moves the jitter
                                // centre. Only the first such reply starts the -3 loop, because
                                // issenddelay stays set after it.
                                if (progress > 0 && progress != 100 && upspeed != 0) {
                                    isrefreshScalView = true;
                                    baseNum = Float.valueOf(temp);
                                    if (!issenddelay) {
                                        issenddelay = true;
                                        speedCheckHandler.sendEmptyMessage(-3);
                                    }
                                } else if (progress == 100) {
                                    // At 100 the jitter loop stops and the running flag clears.
                                    // The final snap follows 400 ms later.
                                    baseNum = Float.valueOf(temp);
                                    isrefreshScalView = false;
                                    ischeckSpeed = false;
                                    speedCheckHandler.sendEmptyMessageDelayed(-4, 400);

                                }
                            }


                            if (progress < 100) {
                                // Checked before counting, so the 17th in-progress reply (about 48
                                // s of polling) or the 6th zero reply in a row aborts the test
                                // with -10.
                                if (timeCount > 15 || continuousResultIs0 >= 5) {
                                    speedCheckHandler.sendEmptyMessage(-10);
                                } else {
                                    timeCount++;
                                    if (progress == 0 && upspeed == 0) {
                                        continuousResultIs0++;
                                    } else {
                                        continuousResultIs0 = 0;
                                    }
                                    speedStartHandler.sendEmptyMessageDelayed(-3, 3000);
                                }
                            } else {
                                // Progress 100 or more ends the test. The covers go away at once,
                                // and the raw reading is kept for the next save.
                                isSpeedCheck(false);
                                upspeedLYB = upspeed;
                            }
                        } else {
                            speedCheckHandler.sendEmptyMessage(-10);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        speedCheckHandler.sendEmptyMessage(-10);
                    }
                    break;
                default:
                    speedCheckHandler.sendEmptyMessageDelayed(-11, 400);
                    isrefreshScalView = false;
                    ischeckSpeed = false;
                    break;
            }
        }

    };

    /**
     * Handles the initial settings request. The alert hides and the advanced button becomes
     * clickable on every reply. Code 0 parses the data and refreshes 600 ms later. A server error
     * code shows the server's text, and the dialog closes the screen. A JSON error, an empty body
     * or what 1 shows the dot at 0 after 600 ms and the generic failure dialog.
     */
    private Handler requestHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Alert.hideProcess();
            advancedSetting.setClickable(true);
            switch (msg.what) {
                case -4:
                    imagePiont.setVisibility(View.VISIBLE);
                    textViewQiPao.setVisibility(View.VISIBLE);
                    swiplayout.setDefultNum(0, false);
                    break;
                case -3:

                    refreshView();
                    break;
                case 0:
                    if (null != msg.obj) {
                        String data = (String) msg.obj;
                        try {
                            JSONObject rsp = new JSONObject(data);
                            int code = rsp.getInt("code");
                            if (0 == code) {
                                // A JSONException thrown inside parseData also lands in the catch
                                // below, so incomplete data is treated as a network failure.
                                parseData(rsp.getJSONObject("data"));
                                requestHandler.sendEmptyMessageDelayed(-3, 600);
                            } else {
                                loadingDataFail(rsp.getString("text"));

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            requestHandler.sendEmptyMessageDelayed(-4, 600);
                            loadingDataFail(fialtext);
                        }
                    } else {
                        requestHandler.sendEmptyMessageDelayed(-4, 600);
                        loadingDataFail(fialtext);
                    }
                    break;
                case 1:
                    requestHandler.sendEmptyMessageDelayed(-4, 600);
                    loadingDataFail(fialtext);
                    break;
            }
        }

    };

    /**
     * Copies the upload and fixed-income fields into makemode. When the fixed state is neither 1
     * nor 2 and the current mode is not 0 (pause), both mode fields are forced to 3, so
     * refreshView selects the relabelled fixed-income row. Only the first auto-adjust entry is
     * read; an empty array leaves the switch value unchanged.
     */
    private void parseData(JSONObject jsonObj) throws JSONException {
        if (jsonObj == null) {
            showToast("数据异常");
            return;
        }

        JSONObject upload = jsonObj.getJSONObject("upload");
        makemode.setDevice_upload(upload.getLong("device_upload"));
        makemode.setUse_model(upload.getInt("use_model"));
        makemode.setCurrent_use_model(upload.getInt("current_use_model"));
        makemode.setDevice_upload_changeable(upload.getInt("device_upload_changeable"));
        makemode.setDevice_today_blocked(upload.getInt("device_today_blocked"));
        makemode.setDevice_today_block_ts(upload.getInt("device_today_block_ts"));
        makemode.setDevice_can_block(upload.getInt("device_can_block"));
        JSONArray autoadjust = upload.getJSONArray("autoadjust");
        if (autoadjust != null && autoadjust.length() > 0) {
            JSONObject autoa = autoadjust.getJSONObject(0);
            makemode.setAutoadjustSwich(1);
            makemode.setAutoadjust_period_begin(autoa.getString("period_begin"));
            makemode.setAutoadjust_period_end(autoa.getString("period_end"));
            makemode.setAutoadjustuse_model(autoa.getInt("use_model"));
        }
        JSONObject fixed_income_tips = jsonObj.getJSONObject("fixed_income_tips");
        makemode.setFixedState(fixed_income_tips.getInt("state"));
        if (fixed_income_tips.getInt("state") != 1 && fixed_income_tips.getInt("state") != 2) {
            if (upload.getInt("current_use_model") != 0) {
                makemode.setUse_model(3);
                makemode.setCurrent_use_model(3);
            }

        }
        makemode.setFixed_type_desp(fixed_income_tips.getString("fixed_type_desp"));
        // The variable is reused for the nested "app" object, which holds the two tips shown in
        // the bottom bar.
        fixed_income_tips = fixed_income_tips.getJSONObject("app");
        makemode.setFixed_main_tip(fixed_income_tips.getString("main_tip"));
        makemode.setFixed_minor_tip(fixed_income_tips.getString("minor_tip"));


    }

    /**
     * Draws the screen from makemode after parseData. Fixed states 1 and 2 get the normal rows
     * selected by use_model; other states get the fixed-income layout selected by
     * current_use_model. Only states 1 and 3 make the bottom bar clickable with an arrow, which
     * matches the two cases intoWebView opens.
     */
    private void refreshView() {

        // Advanced setting is hidden in fixed states 3 and 4 and while the device is paused
        // (current mode 0).
        if (makemode.getFixedState() == 3 || makemode.getFixedState() == 4 || makemode.getCurrent_use_model() == 0) {
            advancedSetting.setVisibility(View.GONE);
        }

        long upspeedMbps = makemode.getDevice_upload();
        // at most 0.1 Mbps counts as no speed
        if (upspeedMbps <= 0.1 * 1024 * 1024) {
            swiplayout.setDefultNum(0, false);
        } else {
            float upspeedTemp = (float) upspeedMbps / 1024 / 1024;
            swiplayout.setDefultNum(swiplayout.NearScalSpeed(upspeedTemp), true);

        }

        imagePiont.setVisibility(View.VISIBLE);
        textViewQiPao.setVisibility(View.VISIBLE);

        if (makemode.getFixedState() == 1 || makemode.getFixedState() == 2) {
            SetFixedTextHint.setVisibility(View.INVISIBLE);
            dynamicMakeMoneyView(1, modeToindex(makemode.getUse_model()));
        } else {
            dynamicMakeMoneyView(2, modeToindex(makemode.getCurrent_use_model()));
            SetFixedTextHint.setVisibility(View.VISIBLE);
            if (makemode.getDevice_can_block() != 1) {
                isSetPause = false;
            }
        }

        if (makemode.getFixedState() == 1 || makemode.getFixedState() == 3) {
            Fixedtext.setText(makemode.getFixed_main_tip());
            FixedTextHint.setText(makemode.getFixed_minor_tip());
            FixedTextHint.setVisibility(View.VISIBLE);
            layoutBottom.setClickable(true);
            arrowTo.setVisibility(View.VISIBLE);
        } else {
            Fixedtext.setText(makemode.getFixed_main_tip());
            FixedTextHint.setText(makemode.getFixed_minor_tip());
            FixedTextHint.setVisibility(View.GONE);
            arrowTo.setVisibility(View.GONE);
            layoutBottom.setClickable(false);
        }
    }

    /**
     * Maps a server use_model to the child position in layouMode: 0 (pause) to 4, 1 to 3, 2 and 3
     * to 2, and 4 to 1. Modes 2 and 3 share position 2 because mode 2 layout relabels that row as
     * fixed income. Any other number gives 0, which matches no row because child 0 is skipped.
     */
    private int modeToindex(int mode) {
        int index = 0;
        switch (mode) {
            case 0:
                index = 4;
                break;

            case 1:
                index = 3;
                break;
            case 2:
                index = 2;
                break;
            case 3:
                index = 2;
                break;
            case 4:
                index = 1;
                break;
        }
        return index;
    }

    /**
     * Reverse of the labels: "激进" 4, "平衡" 2, "保守" 1, "暂停" 0, "固定收益" 3, after trimming. Null, empty
     * or unknown text gives -1. For example, "激进" gives 4, and modeToindex(4) gives 1, the first
     * mode row.
     */
    private int ModeStringToint(String mode) {
        int i = -1;
        if (mode == null || "".equals(mode)) return i;
        String s = mode.trim();
        if (s.equals("激进")) {
            i = 4;
        } else if (s.equals("平衡")) {
            i = 2;
        } else if (s.equals("保守")) {
            i = 1;
        } else if (s.equals("暂停")) {
            i = 0;
        } else if (s.equals("固定收益")) {
            i = 3;

        }
        return i;

    }

    /**
     * Handles the save reply. On code 0, if advanced settings came back with the switch on and its
     * mode equals the mode just saved, the timed-mode call is sent with a throwaway handler and
     * the switch is cleared so it fires once. Every success broadcasts "makemoney.data" with the
     * saved mode number. A JSON error is only logged.
     */
    private Handler SetHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Alert.hideProcess();
            switch (msg.what) {
                case 0:
                    if (null != msg.obj) {
                        String data = (String) msg.obj;

                        try {
                            JSONObject rsp = new JSONObject(data);
                            int code = rsp.getInt("code");
                            if (0 == code) {
                                if (AutoadjustSwich == 1 && Autoadjustmode == ModeStringToint(modeStr)) {
                                    NetWorkService.getInstance().send(
                                            ConfigManager.getInstance().getString("api_yun_lyb_settimemakemode", null), "1", new Handler(), new Parameter("from", "app"),
                                            new Parameter("pid", Configs.sCurrentDevice.getPeerid()));
                                    AutoadjustSwich = 0;
                                }
                                showToast("设置成功");
                                Intent intent = new Intent("makemoney.data");
                                intent.putExtra("currentMode", ModeStringToint(modeStr));
                                sendBroadcast(intent);
                            } else {
                                showToast(rsp.getString("text"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else {
                        showToast("设置失败，服务器异常");
                    }
                    break;
                case 1:
                    showToast("设置失败，网络异常");
                    break;
            }
        }

    };
    /**
     * Reply to the router network query: caches the WAN protocol and the Wi-Fi name that
     * intoWebView needs, then continues to the bind check. The alert is hidden first because
     * getBindInfo shows its own.
     */
    private Handler handlerNetworkInfo = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            Alert.hideProcess();
            if (msg.what == 0) {
                JSONObject jsonBody = (JSONObject) msg.obj;
                try {
                    if (jsonBody.getInt("result") == 0) {
                        jsonBody = jsonBody.getJSONObject("data");

                        JSONObject wanJson = jsonBody.getJSONObject("wan");
                        wifiproto = wanJson.getString("proto");

                        JSONObject wifiJson = jsonBody.getJSONObject("wifi");
                        wifiname = wifiJson.getString("name");

                        getBindInfo();

                    } else {
                        showToast("数据获取失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    };
    /**
     * Every reply first resets isband to "false". It becomes "true" only for status "6200" with a
     * user in data, so any error or parse failure counts as not bound. CheckBindLYB always runs
     * afterwards.
     */
    private Handler handlerBandInfo = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            Alert.hideProcess();
            isband = "false";
            if (msg.what == 0) {

                try {
                    JSONObject joBody = new JSONObject(msg.obj.toString());

                    if (joBody.getString("statusCode").equals("6200")) {
                        JSONObject joData = joBody.getJSONObject("data");
                        if (joData.has("user")) {
                            isband = "true";

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            CheckBindLYB();
        }

    };

    /**
     * Handles the "去绑定" dialog button. A logged-in user gets a page built from the configured bind
     * URL plus token, rkey and nickname, joined with "&", so the configured URL must already carry
     * a query string. Otherwise login starts and the origin is recorded with
     * SystemManager.setFrom.
     */
    private DialogInterface.OnClickListener bindOnClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mSystemManager.getLoginStatue()) {
                Intent intent = new Intent(NewMakeMoneyActivity.this,
                        YouCoinWebActivity.class);
                String bindurl = ConfigManager.getInstance().getString(
                        "lyb_bind_url", null);
                bindurl += ("&prefix=joinFixed&token=" + mSystemManager
                        .getSessionId() + "&rkey=" + URLEncoder
                        .encode(((YoukuRouter) Configs.sCurrentDevice)
                                .getRkey()) + "&nickname=" + URLEncoder
                        .encode(wifiname));

                intent.putExtra("url", bindurl);
                startActivity(intent);
            } else {
                SystemManager.getInstance().havanaLogin();
                SystemManager.setFrom("NewMakeMoneyActivity", null);
            }
        }
    };

    /**
     * Shows the progress alert, then asks the router for its network context; handlerNetworkInfo
     * receives the reply.
     */
    private void getWiFiInfo() {
        Alert.sendTask(this);
        if (Configs.sCurrentDevice != null) {
            NetWorkService.getInstance().sendToLYB(
                    Configs.sCurrentDevice,
                    "router.get.info",
                    handlerNetworkInfo,
                    new Parameter("context", "network"));
        }
    }

    /**
     * Asks the user to bind when the state is null or "false", and otherwise opens the
     * fixed-income page.
     */
    private void CheckBindLYB() {

        if (isband == null || isband.equals("false")) {
            Alert.show(this, "绑定提示", "该路由宝尚未绑定优酷账号，现在去绑定吗？",
                    "去绑定", bindOnClickListener, "取消", null);
        } else if (isband != null && isband.equals("true")) {
            intoWebView();
        }

    }

    /**
     * Only fixed states 1 and 3 open a page. State 1 sends the peer id URL-encoded twice plus a
     * pppoe flag taken from wifiproto. State 3 encodes the id once. In both, wifiname is URL-encoded
     * once, and the configured URL must end where parameters can follow.
     */
    private void intoWebView() {
        if (makemode.getFixedState() == 1) {
            String url = ConfigManager.getInstance().getString("yjb_plan_add_url", null);
            try {
                String urlparam = "pid=" + URLEncoder.encode(URLEncoder.encode(Configs.sCurrentDevice.getPeerid(),
                        "utf-8"), "utf-8") + "&wifiname=" + URLEncoder.encode(wifiname, "utf-8");
                // wifiproto must be set here; it comes from the intent or from handlerNetworkInfo.
                if (wifiproto.equals("pppoe")) {
                    urlparam = urlparam + "&pppoe=1";
                } else {
                    urlparam = urlparam + "&pppoe=0";
                }
                url = url + urlparam;
                Intent intent = new Intent();
                intent.setClass(NewMakeMoneyActivity.this, YouCoinWebActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else if (makemode.getFixedState() == 3) {
            String url = ConfigManager.getInstance().getString("yjb_plan_check_url", null);
            try {
                url = url + "pid=" + URLEncoder.encode(Configs.sCurrentDevice.getPeerid(),
                        "utf-8") + "&wifiname=" + URLEncoder.encode(wifiname, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            Intent intent = new Intent();
            intent.setClass(NewMakeMoneyActivity.this, YouCoinWebActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }


    /**
     * Positions the first-time guide over the scale dot. The dot's position is the sum of the tops
     * and lefts of the nested containers, so it depends on laid-out views, and on each view
     * sitting inside the previous one. The gesture image shares the dot's top at 6dp from the
     * left; the text sits 20dp lower with 10dp side margins.
     */
    private void isShowAllCover(boolean flag) {
        int contentTop = content.getTop();
        int scalTop = scal_piont_layout.getTop();
        int scalLayoutTop = swiplayout.getTop();
        int imageTop = imagePiont.getTop();
        int top = contentTop + scalTop + scalLayoutTop + imageTop
                + ((LinearLayout) findViewById(R.id.layout_left)).getTop();
        int scalleft = ((LinearLayout) findViewById(R.id.scal_layout)).getLeft();
        int scalLayoutLeft = swiplayout.getLeft();
        int imageLeft = imagePiont.getLeft();
        int left = scalleft + scalLayoutLeft + imageLeft;
        if (flag) {
            allCover.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams paramsClicer = (LinearLayout.LayoutParams) clicerCover
                    .getLayoutParams();
            paramsClicer.leftMargin = left;
            paramsClicer.topMargin = top;
            clicerCover.setLayoutParams(paramsClicer);

            LinearLayout.LayoutParams paramsGusture = (LinearLayout.LayoutParams) gustureCover
                    .getLayoutParams();
            paramsGusture.leftMargin = DimensUtils.dip2px(this, 6);
            paramsGusture.topMargin = top;
            gustureCover.setLayoutParams(paramsGusture);

            LinearLayout.LayoutParams paramsText = (LinearLayout.LayoutParams) textCover
                    .getLayoutParams();
            paramsText.leftMargin = DimensUtils.dip2px(this, 10);
            paramsText.topMargin = top + DimensUtils.dip2px(this, 20);
            paramsText.rightMargin = DimensUtils.dip2px(this, 10);
            textCover.setLayoutParams(paramsText);
        } else {
            allCover.setVisibility(View.GONE);
        }
    }

    /**
     * Any tap on the guide cover closes it.
     */
    public void coverAllOnclick(View v) {

        allCover.setVisibility(View.GONE);
    }

    /**
     * The first branch takes the advanced settings result: switch (default 0), mode (default 2)
     * and period. These are kept both in the fields SetHandler compares and in makemode for the
     * next visit. data must be non-null there. The second branch reacts to a login result by
     * opening the same bind page as bindOnClickListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE
                && resultCode == RESULT_CODE) {
            AutoadjustSwich = data.getIntExtra("modeswitch", 0);
            Autoadjustmode = data.getIntExtra("usermode", 2);
            makemode.setAutoadjustSwich(data.getIntExtra("modeswitch", 0));
            makemode.setAutoadjustuse_model(data.getIntExtra("usermode", 2));
            makemode.setAutoadjust_period_begin(data.getStringExtra("timestart"));
            makemode.setAutoadjust_period_end(data.getStringExtra("timeend"));
        } else if (requestCode == RESULT_CODE
                && resultCode == RESULT_CODE_LOGIN) {
            Intent intent = new Intent(NewMakeMoneyActivity.this,
                    YouCoinWebActivity.class);
            String bindurl = ConfigManager.getInstance().getString(
                    "lyb_bind_url", null);
            bindurl += ("&prefix=joinFixed&token=" + mSystemManager
                    .getSessionId() + "&rkey=" + URLEncoder
                    .encode(((YoukuRouter) Configs.sCurrentDevice)
                            .getRkey()) + "&nickname=" + URLEncoder
                    .encode(wifiname));

            intent.putExtra("url", bindurl);
            startActivity(intent);
        }

    }

    @Override
    public void onBackPressed() {
        if (allCover.getVisibility() == View.VISIBLE) {
            allCover.setVisibility(View.GONE);
        } else {
            if (ischeckSpeed) {
                showToast("测速中，请稍后 ");
                return;
            }
            super.onBackPressed();
            Myfinish();
        }
    }

    /**
     * ishidefixed becomes true only for a custom device (softid present and not "000") whose
     * fixed-enable flag is "0". Otherwise it stays false.
     */
    private void getCustomInfo() {
        if (Configs.sCurrentDevice instanceof YoukuRouter) {
            YoukuRouter router = (YoukuRouter) Configs.sCurrentDevice;
            String softid = router.getSoftid();
            if (softid != null && !softid.equals("000")) {
                ishidefixed = router.getCustomYoukuRouter().getFixedEnable()
                        .equals("0");
            }
        }
    }


    /**
     * Sets both side columns to a 40dp top margin; used when the fixed-income bar is hidden.
     */
    private void setPositionBottom() {
        LinearLayout left = (LinearLayout) findViewById(R.id.layout_left);
        LinearLayout right = (LinearLayout) findViewById(R.id.layout_right);
        FrameLayout.LayoutParams leftp = (FrameLayout.LayoutParams) left.getLayoutParams();
        FrameLayout.LayoutParams rightp = (FrameLayout.LayoutParams) right.getLayoutParams();
        leftp.topMargin = DimensUtils.dip2px(this, 40);
        rightp.topMargin = DimensUtils.dip2px(this, 40);
        left.setLayoutParams(leftp);
        right.setLayoutParams(rightp);
    }

    /**
     * Returns true whenever the device has no permanent menu key; the back key lookup does not
     * affect the result.
     */
    private boolean checkDeviceHasNavigationBar() {

        boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        if (!hasMenuKey) {
            return true;
        }
        return false;
    }

    /**
     * Shifts both side columns down by screen height, and only on devices with a permanent menu
     * key: 14dp for width over 700 with height 1101 to 1399, 14dp for 1401 to 1799, and 20dp above
     * 1800. For example, 1080x1920 gets 20dp. Heights of exactly 1400 or 1800, or 1100 and below,
     * keep the layout margins.
     */
    private void changeViewPosition() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;
        int height = metric.heightPixels;

        LinearLayout left = (LinearLayout) findViewById(R.id.layout_left);
        LinearLayout right = (LinearLayout) findViewById(R.id.layout_right);
        FrameLayout.LayoutParams leftp = (FrameLayout.LayoutParams) left.getLayoutParams();
        FrameLayout.LayoutParams rightp = (FrameLayout.LayoutParams) right.getLayoutParams();

        if (width > 700 && height > 1100 && height < 1400) {
            if (!checkDeviceHasNavigationBar()) {
                leftp.topMargin = DimensUtils.dip2px(this, 14);
                rightp.topMargin = DimensUtils.dip2px(this, 14);
            }
        } else if (height > 1400 && height < 1800) {
            if (!checkDeviceHasNavigationBar()) {
                leftp.topMargin = DimensUtils.dip2px(this, 14);
                rightp.topMargin = DimensUtils.dip2px(this, 14);
            }
        } else if (height > 1800) {
            if (!checkDeviceHasNavigationBar()) {
                leftp.topMargin = DimensUtils.dip2px(this, 20);
                rightp.topMargin = DimensUtils.dip2px(this, 20);
            }
        }
        left.setLayoutParams(leftp);
        right.setLayoutParams(rightp);

        prarentView = (RelativeLayout) findViewById(R.id.make_money_layout);
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        prarentView.measure(w, h);

    }

    /**
     * Shows a failure dialog that can only end the screen: the button and the back key both call
     * Myfinish, and outside touches are ignored, so the screen is never left open without data.
     */
    private void loadingDataFail(String text) {
        Alert.show(this, "提示", text,
                "我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Myfinish();

                    }
                },
                new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog,
                                         int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            Myfinish();
                            return true;
                        }
                        return false;
                    }
                }).setCanceledOnTouchOutside(false);
    }

    /**
     * Returns a value from 0.8 up to but not including 1.2 times baseNum, rounded to one decimal.
     * For example, baseNum 5.0 and random 0.9 give 0.9*0.4*5 + 4.0 = 5.8.
     */
    private float MadeRandomNum() {

        float randomNum = random.nextFloat();
        float temp = (float) (randomNum * 0.4 * baseNum) + 0.8f * baseNum;
        return (float) Math.round(temp * 10) / 10;
    }

    /**
     * Asks the cloud whether this router is bound, sending its peer id and rkey. The current
     * device must be the router type, because of the cast. The reply goes to handlerBandInfo.
     */
    private void getBindInfo() {
        Alert.sendTask(this, "获取绑定信息...");
        NetWorkService.getInstance().send(
                ConfigManager.getInstance()
                        .getString("hy_checkbindinfo", null), "1", handlerBandInfo,
                new Parameter("pid", Configs.sCurrentDevice.getPeerid()),
                new Parameter("rkey", ((YoukuRouter) Configs.sCurrentDevice)
                        .getRkey()), new Parameter("from", "app"));
    }

    /**
     * Unless the screen was opened from "RouterActivity" (including when no origin was given), it
     * broadcasts "finish" and starts RouterActivity before closing, so the user lands there.
     */
    private void Myfinish() {
        if (fromActivity == null || !(fromActivity.equals("RouterActivity"))) {
            Intent intent = new Intent("finish");
            sendBroadcast(intent);
            startActivity(new Intent(this, RouterActivity.class));
        }
        finish();
    }
}
