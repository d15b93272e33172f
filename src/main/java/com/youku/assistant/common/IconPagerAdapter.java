/*
 * Lets a pager adapter supply an icon resource for each page index.
 */
package com.youku.assistant.common;

public interface IconPagerAdapter {
    int getIconResId(int index);

    // From PagerAdapter
    int getCount();
}
