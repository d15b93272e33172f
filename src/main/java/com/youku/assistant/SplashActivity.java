/*
 * Launch screen that picks one of two paths from the "firstStart" flag in the "youku" preferences.
 * While the flag is unset it shows a full-screen, swipeable guide whose start button saves the
 * flag and opens HomeActivity. Once the flag is set, it fades in a splash layout and opens
 * HomeActivity when the fade ends. Either way the activity finishes itself, so Back from the home
 * screen does not return here.
 */
package com.youku.assistant;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.youku.assistant.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity{
	
	protected static final String TAG = "SplashActivity";
	
	private ImageView[] mPoint;
	private ViewPager mViewPager;
	private Button mStartBtn;
	/**
	 * Used as the pager's offscreen limit, so every guide page stays built instead of being
	 * recreated while swiping.
	 */
	private static int PAGER_NUM =3;
	private RelativeLayout rl_splash;
	private LinearLayout pointLin;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences sp = SplashActivity.this.getSharedPreferences("youku", Context.MODE_PRIVATE);
		// Defaults to false, so a fresh install or cleared data shows the guide; true means the
		// guide was already finished, despite the key's name.
		Boolean firstStart = sp.getBoolean("firstStart", false);
		
		if(!firstStart){
			
			// Must run before setContentView, since the platform rejects window feature requests
			// after content is added.
			hideStatusBar();
			
			setContentView(R.layout.first_activity);
			initView(this);
			
		} else {
			
			setContentView(R.layout.splash);
			
			rl_splash = (RelativeLayout) findViewById(R.id.rl_splash);
			
			// Fades from 20% to full opacity over 1.5 seconds; the listener below opens the home
			// screen only when this ends.
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 1.0f);
			alphaAnimation.setDuration(1500);
			rl_splash.startAnimation(alphaAnimation);

			alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
	
				@Override
				public void onAnimationEnd(Animation animation) {
					loadMainUI();
				}
	
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
		}
	}
	
	private void hideStatusBar(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
        final int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;//设置当前全屏
        Window myWindow = this.getWindow();
        myWindow.setFlags(flag, flag);	 
	}
	
	private void initView(Context context) {	
		
		mViewPager = (ViewPager) findViewById(R.id.pager);
		pointLin = (LinearLayout) findViewById(R.id.point_ll);
		
		List<View> viewlist = new ArrayList<View>();
		
		ImageView imageView1 = new ImageView(this);
		
		imageView1.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide01));
		viewlist.add(imageView1);
		
		ImageView imageView2 = new ImageView(this);
		imageView2.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide02));
		viewlist.add(imageView2);
        
        SplashPagerAdapter myPagerAdapter = new SplashPagerAdapter(viewlist);
        mViewPager.setAdapter(myPagerAdapter);
        mViewPager.setOffscreenPageLimit(PAGER_NUM);
        setListener();
        
        
        mStartBtn = (Button) findViewById(R.id.start_btn);
        mStartBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//保存第一次开机标志
				SharedPreferences preference = SplashActivity.this.getSharedPreferences("youku", 0);
                SharedPreferences.Editor editor = preference.edit();
                editor.putBoolean("firstStart", true);
                // commit writes synchronously, so the flag is stored before this activity
                // finishes; mode 0 is the same MODE_PRIVATE used when reading.
                editor.commit();
                
                Intent intent = new Intent(SplashActivity.this,HomeActivity.class);
                startActivity(intent);
    			finish();
			}
		});  
	}

	private void setPoint(int pot) {

		mPoint = new ImageView[PAGER_NUM];

		for (int i = 0; i < PAGER_NUM; i++) {

			if (pot == i) {// 对应的页号亮着

				mPoint[i] = (ImageView) pointLin.getChildAt(i);

				mPoint[i].setImageResource(R.drawable.pot_gray);

			} else {
				mPoint[i] = (ImageView) pointLin.getChildAt(i);

				mPoint[i].setImageResource(R.drawable.ic_launcher);
			}
		}
	}
	
	private void setListener(){

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				
				// Runs only when the selected page changes, so the button's visibility on the
				// first page comes from the layout until the user swipes. Leaving the first page
				// shows the start button, and returning to it hides the button again.
				switch (position) {
				case 0:
					mStartBtn.setVisibility(View.GONE);
					getConfig();
					break;
				case 1:
					mStartBtn.setVisibility(View.VISIBLE);
					Log.e("FirstAcitvity", "position:"+position);
					break;
				case 2:
					mStartBtn.setVisibility(View.VISIBLE);
					Log.e("FirstAcitvity", "position:"+position);
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
	}
	
	/**
	 * Shared exit path for the splash branch; finishing removes this activity from the back stack.
	 */
	private void loadMainUI(){
		Intent intent = new Intent(SplashActivity.this,HomeActivity.class);
		startActivity(intent);
		finish();
	}

}
