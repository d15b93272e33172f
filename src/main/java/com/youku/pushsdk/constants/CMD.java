/*
 * Builds explicit intents for PushService, with one factory per command. Each intent carries an
 * action from PushConstants and the matching CMD_ value under the "cmd" extra. It also carries the
 * extras that command needs, read from preferences or device state at the moment the intent is
 * built. The methods only build intents and send nothing themselves.
 */
package com.youku.pushsdk.constants;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.youku.pushsdk.service.PushService;
import com.youku.pushsdk.util.Device;
import com.youku.pushsdk.util.PushUtil;

import java.io.Serializable;
import java.util.Map;

public class CMD {
	/**
	 * Consecutive command codes stored under the "cmd" extra; each factory below uses exactly one.
	 */
	public static final int CMD_COLLECT_BASE_DATA = 4097;
	public static final int CMD_CHECK_MQTT_STATE = 4098;
	public static final int CMD_START_PUSH_SERVICE = 4099;
	public static final int CMD_RESTORE_FROM_DESTROY = 4100;
	public static final int CMD_CHANGE_MQTT_SERVER = 4101;
	public static final int CMD_CHANGE_PUSH_SWITCH = 4102;
	public static final int CMD_CHANGE_NETWORK_STATE = 4103;
	public static final int CMD_CHANGE_LOG_SWITCH = 4104;

	public static Intent getIntentForStart(Context ctx) {
		Intent intent = new Intent(ctx, PushService.class);
		intent.setAction(PushConstants.ACTION_PUSH_SERVICE);
		intent.putExtra("cmd", CMD_START_PUSH_SERVICE);
		// FLAG_INCLUDE_STOPPED_PACKAGES exists from API 12, so older devices get no flag; setFlags
		// also replaces any flags set before.
		if (Build.VERSION.SDK_INT >= 12) {
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		// Defaults to true when the video_notifi preference was never stored.
		boolean video_switch = PushUtil.getPreference(ctx,
				"video_notifi", true);
		intent.putExtra("video_notifi", video_switch);
		intent.putExtra("package_name", ctx.getPackageName());
		intent.putExtra("topic", PushUtil.getMqttTopic(ctx));
		return intent;
	}

	public static Intent getIntentForCollectBaseData(Context ctx) {
		Intent intent = new Intent(ctx, PushService.class);
		intent.setAction(PushConstants.ACTION_BASE_DATA);
		intent.putExtra("cmd", CMD_COLLECT_BASE_DATA);
		return intent;
	}

	/**
	 * Carries the same extras as getIntentForStart and differs only in its action and command
	 * code.
	 */
	public static Intent getIntentForCheckMqttState(Context ctx) {
		Intent intent = new Intent(ctx, PushService.class);
		intent.setAction(PushConstants.ACTION_PUSH_STATE);
		intent.putExtra("cmd", CMD_CHECK_MQTT_STATE);
		if (Build.VERSION.SDK_INT >= 12) {
			intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		}
		boolean video_switch = PushUtil.getPreference(ctx,
				"video_notifi", true);
		intent.putExtra("video_notifi", video_switch);
		intent.putExtra("package_name", ctx.getPackageName());
		intent.putExtra("topic", PushUtil.getMqttTopic(ctx));
		return intent;
	}

	public static Intent getIntentForRestoreFromDestroy(Context ctx,
			Map<String, Boolean> destroyPreservedClients,
			Map<String, String> destroyPreservedPackages) {
		Intent intent = new Intent(ctx, PushService.class);
		intent.setAction(PushConstants.ACTION_PUSH_SERVICE);
		intent.putExtra("cmd", CMD_RESTORE_FROM_DESTROY);
		intent.putExtra("destroy_preserved", true);
		// Both maps are cast to Serializable for putExtra. A map type that does not implement
		// Serializable fails here with ClassCastException, while a null map passes the cast.
		intent.putExtra("destroy_preserved_clients",
				(Serializable) destroyPreservedClients);
		intent.putExtra("destroy_preserved_packages",
				(Serializable) destroyPreservedPackages);
		return intent;
	}

	public static Intent getIntentForChangeMqttServer(Context contxt,
			boolean isTestServer) {
		Intent intent = new Intent(contxt, PushService.class);
		intent.setAction(PushConstants.ACTION_PUSH_SERVICE);
		intent.putExtra("cmd", CMD_CHANGE_MQTT_SERVER);
		intent.putExtra("mqtt_server_change", true);
		// The current log preference travels with the server change, alongside isTestHost.
		boolean logSwitch = PushUtil
				.getLogPreference(contxt);
		intent.putExtra("log_switch", logSwitch);
		intent.putExtra("isTestHost", isTestServer);
		return intent;
	}

	public static Intent getIntentForChangeSwitch(Context ctx,boolean is_video_switch_open) {
		Intent intent = new Intent(ctx, PushService.class);
		intent.setAction(PushConstants.ACTION_PUSH_SWITCH_CHANGE);
		intent.putExtra("cmd", CMD_CHANGE_PUSH_SWITCH);
		// Unlike the start intent, the switch value comes from the caller rather than from the
		// stored preference.
		intent.putExtra("video_notifi", is_video_switch_open);
		intent.putExtra("topic", PushUtil.getMqttTopic(ctx));
		intent.putExtra("package_name", ctx.getPackageName());
		return intent;
	}

	public static Intent getIntentForChangeNetwork(Context ctx) {
		Intent intent = new Intent(ctx, PushService.class);
		intent.setAction(PushConstants.ACTION_NETWORK_CHANGE);
		intent.putExtra("cmd", CMD_CHANGE_NETWORK_STATE);
		// Connectivity is sampled when the intent is built, not when the service handles it.
		boolean isConnected = Device.hasNetWork(ctx);
		intent.putExtra("network_switch", isConnected);
		return intent;
	}

    public static Intent getIntentForChangeLogSwitch(Context ctx,boolean isSwitchOpen) {
		Intent intent = new Intent(ctx, PushService.class);
		// Uses the common action, so the command code alone distinguishes this intent.
		intent.setAction(PushConstants.ACTION_PUSH_COMMON);
		intent.putExtra("cmd", CMD_CHANGE_LOG_SWITCH);
		intent.putExtra("log_switch", isSwitchOpen);
		return intent;
    }
}
