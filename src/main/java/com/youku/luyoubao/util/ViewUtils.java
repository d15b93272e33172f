/*
 * Forces a measure pass on a view that has not been laid out, so its measured size can be read.
 */
package com.youku.luyoubao.util;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {

	/**
	 * Measures a view not yet laid out, so getMeasuredHeight() can be read.
	 */
	public static void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		// A view not yet added to a parent may have no params. It is then measured as MATCH_PARENT
		// wide and WRAP_CONTENT high.
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 is UNSPECIFIED with size 0. A fixed width is therefore used exactly,
		// while MATCH_PARENT or WRAP_CONTENT leave the width unbounded.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		// A positive fixed height is used exactly. A wrap or match height is measured unbounded,
		// which gives the content's natural height.
		if (p.height > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(p.height, View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
}
