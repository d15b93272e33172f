/*
 * Header of a pull-to-refresh list that switches among a rotating progress icon, a drawn blow-up
 * image and a success or failure icon, above a status text. The owning list calls the show methods
 * as the gesture moves through initial, pulling, release, refreshing and complete states. During a
 * drag it calls setBlowUpProgress with the pull distance. Each show method sets the visibility of
 * the icons itself, and both constructors run initView before any of them can be used.
 */
package com.youku.luyoubao.view.pullrefresh;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.assistant.R;

/**
 * 头部下拉刷新控件
 */
public class PullHeadView extends LinearLayout{
	private final String TAG = "PullHeadView";
	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;
	private AutoRotateImageView mProgressBar; // 进度条
	private ImageView mBlowUpImageView;
	private ImageView mRefreshResultView;
	/**
	 * Decoded once in initView; if decoding fails it is null and setBlowUpProgress does nothing.
	 */
	private Bitmap mBlowUpBitmap;
	private TextView tvRefreshText;
	private Context mContext;
	/**
	 * Stroke paint for the ring over the blow-up image; getBlowUpFlower resets its width on each
	 * call.
	 */
	private Paint mPaint;
	public PullHeadView(Context context) {
		super(context);
		initView(context);
	}
	public PullHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	private void  initView(Context context){
		mContext = context;
		// Attaches the inflated layout to this view, so the findViewById calls below search it.
		LayoutInflater.from(context).inflate(R.layout.pull_list_header, this,true);
		// 膨胀
		mBlowUpImageView = (ImageView) findViewById(R.id.blow_up_image);
		// 刷新完成后的icon
		mRefreshResultView = (ImageView) findViewById(R.id.refresh_result_icon);
		// 加载中 
		mProgressBar = (AutoRotateImageView) findViewById(R.id.pull_to_refresh_progress);
		// 刷新的文字
		tvRefreshText = (TextView) findViewById(R.id.tv_pull_to_refresh_text);
		/* 花  */
		mBlowUpBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.refresh_progress_blow_up_image);
		// 刷新相关的动画
		mFlipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(200);
		mFlipAnimation.setFillAfter(true);
		// 刷新相关的动画
		mReverseFlipAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(200);
		mReverseFlipAnimation.setFillAfter(true);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.parseColor("#15295E"));
		mPaint.setStyle(Paint.Style.STROKE);
	}
	/**
	 * 初始状态
	 */
	public void showInitState() {
		// Shows the progress icon without starting rotation and leaves the text as it was.
		mProgressBar.setVisibility(View.VISIBLE);
		mBlowUpImageView.setVisibility(View.GONE);
		mRefreshResultView.setVisibility(View.GONE);
	}

	/**
	 * 正在刷新状态
	 */
	public void showRefreshingState() {
		mProgressBar.clearAnimation();
		mBlowUpImageView.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
		mRefreshResultView.setVisibility(View.GONE);
		// stopRotate comes before startRotate because clearAnimation does not reset the rotating
		// state, and startRotate skips when it believes a spin is running.
		mProgressBar.stopRotate();
		mProgressBar.startRotate();
		tvRefreshText.setText(mContext.getString(R.string.refresh_loading_text));
	}

	/**
	 * 下拉刷新
	 */
	public void showPullState(boolean flag) {
		// mRefreshResultView is left as the previous state set it.
		mProgressBar.clearAnimation();
		mProgressBar.setVisibility(View.GONE);
		mProgressBar.stopRotate();
		mBlowUpImageView.setVisibility(View.GONE);
		tvRefreshText.setText(mContext.getString(R.string.refresh_pull_text));
	}
	/**
	 * 松开刷新状态
	 */
	public void showReleaseState() {
		mProgressBar.clearAnimation();
		// The progress icon becomes visible but does not spin.
		mProgressBar.setVisibility(View.VISIBLE);
		mBlowUpImageView.setVisibility(View.GONE);
		mRefreshResultView.setVisibility(View.GONE);
		tvRefreshText.setText(mContext.getString(R.string.refresh_loose_text));
	}
	/**
	 * 刷新完成状态
	 */
	public void showRefreshCompleteState(boolean isSuccess) {
		String text;
		int resultIcon = 0;
		if (isSuccess) {
			text = mContext.getString(R.string.refresh_success_text);
			resultIcon = R.drawable.load_completed_icon;
		} else {
			text = mContext.getString(R.string.refresh_failed_text);
			resultIcon = R.drawable.load_error_icon;
		}
		// Text and icon are chosen first; all views then change together.
		mProgressBar.clearAnimation();
		mProgressBar.setVisibility(View.GONE);
		mProgressBar.stopRotate();
		mBlowUpImageView.setVisibility(View.GONE);
		mRefreshResultView.setVisibility(View.VISIBLE);
		tvRefreshText.setText(text);
		mRefreshResultView.setImageResource(resultIcon);
	}
	/**
	 * Each call renders and shows a new bitmap the size of the source image.
	 */
	public void setBlowUpProgress(int dy) {
		if(mBlowUpBitmap != null) {
			mProgressBar.setVisibility(View.GONE);
			mRefreshResultView.setVisibility(View.GONE);
			mBlowUpImageView.setVisibility(View.VISIBLE);
			mBlowUpImageView.setImageBitmap(getBlowUpFlower(dy));
		}
	}
	
	private Bitmap getBlowUpFlower(int dy) {
		Bitmap bitmap = Bitmap.createBitmap(mBlowUpBitmap.getWidth(),
				mBlowUpBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		
		// At or below twice the blow-up view's height the bitmap stays blank and transparent;
		// above that the source image is drawn and overlaid with a ring.
		if(dy > 2.0f*mBlowUpImageView.getHeight()) {
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(mBlowUpBitmap, 0, 0, mPaint);
			// The stroke thins as the pull grows: with a 40 px view and source and dy of 100, 100
			// > 80 and the width is 60 - 50 = 10, centred on the bitmap edge so about 5 px fall
			// inside; at dy 120 the width is 0.
			mPaint.setStrokeWidth(1.5f*mBlowUpBitmap.getHeight()-0.5f*dy);
			RectF oval = new RectF(0,0,mBlowUpBitmap.getWidth(),mBlowUpBitmap.getHeight());
			canvas.drawArc(oval, 0, 360, false, mPaint);
		}
		return bitmap;
	}

}
