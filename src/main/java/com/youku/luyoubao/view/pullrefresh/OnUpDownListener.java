/*
 * Callback a scrolling view can invoke when the user scrolls up or down.
 */
package com.youku.luyoubao.view.pullrefresh;

public interface OnUpDownListener {
	public void onScrollUp();
	public void onScrollDown();
}
