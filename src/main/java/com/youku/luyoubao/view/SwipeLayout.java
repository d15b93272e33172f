package com.youku.luyoubao.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * List row that slides open to the left. The first child holds the action buttons and sits at the
 * right edge; the last child is the row content drawn over it. Dragging the content left uncovers
 * the buttons; released past half their width it opens, otherwise it springs back. A tap on an
 * open row closes it.
 */
public class SwipeLayout extends FrameLayout {

	public interface MyLister {
		/** A drag to open this row has begun. */
		void openitem();
	}

	private View mBackView;
	private View mFrontView;
	private MyLister mLister;
	/** false: the row stays shut and ignores drags. */
	private boolean mDefultOpen = true;
	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private float mStartOffset;
	private boolean mDragging;
	private ValueAnimator mAnimator;

	public SwipeLayout(Context context) {
		this(context, null);
	}

	public SwipeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setLister(MyLister lister) {
		mLister = lister;
	}

	public void setDefultOpen(boolean defultOpen) {
		mDefultOpen = defultOpen;
		if (!defultOpen) {
			setOffset(0);
		}
	}

	public void close() {
		if (!mDragging && mFrontView != null && mFrontView.getTranslationX() != 0) {
			animateTo(0);
		}
	}

	private void open() {
		animateTo(-mBackView.getWidth());
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mBackView = getChildAt(0);
		mFrontView = getChildAt(getChildCount() - 1);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mBackView != null && mBackView != mFrontView) {
			int width = right - left;
			mBackView.layout(width - mBackView.getMeasuredWidth(), 0, width, bottom - top);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				down(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				return startDragIfHorizontal(ev);
			default:
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				down(ev);
				return true;
			case MotionEvent.ACTION_MOVE:
				if (mDragging || startDragIfHorizontal(ev)) {
					setOffset(mStartOffset + ev.getX() - mDownX);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDragging) {
					mDragging = false;
					getParent().requestDisallowInterceptTouchEvent(false);
					if (mFrontView.getTranslationX() < -mBackView.getWidth() / 2) {
						open();
					} else {
						animateTo(0);
					}
				} else if (mFrontView.getTranslationX() != 0) {
					close();
				}
				return true;
			default:
				return true;
		}
	}

	private void down(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mStartOffset = mFrontView.getTranslationX();
	}

	private boolean startDragIfHorizontal(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (mDefultOpen && !mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
			if (mLister != null && mStartOffset == 0) {
				mLister.openitem();
			}
			mDragging = true;
			if (mAnimator != null) {
				mAnimator.cancel();
			}
			// Continue from where the row is, so the content does not jump by the slop.
			mDownX = ev.getX();
			mStartOffset = mFrontView.getTranslationX();
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return mDragging;
	}

	private void setOffset(float offset) {
		if (mFrontView == null || mBackView == null) {
			return;
		}
		float min = -mBackView.getWidth();
		mFrontView.setTranslationX(Math.max(min, Math.min(0, offset)));
	}

	private void animateTo(float target) {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(mFrontView.getTranslationX(), target);
		mAnimator.setDuration(200);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}
}
