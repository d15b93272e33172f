/*
 * Stand-in for the app-update SDK (UpdatePriority), which isn't here: the priority codes an update reply carries.
 */
package com.alibaba.android.update4mtl;

public enum UpdatePriority {
	NOT_DISTURB_A_TYPE("0"), NOT_DISTURB_B_TYPE("1"), SILENT_TYPE("2"), SILENT_A_TYPE("3"), SILENT_B_TYPE("4"),
	PRI_NORMAL_TYPE("5"), FORCE_TYPE("6"), FORCE_WHEN_WIFI_TYPE("7");

	private final String value;

	UpdatePriority(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
