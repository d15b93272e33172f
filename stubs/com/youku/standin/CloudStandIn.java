/*
 * Stand-in of the app's cloud services for runs and tests (replaces the vendor's servers, which can't be
 * reached): online config, app upgrade and its APK, accounts and the routers bound to them, earning modes,
 * mining nodes, logs, feedback, the web pages the app opens, push feedback, the speed-test host, and the
 * portal that relays requests addressed to a remote router ("to" = its peer id) to the router stand-in.
 * Every host name in stubs/hosts resolves to 127.0.0.1, where StandInServer hands all non-127.0.0.1 hosts
 * here; dispatch is by path (the app's own default paths; the config it hands out points at
 * http://cloud.standin). Answers come from the in-memory state below; reset() clears it.
 */
package com.youku.standin;

import com.alibaba.sdk.android.openaccount.OpenAccountSDK;
import com.alibaba.sdk.android.openaccount.session.SessionManagerService;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CloudStandIn {
	/** The stand-in's own host name (stubs/hosts maps it to 127.0.0.1). */
	public static final String HOST = "cloud.standin";
	public static final String BASE = "http://" + HOST;
	/** Config version handed out: above the app's built-in 21, so the app takes the online config. */
	public static final int CONFIG_VERSION = 22;
	private static final int OK = 6200, BAD_TOKEN = 6401, NO_DEVICE = 6404;

	/** A user of the account service. */
	public static class User {
		public final String account;
		public final String id;
		public String name;
		public int coins;

		User(String account, String id, String name) {
			this.account = account;
			this.id = id;
			this.name = name;
		}
	}

	private static class Reply {
		final int status;
		final String type;
		final byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, CloudNode> nodes = new LinkedHashMap<String, CloudNode>();
	private final Map<String, String> rkeys = new HashMap<String, String>();
	private final Map<String, List<CloudRequest>> received = new HashMap<String, List<CloudRequest>>();
	private int releaseCode, releaseType;
	private String releaseName, releaseDesc;
	private byte[] apk;
	/** Size of the speed-test download, streamed over SPEED_MILLIS (the app's meter samples once a second). */
	public volatile int speedBytes;
	private static final int SPEED_MILLIS = 1500;
	/** When set, the speed-test server list answers 503. */
	public volatile boolean speedServersDown;
	/** Coin estimate: monthly coins per KB/s of upload. */
	public volatile int coinPerKBps;

	public CloudStandIn() {
		reset();
	}

	public synchronized void reset() {
		users.clear();
		tokens.clear();
		nodes.clear();
		rkeys.clear();
		received.clear();
		releaseCode = 0;
		releaseType = 0;
		releaseName = "";
		releaseDesc = "";
		apk = new byte[0];
		speedBytes = 1 << 20;
		coinPerKBps = 3;
		speedServersDown = false;
	}

	// ---- state, for runs and tests ----

	/** The user with this account, made on first use (id from a counter, name = account). */
	public synchronized User user(String account) {
		User u = users.get(account);
		if (u == null)
			u = addUser(account, String.valueOf(10001 + users.size()), account);
		return u;
	}

	public synchronized User addUser(String account, String id, String name) {
		User u = new User(account, id, name);
		users.put(account, u);
		return u;
	}

	/** Lets a token stand for an account (tokens of the sign-in service's current session count too). */
	public synchronized void addToken(String token, String account) {
		tokens.put(token, account);
	}

	/** The node with this peer id, made on first use as an unbound router. */
	public synchronized CloudNode node(String pid) {
		CloudNode n = nodes.get(pid);
		if (n == null) {
			n = new CloudNode(pid, CloudNode.ROUTER, "路由器" + pid.substring(Math.max(0, pid.length() - 4)));
			nodes.put(pid, n);
		}
		return n;
	}

	public synchronized CloudNode addMining(String pid, String account, String nickName) {
		CloudNode n = new CloudNode(pid, CloudNode.MINING, nickName);
		n.owner = user(account).account;
		nodes.put(pid, n);
		return n;
	}

	/** Binds the router to the account (null unbinds). */
	public synchronized void bind(String pid, String account) {
		node(pid).owner = account == null ? null : user(account).account;
	}

	/** The latest app release the upgrade check reports, and the APK it serves. */
	public synchronized void setRelease(int versionCode, String versionName, int type, String desc, byte[] apkBytes) {
		releaseCode = versionCode;
		releaseName = versionName;
		releaseType = type;
		releaseDesc = desc;
		apk = apkBytes;
	}

	/** Requests received on this path, oldest first. */
	public synchronized List<CloudRequest> received(String path) {
		List<CloudRequest> list = received.get(path);
		return list == null ? new ArrayList<CloudRequest>() : new ArrayList<CloudRequest>(list);
	}

	// ---- HTTP ----

	public void handle(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = params(ex.getRequestURI().getRawQuery());
		String host = ex.getRequestHeaders().getFirst("Host");
		if (p.containsKey("to")) {
			boolean online;
			synchronized (this) {
				record(new CloudRequest(ex.getRequestMethod(), host, path, p, null, 0));
				CloudNode n = nodes.get(p.get("to"));
				online = n != null && n.type == CloudNode.ROUTER && n.runStatus == CloudNode.ONLINE;
			}
			if (online)
				StandInServer.router.handle(ex);
			else
				StandInServer.reply(ex, 402, new byte[0]);
			return;
		}
		byte[] body = readAll(ex.getRequestBody());
		boolean speed = path.equals("/speedtest/data");
		String ctype = ex.getRequestHeaders().getFirst("Content-Type");
		if (!speed && ctype != null && ctype.startsWith("application/x-www-form-urlencoded"))
			p.putAll(params(new String(body, StandardCharsets.UTF_8)));
		Reply r;
		synchronized (this) {
			CloudRequest req = new CloudRequest(ex.getRequestMethod(), host, path, p, speed ? null : body, body.length);
			record(req);
			r = answer(req, ex.getRemoteAddress().getAddress().getHostAddress());
		}
		if (r.type != null)
			ex.getResponseHeaders().set("Content-Type", r.type);
		if (speed && "GET".equals(ex.getRequestMethod()))
			stream(ex, r.body);
		else
			StandInServer.reply(ex, r.status, r.body);
	}

	private void record(CloudRequest req) {
		List<CloudRequest> list = received.get(req.path);
		if (list == null)
			received.put(req.path, list = new ArrayList<CloudRequest>());
		list.add(req);
	}

	private Reply answer(CloudRequest req, String clientIp) throws JSONException {
		Map<String, String> p = req.params;
		String path = req.path;
		if (path.startsWith("/iku/log/"))
			return new Reply(200, null, new byte[0]);
		if (path.startsWith("/feedback/recv/") || path.startsWith("/feedback/active/")) {
			String mid = path.substring(path.lastIndexOf('/') + 1);
			boolean signed = signed(p, mid + "&" + p.get("pid") + "&" + p.get("ver") + "&" + p.get("token"));
			return new Reply(signed ? 204 : 403, null, new byte[0]);
		}
		switch (path) {
		case "/assistant/config_android.php":
			return json(config(p.get("configver")));
		case "/assist/version/app":
			return json(new JSONObject().put("code", 0).put("data", new JSONObject().put("type", releaseType)
					.put("version_code", releaseCode).put("version_name", releaseName).put("desc", releaseDesc)
					.put("file", BASE + "/download/app-" + releaseCode + ".apk").put("md5", md5(apk))));
		case "/assist/system/feedback":
			return json(new JSONObject().put("code", 0).put("text", "提交成功"));
		case "/test":
			return p.get("t") == null ? new Reply(400, null, new byte[0])
					: new Reply(200, "text/plain", bytes(md5(p.get("t").getBytes(StandardCharsets.UTF_8))));
		case "/y/is/join":
			return json(new JSONObject().put("code", 200).put("addr",
					new JSONObject().put("ys", new JSONObject().put("host", HOST).put("port", "80"))));
		case "/api/user/token/login.json":
			return userInfo(userOf(p.get("token")));
		case "/api/user/devices/list":
			return devices(userOf(p.get("token")));
		case "/api/user/device.json":
			return bindInfo(p.get("pid"), p.get("rkey"));
		case "/api/device/nickName/set.json":
			return setNickName(p, false);
		case "/api/device/nickName/update.json":
			return setNickName(p, true);
		case "/api/device/oreMachine/manage":
			return miningSet(p);
		case "/user/get_network":
			return upSpeed(p.get("pid"));
		case "/user/set_network":
			return setUpSpeed(p);
		case "/user/set_app_netmodel_autoadjust":
			return setAutoAdjust(p);
		case "/pcdn/peer/yktacc_weekly":
			return accData(p.get("pid"));
		case "/collect-api/v1/guid_devices":
			boolean signed = signed(p, p.get("pid") + "&" + p.get("version") + "&" + p.get("token"));
			return signed ? json(new JSONObject().put("code", 0).put("guid", p.get("guid"))) : new Reply(403, null, new byte[0]);
		case "/speedtest-servers-static.php":
			return speedServersDown ? new Reply(503, null, new byte[0]) : speedServers(p, clientIp);
		case "/speedtest-yktd":
			JSONArray list = new JSONArray();
			for (int i = 0; i < count(p.get("n")); i++)
				list.put(new JSONObject().put("url", BASE + "/speedtest/data?v=" + i));
			return json(new JSONObject().put("n", list.length()).put("data", list));
		case "/speedtest/data":
			return "POST".equals(req.method) ? new Reply(200, "text/plain", bytes("ok"))
					: new Reply(200, "application/octet-stream", new byte[speedBytes]);
		case "/yk-gain-prediction":
			int up = (int) number(p.get("up"));
			return json(new JSONObject().put("monthly_coin", up > 0 ? up * coinPerKBps : 0).put("hint", up > 0 ? 0 : -1));
		}
		if (path.startsWith("/download/app-"))
			return new Reply(200, "application/vnd.android.package-archive", apk);
		return page(req);
	}

	// ---- config ----

	private static final String[] URLS = {
			"yjb_home_url", "/pcdn/index.json?",
			"yjb_exchange_url", "/pcdn/exchange.html",
			"yjb_plan_quit_url", "/income/quit.json?",
			"yjb_plan_add_url", "/incomes/join.json?fromwhere=1&",
			"lyb_bind_url", "/device/bind?from=android",
			"yjb_buy_lyb_url", "/m/",
			"youku_yj_website_url", "/goods/lyb_bai",
			"app_help_url", "/app/help",
			"lyb_user_agreement_url", "/pcdn/h5entry/aggree",
			"app_user_register_url", "/user/signup/",
			"h5_home_get_yjb_by_token", "/app/user/index?from=android&token=",
			"h5_home_get_yjb_by_authcod", "/app/user/index?",
			"api_p_get_server_host", "/y/is/join?ctype=10&",
			"api_pcdn_check_upgrade", "/assist/version/app?",
			"api_pcdn_feedback", "/assist/system/feedback?",
			"api_pcdn_acc_data", "/pcdn/peer/yktacc_weekly?",
			"api_log_feedback_query", "/iku/log/feedback-query.php?",
			"api_log_feedback_upload", "/pcdn/dump.php?",
			"api_log_data", "/iku/log/acc",
			"api_desktop_android_config", "/assistant/config_android.php?",
			"api_desktop_test", "/test?f=app&",
			"api_pcndstat_test", "/test?f=app&",
			"api_pcndapi_test", "/test?f=app&",
			"api_p_test", "/test?f=app&",
			"api_yun_lyb_getupspeed", "/user/get_network?",
			"api_yun_lyb_setupspeed", "/user/set_network?",
			"api_yun_lyb_gettimemakemode", "/user/get_netmodel_autoadjust?",
			"api_yun_lyb_settimemakemode", "/user/set_app_netmodel_autoadjust?",
			"yjb_plan_check_url", "/user/get_contract_page?",
			"lyb_buy_url", "/m/?hmsr=1104android&hmpl=&hmcu=&hmkw=&hmci=",
			"lyb_set_nicename", "/api/device/nickName/set.json?",
			"lyb_set_mode", "/user/set_mode_page?",
			"pcdn_report_log", "/iku/log/pcdn",
			"hy_mining_upname", "/api/device/nickName/update.json?",
			"hy_mining_set", "/api/device/oreMachine/manage?",
			"hy_get_device", "/api/user/devices/list?",
			"hy_checkbindinfo", "/api/user/device.json?",
			"hy_getcontract", "/income/contract.json?",
			"hy_exchange", "/mall?",
			"hy_getuserinfo", "/api/user/token/login.json?",
			"yjb_account_bind", "/account/update/page?upgradeSource=android" };

	private JSONObject config(String configver) throws JSONException {
		if (number(configver) >= CONFIG_VERSION)
			return new JSONObject().put("result", 0);
		JSONObject c = new JSONObject().put("result", 1).put("config_version", CONFIG_VERSION)
				.put("sns_share_text", "示例路由宝能赚钱，今日又收获积分啦!")
				.put("crash_tips", "对不起，我出错啦！ 马上重启")
				.put("router_mac", "54:36:9b")
				.put("app_share_text", "我正在使用示例路由宝APP，远程管理更方便，赚积分兑好礼，还有更多实用功能，你也快来试试吧：" + BASE + "/app/download");
		for (int i = 0; i < URLS.length; i += 2)
			c.put(URLS[i], BASE + URLS[i + 1]);
		return c;
	}

	// ---- accounts and devices ----

	/** The user a token stands for: one given to addToken, or the sign-in service's current session. */
	private User userOf(String token) {
		if (token == null || token.isEmpty())
			return null;
		String account = tokens.get(token);
		if (account == null) {
			SessionManagerService sessions = OpenAccountSDK.getService(SessionManagerService.class);
			if (sessions != null && token.equals(sessions.getSessionId()))
				account = sessions.getSession().getAccount();
		}
		return account == null ? null : user(account);
	}

	private Reply userInfo(User u) throws JSONException {
		if (u == null)
			return hy(BAD_TOKEN, "登录已失效", null);
		return hy(OK, "成功", new JSONObject().put("user", new JSONObject().put("id", u.id).put("name", u.name)
				.put("account", u.account)));
	}

	private Reply devices(User u) throws JSONException {
		if (u == null)
			return hy(BAD_TOKEN, "登录已失效", null);
		JSONArray list = new JSONArray();
		for (CloudNode n : nodes.values()) {
			if (!u.account.equals(n.owner))
				continue;
			JSONObject d = new JSONObject().put("nodeType", n.type).put("pid", n.pid).put("nickName", n.nickName)
					.put("runStatus", n.runStatus).put("runStatusText", n.runStatusText())
					.put("probationState", n.probationState).put("probationStateDesc", n.probationState == 1 ? "已转正" : "试用期")
					.put("assessState", n.assessState).put("assessStateDesc", n.assessState == 1 ? "考核通过" : "考核中");
			if (n.type == CloudNode.ROUTER) {
				d.put("incomeMode", n.useModel).put("incomeText", CloudNode.modelName(n.useModel));
				if (n.wifiMac != null)
					d.put("wifi_mac", n.wifiMac);
			}
			list.put(d);
		}
		return new Reply(200, "application/json; charset=utf-8",
				bytes(new JSONObject().put("statusCode", OK).put("statusMessage", "成功").put("data", list).toString()));
	}

	private Reply bindInfo(String pid, String rkey) throws JSONException {
		if (pid == null)
			return hy(6400, "参数错误", null);
		if (rkey != null)
			rkeys.put(rkey, pid);
		JSONObject data = new JSONObject();
		String owner = node(pid).owner;
		if (owner != null)
			data.put("user", new JSONObject().put("name", users.get(owner).name).put("id", users.get(owner).id));
		return hy(OK, "成功", data);
	}

	/** The owned node a request with token and pid names, or null. */
	private CloudNode owned(Map<String, String> p) {
		User u = userOf(p.get("token"));
		CloudNode n = p.get("pid") == null ? null : nodes.get(p.get("pid"));
		return u != null && n != null && u.account.equals(n.owner) ? n : null;
	}

	private Reply setNickName(Map<String, String> p, boolean hyForm) throws JSONException {
		CloudNode n = owned(p);
		String name = p.get("nickName");
		boolean ok = n != null && name != null && !name.trim().isEmpty();
		if (ok)
			n.nickName = name.trim();
		String text = ok ? "修改成功" : n == null ? "设备不存在或未绑定到该账号" : "名称不能为空";
		if (hyForm)
			return hy(ok ? OK : NO_DEVICE, text, null);
		return json(new JSONObject().put("code", ok ? 0 : 1).put("text", text));
	}

	private Reply miningSet(Map<String, String> p) throws JSONException {
		CloudNode n = owned(p);
		int status = (int) number(p.get("status"));
		if (n == null || n.type != CloudNode.MINING)
			return hy(NO_DEVICE, "设备不存在或未绑定到该账号", null);
		if (status == 0)
			n.runStatus = CloudNode.STOPPED;
		else if (status == 1)
			n.runStatus = CloudNode.RUNNING;
		else if (status == 2)
			nodes.remove(n.pid);
		else
			return hy(6400, "参数错误", null);
		return hy(OK, "成功", null);
	}

	// ---- earning modes ----

	private Reply upSpeed(String pid) throws JSONException {
		if (pid == null)
			return json(new JSONObject().put("code", 1).put("text", "参数错误"));
		CloudNode n = node(pid);
		JSONArray auto = new JSONArray();
		if (n.autoBegin != null)
			auto.put(new JSONObject().put("period_begin", n.autoBegin).put("period_end", n.autoEnd).put("use_model", n.autoModel));
		boolean joined = n.fixedState == 3;
		JSONObject data = new JSONObject().put("mode", n.mode).put("bound", n.owner != null ? 1 : 0).put("unbinding", 0)
				.put("hb", n.hb)
				.put("mode_tips", new JSONObject().put("mode_name", n.mode == 0 ? "赚钱模式" : "关联模式")
						.put("text1", n.mode == 0 ? "上传带宽换积分" : "关联模式运行中")
						.put("text2", n.mode == 0 ? "路由器空闲时分享上传带宽，获得积分" : "关联模式下不参与赚取积分"))
				.put("upload", new JSONObject().put("device_upload", n.deviceUpload).put("use_model", n.useModel)
						.put("current_use_model", n.useModel).put("device_upload_changeable", 1)
						.put("device_today_blocked", 0).put("device_today_block_ts", 0)
						.put("device_can_block", n.canBlock).put("autoadjust", auto))
				.put("fixed_income_tips", new JSONObject().put("state", n.fixedState).put("fixed_type_desp", "固定收益")
						.put("app", new JSONObject().put("main_tip", joined ? "已加入固定收益计划" : "加入固定收益计划")
								.put("minor_tip", joined ? "点击查看合约" : "每月稳定获得积分")));
		return json(new JSONObject().put("code", 0).put("text", "成功").put("data", data));
	}

	private Reply setUpSpeed(Map<String, String> p) throws JSONException {
		int model = (int) number(p.get("use_model"));
		if (p.get("pid") == null || model < 0 || model > 4)
			return json(new JSONObject().put("code", 1).put("text", "参数错误"));
		CloudNode n = node(p.get("pid"));
		n.useModel = model;
		n.deviceUpload = number(p.get("device_upload"));
		n.speedtestUpload = number(p.get("speedtest_upload"));
		return json(new JSONObject().put("code", 0).put("text", "设置成功"));
	}

	private Reply setAutoAdjust(Map<String, String> p) throws JSONException {
		if (p.get("pid") == null)
			return json(new JSONObject().put("code", 1).put("text", "参数错误"));
		CloudNode n = node(p.get("pid"));
		n.autoBegin = p.get("period_begin");
		n.autoEnd = p.get("period_end");
		n.autoModel = (int) number(p.get("use_model"));
		return json(new JSONObject().put("code", 0).put("text", "设置成功"));
	}

	private Reply accData(String pid) throws JSONException {
		if (pid == null)
			return json(new JSONObject().put("code", 1).put("text", "参数错误"));
		JSONArray weeks = new JSONArray();
		for (int w = 0; w < 2; w++)
			weeks.put(new JSONObject().put("week", w).put("seg_req_cap", node(pid).acc[w][0]).put("seg_req_red", node(pid).acc[w][1]));
		return json(new JSONObject().put("code", 0).put("data", weeks));
	}

	// ---- speed test ----

	/** Writes a speed-test download in steps over SPEED_MILLIS; stops quietly when the app drops it. */
	private static void stream(HttpExchange ex, byte[] body) throws IOException, InterruptedException {
		ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
		int step = 16 * 1024;
		try {
			for (int i = 0; i < body.length; i += step) {
				ex.getResponseBody().write(body, i, Math.min(step, body.length - i));
				ex.getResponseBody().flush();
				Thread.sleep((long) SPEED_MILLIS * step / body.length);
			}
		} catch (IOException e) {
			// the app cancelled this download
		}
	}

	private Reply speedServers(Map<String, String> p, String clientIp) throws JSONException {
		JSONArray servers = new JSONArray();
		for (int i = 0; i < count(p.get("n")); i++)
			servers.put(new JSONObject().put("name", "本机测速点" + (i + 1)).put("url", BASE + "/speedtest/data"));
		JSONObject client = new JSONObject().put("ip", clientIp).put("isp", "本地网络").put("asn", "64512").put("rc", "0");
		return json(new JSONObject().put("servers", servers).put("client", client));
	}

	// ---- web pages ----

	private Reply page(CloudRequest req) {
		Map<String, String> p = req.params;
		boolean post = "POST".equals(req.method);
		switch (req.path) {
		case "/app/user/index": {
			User u = userOf(p.containsKey("token") ? p.get("token") : p.get("authCode"));
			return u == null ? html("登录失效", "<p>请重新登录</p>")
					: html("APPHomeUcoin 我的积分", "<p>" + esc(u.name) + "</p><p>积分：" + u.coins + "</p><p><a href=\"" + BASE
							+ "/mall?authCode=" + esc(p.containsKey("token") ? p.get("token") : p.get("authCode")) + "\">积分兑换</a></p>");
		}
		case "/pcdn/index.json": {
			User u = p.get("account") == null ? userOf(p.get("authCode")) : users.get(p.get("account"));
			return u == null ? html("我的积分", "<p>未找到该账号</p>") : html("我的积分", "<p>" + esc(u.name) + "</p><p>积分：" + u.coins + "</p>");
		}
		case "/mall": {
			User u = userOf(p.get("authCode"));
			return html("积分商城", u == null ? "<p>请先登录</p>" : "<p>可用积分：" + u.coins + "</p><p>暂无可兑换的商品</p>");
		}
		case "/device/bind":
			return bindPage(p, post);
		case "/incomes/join.json":
		case "/income/quit.json": {
			boolean join = req.path.startsWith("/incomes/");
			String title = join ? "加入固定收益计划" : "退出固定收益计划";
			CloudNode n = p.get("pid") == null ? null : nodes.get(decodeAgain(p.get("pid")));
			if (n == null || n.owner == null)
				return html(title, "<p>该路由器尚未绑定账号</p>");
			if (!post)
				return html(title, form("<p>路由器：" + esc(n.nickName) + "</p>", title));
			n.fixedState = join ? 3 : 1;
			return html(title, "<p>" + (join ? "已加入" : "已退出") + "固定收益计划</p>");
		}
		case "/user/get_contract_page": {
			CloudNode n = p.get("pid") == null ? null : nodes.get(p.get("pid"));
			return html("我的合约", n == null ? "<p>未找到该路由器</p>"
					: "<p>路由器：" + esc(n.nickName) + "</p><p>" + (n.fixedState == 3 ? "已加入固定收益计划" : "未加入固定收益计划") + "</p>");
		}
		case "/user/set_mode_page": {
			CloudNode n = p.get("pid") == null ? null : nodes.get(p.get("pid"));
			if (n == null)
				return html("更换玩法", "<p>未找到该路由器</p>");
			if (!post || !p.containsKey("mode"))
				return html("更换玩法", "<p>当前：" + (n.mode == 0 ? "赚钱模式" : "关联模式") + "</p><form method=\"post\">"
						+ "<button name=\"mode\" value=\"0\">赚钱模式</button><button name=\"mode\" value=\"1\">关联模式</button></form>");
			n.mode = (int) number(p.get("mode"));
			n.hb = 1;
			return html("更换玩法", "<p>已设为" + (n.mode == 0 ? "赚钱模式" : "关联模式") + "</p>");
		}
		case "/pcdn/exchange.html":
			return html("积分兑换", "<p>暂无可兑换的商品</p>");
		case "/m/":
		case "/goods/lyb_bai":
			return html("购买路由器", "<p>商品页</p>");
		case "/app/help":
			return html("帮助", "<p>常见问题</p>");
		case "/app/download":
			return html("下载APP", "<p><a href=\"" + BASE + "/download/app-" + releaseCode + ".apk\">下载</a></p>");
		case "/pcdn/h5entry/aggree":
			return html("用户协议", "<p>用户协议</p>");
		case "/user/signup/":
			return html("注册", "<p>注册账号</p>");
		case "/account/update/page":
			return html("账号升级", "<p>账号升级</p>");
		}
		return new Reply(404, null, new byte[0]);
	}

	private Reply bindPage(Map<String, String> p, boolean post) {
		User u = userOf(p.get("token"));
		String pid = p.containsKey("pid") ? p.get("pid") : rkeys.get(p.get("rkey"));
		if (u == null)
			return html("绑定账号", "<p>请先登录</p>");
		if (pid == null)
			return html("绑定账号", "<p>未找到该路由器</p>");
		CloudNode n = node(pid);
		if (n.owner != null && !n.owner.equals(u.account))
			return html("绑定账号", "<p>该路由器已绑定其他账号</p>");
		String name = p.get("nickname") != null ? p.get("nickname") : n.nickName;
		if (!post && n.owner == null)
			return html("绑定账号", form("<p>将路由器 " + esc(name) + " 绑定到账号 " + esc(u.name) + "</p>", "确认绑定"));
		n.owner = u.account;
		n.hb = 1;
		if (p.get("nickname") != null)
			n.nickName = p.get("nickname");
		String next = "joinFixed".equals(p.get("prefix")) ? "<p><a href=\"" + BASE + "/incomes/join.json?pid=" + esc(pid) + "\">加入固定收益计划</a></p>" : "";
		return html("绑定账号", "<p>绑定成功</p>" + next);
	}

	private static String form(String text, String button) {
		return text + "<form method=\"post\"><button type=\"submit\">" + button + "</button></form>";
	}

	private static Reply html(String title, String body) {
		return new Reply(200, "text/html; charset=utf-8", bytes("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
				+ "</title></head><body><h3>" + title.replace("APPHomeUcoin ", "") + "</h3>" + body + "</body></html>"));
	}

	// ---- helpers ----

	private static Reply json(JSONObject o) {
		return new Reply(200, "application/json; charset=utf-8", bytes(o.toString()));
	}

	private static Reply hy(int status, String message, JSONObject data) throws JSONException {
		JSONObject o = new JSONObject().put("statusCode", String.valueOf(status)).put("statusMessage", message);
		if (data != null)
			o.put("data", data);
		return json(o);
	}

	private static boolean signed(Map<String, String> p, String text) {
		return p.get("sign") != null && p.get("sign").equalsIgnoreCase(md5(text.getBytes(StandardCharsets.UTF_8)));
	}

	static String md5(byte[] data) {
		try {
			StringBuilder s = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data))
				s.append(String.format("%02x", b & 0xff));
			return s.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> params(String query) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		if (query == null)
			return p;
		for (String pair : query.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return p;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** The plan page gets the peer id URL-encoded twice. */
	private static String decodeAgain(String s) {
		return s.contains("%") ? decode(s) : s;
	}

	private static long number(String s) {
		try {
			return s == null ? 0 : (long) Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static int count(String n) {
		return (int) Math.max(1, Math.min(10, number(n)));
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		return out.toByteArray();
	}
}
