/*
 * Entry screen shown before router setup: it displays a device name passed in the launching intent
 * and offers to start the configuration flow at step one. The shared title bar hides its back
 * button and shows a close button instead; both the close and cancel buttons just finish the
 * screen.
 */
package com.youku.assistant.router.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.assistant.base.BaseActivity;

public class RouterFirstLogin extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.router_first_login_activity);
        ((TextView) this.findViewById(R.id.r_config_title)).setText("路由宝");

        init();
    }

    private void init() {
        // Reads the name extra supplied by the caller; the text view shows whatever that extra
        // holds.
        String name = getIntent().getStringExtra("name");
        TextView deviceName = (TextView) findViewById(R.id.device_name_text);
        deviceName.setText(name);
        LinearLayout enterBtn = (LinearLayout) findViewById(R.id.router_first_login_btn);
        enterBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Step one is started without finishing this screen, so backing out of it returns
                // here.
                Intent intent = new Intent();
                intent.setClass(RouterFirstLogin.this, RouterConfigStepOne.class);
                startActivity(intent);

            }
        });

        ImageButton backBtn = (ImageButton) findViewById(R.id.router_config_back);
        backBtn.setVisibility(View.GONE);

        ImageButton closeBtn = (ImageButton) findViewById(R.id.router_config_closed);
        closeBtn.setVisibility(View.VISIBLE);
        closeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout cancelBtn = (LinearLayout) findViewById(R.id.router_cancel_lay_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void finishSelf() {
        // Logs the class name under a fixed tag before finishing, the same as the other router
        // screens.
        Log.e("BroadcastReceiver", getLocalClassName());
        finish();
    }
}
