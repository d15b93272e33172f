/*
 * Lays out a slide-in side menu: a main view fills the group while a 300dp menu and a 5dp shadow
 * sit just left of its edge. Showing the menu animates a Scroller to a negative horizontal offset,
 * so the hidden children slide into view. computeScroll drives each animation frame by frame.
 * menuVisible records the target state and is flipped as soon as an animation starts.
 */
package com.youku.assistant.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.youku.assistant.R;

public class SideViewGroup extends ViewGroup {

	/**
	 * The children are taken by index on each layout: 0 is the menu, 1 is the shadow and 2 is the
	 * main view, so the XML must declare them in that order.
	 */
	private View main, menu, shadow;
	private boolean menuVisible = false;
	private int size = 3;
	private int distance, shadowDistance;
	private Scroller scroller;

	public SideViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.size);
		size = ta.getInt(0, 3);
		ta.recycle();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// 隐藏的View
		distance = (int) dipToPx(getResources(), 300);
		shadowDistance = (int) dipToPx(getResources(), 5);

		menu = getChildAt(0);
		menu.setVisibility(View.VISIBLE);
		menu.measure(MeasureSpec.makeMeasureSpec(distance,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(),
				MeasureSpec.EXACTLY)); // 高度和父布局一样
		// Placed at negative x from -distance to 0, so the menu is off screen until the group
		// scrolls left by distance.
		menu.layout(-distance, 0, 0, getHeight());

		shadow = getChildAt(1);
		shadow.setVisibility(View.VISIBLE);
		shadow.measure(MeasureSpec.makeMeasureSpec(shadowDistance,
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(),
				MeasureSpec.EXACTLY));
		// A 5dp strip directly left of x=0, so it stays visible at the main view's edge while the
		// menu slides in.
		shadow.layout(-shadowDistance, 0, 0, getHeight());

		// 主布局
		main = getChildAt(2);
		main.setVisibility(View.VISIBLE);
		main.measure(MeasureSpec.makeMeasureSpec(getWidth(),
				MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(),
				MeasureSpec.EXACTLY));
		main.layout(0, 0, getWidth(), getHeight());

	}

	/*
	 * Convert dp to Pixel
	 * 
	 * @param dp
	 */
	public static float dipToPx(Resources res, final float dp) {
		final float scale = res.getDisplayMetrics().density;
		// The result is rounded to the nearest pixel; at density 2.0, 300dp gives 600 + 0.5, which
		// truncates to 600.
		int px = (int) (dp * scale + 0.5f);
		return px;
	}

	/**
	 * 显示菜单
	 */
	public void showMenu() {
		// computeScrollOffset is true while an animation runs, so a call during a slide is
		// ignored. The scroll moves by -distance over 300 ms from the current offset.
		if (!menuVisible && !scroller.computeScrollOffset()) {
			scroller.startScroll(getScrollX(), 0, -distance, 0, 300);
			invalidate();
			menuVisible = true;
		}
	}

	/**
	 * 隐藏菜单
	 */
	public void hideMenu() {
		if (menuVisible && !scroller.computeScrollOffset()) {
			scroller.startScroll(getScrollX(), 0, distance, 0, 300);
			invalidate();
			menuVisible = false;
		}
	}

	public void showOpenClose() {
		if (!menuVisible) {
			// Unlike showMenu and hideMenu, this aims for absolute targets (-distance or 0) and
			// does not wait for a running animation. From an offset of -100 with distance 600,
			// showing scrolls by -500.
			scroller.startScroll(getScrollX(), 0, -distance - getScrollX(), 0, 300);
			invalidate();
			menuVisible = true;
		} else {
			scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 300);
			invalidate();
			menuVisible = false;
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			// The framework calls this during drawing; scrolling to the current x and posting
			// another invalidate repeats each frame until the Scroller finishes.
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	public boolean isShowed() {
		return menuVisible;
	}

}
