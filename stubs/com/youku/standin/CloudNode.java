/*
 * A device the cloud stand-in (CloudStandIn) knows by its peer id: a router (type 100) or a mining node
 * (type 200), with its owner account, run state and earning settings. Fields are read and set by the
 * stand-in and by tests. Part of the stand-in for the cloud services; replaces nothing of the app.
 */
package com.youku.standin;

public class CloudNode {
	public static final int ROUTER = 100;
	public static final int MINING = 200;
	/** runStatus: 80 reachable through the portal, 10 mining running, 30 mining stopped, 0 offline. */
	public static final int ONLINE = 80, RUNNING = 10, STOPPED = 30, OFFLINE = 0;

	public final String pid;
	public final int type;
	public String nickName;
	/** Account the node is bound to; null when unbound. */
	public String owner;
	public int runStatus;
	public int probationState = 1;
	public int assessState = 1;
	public String wifiMac;

	/** Earning settings (routers): mode 0 earning / 1 associated; hb 1 once a way of play was chosen. */
	public int mode;
	public int hb;
	/** use_model: 0 pause, 1 conservative, 2 balanced, 3 fixed income, 4 aggressive. */
	public int useModel = 2;
	public long deviceUpload = 2 * 1024 * 1024;
	public long speedtestUpload;
	public int canBlock = 1;
	/** Fixed-income plan: 1 may join, 3 joined. */
	public int fixedState = 1;
	/** Timed auto-adjust; autoBegin null = off. */
	public String autoBegin, autoEnd;
	public int autoModel;
	/** Weekly acceleration: [week][0] = seg_req_cap, [week][1] = seg_req_red; week 0 this, 1 last. */
	public final int[][] acc = new int[2][2];

	CloudNode(String pid, int type, String nickName) {
		this.pid = pid;
		this.type = type;
		this.nickName = nickName;
		this.runStatus = type == ROUTER ? ONLINE : RUNNING;
	}

	String runStatusText() {
		switch (runStatus) {
		case ONLINE:
			return "远程在线";
		case RUNNING:
			return "运行中";
		case STOPPED:
			return "已停止";
		default:
			return "离线";
		}
	}

	static String modelName(int model) {
		String[] names = { "暂停", "保守", "平衡", "固定收益", "激进" };
		return model >= 0 && model < names.length ? names[model] : "";
	}
}
