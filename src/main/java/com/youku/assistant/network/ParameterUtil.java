/*
 * Turns Parameter field/value pairs into a JSON object string.
 */
package com.youku.assistant.network;

import org.json.JSONException;
import org.json.JSONObject;

public class ParameterUtil {
	public static String toJsonString(Parameter[] params) {
		JSONObject value = new JSONObject();
		// A repeated field overwrites the earlier value, a failing pair is printed and skipped,
		// and an empty array yields {}.
		for (Parameter parameter: params) {
			try {
				value.put(parameter.field, parameter.value);
			} catch (JSONException e) {
				e.printStackTrace();
			}	
		}
		return value.toString();
	}
}
