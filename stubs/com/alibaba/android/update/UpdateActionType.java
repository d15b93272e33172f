/*
 * Stand-in for the app-update SDK (UpdateActionType), which isn't here: the actions UpdateService takes.
 */
package com.alibaba.android.update;

public enum UpdateActionType {
	ACTION_DOWNLOAD_SILENT, ACTION_DOWNLOAD_INSTALL
}
