/*
 * Holds the app's persisted state as one in-memory JSON document that is mirrored to the app data
 * file through FileUtil. loadData reads the file and should run before the getters, which rebuild
 * model objects from the sections "user", "prevent", "devices" and "preventlogin" and return empty
 * results or null while nothing is loaded. Each setter rebuilds its one section and then
 * saveAppData rewrites the whole document. Only the user accessors are synchronized.
 */
package com.youku.luyoubao.manager;

import android.content.Context;

import com.youku.luyoubao.model.CustomYoukuRouter;
import com.youku.luyoubao.model.Device;
import com.youku.luyoubao.model.YouUser;
import com.youku.luyoubao.model.YoukuRouter;
import com.youku.luyoubao.preventrubnet.PreventDevice;
import com.youku.luyoubao.preventrubnet.Router;
import com.youku.luyoubao.util.FileUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppDataManager {
	private static AppDataManager instance;
	/**
	 * Stays null until loadData succeeds or a setter runs; the setters create an empty object
	 * rather than fail.
	 */
	private JSONObject data = null;
	public static Context context;

	public static AppDataManager getInstance() {
		if (instance == null) {
			instance = new AppDataManager();
		}
		return instance;
	}

	/**
	 * A document with no "version" key is upgraded by adding version 1 and clearing "devices",
	 * which also saves the file. An empty or missing file gives a fresh document that is only
	 * written once some setter runs. A parse failure is printed and leaves data as it was,
	 * possibly still null.
	 */
	public void loadData() {
		byte[] appdatabyte = FileUtil.readAppFile(FileUtil.getAppDataFile());
		try {
			if (appdatabyte != null && appdatabyte.length > 0) {
				data = new JSONObject(new String(appdatabyte));
				if (!data.has("version")) {
					data.put("version", 1);
					setDevices(new ArrayList<Device>());
				}
			} else {
				data = new JSONObject();
				data.put("version", 1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when nothing is loaded or no "user" section exists.
	 */
	public synchronized YouUser getUser() {
		YouUser user = null;
		if (data != null && data.has("user")) {
			try {
				JSONObject jo = data.getJSONObject("user");
				user = new YouUser();
				user.setToken(jo.getString("token"));
				user.setAccount(jo.getString("account"));
				user.setRefreshToken(jo.getString("refreshToken"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return user;
	}

	/**
	 * A null user deletes the section; both branches then save the whole document.
	 */
	public synchronized void setUser(YouUser user) {
		if (data == null) {
			data = new JSONObject();
		}
		try {
			if (user != null) {
				JSONObject jo = new JSONObject();
				jo.put("account", user.getAccount());
				jo.put("token", user.getToken());
				jo.put("refreshToken", user.getRefreshToken());
				data.put("user", jo);
			} else {
				data.remove("user");
			}
			saveAppData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * indressIp selects one router's list inside "prevent". getJSONArray throws when that key is
	 * absent, which is caught, so the caller gets an empty list. An entry missing ip, name or mac
	 * stops the loop, and the devices read before it are kept.
	 */
	public ArrayList<PreventDevice> getPrevent( String indressIp) {
		ArrayList<PreventDevice> devies = new ArrayList<PreventDevice>();
		if (data != null && data.has("prevent")) {
			try {
				JSONObject jb = data.getJSONObject("prevent");
				if (jb != null) {
					 JSONArray prevent=jb.getJSONArray(indressIp);
					if (prevent != null && prevent.length() >= 1) {
						for (int i = 0; i < prevent.length(); i++) {
							PreventDevice device = new PreventDevice();
							JSONObject temp = prevent.getJSONObject(i);
							device.setIp(temp.getString("ip"));
							device.setName(temp.getString("name"));
							device.setMac(temp.getString("mac"));
							devies.add(device);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return devies;
	}
	/**
	 * 设置某个路由器的禁止联网设备
	 * @param key
	 * @param devices
	 */
	public void setPrevent(String key, ArrayList<PreventDevice> devices) {
		// Lists for other routers live under their own keys in the same "prevent" object.
		if (data == null) {
			data = new JSONObject();
		}
		try {
			// Null or an empty key removes the whole "prevent" object; an empty list removes only
			// this key; otherwise this key's list is stored beside the other routers' lists.
			if (key != null && !"".equals(key) && devices != null && devices.size() > 0) {
				JSONArray array = new JSONArray();
				for (int i = 0; i < devices.size(); i++) {
					PreventDevice device = devices.get(i);
					JSONObject jb = new JSONObject();
					jb.put("ip", device.getIp());
					jb.put("name", device.getName());
					jb.put("mac", device.getMac());
					array.put(jb);
				}
				// optJSONObject returns null instead of throwing, so the first stored router
				// creates the object and later ones add to it without dropping existing keys.
				JSONObject tempJson = data.optJSONObject("prevent");
				if (tempJson == null) {
					tempJson = new JSONObject();
				}
				tempJson.put(key, array);
				data.put("prevent", tempJson);
			} else if (key != null && !"".equals(key) && data.optJSONObject("prevent") != null) {
				data.optJSONObject("prevent").remove(key);
			} else {
				data.remove("prevent");
			}
			saveAppData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only entries with devicetype 1 and source 0 are read; source 1 entries are left to
	 * getRomoteDevices. Each router comes back marked offline: info is set to the offline label,
	 * protocol to 1 and state to 0. Any missing required field throws, ends the loop, and returns
	 * the routers built so far.
	 */
	public ArrayList<Device> getDevices() {
		ArrayList<Device> devices = new ArrayList<Device>();
		if (data != null && data.has("devices")) {
			try {
				JSONArray jd = data.getJSONArray("devices");
				if (jd != null) {
					for (int i = 0; i < jd.length(); i++) {
						JSONObject jo = jd.getJSONObject(i);
						if (jo.getInt("devicetype") == 1//路由器
								&& jo.getInt("source") == 0) {
							YoukuRouter router = new YoukuRouter();
							router.setDeviceType(jo.getInt("devicetype"));
							router.setBssid(jo.getString("bssid"));
							router.setDevType(jo.getInt("devtype"));
							router.setName(jo.getString("name"));
							router.setPeerid(jo.getString("pid"));
							router.setSsid(jo.getString("ssid"));
							router.setWifiPassword(jo.getString("wifipassword"));
							router.setPassword(jo.getString("password"));
							router.setSource(0);
							router.setInfo("离线");
							router.setConnectionProtocal((byte) 1);
							router.setState(0);
							//软件相关
							if(jo.has("softid")){
								router.setSoftid(jo.getString("softid"));
							}
							
							// Mirrors the rule in setDevices: softid "000" means there is no
							// linked software, so only softid is kept. Any other softid requires
							// devid and a custominfo string that is parsed into a
							// CustomYoukuRouter.
							if (jo.has("softid")&& !jo.getString("softid").equals("000")) {
								router.setDevid(jo.getString("devid"));
								JSONObject custom = new JSONObject(jo.getString("custominfo"));
								CustomYoukuRouter customRouter = new CustomYoukuRouter();
								customRouter.jsonToAttr(custom);
								router.setCustomYoukuRouter(customRouter);
							}
							devices.add(router);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return devices;
	}
	//暂时只支持路由器远程的
	public ArrayList<Device> getRomoteDevices() {
		ArrayList<Device> devices = new ArrayList<Device>();
		if (data != null && data.has("devices")) {
			try {
				JSONArray jd = data.getJSONArray("devices");
				if (jd != null) {
					for (int i = 0; i < jd.length(); i++) {
						JSONObject jo = jd.getJSONObject(i);
						if (jo.getInt("devicetype") == 1//路由器
								&& jo.getInt("source") == 1) {
							YoukuRouter router = new YoukuRouter();
							router.setDeviceType(jo.getInt("devicetype"));
							router.setPeerid(jo.getString("pid"));
							router.setBssid(jo.getString("bssid"));
							router.setPassword(jo.has("password")?jo.getString("password"):"");
							router.setSource(1);
							devices.add(router);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return devices;
	}

	/**
	 * Replaces the whole "devices" array, local and remote entries together, so callers must pass
	 * every device they want kept. Devices that are not YoukuRouter are skipped.
	 */
	public void setDevices(ArrayList<Device> devices) {
		if (data == null) {
			data = new JSONObject();
		}
		
		try {
			JSONArray ja = new JSONArray();
			for (Device d : devices) {
				JSONObject jo = new JSONObject();
				if (d instanceof YoukuRouter) {
					YoukuRouter r = (YoukuRouter) d;
					jo.put("devicetype", r.getDeviceType());
					jo.put("bssid", r.getBssid());
					jo.put("devtype", r.getDevType());
					jo.put("name", r.getName());
					jo.put("pid", r.getPeerid());
					jo.put("ssid", r.getSsid());
					jo.put("wifipassword", r.getWifiPassword());
					jo.put("password", d.getPassword());
					jo.put("source", r.getSource());
					String softid = r.getSoftid();
					// For example, softid "abc" stores devid and the serialized custom info, while
					// null, "" or "000" store the base fields only. getDevices reads them back by
					// the same test.
					if (softid!=null&&!"".equals(softid)&&!"000".equals(softid)) {//本地离线数据，关联软件，存储CustomYoukuRouter
						jo.put("softid", softid);
						jo.put("devid", r.getDevid());
						jo.put("custominfo", r.getCustomYoukuRouter().toJSONString());
						ja.put(jo);
					}else {//本地离线数据，不关联软件，不存储CustomYoukuRouter
						ja.put(jo);
					}

				}
			}
			data.put("devices", ja);
			saveAppData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty list when the section is absent and null when the array is empty, so
	 * callers need to handle both.
	 */
	public ArrayList<Router> getPreventLoginRouter() {
		ArrayList<Router> routers = new ArrayList<Router>();
		if (data != null && data.has("preventlogin")) {
			try {
				JSONArray jo = data.getJSONArray("preventlogin");
				if (jo == null) {
					return null;
				}
				int size = jo.length();
				if (size < 1) {
					return null;
				}
				for (int i = 0; i < size; i++) {
					JSONObject obj = jo.getJSONObject(i);
					Router router = new Router();
					router.setPwd(obj.getString("pwd"));
					router.setKey(obj.getString("key"));
					router.setMac(obj.getString("mac"));
					routers.add(router);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return routers;
	}

	public void setPreventLoginRouter(ArrayList<Router> routers) {
		JSONArray array = new JSONArray();
		if (data == null) {
			data = new JSONObject();
		}
		try {
			// Null or empty input deletes the key, so later reads see the section as absent.
			if (routers == null || routers.size() <= 0) {
				data.remove("preventlogin");
			} else {
				for (int i = 0; i < routers.size(); i++) {
					JSONObject obj = new JSONObject();
					Router router = routers.get(i);
					obj.put("key", router.getKey());
					obj.put("pwd", router.getPwd());
					obj.put("mac", router.getMac());
					array.put(obj);
				}
				data.put("preventlogin", array);
			}
			saveAppData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Serializes the entire document with the platform default charset and overwrites the file, so
	 * every setter call rewrites all sections.
	 */
	private void saveAppData() {
		if (data == null) {
			data = new JSONObject();
		}
		FileUtil.writeAppFile(FileUtil.getAppDataFile(), data.toString()
				.getBytes());
	}
}
