/*
 * Lets the user change the router's admin password. commitBtnHandle checks both fields, shows a
 * progress alert and sends a router.set.info request through netWorkService for
 * Configs.sCurrentDevice. The reply comes back on commitResultHandler, which closes the progress
 * alert and passes a what of 0 on to commitHandle. On success, the stored key and password of the
 * current device are cleared and saved, and the confirm dialog sends the user to
 * RouterLoginActivity. The two eye handlers toggle whether each field shows its text.
 */
package com.youku.luyoubao.router.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.base.WindowActivity;
import com.youku.luyoubao.common.Alert;
import com.youku.luyoubao.manager.DeviceListManager;
import com.youku.luyoubao.network.Parameter;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterManagerAdmin extends WindowActivity {

    private EditText oldPwdInput, newPwdInput;
    private Handler commitResultHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.router_manager_admin);

        backButton = (ImageButton) findViewById(R.id.title_left);
        titleText = (TextView) findViewById(R.id.title_label);

        titleText.setText("修改管理密码");
        oldPwdInput = (EditText) findViewById(R.id.oldpwd_input);
        newPwdInput = (EditText) findViewById(R.id.newpwd_input);
        // Reply handler for the change request: it hides the progress first in every case and
        // treats any what other than 0 as a failure without reading obj.
        commitResultHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                Alert.hideProcess();
                if (msg.what == 0)
                    commitHandle(msg.obj);
                else
                    showToast("设置失败");
            }
        };
    }

    /**
     * Flips the field's input type between 144 and 129, showing the hide icon for 129 and the show
     * icon for 144. Any type other than 144 goes to 144.
     */
    public void oldPasswordEyeBtnOnclick(View view) {
        ImageView imgbtn = (ImageView) view;
        if (oldPwdInput.getInputType() == 144) {
            oldPwdInput.setInputType(129);
            imgbtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_eye_hide));
        } else {
            oldPwdInput.setInputType(144);
            imgbtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_eye_show));
        }
        // Puts the caret back at the end of the text after the type change.
        oldPwdInput.setSelection(oldPwdInput.getText().toString().length());
    }

    /**
     * Same toggle as oldPasswordEyeBtnOnclick, applied to the new-password field.
     */
    public void newPasswordEyeBtnOnclick(View view) {
        ImageView imgbtn = (ImageView) view;
        if (newPwdInput.getInputType() == 144) {
            newPwdInput.setInputType(129);
            imgbtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_eye_hide));
        } else {
            newPwdInput.setInputType(144);
            imgbtn.setImageDrawable(getResources().getDrawable(R.drawable.icon_eye_show));
        }
        newPwdInput.setSelection(newPwdInput.getText().toString().length());
    }

    /**
     * Checks run in this order: empty old, empty new, then the 8 to 32 character range for each;
     * the first failure shows a toast and sends nothing. For example, a 7-character old password
     * is rejected, 8 or 32 characters pass, and 33 is rejected.
     */
    public void commitBtnHandle(View source) {
        String oldpwd = oldPwdInput.getText().toString();
        if (oldpwd == null || "".equals(oldpwd)) {
            showToast("请输入原密码！");
            return;
        }

        String newpwd = newPwdInput.getText().toString();
        if (newpwd == null || "".equals(newpwd)) {
            showToast("请输入新密码！");
            return;
        }

        if (oldpwd.length() < 8 || oldpwd.length() > 32) {
            showToast(getContext().getResources().getString(R.string.router_password_empty));
            return;
        }
        if (newpwd.length() < 8 || newpwd.length() > 32) {
            showToast(getContext().getResources().getString(R.string.router_password_empty));
            return;
        }
        // Both passwords travel in one JSON object, sent as the admin parameter.
        JSONObject value = new JSONObject();
        try {
            value.put("admin_oldpwd", oldpwd);
            value.put("admin_newpwd", newpwd);

            // Shows the progress that commitResultHandler hides when the reply arrives.
            Alert.sendTask(this);
            netWorkService.sendToLYB(Configs.sCurrentDevice, "router.set.info", commitResultHandler, new Parameter(
                    "admin", value));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A result of 0 means success; otherwise the error object's desc is shown, with a generic
     * message when desc is empty. A reply with neither result 0 nor an error key shows nothing. A
     * missing desc or any other JSON error ends in the generic failure toast.
     */
    private void commitHandle(Object obj) {
        if (obj != null) {
            try {
                JSONObject jo = (JSONObject) obj;
                // 成功
                if (jo.has("result") && jo.getInt("result") == 0) {
                    oldPwdInput.setText("");
                    newPwdInput.setText("");
                    // Drops the saved credentials for this device and persists the device list, so
                    // the old credentials are not kept.
                    Configs.sCurrentDevice.setKey(null);
                    Configs.sCurrentDevice.setPassword(null);
                    DeviceListManager.getInstance().saveLocalData();
                    Alert.show(this, "操作提示", "管理密码修改成功，请重新登录路由宝！", "确定", loginBtnListener);
                } else if (jo.has("error")) {
                    JSONObject errobj = jo.getJSONObject("error");
                    String errmsg = errobj.getString("desc");
                    if (errmsg == null || "".equals(errmsg)) {
                        showToast("设置失败");
                    } else {
                        showToast(errmsg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showToast("设置失败");
            }
        } else {
            showToast("设置失败");
        }
    }

    private DialogInterface.OnClickListener loginBtnListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent();
            intent.setClass(RouterManagerAdmin.this, RouterLoginActivity.class);
            startActivity(intent);
            // Finishing removes this screen, so going back from login does not return to it.
            finish();
        }
    };

    private DialogInterface.OnClickListener onClickDlgCancel = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
        }
    };
}
