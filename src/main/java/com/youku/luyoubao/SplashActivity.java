/*
 * Chooses between a first-run guide and a short splash using the "firstStart" flag in
 * APPLocalConfigManager. When the flag is unset, the window goes full screen and a ViewPager of
 * guide images is built, with a start button shown on the last page. Pressing that button stores
 * the flag as true and opens NewHomeActivity. When the flag is set, the splash layout fades in and
 * its animation-end callback opens NewHomeActivity. Both paths finish this activity so back does
 * not return to it.
 */
package com.youku.luyoubao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.youku.assistant.R;
import com.youku.luyoubao.base.BaseActivity;
import com.youku.luyoubao.manager.APPLocalConfigManager;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity {
  protected static final String TAG = "SplashActivity";
  private RelativeLayout rl_splash;
  private ViewPager mViewPager;
  private final Integer[] drawables = { R.drawable.load_h1, R.drawable.load_h2,R.drawable.load_h3};
  private static int PAGER_NUM = 3;
  private ImageView[] mPoint;
  private LinearLayout pointLin;
  private Button mStartBtn;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The default false means a fresh install or cleared settings gets the guide; only the start
    // button writes true.
    if(!APPLocalConfigManager.getInstance().getBoolean("firstStart", false)){
      // Must run before setContentView, because requestWindowFeature throws once content has been
      // set.
      hideStatusBar();
      setContentView(R.layout.first_activity);
      initView(SplashActivity.this);
    }else{
      setContentView(R.layout.splash);
      rl_splash = (RelativeLayout) findViewById(R.id.rl_splash);
      // Fades from 20% to full opacity over 1500 ms, and the move to the home screen waits for
      // onAnimationEnd.
      AlphaAnimation alphaAnimation = new AlphaAnimation(0.2f, 1.0f);
      alphaAnimation.setDuration(1500);
      rl_splash.startAnimation(alphaAnimation);
      alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
        
        @Override
        public void onAnimationStart(Animation animation) {

        }
        
        @Override
        public void onAnimationRepeat(Animation animation) {
          
        }
        
        @Override
        public void onAnimationEnd(Animation animation) {
          loadMainUI();
        }
      });

    }
    
  }
  
  private void hideStatusBar(){
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    final int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
    Window myWindow = this.getWindow();
    myWindow.setFlags(flag,
        flag);
  }
  
  private void initView(Context context){
    mViewPager = (ViewPager) findViewById(R.id.pager);
    pointLin = (LinearLayout) findViewById(R.id.point_ll);
    List<View> viewlist = new ArrayList<View>();
    // One ImageView per entry of drawables, so the page count follows that array, while PAGER_NUM
    // is kept separately at 3.
    for (int i = 0; i < drawables.length; i++) {
        ImageView imageView = new ImageView(this);
        imageView.setBackgroundDrawable(getResources().getDrawable(
                drawables[i]));
        viewlist.add(imageView);
    }
    SplashPagerAdapter myPagerAdapter = new SplashPagerAdapter(viewlist);
    mViewPager.setAdapter(myPagerAdapter);
    // With a limit of 3, all three pages stay created, so swiping never rebuilds them.
    mViewPager.setOffscreenPageLimit(PAGER_NUM);
    setListener();
    mStartBtn = (Button) findViewById(R.id.start_btn);
    mStartBtn.setOnClickListener(new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        // Persisting true here makes the next launch take the splash branch in onCreate.
        APPLocalConfigManager.getInstance().setConfig("firstStart", true);
        Intent intent = new Intent(SplashActivity.this,NewHomeActivity.class);
        startActivity(intent);
        finish();
      }
    });
  }
  
  /**
   * 设置当前的引导页
   */
@SuppressWarnings("unused")
private void setPoint(int pot) {
    // Rebuilds mPoint from the first PAGER_NUM children of pointLin: the child at index pot gets
    // pot_gray and every other child the ic_launcher drawable. pointLin must therefore hold at
    // least PAGER_NUM ImageView children.
    mPoint = new ImageView[PAGER_NUM];
    for (int i = 0; i < PAGER_NUM; i++) {
        if (pot == i) {
            mPoint[i] = (ImageView) pointLin.getChildAt(i);
            mPoint[i].setImageResource(R.drawable.pot_gray);
        } else {
            mPoint[i] = (ImageView) pointLin.getChildAt(i);
            mPoint[i].setImageResource(mtopsdk.extra.R.drawable.ic_launcher);
        }

    }
}
  /**
   * 设置监听
   */
private void setListener() {
    mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
          // With three drawables the last index is 2, so selecting page 2 shows the start button
          // and swiping back to 0 or 1 hides it again. The first page shown does not trigger this
          // callback, so the button keeps its layout visibility until a swipe.
          if(position == drawables.length-1){
            mStartBtn.setVisibility(View.VISIBLE);
          }else{
            mStartBtn.setVisibility(View.GONE);
          }
        }
    });
}
  
  /**
   * Finishing removes the splash from the back stack once home has started.
   */
  private void loadMainUI() {
    Intent homeIntent = new Intent(this, NewHomeActivity.class);
    startActivity(homeIntent);
    finish();
  }
}
