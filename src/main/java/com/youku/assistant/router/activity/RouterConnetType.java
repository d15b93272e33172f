/*
 * Screen for choosing and applying the router's WAN connection mode: PPPoE dial-up, DHCP or static
 * IP. onCreate asks the device for its current WAN info and builds the form with mode 0; when the
 * reply arrives, handlerGetConnType maps its proto to an index and calls init again. The spinner
 * selection sets mCuryid and toggles the credential and static-address blocks, and the save button
 * sends router.set.wan with the fields for that mode. For PPPoE, a successful set is followed by
 * an 11-second wait and a status query before the result is reported.
 */
package com.youku.assistant.router.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.assistant.HomeActivity;
import com.youku.assistant.R;
import com.youku.assistant.base.BaseActivity;
import com.youku.assistant.base.Configs;
import com.youku.assistant.common.Alert;
import com.youku.assistant.network.NetWorkService;
import com.youku.assistant.network.Parameter;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterConnetType extends BaseActivity {
    /**
     * Spinner labels; their index order 0, 1, 2 matches the pppoe, dhcp and static mapping used by
     * conntype and mCuryid.
     */
    private String[] mCurs = {"宽带拨号", "动态IP", "静态IP"};
    private LinearLayout mKuanDaiLay;
    private LinearLayout mJinTaiIP;
    private TextView mConnType;

    private EditText mAccountText;
    private EditText mPwdText;
    private EditText mIpAddress;
    private EditText mSubNetMask;
    private EditText mGateway;
    /**
     * Mode index derived from the router's reported proto; it starts at 0 (PPPoE) and keeps its
     * last value when the reply fails or names an unknown proto.
     */
    int conntype = 0;

    /**
     * Mode chosen in the spinner; only onItemSelected writes it, and both the save listener and
     * the set-reply handler branch on it.
     */
    private int mCuryid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.router_connet_type);
        ((TextView) findViewById(R.id.title_label)).setText("连网方式");
        // The reply arrives asynchronously, so the form is first built with the default mode and
        // rebuilt once the router answers.
        NetWorkService.getInstance().send(Configs.sCurrentDevice, "router.get.waninfo", handlerGetConnType);
        init(conntype);
    }

    /**
     * Called from onCreate and again from handlerGetConnType; each call re-binds the views and
     * re-attaches the save and spinner listeners. The position only picks the hint text and the
     * initial spinner selection.
     */
    private void init(int position) {
        mKuanDaiLay = (LinearLayout) findViewById(R.id.kuan_dai_lay);
        mJinTaiIP = (LinearLayout) findViewById(R.id.jingtai_ip_lay);
        mConnType = (TextView) findViewById(R.id.conn_text);
        // The hint label is hidden, so the text chosen below is set but not displayed.
        mConnType.setVisibility(View.GONE);
        mAccountText = (EditText) findViewById(R.id.router_account_edit);
        mPwdText = (EditText) findViewById(R.id.router_pwd_edit);

        mIpAddress = (EditText) findViewById(R.id.ip_address_edit);
        mSubNetMask = (EditText) findViewById(R.id.wang_ma_edit);
        mGateway = (EditText) findViewById(R.id.wang_guan_edit);

        switch (position) {
            case 0:
                mConnType.setText("检测到您的网络适合用宽带连接");
                break;
            case 1:
                mConnType.setText("检测到您的网络适合用动态连接");
                break;
            case 2:
                mConnType.setText("检测到您的网络适合用静态连接");
                break;
        }

        LinearLayout saveBtn = (LinearLayout) findViewById(R.id.router_next_one);
        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each mode validates its own fields and returns before sending when one is empty,
                // in which case Alert.sendTask is not reached.
                switch (mCuryid) {
                    case 0:
                        String accountText = mAccountText.getText().toString();
                        String passwordText = mPwdText.getText().toString();
                        if (TextUtils.isEmpty(accountText)) {
                            Toast.makeText(RouterConnetType.this, getResources().getString(R.string.router_account_empty), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (TextUtils.isEmpty(passwordText)) {
                            // An empty password shows the password-format message, not an
                            // empty-field message.
                            Toast.makeText(RouterConnetType.this, getResources().getString(R.string.router_password_format), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        NetWorkService
                                .getInstance()
                                .send(Configs.sCurrentDevice, "router.set.wan",
                                        handler, new Parameter("proto", "pppoe"),
                                        new Parameter("username", accountText),
                                        new Parameter("password", passwordText));
                        break;
                    case 1:
                        // DHCP takes no input and sends only the proto.
                        NetWorkService
                                .getInstance()
                                .send(Configs.sCurrentDevice, "router.set.wan",
                                        handler, new Parameter("proto", "dhcp"));
                        break;
                    case 2:

                        String ipAddress = mIpAddress.getText().toString();
                        String subNetMask = mSubNetMask.getText().toString();
                        String gateway = mGateway.getText().toString();
                        if (TextUtils.isEmpty(ipAddress)) {
                            Toast.makeText(RouterConnetType.this, getResources().getString(R.string.router_ip_empty), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (TextUtils.isEmpty(subNetMask)) {
                            Toast.makeText(RouterConnetType.this, getResources().getString(R.string.router_netmask_empty), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (TextUtils.isEmpty(gateway)) {
                            Toast.makeText(RouterConnetType.this, getResources().getString(R.string.router_gateway_empty), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The gateway value is sent both as gateway and as dns.
                        NetWorkService
                                .getInstance()
                                .send(Configs.sCurrentDevice,
                                        "router.set.wan", handler,
                                        new Parameter("proto", "static"),
                                        new Parameter("ipaddr", ipAddress),
                                        new Parameter("netmask", subNetMask),
                                        new Parameter("gateway", gateway),
                                        new Parameter("dns", gateway));
                        break;
                }

                // Runs after the request is queued; the reply handlers later call
                // Alert.hideProcess.
                Alert.sendTask(RouterConnetType.this);
            }
        });
        setCursListener(mCurs, position, true);
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // what == 0 marks a successful reply; any other value is reported with the retry
            // message.
            if (msg.what == 0) {
                // PPPoE needs time to dial before its status can be checked
                if (mCuryid == 0) {
                    // With PPPoE selected, a successful set schedules sendHandler on this handler
                    // 11000 ms later, so Alert.hideProcess is left to checkStatueHandler.
                    handler.postDelayed(sendHandler, 11000);
                } else {
                    Alert.hideProcess();
                    showToast("设置成功");
                }

            } else {
                Alert.hideProcess();
                showToast("连接不到服务器，请重试！");
            }
        }


    };

    private Runnable sendHandler = new Runnable() {
        @Override
        public void run() {
            NetWorkService.getInstance().send(Configs.sCurrentDevice, "router.get.pppoestatus",
                    checkStatueHandler);
        }
    };

    private Handler checkStatueHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Alert.hideProcess();
            if (msg.what == 0) {
                System.out.println("handlerGet" + msg.obj.toString());
                // result starts at 1, so an unparsable body or a missing status counts as failure;
                // only status 2 is reported as success.
                int result = 1;
                try {
                    JSONObject jb = new JSONObject(msg.obj.toString());
                    result = jb.getInt("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (result == 2) {
                    showToast("设置成功");
                } else {
                    showToast("连接不到服务器，请重试！");
                }

            } else {
                showToast("连接不到服务器，请重试！");
            }
        }
    };

    /**
     * Fills the spinner from curs with a framework item layout and a custom drop-down layout, then
     * selects the given index; the selection listener is attached only when monitor is true.
     */
    private void setCursListener(String[] curs, int select, boolean monitor) {
        Spinner spinner = (Spinner) findViewById(R.id.router_conn_type);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, curs);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(select);
        if (monitor) {
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    mCuryid = position;
                    // Position 0 shows only the account block, 1 hides both blocks, and 2 shows
                    // only the static-address block.
                    switch (position) {
                        case 0:
                            mKuanDaiLay.setVisibility(View.VISIBLE);
                            mJinTaiIP.setVisibility(View.GONE);
                            break;
                        case 1:
                            mKuanDaiLay.setVisibility(View.GONE);
                            mJinTaiIP.setVisibility(View.GONE);
                            break;
                        case 2:
                            mKuanDaiLay.setVisibility(View.GONE);
                            mJinTaiIP.setVisibility(View.VISIBLE);
                            break;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
        }
    }

    private Handler handlerGetConnType = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                String body = msg.obj.toString();
                // Defaults to pppoe, so a body without a readable proto maps to mode 0.
                String proto = "pppoe";
                try {
                    JSONObject jsonObj = new JSONObject(body);
                    proto = jsonObj.getString("proto");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (proto.equals("dhcp")) {
                    conntype = 1;
                } else if (proto.equals("pppoe")) {
                    conntype = 0;
                } else if (proto.equals("static")) {
                    conntype = 2;
                }
            }
            // Runs on a failed reply too, rebuilding the form with whatever conntype already
            // holds.
            init(conntype);
        }

    };

    public void backBtnClickHandle(View source) {
        finish();
    }

    /**
     * Opens the home screen without finishing this one.
     */
    public void homeBtnClickHandle(View source) {
        Intent intent = new Intent();
        intent.setClass(RouterConnetType.this, HomeActivity.class);
        startActivity(intent);
    }

    @Override
    protected void finishSelf() {
        // Logs the local class name at error level under a fixed tag, then finishes.
        Log.e("BroadcastReceiver", getLocalClassName());
        finish();
    }

}
