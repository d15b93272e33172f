package com.youku.luyoubao.common;

/**
 * This interface is for a PagerAdapter that would like to hint the
 * IconPageIndicator (or other indicators) to render icons.
 */
public interface IconPagerAdapter
{

    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    public int getIconResId(int index);


    /**
     * Get number of pages in the adapter.
     */
    public int getCount();
}
