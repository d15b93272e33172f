/*
 * Slide-out side menu container whose first three children are the menu, a thin shadow and the
 * main content. The menu is revealed by scrolling the whole group to a negative x. onLayout sizes
 * and places the children, the show, hide and toggle methods start Scroller animations, and
 * computeScroll applies each animated step until the scroll ends. menuVisible records the state
 * that the last started animation leads to.
 */
package com.youku.luyoubao.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.youku.assistant.R;

public class SideViewGroup extends ViewGroup {

	private int distance;
	private int shadowDistance;
	private Scroller scroller;
	/**
	 * Flipped as soon as an animation starts, not when it finishes.
	 */
	private boolean menuVisible = false;

	private View menu;
	private View shadow;
	private View main;

	private int size = 3;

	public SideViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.size);
		size = a.getInt(0, 3);
		a.recycle();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r,
			int b) {
		// Converted to pixels on every layout pass, so a density change takes effect at the next
		// layout.
		distance = (int) dipToPx(getResources(), 300);
		shadowDistance = (int) dipToPx(getResources(), 5);
		/**
		 * 设置菜单栏的布局
		 */
		menu = getChildAt(0);
		menu.setVisibility(View.VISIBLE);
		menu.measure(MeasureSpec.makeMeasureSpec(distance, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		// The menu lies just left of the group's edge and stays out of view until the scroll x
		// reaches -distance.
		menu.layout(-distance, 0, 0, getHeight());
		/**
		 * 设置阴影的布局
		 */
		shadow = getChildAt(1);
		shadow.setVisibility(View.VISIBLE);
		shadow.measure(
				MeasureSpec.makeMeasureSpec(shadowDistance,
						MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		// The shadow covers the menu's last 5 dp next to the main content; as a later child, it is
		// drawn over the menu.
		shadow.layout(-shadowDistance, 0, 0, getHeight());
		/**
		 * 设置主界面的布局
		 */
		main = getChildAt(2);
		main.setVisibility(View.VISIBLE);
		main.measure(
				MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		main.layout(0, 0, getWidth(), getHeight());
	}

	/**
	 * 将 dip 转换为 _px_
	 */
	public static float dipToPx(Resources res, float dp) {
		// The result is rounded to whole pixels before it is returned; for example, 300 dp at
		// density 2 gives 600.
		final float scale = res.getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);

	}

	/**
	 * 显示菜单的方法
	 */
	public void showMenu() {
		// computeScrollOffset stays true while a scroll is running, so calls made during an
		// animation are ignored.
		if (!menuVisible && !scroller.computeScrollOffset()) {
			scroller.startScroll(getScrollX(), 0, -distance, 0, 300);
			invalidate();
			menuVisible = true;
		}
	}

	public void hideMenu() {
		// Mirrors showMenu, scrolling right by distance to move the menu back out of view.
		if (menuVisible && !scroller.computeScrollOffset()) {
			scroller.startScroll(getScrollX(), 0, distance, 0, 300);
			invalidate();
			menuVisible = false;
		}
	}

	public void showOpenClose() {
		if (!menuVisible) {
			// Targets the absolute positions -distance and 0 by subtracting the current scroll, so
			// toggling mid-animation still ends fully open or fully closed.
			scroller.startScroll(getScrollX(), 0, -distance - getScrollX(), 0, 300);
			invalidate();
			menuVisible = true;
		} else {
			scroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 300);
			invalidate();
			menuVisible = false;
		}
	}

	/**
	 * 计算滚动的方法
	 */
	@Override
	public void computeScroll() {
		// Applies each step and requests another frame until the scroller reports it is done.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	/**
	 * 判断菜单是否显示
	 */
	public boolean isShowed() {
		return menuVisible;
	}
}
