/*
 * Lets the user bind an account to the router during setup, or shows the name that is already
 * bound. The save listener checks both fields, sends a router.bind.youkuser request through
 * NetWorkService with the router's peer id, the app version and the credentials, and opens
 * RouterConfigStepThree at once. The reply arrives later in handler, which can only show a toast.
 * Skip opens step three without a request, and the step-one link returns to RouterConfigStepOne.
 */
package com.youku.luyoubao.router.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.assistant.R;
import com.youku.luyoubao.base.BaseActivity;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.manager.SystemManager;
import com.youku.luyoubao.network.NetWorkService;
import com.youku.luyoubao.network.Parameter;
import com.youku.luyoubao.router.bean.RouterBandInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 绑定优酷账号
 */
public class RouterBindAccount extends BaseActivity {
    private EditText mAccountEdit, mPwdEdit;
    private String mAccount, mPassword;
    private SystemManager systemManager;
    /**
     * Receives the reply to the bind request. It is built with the activity on the main thread, so
     * replies are handled there.
     */
    final private  Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Step three is already open, so a bind that the router refuses or that fails is told
            // by a toast.
            String code = "false";
            // Only a message whose what is 0 is parsed: msg.obj is turned to text, read as JSON
            // and its "code" field taken. Any other what, a parse error or a missing field leaves
            // "false". For example, code "true" shows nothing, while code "false" or a reply with
            // no code shows the toast.
            if (msg.what == 0) {
                try {
                    code = new JSONObject(msg.obj.toString()).getString("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (!"true".equals(code)) {
                showToast("绑定失败");
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.router_bind_account);
        TextView topTitle = (TextView) this.findViewById(R.id.r_config_title);
        topTitle.setText(R.string.router_deploy_title);

        systemManager = SystemManager.getInstance();
        init();
    }
    
    private void init() {
        mAccountEdit = (EditText) findViewById(R.id.youku_account_edit);
        mPwdEdit = (EditText) findViewById(R.id.youku_pwd_edit);
        TextView skipYoukuAccount = (TextView)findViewById(R.id.skip_youku_account);
        
      //优酷账号密码显示
        CheckBox youkuPassword = (CheckBox)findViewById(R.id.youku_password_check);
        // Switches the password field between visible and masked text. Both input types keep
        // TYPE_CLASS_TEXT, so only the variation changes.
        youkuPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                if(isChecked)
                    mPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); 
                else
                    mPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        });

        // The bound name from RouterBandInfo is compared with a placeholder label. Any other value
        // means an account is already bound, so the input row is hidden and that name is shown
        // instead.
        if (!RouterBandInfo.getInstance().getBindUsername().equals("绑定优酷用户")) {
            LinearLayout editLay = (LinearLayout) findViewById(R.id.youku_edit_lay);
            editLay.setVisibility(View.GONE);
            LinearLayout layout = (LinearLayout) findViewById(R.id.youku_bind_name);
            layout.setVisibility(View.VISIBLE);
            TextView nameText = (TextView) findViewById(R.id.bind_name);
            nameText.setText(RouterBandInfo.getInstance().getBindUsername());
        }

        // 回退第一步界面
        TextView backStepOne = (TextView)findViewById(R.id.back_step_one);
        backStepOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Step one is started again and this screen is finished, so going back does not
                // leave this screen beneath it.
                intent.setClass(RouterBindAccount.this, RouterConfigStepOne.class);
                startActivity(intent);
                finish();
            }
        });

        // 回退按钮
        ImageButton backBtn = (ImageButton) findViewById(R.id.router_config_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 点击绑定优酷用户
        LinearLayout saveBtn = (LinearLayout) findViewById(R.id.youku_save_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAccount = mAccountEdit.getText().toString();
                mPassword = mPwdEdit.getText().toString();
                // An empty account is checked before an empty password, so with both blank only
                // the account message appears. Neither field is trimmed, so spaces count as input.
                if (TextUtils.isEmpty(mAccount)) {
                    Toast.makeText(RouterBindAccount.this,
                            getResources().getString(R.string.router_account_empty),
                            Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mPassword)) {
                    Toast.makeText(RouterBindAccount.this,
                            getResources().getString(R.string.router_password_empty),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The bind request is sent and step three opens in the same tap. The bind
                    // result never affects navigation; the handler only tells a failure.
                    NetWorkService.getInstance()
                            .sendToLYB(Configs.sCurrentDevice, "router.bind.youkuser", handler,
                                    new Parameter("pid", Configs.sCurrentDevice.getPeerid()),
                                    new Parameter("version", getAppVersion()),
                                    new Parameter("username", mAccount),
                                    new Parameter("password", mPassword));
                    // Step three is opened without extras, so it falls back to its defaults: no 5G
                    // block and no WAN block in its request. This screen is not finished, so back
                    // from step three returns here.
                    Intent intent = new Intent();
                    intent.setClass(RouterBindAccount.this, RouterConfigStepThree.class);
                    startActivity(intent);
                }
            }
        });

        // 跳过优酷账号
        skipYoukuAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Skip opens the same step three without sending anything and, like save, leaves
                // this screen in the stack.
                intent.setClass(RouterBindAccount.this, RouterConfigStepThree.class);
                startActivity(intent);
            }
        });

    }
    /**
     * Gives the installed package's versionName for the bind request, or an empty string when the
     * package lookup throws.
     */
    public String getAppVersion(){
        String versionCode = "";
        PackageManager pm = this.getPackageManager();
        try {
            PackageInfo packinfo = pm.getPackageInfo(this.getPackageName(), 0);
            versionCode = packinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }
    
    /** 销毁当前activity */
    @Override
    protected void finishSelf() {
        // Overrides the base hook; it only logs this screen's class name and then finishes.
        Log.e("BroadcastReceiver", this.getLocalClassName());
        finish();
    }
}
