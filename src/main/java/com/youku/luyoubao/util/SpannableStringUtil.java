/*
 * Colors the text from index 6 up to but not including its last character, so a 10-character
 * string gets indexes 6 to 8; the text needs at least seven characters so the span's end is not
 * before its start.
 */
package com.youku.luyoubao.util;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

public class SpannableStringUtil {
	
	public static SpannableString setfixedText(String text){
		SpannableString sps = new SpannableString(text);
		sps.setSpan(new ForegroundColorSpan(Color.parseColor("#F5A623")), 6, text.length() - 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sps;
	}
}
