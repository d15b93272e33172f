/*
 * Shows the outcome of one diagnostic run as a read-only report. onCreate takes a serialized
 * RouterDetectionInfo from the launching Intent under the key "detection_result", then fills three
 * groups of rows: phone, router, and a further service group. Each row is a TextView paired with a
 * warning ImageView, and most rows follow one pattern. A present value is shown as given, a
 * missing or failed value shows "异常" in red and reveals its icon, and a row whose check was not
 * run shows "检测失败" in orange with the icon left as the layout has it. Which pattern applies
 * depends on the value, on the static flags Configs.mRouterFeature and Configs.mRouterCoinIs, and
 * on a router version comparison; the title bar's right button swaps this screen for a fresh
 * FunctionDetectionActivity.
 */
package com.youku.luyoubao.router.tools;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.base.WindowActivity;
import com.youku.luyoubao.router.tools.bean.RouterDetectionInfo;

/**
 * Keeps no state beyond the received result; every view is looked up again inside the fill method
 * that uses it, so the three fill methods share nothing except mDetectionInfo and the Configs
 * statics.
 */
public class DetectionResultActivity extends WindowActivity {
    /**
     * Assigned once in onCreate and then read by initPhoneInfo, initRouterInfo and initCoinInfo,
     * which call its getters without a null check. The launching Intent must therefore carry a
     * RouterDetectionInfo under "detection_result", or the first getter call fails.
     */
    private RouterDetectionInfo mDetectionInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call, including the inherited title-bar
        // lookups just below.
        setContentView(R.layout.detection_result);
        // backButton and titleText are not declared in this class, so these assign fields
        // inherited from WindowActivity for its title-bar handling.
        backButton = (ImageButton) findViewById(R.id.title_left);
        titleText = (TextView) findViewById(R.id.title_label);
        titleText.setText("路由宝诊断结果");

        // getSerializableExtra hands back the serialized extra, and the cast assumes the sender
        // stored a RouterDetectionInfo under this exact key; any other type there throws
        // ClassCastException here.
        mDetectionInfo = (RouterDetectionInfo) getIntent().getSerializableExtra("detection_result");
        // Each fill method writes its own set of views and reads only mDetectionInfo and Configs,
        // so the three may run in any order, but all of them must run after mDetectionInfo is
        // assigned above.
        initPhoneInfo();
        initRouterInfo();
        initCoinInfo();

        // The title bar's right slot is reused as the "run again" control and is made visible
        // here.
        TextView againButton = (TextView) findViewById(R.id.title_right);
        againButton.setVisibility(View.VISIBLE);
        againButton.setOnClickListener(againListener);
    }
    /**
     * Opens FunctionDetectionActivity and then finishes this screen, so a repeated diagnosis
     * replaces this result page instead of stacking a second one under it in the back stack.
     */
    private View.OnClickListener againListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent=new Intent();
            intent.setClass(DetectionResultActivity.this, FunctionDetectionActivity.class);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Fills the seven phone rows. Each row is judged independently, so one missing value marks
     * only its own row red and leaves the others as reported.
     */
    private void initPhoneInfo()
    {
        TextView phoneName = (TextView) findViewById(R.id.phone_name);
        TextView phoneMode = (TextView) findViewById(R.id.phone_mode);
        TextView phoneSystem = (TextView) findViewById(R.id.phone_system);
        TextView wifiMode = (TextView) findViewById(R.id.wifi_mode);
        TextView phoneSign = (TextView) findViewById(R.id.phone_sign);
        TextView phoneConnSpeed = (TextView) findViewById(R.id.phone_conn_speed);
        TextView phoneIp = (TextView) findViewById(R.id.phone_ip);

        ImageView phoneNameIcon = (ImageView) findViewById(R.id.phone_name_icon);
        ImageView phoneModeIcon = (ImageView) findViewById(R.id.phone_mode_icon);
        ImageView phoneSystemIcon = (ImageView) findViewById(R.id.phone_system_icon);
        ImageView wifiModeIcon = (ImageView) findViewById(R.id.wifi_mode_icon);
        ImageView phoneSignIcon = (ImageView) findViewById(R.id.phone_sign_icon);
        ImageView phoneConnSpeedIcon = (ImageView) findViewById(R.id.phone_conn_speed_icon);
        ImageView phoneIpIcon = (ImageView) findViewById(R.id.phone_ip_icon);


        // Only null counts as failure for this row and the next five; an empty string passes the
        // check and is displayed as an empty value.
        if (mDetectionInfo.getManufacturerName()!=null)
        {
            phoneName.setText(mDetectionInfo.getManufacturerName());
        }
        else
        {
            phoneNameIcon.setVisibility(View.VISIBLE);
            phoneName.setText("异常");
            phoneName.setTextColor(getResources().getColor(R.color.red));
        }

        if (mDetectionInfo.getModeName()!=null)
        {
            phoneMode.setText(mDetectionInfo.getModeName());
        }
        else
        {
            phoneModeIcon.setVisibility(View.VISIBLE);
            phoneMode.setText("异常");
            phoneMode.setTextColor(getResources().getColor(R.color.red));
        }

        if (mDetectionInfo.getSoftVerison()!=null)
        {
            phoneSystem.setText(mDetectionInfo.getSoftVerison());
        }
        else
        {
            phoneSystemIcon.setVisibility(View.VISIBLE);;
            phoneSystem.setText("异常");
            phoneSystem.setTextColor(getResources().getColor(R.color.red));
        }

        if (mDetectionInfo.getWifiMode()!=null)
        {
            wifiMode.setText(mDetectionInfo.getWifiMode());
        }
        else
        {
            wifiModeIcon.setVisibility(View.VISIBLE);
            wifiMode.setText("异常");
            wifiMode.setTextColor(getResources().getColor(R.color.red));
        }

        if (mDetectionInfo.getWifiRssi()!=null)
        {
            phoneSign.setText(mDetectionInfo.getWifiRssi());
        }
        else
        {
            phoneSignIcon.setVisibility(View.VISIBLE);
            phoneSign.setText("异常");
            phoneSign.setTextColor(getResources().getColor(R.color.red));
        }

        if (mDetectionInfo.getWifiSpeed()!=null)
        {
            phoneConnSpeed.setText(mDetectionInfo.getWifiSpeed());
        }
        else
        {
            phoneConnSpeedIcon.setVisibility(View.VISIBLE);
            phoneConnSpeed.setText("异常");
            phoneConnSpeed.setTextColor(getResources().getColor(R.color.red));
        }

        // Unlike the other phone rows, the IP row also treats the literal text "未知" as a failure.
        // For example, a getWifiIp() of "未知" shows "异常" in red with phone_ip_icon visible, while
        // any other non-null string is shown unchanged.
        if (mDetectionInfo.getWifiIp()!=null&&!mDetectionInfo.getWifiIp().equals("未知"))
        {
            phoneIp.setText(mDetectionInfo.getWifiIp());
        }
        else
        {
            phoneIpIcon.setVisibility(View.VISIBLE);
            phoneIp.setText("异常");
            phoneIp.setTextColor(getResources().getColor(R.color.red));
        }
    }

    /**
     * Fills the eight router rows. The serial row depends only on its own value, while the other
     * seven depend first on Configs.mRouterFeature and then on their values.
     */
    private void initRouterInfo()
    {
        TextView routerSN = (TextView) findViewById(R.id.router_sn);
        TextView routerSystem = (TextView) findViewById(R.id.router_system);
        TextView routerConnType = (TextView) findViewById(R.id.router_conn_type);
        TextView routerWanIp = (TextView) findViewById(R.id.router_wanip);
        TextView routerWanguanIp = (TextView) findViewById(R.id.router_wanguan_ip);
        TextView routerDns = (TextView) findViewById(R.id.router_dns);
        TextView routerMoneyMode = (TextView) findViewById(R.id.router_money_mode);
        TextView wifiSignMode = (TextView) findViewById(R.id.wifi_sign_mode);

        ImageView routerSNIcon = (ImageView) findViewById(R.id.router_sn_icon);
        ImageView routerSystemIcon = (ImageView) findViewById(R.id.router_system_icon);
        ImageView routerConnTypeIcon = (ImageView) findViewById(R.id.router_conn_type_icon);
        ImageView routerWanIpIcon = (ImageView) findViewById(R.id.router_wanip_icon);
        ImageView routerWanguanIpIcon = (ImageView) findViewById(R.id.router_wanguan_ip_icon);
        ImageView routerDnsIcon = (ImageView) findViewById(R.id.router_dns_icon);
        ImageView routerMoneyModeIcon = (ImageView) findViewById(R.id.router_money_mode_icon);
        ImageView wifiSignModeIcon = (ImageView) findViewById(R.id.wifi_sign_mode_icon);
        LinearLayout moneyModeDescLay = (LinearLayout) findViewById(R.id.money_mode_desc);

        // Filled before the flag test, so the serial is shown or flagged red even when every other
        // router row reads "检测失败".
        if (mDetectionInfo.getPeerid()!=null)
        {
            routerSN.setText(mDetectionInfo.getPeerid());
        }
        else
        {
            routerSNIcon.setVisibility(View.VISIBLE);
            routerSN.setText("异常");
            routerSN.setTextColor(getResources().getColor(R.color.red));
        }

        // With the flag off, the seven remaining rows get orange "检测失败" text, their icons are not
        // touched, and no getter past getPeerid is called.
        if (!Configs.mRouterFeature)
        {
            routerSystem.setText("检测失败");
            routerSystem.setTextColor(getResources().getColor(R.color.orange_desc));

            routerConnType.setText("检测失败");
            routerConnType.setTextColor(getResources().getColor(R.color.orange_desc));

            routerWanIp.setText("检测失败");
            routerWanIp.setTextColor(getResources().getColor(R.color.orange_desc));

            routerWanguanIp.setText("检测失败");
            routerWanguanIp.setTextColor(getResources().getColor(R.color.orange_desc));

            routerDns.setText("检测失败");
            routerDns.setTextColor(getResources().getColor(R.color.orange_desc));

            routerMoneyMode.setText("检测失败");
            routerMoneyMode.setTextColor(getResources().getColor(R.color.orange_desc));

            wifiSignMode.setText("检测失败");
            wifiSignMode.setTextColor(getResources().getColor(R.color.orange_desc));

        }
        else if (Configs.mRouterFeature)
        {
            if (mDetectionInfo.getRouterVersion()!=null)
            {
                routerSystem.setText(mDetectionInfo.getRouterVersion());
            }
            else
            {
                routerSystemIcon.setVisibility(View.VISIBLE);;
                routerSystem.setText("异常");
                routerSystem.setTextColor(getResources().getColor(R.color.red));
            }

            // The protocol string is matched case-sensitively against "pppoe", "dhcp" and
            // "static", which show "宽带拨号", "动态IP" and "静态IP" respectively; only a null protocol
            // takes the red branch.
            if (mDetectionInfo.getProto()!=null)
            {
                if (mDetectionInfo.getProto().equals("pppoe")) {
                    routerConnType.setText("宽带拨号");
                } else if (mDetectionInfo.getProto().equals("dhcp")) {
                    routerConnType.setText("动态IP");
                } else if (mDetectionInfo.getProto().equals("static")) {
                    routerConnType.setText("静态IP");
                }
            }
            else
            {
                routerConnTypeIcon.setVisibility(View.VISIBLE);;
                routerConnType.setText("异常");
                routerConnType.setTextColor(getResources().getColor(R.color.red));
            }

            if (mDetectionInfo.getWanIp()!=null)
            {
                routerWanIp.setText(mDetectionInfo.getWanIp());
            }
            else
            {
                routerWanIpIcon.setVisibility(View.VISIBLE);
                routerWanIp.setText("异常");
                routerWanIp.setTextColor(getResources().getColor(R.color.red));
            }

            if (mDetectionInfo.getWanGuanIp()!=null)
            {
                routerWanguanIp.setText(mDetectionInfo.getWanGuanIp());
            }
            else
            {
                routerWanguanIpIcon.setVisibility(View.VISIBLE);;
                routerWanguanIp.setText("异常");
                routerWanguanIp.setTextColor(getResources().getColor(R.color.red));
            }

            if (mDetectionInfo.getDns()!=null)
            {
                routerDns.setText(mDetectionInfo.getDns());
            }
            else
            {
                routerDnsIcon.setVisibility(View.VISIBLE);
                routerDns.setText("异常");
                routerDns.setTextColor(getResources().getColor(R.color.red));
            }

            // getMakeMondy() is an int code rather than a nullable value: non-negative codes name
            // a mode and negative codes name a failure.
            if (mDetectionInfo.getMakeMondy()>=0)
            {
                String modeName = null;
                // Codes 0, 1, 2, 4 and 10 each map to a mode label. For example, 4 shows
                // "激进（赚取收益优先）" in the normal text colour.
                if (mDetectionInfo.getMakeMondy()==0)
                {
                    modeName = "关闭（暂停2小时）";
                }
                else if (mDetectionInfo.getMakeMondy()==1)
                {
                    modeName = "保守（上网体验优先）";
                    // Code 1 is the only mode that also reveals the money_mode_desc layout; every
                    // other code leaves that layout as the layout file defines it.
                    moneyModeDescLay.setVisibility(View.VISIBLE);
                }
                else if (mDetectionInfo.getMakeMondy()==2)
                {
                    modeName = "平衡（赚钱上网兼顾）";
                }
                else if (mDetectionInfo.getMakeMondy()==4)
                {
                    modeName = "激进（赚取收益优先）";
                }
                else if (mDetectionInfo.getMakeMondy()==10)
                {
                    modeName = "固定收益计划";
                }

                routerMoneyMode.setText(modeName);
            }
            else
            {
                // Code -1 shows "请求失败" and -2 shows "异常". After the text is chosen, any negative
                // code reveals the icon and turns the text red.
                if (mDetectionInfo.getMakeMondy()==-1)
                {
                    routerMoneyMode.setText("请求失败");
                }
                else if (mDetectionInfo.getMakeMondy()==-2)
                {
                    routerMoneyMode.setText("异常");
                }

                routerMoneyModeIcon.setVisibility(View.VISIBLE);
                routerMoneyMode.setTextColor(getResources().getColor(R.color.red));
            }

            // The signal mode arrives as a numeric string and is converted with Integer.parseInt
            // before matching. For example, "2" parses to 2 and shows "穿墙模式", while "0" shows
            // "绿色模式".
            if (mDetectionInfo.getSignal()!=null)
            {
                String signalMode = null;
                int modeValue = Integer.parseInt(mDetectionInfo.getSignal());
                if (modeValue==0)
                {
                    signalMode = "绿色模式";
                }
                else if (modeValue==1)
                {
                    signalMode = "标准模式";
                }
                else if (modeValue==2)
                {
                    signalMode = "穿墙模式";
                }

                wifiSignMode.setText(signalMode);
            }
            else
            {
                wifiSignModeIcon.setVisibility(View.VISIBLE);
                wifiSignMode.setText("异常");
                wifiSignMode.setTextColor(getResources().getColor(R.color.red));
            }
        }
    }

    /**
     * Fills two blocks of service rows under different rules. The first four rows are gated by
     * both Configs flags together, and the remaining five are gated by a router version comparison
     * followed by Configs.mRouterCoinIs alone.
     */
    private void initCoinInfo()
    {
        TextView youkuService1 = (TextView) findViewById(R.id.youku_service1);
        TextView youkuService2 = (TextView) findViewById(R.id.youku_service2);
        TextView youkuService3 = (TextView) findViewById(R.id.youku_service3);
        TextView youkuService4 = (TextView) findViewById(R.id.youku_service4);
        TextView youkuService5 = (TextView) findViewById(R.id.youku_service5);
        TextView tfCardRead = (TextView) findViewById(R.id.tf_card_read);
        TextView tfCardLog = (TextView) findViewById(R.id.tf_card_log);
        TextView accService = (TextView) findViewById(R.id.acc_service);
        TextView accDown = (TextView) findViewById(R.id.acc_down);

        ImageView youkuService1Icon = (ImageView) findViewById(R.id.youku_service1_icon);
        ImageView youkuService2Icon = (ImageView) findViewById(R.id.youku_service2_icon);
        ImageView youkuService3Icon = (ImageView) findViewById(R.id.youku_service3_icon);
        ImageView youkuService4Icon = (ImageView) findViewById(R.id.youku_service4_icon);
        ImageView youkuService5Icon = (ImageView) findViewById(R.id.youku_service5_icon);
        ImageView tfCardReadIcon = (ImageView) findViewById(R.id.tf_card_read_icon);
        ImageView tfCardLogIcon = (ImageView) findViewById(R.id.tf_card_log_icon);
        ImageView accServiceIcon = (ImageView) findViewById(R.id.acc_service_icon);
        ImageView accDownIcon = (ImageView) findViewById(R.id.acc_down_icon);


        // Orange "检测失败" is shown only when both flags are false. If either flag is true, for
        // example mRouterFeature true with mRouterCoinIs false, the else branch reads the four
        // real values.
        if (!Configs.mRouterCoinIs&&!Configs.mRouterFeature)
        {
            youkuService1.setText("检测失败");
            youkuService1.setTextColor(getResources().getColor(R.color.orange_desc));

            youkuService2.setText("检测失败");
            youkuService2.setTextColor(getResources().getColor(R.color.orange_desc));

            youkuService3.setText("检测失败");
            youkuService3.setTextColor(getResources().getColor(R.color.orange_desc));

            youkuService4.setText("检测失败");
            youkuService4.setTextColor(getResources().getColor(R.color.orange_desc));
        }
        else
        {
            // These four rows follow the phone-row pattern: only null is a failure, and any
            // non-null string, including an empty one, is displayed as given.
            if (mDetectionInfo.getYuanChen()!=null)
            {
                youkuService1.setText(mDetectionInfo.getYuanChen());
            }
            else
            {
                youkuService1Icon.setVisibility(View.VISIBLE);;
                youkuService1.setText("异常");
                youkuService1.setTextColor(getResources().getColor(R.color.red));
            }

            if (mDetectionInfo.getPcdnStat()!=null)
            {
                youkuService2.setText(mDetectionInfo.getPcdnStat());
            }
            else
            {
                youkuService2Icon.setVisibility(View.VISIBLE);;
                youkuService2.setText("异常");
                youkuService2.setTextColor(getResources().getColor(R.color.red));
            }

            if (mDetectionInfo.getPcdnApi()!=null)
            {
                youkuService3.setText(mDetectionInfo.getPcdnApi());
            }
            else
            {
                youkuService3Icon.setVisibility(View.VISIBLE);;
                youkuService3.setText("异常");
                youkuService3.setTextColor(getResources().getColor(R.color.red));
            }

            if (mDetectionInfo.getDeskTop()!=null)
            {
                youkuService4.setText(mDetectionInfo.getDeskTop());
            }
            else
            {
                youkuService4Icon.setVisibility(View.VISIBLE);;
                youkuService4.setText("异常");
                youkuService4.setTextColor(getResources().getColor(R.color.red));
            }
        }

        // Runs whether or not the coin flags are set. When the current router version orders
        // before Configs.curRouterVersion, all five rows below are marked "异常（版本过低）"
        // and the per-check results are never read. A null current version skips this check.
        if (Configs.getCurRouterVersion() != null && Configs.compareVersion(Configs.getCurRouterVersion(), Configs.curRouterVersion) < 0)
        {
            youkuService5Icon.setVisibility(View.VISIBLE);;
            youkuService5.setText("异常（版本过低）");
            youkuService5.setTextColor(getResources().getColor(R.color.red));

            tfCardReadIcon.setVisibility(View.VISIBLE);;
            tfCardRead.setText("异常（版本过低）");
            tfCardRead.setTextColor(getResources().getColor(R.color.red));

            tfCardLogIcon.setVisibility(View.VISIBLE);;
            tfCardLog.setText("异常（版本过低）");
            tfCardLog.setTextColor(getResources().getColor(R.color.red));

            accServiceIcon.setVisibility(View.VISIBLE);;
            accService.setText("异常（版本过低）");
            accService.setTextColor(getResources().getColor(R.color.red));

            accDownIcon.setVisibility(View.VISIBLE);;
            accDown.setText("异常（版本过低）");
            accDown.setTextColor(getResources().getColor(R.color.red));
        }
        else
        {
            // Reached when the current router version is null or does not order before
            // Configs.curRouterVersion. Here only mRouterCoinIs decides, so mRouterFeature true
            // with mRouterCoinIs false still gives five orange "检测失败" rows.
            if (!Configs.mRouterCoinIs)
            {
                youkuService5.setText("检测失败");
                youkuService5.setTextColor(getResources().getColor(R.color.orange_desc));

                tfCardRead.setText("检测失败");
                tfCardRead.setTextColor(getResources().getColor(R.color.orange_desc));

                tfCardLog.setText("检测失败");
                tfCardLog.setTextColor(getResources().getColor(R.color.orange_desc));

                accService.setText("检测失败");
                accService.setTextColor(getResources().getColor(R.color.orange_desc));

                accDown.setText("检测失败");
                accDown.setTextColor(getResources().getColor(R.color.orange_desc));
            }
            else
            {
                // The five checks below are nullable Booleans. Testing for null first avoids
                // unboxing a null, and both null and false lead to the red "异常" result; only
                // Boolean.TRUE shows "正常".
                if (mDetectionInfo.getAccralaycheck()!=null&&mDetectionInfo.getAccralaycheck())
                {
                    youkuService5.setText("正常");
                }
                else
                {
                    youkuService5Icon.setVisibility(View.VISIBLE);;
                    youkuService5.setText("异常");
                    youkuService5.setTextColor(getResources().getColor(R.color.red));
                }

                if (mDetectionInfo.getTFRead()!=null&&mDetectionInfo.getTFRead())
                {
                    tfCardRead.setText("正常");
                }
                else
                {
                    tfCardReadIcon.setVisibility(View.VISIBLE);;
                    tfCardRead.setText("异常");
                    tfCardRead.setTextColor(getResources().getColor(R.color.red));
                }

                if (mDetectionInfo.getTFLog()!=null&&mDetectionInfo.getTFLog())
                {
                    tfCardLog.setText("正常");
                }
                else
                {
                    tfCardLogIcon.setVisibility(View.VISIBLE);;
                    tfCardLog.setText("异常");
                    tfCardLog.setTextColor(getResources().getColor(R.color.red));
                }

                if (mDetectionInfo.getAccgethot()!=null&&mDetectionInfo.getAccgethot())
                {
                    accService.setText("正常");
                }
                else
                {
                    // The hot-fetch row is the only one that can carry a detail code. A non-null
                    // code is appended in parentheses, so a code of 3 shows "异常(3)", and a null
                    // code falls back to plain "异常".
                    accServiceIcon.setVisibility(View.VISIBLE);;
                    if (mDetectionInfo.getAccgethotcode()!=null)
                    {
                        accService.setText("异常(" + mDetectionInfo.getAccgethotcode() + ")");
                    }
                    else
                    {
                        accService.setText("异常");
                    }
                    accService.setTextColor(getResources().getColor(R.color.red));
                }

                // Follows the same null-then-value test as the first three checks, with no detail
                // code.
                if (mDetectionInfo.getAccdownload()!=null&&mDetectionInfo.getAccdownload())
                {
                    accDown.setText("正常");
                }
                else
                {
                    accDownIcon.setVisibility(View.VISIBLE);;
                    accDown.setText("异常");
                    accDown.setTextColor(getResources().getColor(R.color.red));
                }
            }
        }
    }
}
