/*
 * Stand-in of the router device the app manages (replaces the router's own local HTTP API).
 * StandInServer hands it every request for 127.0.0.1, the Wi-Fi DHCP gateway of runs and tests.
 * Plain: one set of settings held in memory (the public fields; reset() restores the defaults),
 * every reply worked out from them.
 *   /cgi-bin/youku-uci?op=..&from=..[&key=..]&context=11<Base64 AES JSON> (current firmware):
 *     reply Base64 AES (RouterCipher) of {"result":0,"data":..} or {"result":n,"error":{"code","desc"}};
 *     {"result":4031} when the session key is missing, wrong or stale (not asked while unconfigured).
 *   /cgi-bin/luci/admin/index and .../api/system/* (old firmware only): the same context and cipher,
 *     replies without "result"; the login (username, password) sets the cookie sysauth; youku-uci
 *     then answers HTTP 404.
 */
package com.youku.standin;

import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouterStandIn {
	/** One device on the router's LAN; rates in KB/s, accept "yes" or "none" (blocked). */
	public static class Client {
		public String mac, name, ip, contype, devicetype, accept = "yes", isbinded = "no";
		public int downRate, upRate;

		public Client(String mac, String name, String ip, String contype, String devicetype, int downRate, int upRate) {
			this.mac = mac;
			this.name = name;
			this.ip = ip;
			this.contype = contype;
			this.devicetype = devicetype;
			this.downRate = downRate;
			this.upRate = upRate;
		}
	}

	/** One Wi-Fi band; channel 0 = automatic. */
	public static class Band {
		public boolean enabled = true, hidden;
		public String ssid, pwd;
		public int channel;

		public Band(String ssid, String pwd) {
			this.ssid = ssid;
			this.pwd = pwd;
		}
	}

	/** Admin password; login sends "ad" + it. */
	public String adminPassword;
	/** false = factory state: the setup wizard's calls carry no key; a set with "admin" configures it. */
	public boolean configured;
	/** Old firmware: youku-uci answers 404, the luci login and /api/system/* answer instead. */
	public boolean oldFirmware;
	/** data.ver of the login reply: 4 current, below 4 firmware too old, above 4 app too old. */
	public int ver;
	/** Session key of the last login; null after reboot, reset, upgrade or a new admin password. */
	public String session;
	public String pid, rkey, softid, devid, custominfo, curver, newver;
	// WAN; wanstate follows from wanCable, wanProto and pppoeOk (a PPPoE dial succeeds when pppoeOk)
	public String wanProto, pppoeUser, pppoePassword, wanIpaddr, wanNetmask, wanGateway, wanMac, initMac, wanclone, dnsSwitch, dns1, dns2;
	public boolean wanCable, pppoeOk;
	// LAN and Wi-Fi; txpwr = signal mode "0" green, "1" standard, "2" through-wall
	public String lanIp, lanMac, txpwr, txpTimeMode, txpTime;
	public boolean have5G, guest, txpTiming;
	public Band wifi, wifi5g;
	// light, earning mode, access control (0 none, 1 white, 2 black), URL filter, port forwarding
	public int lightmode, blackwhitemode, urlfilterenable, redirecttype;
	public String lighttime, accmode, acctimemode, acctime, dmzip;
	public boolean accTiming;
	public JSONArray whitelist, blacklist, urlfilterlist, redirectlist;
	// self-test (get context "detect") and router speed test result in bytes/s
	public boolean tfreadwrite, tflogupload, accgethot, accdownload, accralaycheck;
	public long upspeed;
	/** A set carrying this field is refused (result 1, nothing changed); null = none. */
	public String refuse;
	public final List<Client> clients = new ArrayList<Client>();
	private long bootTime;
	private int upgradeProgress, speedProgress;

	public RouterStandIn() {
		reset();
	}

	/** Back to the defaults (also what op=reset does). */
	public synchronized void reset() {
		adminPassword = "admin123";
		configured = true;
		oldFirmware = false;
		ver = 4;
		session = null;
		pid = "00A1B2C3D4E5F607";
		rkey = "rk-A1B2C3D4";
		softid = "000";
		devid = "YK-L1";
		custominfo = null;
		curver = "2.2.0512.30601";
		newver = "2.3.0630.40823";
		wanProto = "dhcp";
		pppoeUser = pppoePassword = wanIpaddr = wanNetmask = wanGateway = dns1 = dns2 = "";
		wanMac = initMac = "02:00:00:00:0a:01";
		wanclone = "1";
		dnsSwitch = "0";
		wanCable = pppoeOk = true;
		lanIp = "127.0.0.1";
		lanMac = "02:00:00:00:0a:00";
		have5G = true;
		guest = txpTiming = false;
		wifi = new Band("LYB-A1B2", "wifi12345");
		wifi5g = new Band("LYB-A1B2_5G", "wifi12345");
		txpwr = "1";
		txpTimeMode = "0";
		txpTime = "00:00-06:00";
		lightmode = blackwhitemode = urlfilterenable = redirecttype = 0;
		lighttime = "22:00-07:00";
		accmode = "2";
		accTiming = false;
		acctimemode = "1";
		acctime = "00:00-08:00";
		dmzip = "";
		whitelist = new JSONArray();
		blacklist = new JSONArray();
		urlfilterlist = new JSONArray();
		redirectlist = new JSONArray();
		tfreadwrite = tflogupload = accgethot = accdownload = accralaycheck = true;
		upspeed = 5L * 1024 * 1024;
		refuse = null;
		clients.clear();
		clients.add(new Client("02:00:00:00:01:02", "小米手机", "127.0.0.2", "wifi", "android", 120, 30));
		clients.add(new Client("02:00:00:00:01:03", "书房电脑", "127.0.0.3", "lan", "PC", 860, 64));
		bootTime = System.currentTimeMillis();
		upgradeProgress = speedProgress = -1;
	}

	public synchronized void handle(HttpExchange exchange) throws Exception {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> q = form(exchange.getRequestURI().getRawQuery());
		String context = q.get("context");
		JSONObject in = context == null || context.length() < 2 ? new JSONObject()
				: new JSONObject(RouterCipher.decrypt(context.substring(2)));
		if (path.equals("/cgi-bin/youku-uci") && !oldFirmware) {
			String out = uci(String.valueOf(q.get("op")), q.get("key"), in).toString();
			StandInServer.reply(exchange, 200, RouterCipher.encrypt(out).getBytes(StandardCharsets.US_ASCII));
		} else if (oldFirmware && path.contains("/api/system/")) {
			JSONObject out = oldApi(path.substring(path.lastIndexOf('/') + 1));
			StandInServer.reply(exchange, out == null ? 404 : 200, out == null ? new byte[0] : RouterCipher.encrypt(out.toString()).getBytes(StandardCharsets.US_ASCII));
		} else if (oldFirmware && path.startsWith("/cgi-bin/luci/admin/index")) {
			if (!"admin".equals(in.optString("username")) || !adminPassword.equals(in.optString("password"))) {
				StandInServer.reply(exchange, 403, new byte[0]);
				return;
			}
			session = newKey();
			exchange.getResponseHeaders().add("Set-Cookie", "sysauth=" + session + "; path=/cgi-bin/luci/;stok=" + session);
			StandInServer.reply(exchange, 200, RouterCipher.encrypt("{}").getBytes(StandardCharsets.US_ASCII));
		} else {
			StandInServer.reply(exchange, 404, new byte[0]);
		}
	}

	private JSONObject uci(String op, String key, JSONObject in) throws JSONException {
		String context = in.optString("context");
		if (op.equals("login")) {
			if (!context.equals("ad" + adminPassword))
				return fail(1, "管理密码错误");
			session = newKey();
			return ok(o("ver", ver, "key", session, "pid", pid, "crypid", pid, "rkey", rkey, "softid", softid,
					"devid", devid, "custominfo", custominfo));
		}
		if (configured && (session == null || !session.equals(key)))
			return o("result", 4031);
		switch (op) {
		case "get":
			return get(context);
		case "set":
			return set(in);
		case "reboot":
			// A reboot here takes effect at once: the server keeps answering, and only the uptime
			// clock restarts and the session and progress counters clear. A real router goes
			// offline while it restarts.
			bootTime = System.currentTimeMillis();
			session = null;
			upgradeProgress = speedProgress = -1;
			return ok(new JSONObject());
		case "reset":
			reset();
			return ok(new JSONObject());
		case "upgrade":
			return upgrade(context);
		case "testspeed":
			if (context.equals("start")) {
				speedProgress = 0;
				return ok(new JSONObject());
			}
			if (speedProgress >= 0)
				speedProgress = Math.min(100, speedProgress + 50);
			// No speed test runs here. Progress rises 50 per poll after "start", and the speed
			// reported is simply the upspeed field. A real router measures its link.
			return ok(o("progress", Math.max(0, speedProgress), "upspeed", speedProgress > 0 ? upspeed : 0));
		case "getchecklist":
		case "getcheckinfo":
		case "optimize":
			return checks(op, context, in);
		default:
			return fail(1, "不支持的操作");
		}
	}

	private JSONObject get(String context) throws JSONException {
		switch (context) {
		case "network":
			return ok(network());
		case "devices":
			JSONArray devices = new JSONArray();
			for (Client c : clients)
				devices.put(o("mac", c.mac, "name", c.name, "ip", c.ip, "contype", c.contype, "accept", c.accept,
						"down_rate", "" + c.downRate, "up_rate", "" + c.upRate, "isbinded", c.isbinded, "devicetype", c.devicetype));
			return ok(o("devices", devices, "devicecount", connected(), "blackwhitemode", blackwhitemode,
					"whitelist", whitelist, "blacklist", blacklist));
		case "basic":
			return ok(o("lightmode", lightmode, "lighttime", lighttime));
		case "pppoestate":
			int state = !wanProto.equals("pppoe") ? 0 : wanUp() ? 2 : 1;
			return ok(o("pppoestate", state, "pppoeerrmsg", state == 1 ? "拨号失败，请检查宽带账号和密码" : ""));
		case "detect":
			return ok(o("tfreadwrite", tfreadwrite, "tflogupload", tflogupload, "accgethot", accgethot,
					"accdownload", accdownload, "accgethotcode", accgethot ? "0" : "1", "accralaycheck", accralaycheck));
		default:
			return fail(1, "不支持的查询");
		}
	}

	private JSONObject network() throws JSONException {
		int up = 0, down = 0;
		for (Client c : clients)
			if (c.accept.equals("yes")) {
				up += c.upRate;
				down += c.downRate;
			}
		long s = (System.currentTimeMillis() - bootTime) / 1000;
		// Whenever the WAN is up and the protocol is not static, wanIP is a fixed address. A real
		// router reports the address its provider assigned by DHCP or PPPoE.
		JSONObject d = o("pid", pid, "wanstate", wanstate(), "toweb", wanUp() ? "1" : "0",
				"wanIP", !wanUp() ? "" : wanProto.equals("static") ? wanIpaddr : "203.0.113.25",
				"wan", o("proto", wanProto, "username", pppoeUser, "password", pppoePassword, "ipaddr", wanIpaddr,
						"netmask", wanNetmask, "gateway", wanGateway, "dns1", dns1, "dns2", dns2, "switch", dnsSwitch,
						"remotemac", wanMac, "localmac", wanMac, "initmac", initMac, "wanclone", wanclone),
				"lan", o("ipaddr", lanIp), "MacAddr", lanMac, "curver", curver, "newver", newver,
				"up_rate", "" + up, "down_rate", "" + down, "acc_up_rate", "0", "devicecount", connected(),
				"uptime", s / 86400 + "," + s / 3600 % 24 + "," + s / 60 % 60 + "," + s % 60,
				"pcdnurltokenwithssid", pid, "lightmode", lightmode, "have5G", have5G ? "1" : "0",
				"accmode", accmode, "accfullmode", accmode, "acctimingenable", "" + accTiming,
				"acctimemode", acctimemode, "acctime", acctime,
				"urlfilterenable", urlfilterenable, "urlfilterlist", urlfilterlist,
				"redirecttype", "" + redirecttype, "redirectlist", redirectlist, "dmzip", dmzip,
				"wifi", o("status", "" + wifi.enabled, "name", wifi.ssid, "pwd", wifi.pwd, "signalpath", wifi.channel,
						"hidden", "" + wifi.hidden, "strengthmode", txpwr, "guestMode", "" + guest, "txpfullmode", txpwr,
						"txptimingenable", "" + txpTiming, "txptimemode", txpTimeMode, "txptime", txpTime));
		if (have5G)
			d.put("wifi_5G", o("status", "" + wifi5g.enabled, "name", wifi5g.ssid, "pwd", wifi5g.pwd,
					"signalpath", wifi5g.channel, "hidden", "" + wifi5g.hidden));
		return d;
	}

	private JSONObject set(JSONObject in) throws JSONException {
		JSONObject admin = in.optJSONObject("admin");
		if (admin != null && configured && !adminPassword.equals(admin.optString("admin_oldpwd")))
			return fail(1, "原管理密码错误");
		if (refuse != null && in.has(refuse))
			return fail(1, "设置失败");
		JSONObject w = in.optJSONObject("wifi");
		band(wifi, w);
		band(wifi5g, in.optJSONObject("wifi_5G"));
		if (w != null) {
			if (w.has("wifi_guest"))
				guest = flag(w.get("wifi_guest"));
			if (w.has("wifi_txpwr")) {
				txpwr = w.getString("wifi_txpwr");
				txpTiming = false;
			}
			if (w.has("txptimingenable"))
				txpTiming = flag(w.get("txptimingenable"));
			txpwr = w.optString("txpfullmode", txpwr);
			txpTimeMode = w.optString("txptimemode", txpTimeMode);
			txpTime = w.optString("txptime", txpTime);
		}
		JSONObject wan = in.optJSONObject("wan");
		if (wan != null) {
			wanProto = wan.optString("wan_proto", wanProto);
			pppoeUser = wan.optString("wan_username", pppoeUser);
			pppoePassword = wan.optString("wan_password", pppoePassword);
			wanIpaddr = wan.optString("wan_ipaddr", wanIpaddr);
			wanNetmask = wan.optString("wan_netmask", wanNetmask);
			wanGateway = wan.optString("wan_gateway", wanGateway);
			wanMac = wan.optString("wan_mac", wanMac);
			wanclone = wan.optString("wanclone", wanclone);
			dnsSwitch = wan.optString("dns_switch", dnsSwitch);
			dns1 = wan.optString("dns1", dns1);
			dns2 = wan.optString("dns2", dns2);
		}
		JSONArray ops = in.optJSONArray("devices");
		for (int i = 0; ops != null && i < ops.length(); i++) {
			JSONObject op = ops.getJSONObject(i);
			for (Client c : clients)
				if (c.mac.equalsIgnoreCase(op.optString("device_mac"))) {
					String kind = op.optString("device_op");
					if (kind.equals("1") || kind.equals("2"))
						c.isbinded = kind.equals("2") ? "yes" : "no";
					if (kind.equals("2"))
						c.ip = op.optString("device_ip", c.ip);
					if (kind.equals("3") || kind.equals("4"))
						c.accept = kind.equals("3") ? "yes" : "none";
					if (kind.equals("5"))
						c.name = op.optString("device_name", c.name);
				}
		}
		blackwhitemode = in.optInt("blackwhitemode", blackwhitemode);
		whitelist = in.has("whitedevlist") ? in.getJSONArray("whitedevlist") : whitelist;
		blacklist = in.has("blackdevlist") ? in.getJSONArray("blackdevlist") : blacklist;
		lightmode = in.optInt("lightmode", lightmode);
		lighttime = in.optString("lighttime", lighttime);
		accmode = in.optString("accfullmode", in.optString("accmode", accmode));
		accTiming = in.has("acctimingenable") ? flag(in.get("acctimingenable")) : accTiming;
		acctimemode = in.optString("acctimemode", acctimemode);
		acctime = in.optString("acctime", acctime);
		urlfilterenable = in.optInt("urlfilterenable", urlfilterenable);
		if (in.has("urlfilterlist"))
			urlfilterlist = urls(in.optString("urlfilteroptype"), in.getJSONArray("urlfilterlist"));
		redirecttype = in.optInt("redirecttype", redirecttype);
		redirectlist = in.has("redirectlist") ? in.getJSONArray("redirectlist") : redirectlist;
		dmzip = in.optString("dmzip", dmzip);
		if (admin != null) {
			adminPassword = admin.getString("admin_newpwd");
			configured = true;
			session = null;
		}
		return ok(o("mode", w != null || in.has("wifi_5G") ? "1" : "0"));
	}

	private static void band(Band b, JSONObject w) throws JSONException {
		if (w == null)
			return;
		b.ssid = w.optString("wifi_ssid", b.ssid);
		b.pwd = w.optString("wifi_pwd", b.pwd);
		b.channel = w.optInt("wifi_channal", b.channel);
		b.enabled = w.has("wifi_enable") ? flag(w.get("wifi_enable")) : b.enabled;
		b.hidden = w.has("wifi_hidden") ? flag(w.get("wifi_hidden")) : b.hidden;
	}

	/** urlfilteroptype "1" adds the entries, "3" deletes them (by domainname); no type replaces the list. */
	private JSONArray urls(String optype, JSONArray list) throws JSONException {
		if (!optype.equals("1") && !optype.equals("3"))
			return list;
		List<String> named = new ArrayList<String>();
		for (int i = 0; i < list.length(); i++)
			named.add(list.getJSONObject(i).optString("domainname"));
		JSONArray out = new JSONArray();
		for (int i = 0; i < urlfilterlist.length(); i++)
			if (!named.contains(urlfilterlist.getJSONObject(i).optString("domainname")))
				out.put(urlfilterlist.get(i));
		for (int i = 0; optype.equals("1") && i < list.length(); i++)
			out.put(list.get(i));
		return out;
	}

	private JSONObject upgrade(String context) throws JSONException {
		boolean has = !newver.isEmpty();
		switch (context) {
		case "check":
			// The size and description are fixed strings, whatever newver holds, and no firmware
			// image exists to download.
			return ok(o("curver", curver, "hasupdate", has ? 1 : 0, "newver", newver, "size", has ? "8.6MB" : "",
					"desc", has ? "修复已知问题，提升系统稳定性" : ""));
		case "start":
			if (!has)
				return fail(1, "已是最新版本");
			upgradeProgress = 0;
			return ok(new JSONObject());
		case "progress":
			return ok(o("persent", stepUpgrade(90)));
		default:
			return fail(1, "不支持的操作");
		}
	}

	/** Each poll adds 30 %; at done the new firmware is in place and the router restarts. -1 = not started. */
	private int stepUpgrade(int done) {
		if (upgradeProgress < 0)
			return -1;
		int p = upgradeProgress = Math.min(100, upgradeProgress + 30);
		if (p >= done) {
			curver = newver;
			newver = "";
			ver = Math.max(ver, 4);
			oldFirmware = false;
			session = null;
			upgradeProgress = -1;
		}
		return p;
	}

	private JSONObject oldApi(String name) throws JSONException {
		boolean has = !newver.isEmpty();
		switch (name) {
		case "chkupgrade":
			return o("hasupdate", has ? 1 : 0, "curver", curver, "newver", newver);
		case "doupgrade":
			upgradeProgress = has ? 0 : -1;
			return o("code", "" + has);
		case "getupgradestatus":
			return o("persent", stepUpgrade(100));
		case "bindyoukuser":
			return o("code", "true");
		default:
			return null;
		}
	}

	/**
	 * Diagnosis items (router/bean/DetectionMode fields) of category context "1" no internet, "2" lag,
	 * "3" low earnings (or of one itemname). getchecklist lists them, getcheckinfo adds the results,
	 * optimize first mends the failed items that have a checkbox (those named in "setitem", or all).
	 */
	private JSONObject checks(String op, String context, JSONObject in) throws JSONException {
		Object[][] table = {
				{ "1", "wancable", "WAN口网线", wanCable, "未插入网线", "请把宽带网线插到路由宝WAN口", "no", "" },
				{ "1", "wanconn", "宽带连接", wanUp(), "连接失败", "请检查上网方式和宽带账号", "no", "RouterConnetType" },
				{ "1", "dns", "DNS设置", !dnsSwitch.equals("1") || dns1.matches("(\\d{1,3}\\.){3}\\d{1,3}"), "DNS异常", "建议改为自动获取DNS", "yes", "RouterConnetType" },
				{ "2", "channel", "Wi-Fi信道", wifi.channel == 0, "信道拥挤", "建议改为自动选择信道", "yes", "" },
				{ "2", "signal", "信号强度", !txpwr.equals("0"), "信号较弱", "绿色模式信号较弱，建议改为标准模式", "yes", "DetectionSetRSSI" },
				{ "2", "devices", "连接设备数", connected() <= 10, "设备过多", "连接设备过多会影响网速", "no", "" },
				{ "3", "tfcard", "存储卡", tfreadwrite, "读写异常", "请重新插入存储卡", "no", "" },
				{ "3", "accdownload", "加速下载", accdownload, "下载异常", "优化后将重启加速服务", "yes", "" } };
		String picked = in.has("setitem") ? "," + in.get("setitem").toString().replaceAll("[\\[\\]\" ]", "") + "," : null;
		JSONArray out = new JSONArray();
		for (Object[] c : table) {
			if (!context.equals(c[0]) && !context.equals(c[1]))
				continue;
			boolean ok = (Boolean) c[3];
			if (op.equals("optimize") && !ok && c[6].equals("yes") && (picked == null || picked.contains("," + c[1] + ","))) {
				dnsSwitch = c[1].equals("dns") ? "0" : dnsSwitch;
				wifi.channel = c[1].equals("channel") ? 0 : wifi.channel;
				txpwr = c[1].equals("signal") ? "1" : txpwr;
				accdownload = accdownload || c[1].equals("accdownload");
				ok = true;
			}
			JSONObject item = o("itemtitle", c[2], "itemname", c[1], "setitem", c[1]);
			if (!op.equals("getchecklist"))
				item = o("itemtitle", c[2], "itemname", c[1], "setitem", c[1], "chkret", ok ? "0" : "1",
						"retstring", ok ? "正常" : c[4], "retref", ok ? "" : c[5], "havecheckbox", c[6], "jumpto", c[7]);
			out.put(item);
		}
		return out.length() == 0 ? fail(1, "没有此检测项") : ok(out);
	}

	private boolean wanUp() {
		return wanCable && (!wanProto.equals("pppoe") || pppoeOk);
	}

	/** "0" no cable, "1" cable but not connected, "2" connected (DHCP/static), "3" connected by PPPoE. */
	private String wanstate() {
		return !wanCable ? "0" : !wanUp() ? "1" : wanProto.equals("pppoe") ? "3" : "2";
	}

	private int connected() {
		int n = 0;
		for (Client c : clients)
			n += c.accept.equals("yes") ? 1 : 0;
		return n;
	}

	private static boolean flag(Object value) {
		return "1".equals("" + value) || "true".equalsIgnoreCase("" + value);
	}

	private static String newKey() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	private static Map<String, String> form(String text) {
		Map<String, String> m = new HashMap<String, String>();
		if (text != null)
			for (String pair : text.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0)
					m.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		return m;
	}

	private static JSONObject ok(Object data) throws JSONException {
		return o("result", 0, "data", data);
	}

	private static JSONObject fail(int code, String desc) throws JSONException {
		return o("result", code, "error", o("code", code, "desc", desc), "data", o("desc", desc));
	}

	private static JSONObject o(Object... kv) throws JSONException {
		JSONObject j = new JSONObject();
		for (int i = 0; i < kv.length; i += 2)
			j.put((String) kv[i], kv[i + 1]);
		return j;
	}
}
