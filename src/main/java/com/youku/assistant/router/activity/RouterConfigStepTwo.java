/*
 * Second step of the router setup flow: it collects account credentials, sends them to a bind
 * endpoint on the server held by SystemManager, and moves on to step three. onCreate sets the
 * layout and takes the SystemManager instance before init wires the views, so the Next listener
 * can read systemManager when clicked. If RouterInfo reports a bound user name, the input block is
 * swapped for a read-only name display. From here the user can return to step one (finishing this
 * screen), just close it, or move forward to step three, either after sending the bind request or
 * by skipping it.
 */
package com.youku.assistant.router.activity;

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
import com.youku.assistant.base.BaseActivity;
import com.youku.assistant.base.Configs;
import com.youku.assistant.manager.SystemManager;
import com.youku.assistant.network.NetWorkService;
import com.youku.assistant.network.Parameter;
import com.youku.assistant.router.bean.RouterInfo;

public class RouterConfigStepTwo extends BaseActivity {
    private EditText mAccountEdit;
    private EditText mPwdEdit;
    /**
     * Values taken from the two fields on each Next click; an empty one stops the send before any
     * request is made.
     */
    private String mAccount;
    private String mPassword;
    /**
     * Assigned in onCreate before init registers the Next listener that reads it.
     */
    private SystemManager systemManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.router_config_step_two);
        ((TextView) this.findViewById(R.id.r_config_title)).setText(R.string.router_deploy_title);

        systemManager = SystemManager.getInstance();
        init();
    }

    private void init() {
        mAccountEdit = (EditText) findViewById(R.id.youku_account_edit);
        mPwdEdit = (EditText) findViewById(R.id.youku_pwd_edit);
        TextView skioYoukuAccount = (TextView) findViewById(R.id.skip_youku_account);

        CheckBox youkuPassword = (CheckBox) findViewById(R.id.youku_password_check);
        youkuPassword
                .setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                        // Switching between the visible-password and password variations shows or
                        // masks the typed text; both keep the text class.
                        if (isChecked) {
                            mPwdEdit.setInputType(
                                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                        } else {
                            mPwdEdit.setInputType(
                                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }
                    }
                });
        // Any bind name other than this fixed label is treated as an existing binding, so its name
        // is shown in place of the input fields.
        if (!RouterInfo.getInstance().getBindUsername().equals("绑定优酷用户")) {
            // Already bound: hide the input fields and show the bound user name
            LinearLayout editLay = (LinearLayout) findViewById(R.id.youku_edit_lay);
            editLay.setVisibility(View.GONE);
            LinearLayout layout = (LinearLayout) findViewById(R.id.youku_bind_name);
            layout.setVisibility(View.VISIBLE);
            TextView nameText = (TextView) findViewById(R.id.bind_name);
            nameText.setText(RouterInfo.getInstance().getBindUsername());
        }

        TextView backStepOne = (TextView) findViewById(R.id.back_step_one);
        backStepOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts step one again and finishes this screen, unlike the top back button,
                // which only finishes.
                Intent intent = new Intent();
                intent.setClass(RouterConfigStepTwo.this, RouterConfigStepOne.class);
                startActivity(intent);
                finish();
            }
        });

        ImageButton backBtn = (ImageButton) findViewById(R.id.router_config_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout nextBtn = (LinearLayout) findViewById(R.id.youku_next_btn);
        nextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mAccount = mAccountEdit.getText().toString();
                mPassword = mPwdEdit.getText().toString();
                // The account is checked before the password, so with both empty only the account
                // message appears.
                if (TextUtils.isEmpty(mAccount)) {
                    Toast.makeText(RouterConfigStepTwo.this, getResources().getString(R.string.router_account_empty), Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(mPassword)) {
                    Toast.makeText(RouterConfigStepTwo.this, getResources().getString(R.string.router_password_empty), Toast.LENGTH_SHORT).show();
                } else {
                    // The request carries the current device's peer id, this app's version name
                    // and the raw credentials; the reply goes to the no-op handler below.
                    NetWorkService.getInstance().send(systemManager.pcndapiServer, "ikuserver.bindyouku", handler,
                            new Parameter("pid", Configs.sCurrentDevice.getPeerid()),
                            new Parameter("version", getAppVersion()),
                            new Parameter("username", mAccount),
                            new Parameter("password", mPassword));

                    // Step three opens right after the send without waiting for a reply, and this
                    // screen stays on the back stack.
                    Intent intent = new Intent();
                    intent.setClass(RouterConfigStepTwo.this, RouterConfigStepThree.class);
                    startActivity(intent);
                }
            }
        });

        skioYoukuAccount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Skipping opens the same step three without sending any bind request.
                Intent intent = new Intent();
                intent.setClass(RouterConfigStepTwo.this, RouterConfigStepThree.class);
                startActivity(intent);
            }
        });
    }

    // The response to the bind request is ignored
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
        }


    };

    /**
     * Reads versionName of this app's own package; if the lookup throws NameNotFoundException, the
     * empty default is returned.
     */
    public String getAppVersion() {
        PackageManager pm = this.getPackageManager();
        String version = "";
        try {
            PackageInfo packinfo = pm.getPackageInfo(this.getPackageName(), 0);
            version = packinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;

    }

    @Override
    protected void finishSelf() {
        // Logs the local class name at error level under a fixed tag, then finishes.
        Log.e("BroadcastReceiver", getLocalClassName());
        finish();
    }

}
