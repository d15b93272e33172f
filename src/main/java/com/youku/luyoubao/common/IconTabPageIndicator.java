/*
 * Keeps a strip of tab views in step with a ViewPager's adapter. notifyDataSetChanged builds one
 * tab per page, setCurrentItem moves the pager and restyles every tab, and pager events go on to
 * an optional outside listener after the tab is updated. mSelectedIndex carries the selection
 * across rebuilds, clamped into the new page count. setViewPager must be called before
 * setCurrentItem or notifyDataSetChanged, since both read mViewPager.
 */
package com.youku.luyoubao.common;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.youku.assistant.R;

/**
 * Row of equal-width tabs (icon and title, layout tab_view) bound to a ViewPager. Tapping a tab
 * turns the pager; turning the pager highlights the tab. The icons come from an IconPagerAdapter.
 */
public class IconTabPageIndicator extends LinearLayout implements IPageIndicator {

	private static final int COLOR_SELECTED = 0xff1a9cf0;
	private static final int COLOR_NORMAL = 0xff888888;

	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	/**
	 * Last index passed to setCurrentItem; kept across rebuilds so the same tab stays selected
	 * while it still exists.
	 */
	private int mSelectedIndex;

	private final View.OnClickListener mTabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// A tab's child index is its page index because tabs are added in page order after
			// removeAllViews; -1 means the view is not a child.
			int index = indexOfChild(view);
			if (index >= 0) {
				setCurrentItem(index);
			}
		}
	};

	public IconTabPageIndicator(Context context) {
		this(context, null);
	}

	public IconTabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Binding again (also to the same pager with a new adapter) rebuilds the tabs.
		if (mViewPager != null) {
			// Without this the old pager's page changes would still move these tabs.
			mViewPager.removeOnPageChangeListener(this);
		}
		mViewPager = view;
		view.addOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		removeAllViews();
		PagerAdapter adapter = mViewPager.getAdapter();
		// Without an IconPagerAdapter every tab hides its icon.
		IconPagerAdapter iconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
		LayoutInflater inflater = LayoutInflater.from(getContext());
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View tab = inflater.inflate(R.layout.tab_view, this, false);
			CharSequence title = adapter.getPageTitle(i);
			((TextView) tab.findViewById(R.id.tab_text)).setText(title == null ? "" : title);
			ImageView icon = (ImageView) tab.findViewById(R.id.tab_image);
			// A resource id of 0 means no icon, so that tab's image is hidden.
			if (iconAdapter != null && iconAdapter.getIconResId(i) != 0) {
				icon.setImageResource(iconAdapter.getIconResId(i));
			} else {
				icon.setVisibility(View.GONE);
			}
			tab.setOnClickListener(mTabClickListener);
			// Width 0 with weight 1 gives each tab an equal share of the row.
			addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		setGravity(Gravity.CENTER_VERTICAL);
		// Example: selected 4 with a new count of 3 becomes 2; with count 0 it becomes -1 and the
		// next line passes 0.
		if (mSelectedIndex >= count) {
			mSelectedIndex = count - 1;
		}
		setCurrentItem(mSelectedIndex < 0 ? 0 : mSelectedIndex);
	}

	@Override
	public void setCurrentItem(int item) {
		mSelectedIndex = item;
		// When the page really changes, the pager reports it through onPageSelected, which calls
		// this method again with the same index and only restyles.
		mViewPager.setCurrentItem(item);
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View tab = getChildAt(i);
			boolean selected = (i == item);
			tab.setSelected(selected);
			((TextView) tab.findViewById(R.id.tab_text)).setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
			// Unselected icons are drawn at half opacity; a hidden icon still gets its alpha set.
			tab.findViewById(R.id.tab_image).setAlpha(selected ? 1.0f : 0.5f);
		}
	}

	/**
	 * Renames the tab at position; the pager's pages stay as they are.
	 */
	public void setTitle(int position, String title) {
		// getChildAt returns null for an out-of-range position, so a bad index is ignored.
		View tab = getChildAt(position);
		if (tab != null) {
			((TextView) tab.findViewById(R.id.tab_text)).setText(title);
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The tab is restyled before the outside listener hears of the change.
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}
}
