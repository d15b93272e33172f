/*
 * Feedback form that sends the entered text to the feedback address from ConfigManager, together
 * with contact details, the app version, the Android API level and a stored device identifier.
 * Submitting is refused with a toast when the content is empty. Otherwise the request goes through
 * NetWorkService, and its reply reaches the handler, which closes the screen only on a what value
 * of 0.
 */
package com.youku.luyoubao;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.assistant.R;
import com.youku.luyoubao.base.WindowActivity;
import com.youku.luyoubao.manager.ConfigManager;
import com.youku.luyoubao.network.NetWorkService;
import com.youku.luyoubao.network.Parameter;

public class FeedbackActivity extends WindowActivity{
	
	private EditText contentEdit;
	private EditText qqEdit;
	private EditText mailEdit;
	private EditText phoneEdit;
	private PackageInfo packageInfo;
	private String mImeiTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_feedback);
		
		//设置标题
        backButton = (ImageButton) findViewById(R.id.title_left);
	    titleText = (TextView) findViewById(R.id.title_label);
	    titleText.setText("问题反馈");
	    
	    init();
	    
	}
	
	private void init(){
		//edit微元素
		contentEdit = (EditText) findViewById(R.id.content_edit_id);
		qqEdit = (EditText) findViewById(R.id.qq_edit_id);
		mailEdit = (EditText) findViewById(R.id.mail_edit_id);
		phoneEdit = (EditText) findViewById(R.id.phone_edit_id);
		
		try {
        	packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
        }
		
		// Read once at setup and sent as peerid; stays null when the preference was never written.
		mImeiTime = getSharedPreferences("youku", MODE_PRIVATE).getString("imei_time", null);
		
		LinearLayout submitBtn = (LinearLayout) findViewById(R.id.submit_btn);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = contentEdit.getText().toString();
				
				// isEmpty is true for null or zero length, so content made only of whitespace is
				// still sent.
				if(TextUtils.isEmpty(content)){
					Toast.makeText(FeedbackActivity.this, "内容不能为空，请输入内容！", Toast.LENGTH_SHORT).show();
				}else{
					String version = packageInfo.versionName;
					String os = Build.VERSION.SDK;
					String qq = qqEdit.getText().toString();
					String mail = mailEdit.getText().toString();
					String phone = phoneEdit.getText().toString();
					// Joined as phone/QQ/mail and keeps empty fields: phone 123, no QQ and mail
					// a@b give "123//a@b".
					String conatct = phoneEdit.getText().toString() + "/" + qqEdit.getText().toString() + "/" + mailEdit.getText().toString();
					
					NetWorkService.getInstance().send(
							ConfigManager.getInstance().getString(ConfigManager.API_PCDN_FEEDBACK, null),
							"1",
							handler,
							new Parameter("peerid", mImeiTime),
							new Parameter("os", os),
							new Parameter("version", version),
							new Parameter("contact", conatct),
							new Parameter("content", contentEdit.getText().toString()));
				}
			}
		});
	}

	/**
	 * Created as a field, so it binds to the looper of the thread that builds the activity; any
	 * what other than 0 leaves the form open for another try.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				finish();
			}
		};
	};

}
