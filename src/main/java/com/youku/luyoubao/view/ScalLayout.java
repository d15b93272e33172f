/*
 * Turns a vertical drag of an icon along a scale into a speed value from 0 to 100, and reports
 * that value and the icon's top to a BubbleListener. onFinishInflate finds the scale and icon
 * children, and onMeasure turns every tick value into a pixel height. While the icon is dragged,
 * the ViewDragHelper callback converts its position into a snapped value; on release, it moves the
 * icon onto the nearest tick. setDefultNum places the icon for a value given from code and
 * animates it there. Big ticks sit at ten equal steps, and smaller ticks are placed between them.
 */
package com.youku.luyoubao.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.youku.assistant.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Locale;

public class ScalLayout extends RelativeLayout {
	// 大刻度
	private float[] scalArray = { 0, 0.5f, 1, 2, 4, 6, 10, 20, 30, 50, 100 };
	/**
	 * Each value here is placed by one of the three small-tick cases in onMeasure, which look up
	 * neighbouring big ticks in map.
	 */
	private float[] scalArraySmal = { (float) 0.25, (float) 1.5, 3, 5, 7, 8, 9,
			15, 25, 40, 60, 70, 80, 90 };
	
	// 速度所有刻度
	private float[] scalArrayTotal = { (float) 0, (float) 0.25, (float) 0.5,
			(float) 1, (float) 1.5, (float) 2, (float) 3, (float) 4,
			(float) 5, (float) 6, (float) 7, (float) 8, (float) 9, (float) 10,
			(float) 15, (float) 20, (float) 25, (float) 30, (float) 40,
			(float) 50, (float) 60, (float) 70, (float) 80, (float) 90,
			(float) 100 };

	// 全部from-to 高度
	private float[] scalArrayValue = new float[25];

	/**
	 * Set from an integer division, so an odd icon height drops the half pixel.
	 */
	private float imageTo;// 图片一半高度
	private int scalheight;
	private int imageheight;
	private int Viewtop;

	private View imageView;// 图标
	private View scalView;// 刻度View

	/**
	 * Computed as (scalheight - imageheight) / 10; for example, a 520 px scale with a 20 px icon
	 * gives 50 px per big step.
	 */
	private float OneScal;// 相邻两个大刻度之间的高度

	private ViewDragHelper mDragger;
	private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

	/**
	 * Keyed by the float's string form, such as "10.0" or "0.25", so every lookup must build its
	 * key the same way.
	 */
	private HashMap<String, Float> map = new HashMap<String, Float>();

	private BubbleListener listener;

	@SuppressLint("NewApi")
	public ScalLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mDragger = ViewDragHelper.create(this, new DragHelperCallback());
	}

	public ScalLayout(Context context, AttributeSet attrs) {
		this(context, attrs, -1);
	}

	public void setListener(BubbleListener listener) {
		this.listener = listener;
	}

	/**
	 * 监听滑动变化
	 */
	private class DragHelperCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Only the icon can be dragged; touches on other children are not captured.
			return child == imageView;
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top,
				int dx, int dy) {
			// Kept for onViewReleased, which snaps from the last reported position.
			Viewtop = top;
			float centerY = top + imageTo;
			// Center y of value 0, the lowest point; the distance above it divided by OneScal
			// gives a fractional big-tick index.
			float start = scalheight - imageTo;
			float f = imageTo;
			float y = start - centerY;
			float scal = y / OneScal;
			// Rounding to two decimals splits the index into a whole part (one) and hundredths
			// (two); for example, 6.5 gives one = 6 and two = 50.
			String temp = String.format(Locale.US, "%.2f", scal);
			int one = (int) Float.parseFloat(temp);
			int two = temp.substring(temp.indexOf(".") + 1,
					temp.indexOf(".") + 3).equals("00") ? 0 : Integer
					.parseInt(temp.substring(temp.indexOf(".") + 1,
							temp.indexOf(".") + 3));

			float result = 0;
			// Only index 10, the top, skips interpolation, because scalArray has no entry above
			// it.
			if (one > 9) {
				result = (int) scalArray[one];
			} else {
				// Interpolates linearly inside the big step, then snaps to the nearest tick; with
				// one = 6 and two = 50 this gives 10 + (10 / 100) * 50 = 15, which is itself a
				// tick.
				float scal1 = scalArray[one];
				float scal2 = scalArray[one + 1];
				float speed = scal1 + ((scal2 - scal1) / 100) * two;
				result = NearScalSpeed(speed);
			}
			String dd = FloatToString(result);
			listener.refreshBubbleView(top, dd);
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// Passes the icon's center rather than its top, because the tick pixels are centers.
			countScal(Viewtop + imageTo);
			float top = Viewtop;
			super.onViewReleased(releasedChild, xvel, yvel);
		}

		/**
		 * Moves the icon so its center lands on the tick pixel nearest to top, and reports that
		 * tick; a center below the lowest tick goes to 0 and one above the highest tick goes to
		 * 100.
		 */
		private void countScal(float top) {

			// 自动移动
			if (top > scalArrayValue[0]) {
				listener.refreshBubbleView((int) scalArrayValue[0], "0");
				params.topMargin = (int) (scalArrayValue[0] - imageTo);
				imageView.setLayoutParams(params);
			} else if (top < scalArrayValue[scalArrayValue.length - 1]) {
				listener.refreshBubbleView(
						(int) scalArrayValue[scalArrayValue.length - 1], "100");
				params.topMargin = (int) (scalArrayValue[scalArrayValue.length - 1] - imageTo);
				imageView.setLayoutParams(params);
			} else {
				// Walks down from the top tick; because pixels grow as the index falls,
				// scalArrayValue[i - 1] is the next tick below scalArrayValue[i].
				for (int i = scalArrayValue.length - 1; i > -1; i--) {
					if (scalArrayValue[i] == top) {
						params.topMargin = (int) (scalArrayValue[i] - imageTo);
						imageView.setLayoutParams(params);
						listener.refreshBubbleView((int) scalArrayValue[i],
								FloatToString(scalArrayTotal[i]));
						break;
					} else if (top > scalArrayValue[i]
							&& top < scalArrayValue[i - 1]) {
						// Picks the closer of the two neighbours; an exact midpoint keeps the
						// higher value at index i.
						if (top - scalArrayValue[i] > scalArrayValue[i - 1]
								- top) {
							listener.refreshBubbleView(
									(int) scalArrayValue[i - 1],
									FloatToString(scalArrayTotal[i - 1]));
							params.topMargin = (int) (scalArrayValue[i - 1] - imageTo);
							imageView.setLayoutParams(params);
						} else {
							params.topMargin = (int) (scalArrayValue[i] - imageTo);
							imageView.setLayoutParams(params);
							listener.refreshBubbleView((int) scalArrayValue[i],
									FloatToString(scalArrayTotal[i]));
						}
						break;
					}
				}
			}

		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			// Keeps the icon between the top padding and the bottom edge, less the icon's height
			// and the same padding amount.
			final int TopBound = getPaddingTop();
			final int bottomBound = getHeight() - imageView.getHeight()
					- TopBound;
			final int newTop = Math.min(Math.max(top, TopBound), bottomBound);
			return newTop;
		}

		@Override
		public int getViewVerticalDragRange(View child) {
			return scalheight;
		}

	}

	/**
	 * Returns the tick in scalArrayTotal closest to speed, clamping 0 or less to 0 and 100 or more
	 * to 100. A value exactly midway keeps the lower tick: 12.5 between 10 and 15 gives 10, while
	 * 13 gives 15.
	 */
	public float NearScalSpeed(float speed) {
		if (speed <= 0) {
			return 0;
		} else if (speed >= 100) {
			return 100;
		} else {
			for (int i = 0; i < scalArrayTotal.length; i++) {
				if (scalArrayTotal[i] == speed) {
					return speed;
				} else if (speed > scalArrayTotal[i]
						&& speed < scalArrayTotal[i + 1]) {
					float temp = Math.abs(speed - scalArrayTotal[i])
							- Math.abs(speed - scalArrayTotal[i + 1]);
					speed = temp > 0 ? scalArrayTotal[i + 1] : scalArrayTotal[i]; 
					return speed;
				}
			}
			return 0;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Tick pixels are recomputed on every measure pass from the children's measured heights,
		// so onFinishInflate must already have found both children.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		scalheight = scalView.getMeasuredHeight();
		imageheight = imageView.getMeasuredHeight();
		imageTo = (imageheight / 2);

		float totalScal = scalheight - imageheight;// 一共可以划多长，速度最小值到最大值
		OneScal = totalScal / 10;

		// 大刻度
		for (int i = scalArray.length - 1; i > -1; i--) {
			// Big tick i gets its center at imageTo plus (10 - i) tenths of the span, so 100 sits
			// at imageTo and 0 sits at imageTo + totalScal.
			float fen = (float) (scalArray.length - 1 - i) / 10;
			float thatscal = imageTo + (fen * totalScal);
			map.put(scalArray[i] + "", thatscal);
		}

		// 小刻度
		for (int i = 0; i < scalArraySmal.length; i++) {
			float temp = scalArraySmal[i];
			// Values 60 to 90 split the single step from 50 to 100 into fifths, counted down from
			// 100; 90 lands OneScal / 5 below the top.
			if (100 - temp <= 40 && (100 - temp) > 0) {
				float fen = (float) (100 - temp) / 10;
				float scalOne = (float) OneScal / 5;
				map.put(temp + "", imageTo + (fen * scalOne));
			} else if ((10 - temp) <= 3 && (10 - temp) > 0) {
				// Values 7 to 9 sit in quarter steps below 10, since 6 to 10 is one big step; 9
				// lands OneScal / 4 below 10.
				float result = map.get("10.0");
				float fen = 10 - temp;
				float scalOne = (float) OneScal / 4;
				map.put(temp + "", result + (fen * scalOne));
			} else {
				// Any other small value sits half a step above the big tick below it; 15 lands
				// OneScal / 2 above 10.
				int j = 0;
				while (j < scalArray.length) {
					if (scalArray[j] < temp && temp < scalArray[j + 1]) {
						float start = map.get(scalArray[j] + "");
						map.put(temp + "", start - ((float) OneScal / 2));
						break;
					}
					j++;
				}
			}
		}

		// 设置刻度值
		for (int i = 0; i < scalArrayTotal.length; i++) {
			scalArrayValue[i] = map.get(scalArrayTotal[i] + "");
		}
	}

	DecimalFormat fnum = new DecimalFormat("##0.00");
	private String FloatToString(float f) {
		String str = "";
		// Only 0.25, 0.5 and 1.5 keep a fractional label; every other value is truncated, so 15.0
		// becomes "15".
		if (f == 0.25f || f == 0.5f || f == 1.5f) {
			str = f + "";
		} else {
			int result = (int) f;
			str = result + "";
		}
		return str;
	}

	public static interface BubbleListener {
		/**
		 * Receives the icon's top in pixels and the label text to show.
		 */
		public void refreshBubbleView(int top, String str);
	}

	@Override
	protected void onFinishInflate() {
		// The inflated layout must contain both ids, since measuring and dragging use these views
		// directly.
		scalView = findViewById(R.id.shuxian);
		imageView = findViewById(R.id.yuan);
	}

	@SuppressLint("NewApi")
	public void setDefultNum(float f, boolean isFinsh) {
		if (f <= 0) {
			imageView.offsetTopAndBottom((int) (scalheight - (imageTo * 2) - imageView
					.getTop()));
			listener.refreshBubbleView(scalheight, "0");
		} else if (f >= 100) {
			imageView.offsetTopAndBottom(0 - imageView.getTop());
			listener.refreshBubbleView(0, "100");
		} else {

			int count = 0;
			for (int i = 0; i < scalArray.length; i++) {
				if (f < scalArray[i]) {
					count = i;
					break;
				}
			}
			float decimals = f - scalArray[count - 1];
			float havenum = (scalArray[count] - scalArray[count - 1]);
			float Interval = decimals / havenum;
			float scale = (count - 1) + Interval;
			int result = (int) (scalheight - (OneScal * scale) - imageheight);
			
			String str = "";
			str = isFinsh ? FloatToString(f) + "" : f + "";
			listener.refreshBubbleView(result, str);
			MoveImageViewAnim(result);
		}
	}

	/**
	 * 移动到当前图片的时候动画
	 * 
	 * @param y 目标位置
	 */
	@SuppressLint("NewApi")
	private void MoveImageViewAnim(int y) {
		// Commits the new top margin first, then animates translationY from minus the jump back to
		// 0 over 300 ms, so the icon glides from its old top instead of jumping.
		imageView.setVisibility(View.INVISIBLE);
		int viewtop = imageView.getTop();
		int top = y - viewtop;
		params.topMargin = y;
		imageView.setLayoutParams(params);
		imageView.setVisibility(View.VISIBLE);
		imageView.clearAnimation();
		ObjectAnimator translationY = ObjectAnimator.ofFloat(imageView,
				"translationY", -top, 0);
		translationY.setInterpolator(new DecelerateInterpolator());
		translationY.setDuration(300);
		translationY.start();
	}

	/*
	 * 拖动处理方法
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Lets the drag helper take the gesture once it detects a drag on the icon.
		return mDragger.shouldInterceptTouchEvent(ev) ? true : super
				.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always consumes the event so the helper keeps receiving the rest of the gesture.
		mDragger.processTouchEvent(event);
		return true;
	}
}
