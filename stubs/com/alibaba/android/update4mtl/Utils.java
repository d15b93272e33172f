/*
 * Stand-in for the app-update SDK (Utils), which isn't here: turns a reply body (JSON) into ResponseData.
 */
package com.alibaba.android.update4mtl;

import com.alibaba.android.update4mtl.data.ResponseData;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;

public class Utils {
	public static ResponseData byte2Object(byte[] body) {
		return new Gson().fromJson(new String(body, StandardCharsets.UTF_8), ResponseData.class);
	}
}
