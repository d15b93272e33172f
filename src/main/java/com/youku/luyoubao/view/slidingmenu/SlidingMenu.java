package com.youku.luyoubao.view.slidingmenu;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Left side menu under an activity's screen. attachToActivity moves the screen into this view;
 * showing the menu slides the screen right, leaving behindOffset of it visible, with a shadow at
 * its left edge and the uncovered menu darkened by fadeDegree until fully open. The menu opens
 * and closes through toggle/showContent, by a sideways drag (touch mode), or closes by a tap on
 * the part of the screen still showing.
 */
public class SlidingMenu extends FrameLayout {

	/** Menu on the left; the only side there is. */
	public static final int LEFT = 0;

	/** Drags start only near the screen's left edge. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** Drags start anywhere on the screen. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** No drags; toggle/showContent only. */
	public static final int TOUCHMODE_NONE = 2;

	/** The whole window, title bar included, slides. */
	public static final int SLIDING_WINDOW = 0;
	/** Only the content view slides. */
	public static final int SLIDING_CONTENT = 1;

	private static final int ANIMATION_DURATION = 250;

	private final FrameLayout mMenuFrame;
	private final FrameLayout mContentFrame;

	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private int mBehindOffset;
	private float mFadeDegree;

	/** 0 = menu shut, 1 = fully open. */
	private float mOpenFraction;
	private boolean mMenuShowing;
	private ValueAnimator mAnimator;

	private final int mTouchSlop;
	private final int mMarginWidth;
	private float mDownX;
	private float mDownY;
	private float mStartFraction;
	private boolean mDragging;
	private boolean mTapToClose;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMarginWidth = (int) (48 * context.getResources().getDisplayMetrics().density);
		mMenuFrame = new FrameLayout(context);
		mMenuFrame.setVisibility(View.INVISIBLE);
		mContentFrame = new FrameLayout(context);
		addView(mMenuFrame);
		addView(mContentFrame);
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getContext().getResources().getDrawable(resId);
		invalidate();
	}

	/**
	 * Width of the screen left showing beside the open menu.
	 */
	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		invalidate();
	}

	public void setMenu(View view) {
		mMenuFrame.removeAllViews();
		mMenuFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Moves the activity's screen (SLIDING_CONTENT: the views set by setContentView;
	 * SLIDING_WINDOW: the decor's child, title included) into this view and puts this view in
	 * its place. Call after setContentView.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup host;
		if (slideStyle == SLIDING_WINDOW) {
			host = (ViewGroup) activity.getWindow().getDecorView();
		} else {
			host = (ViewGroup) activity.findViewById(android.R.id.content);
		}
		List<View> children = new ArrayList<View>();
		for (int i = 0; i < host.getChildCount(); i++) {
			children.add(host.getChildAt(i));
		}
		host.removeAllViews();
		for (View child : children) {
			mContentFrame.addView(child);
		}
		// The screen gets the window's background so the menu never shows through it.
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		mContentFrame.setBackgroundResource(a.getResourceId(0, 0));
		a.recycle();
		host.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void toggle(boolean animate) {
		if (mMenuShowing) {
			showContent(animate);
		} else {
			showMenu(animate);
		}
	}

	public void showMenu(boolean animate) {
		mMenuShowing = true;
		slideTo(1, animate);
	}

	public void showContent(boolean animate) {
		mMenuShowing = false;
		slideTo(0, animate);
	}

	private int getMenuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void slideTo(float fraction, boolean animate) {
		if (mAnimator != null) {
			mAnimator.cancel();
			mAnimator = null;
		}
		if (!animate || getWidth() == 0) {
			setOpenFraction(fraction);
			return;
		}
		mAnimator = ValueAnimator.ofFloat(mOpenFraction, fraction);
		mAnimator.setDuration(ANIMATION_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOpenFraction((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	private void setOpenFraction(float fraction) {
		mOpenFraction = Math.max(0, Math.min(1, fraction));
		mMenuFrame.setVisibility(mOpenFraction > 0 ? View.VISIBLE : View.INVISIBLE);
		mContentFrame.setTranslationX(mOpenFraction * getMenuWidth());
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		mContentFrame.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		mMenuFrame.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - mBehindOffset), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int height = bottom - top;
		mMenuFrame.layout(0, 0, mMenuFrame.getMeasuredWidth(), height);
		mContentFrame.layout(0, 0, right - left, height);
		mContentFrame.setTranslationX(mOpenFraction * getMenuWidth());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mOpenFraction <= 0) {
			return;
		}
		int contentLeft = (int) mContentFrame.getTranslationX();
		// Darkens the uncovered menu, fully at the start of the slide and not at all when open.
		int alpha = (int) (mFadeDegree * (1 - mOpenFraction) * 255);
		if (alpha > 0) {
			canvas.save();
			canvas.clipRect(0, 0, contentLeft, getHeight());
			canvas.drawARGB(alpha, 0, 0, 0);
			canvas.restore();
		}
		if (mShadowDrawable != null && mShadowWidth > 0) {
			mShadowDrawable.setBounds(contentLeft - mShadowWidth, 0, contentLeft, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mStartFraction = mOpenFraction;
				mDragging = false;
				// While open, the screen part still showing only closes the menu.
				mTapToClose = mMenuShowing && ev.getX() >= mContentFrame.getTranslationX();
				return mTapToClose;
			case MotionEvent.ACTION_MOVE:
				return startDrag(ev);
			default:
				return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				return mTapToClose || mMenuShowing || mTouchModeAbove != TOUCHMODE_NONE;
			case MotionEvent.ACTION_MOVE:
				if (mDragging || startDrag(ev)) {
					int menuWidth = getMenuWidth();
					if (menuWidth > 0) {
						setOpenFraction(mStartFraction + (ev.getX() - mDownX) / menuWidth);
					}
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDragging) {
					mDragging = false;
					if (mOpenFraction > 0.5f) {
						showMenu(true);
					} else {
						showContent(true);
					}
				} else if (mTapToClose) {
					showContent(true);
				}
				mTapToClose = false;
				return true;
			default:
				return true;
		}
	}

	/**
	 * A sideways move past the touch slop starts a drag: rightwards opens a shut menu (from the
	 * left margin only in TOUCHMODE_MARGIN), leftwards closes an open one.
	 */
	private boolean startDrag(MotionEvent ev) {
		if (mDragging) {
			return true;
		}
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		boolean canDrag;
		if (mMenuShowing) {
			canDrag = dx < 0;
		} else if (mTouchModeAbove == TOUCHMODE_FULLSCREEN) {
			canDrag = dx > 0;
		} else if (mTouchModeAbove == TOUCHMODE_MARGIN) {
			canDrag = dx > 0 && mDownX < mMarginWidth;
		} else {
			canDrag = false;
		}
		if (canDrag) {
			mDragging = true;
			if (mAnimator != null) {
				mAnimator.cancel();
				mAnimator = null;
			}
			mDownX = ev.getX();
			mStartFraction = mOpenFraction;
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return mDragging;
	}
}
