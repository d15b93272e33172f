/*
 * Stand-in for the PCDN SDK's resource class: the one id the app uses, with the app's own value
 * (com.youku.assistant.R.string.app_name).
 */
package com.edge.pcdnphone;

public final class R {
	public static final class string {
		public static final int app_name = 2131427596;
	}
}
