/*
 * Converts dp to pixels using the display density, rounding half up: 3 dp at 1.5 gives 5.
 */
package com.youku.luyoubao.util;

import android.content.Context;

public class DimensUtils {

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}
}
