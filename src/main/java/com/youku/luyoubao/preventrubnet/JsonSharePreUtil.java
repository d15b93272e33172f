/*
 * Keeps a JSON array of device records with ip, mac and name keys. One method looks up a name by
 * ip. The other appends a device after removing records with the same mac.
 */
package com.youku.luyoubao.preventrubnet;

import android.annotation.SuppressLint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class JsonSharePreUtil {
	/**
	 * 
	 * @param jsonArray
	 * @param ip
	 * @return null if not find
	 */
	public static String getDeviceName(JSONArray jsonArray, String ip) {
		String deviceName = null;
		if (jsonArray != null) {
			int size = jsonArray.length();
			if (size >= 1) {
				// The first match wins. A record missing ip, or a match missing name, throws and
				// is skipped, so the search continues.
				for (int i = 0; i < size; i++) {
					try {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						String jsonIP = jsonObject.getString("ip");
						if (jsonIP.equals(ip)) {
							deviceName = jsonObject.getString("name");
							return deviceName;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}
		return deviceName;
	}

	/**
	 * 
	 * @param jsonArray
	 *            为null的话，会新建个
	 * @param device
	 * @return JSONArray
	 */
	public static JSONArray DeviceToJson(JSONArray jsonArray,
			PreventDevice device) {
		// Returns null here rather than the array passed in.
		if (device == null) {
			return null;
		} else {
			if (jsonArray == null) {
				jsonArray = new JSONArray();
			}
			int size = jsonArray.length();

			// put with a null value drops the key, so a null mac leaves the record without mac.
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("ip", device.getIp());
				jsonObj.put("mac", device.getMac());
				jsonObj.put("name", device.getName());

				// walk backwards so removals don't shift the entries still to check
				for (int i = size - 1; i >= 0; i--) {
					JSONObject temp = jsonArray.getJSONObject(i);
					// An entry without "mac" is skipped.
					String tempMAC = temp.optString("mac", null);
					if (tempMAC != null && tempMAC.equals(device.getMac())) {
						jsonArray.remove(i);
					}
				}
				// The array is changed in place and the new record goes last. If an entry is not
				// an object, getJSONObject throws, the loop stops and nothing is appended.
				jsonArray.put(jsonObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return jsonArray;
	}

}
