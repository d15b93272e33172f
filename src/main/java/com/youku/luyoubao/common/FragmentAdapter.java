package com.youku.luyoubao.common;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.youku.luyoubao.view.BaseFragment;

import java.util.List;

/**
 * Pages the given fragments in list order; each page's tab shows the fragment's title and icon.
 */
public class FragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

	private List<BaseFragment> mFragments;

	public FragmentAdapter(List<BaseFragment> fragments, FragmentManager fm) {
		super(fm);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	/**
	 * The pages read their activity when they become the visible page, so the pending pages are
	 * added to the activity first.
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		finishUpdate(container);
		super.setPrimaryItem(container, position, object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mFragments.get(position).getTitle();
	}

	@Override
	public int getIconResId(int index) {
		return mFragments.get(index).getIconId();
	}
}
