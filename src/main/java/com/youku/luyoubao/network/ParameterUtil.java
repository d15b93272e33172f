/*
 * Builds one JSON object string from an array of name/value parameters.
 */
package com.youku.luyoubao.network;

import org.json.JSONException;
import org.json.JSONObject;

public class ParameterUtil {

	public static String toJsonString(Parameter[] params) {
		
		JSONObject value = new JSONObject();
		for (Parameter parameter : params) {
			try {
				// A repeated field overwrites the earlier value; a failed put is logged and
				// skipped, and the loop goes on.
				value.put(parameter.field, parameter.value);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return value.toString();
	}
}
