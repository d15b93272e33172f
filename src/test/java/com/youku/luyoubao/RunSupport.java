package com.youku.luyoubao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.youku.luyoubao.service.MainService;
import com.youku.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

import java.util.function.BooleanSupplier;

/** The host's part of a run: the stand-ins on this machine, the phone's Wi-Fi, and waiting for the app. */
public final class RunSupport {
	public static final String SSID = "Youku-Test";
	public static final String BSSID = "54:36:9b:00:00:01";

	private RunSupport() {
	}

	/** Starts the stand-ins and puts the phone on a Wi-Fi whose gateway (the router) is 127.0.0.1. */
	public static void phoneOnWifi(Context context) {
		try {
			StandInServer.start();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(SSID);
		shadowOf(info).setBSSID(BSSID);
		shadowOf(info).setMacAddress("02:00:00:00:00:02");
		shadowOf(info).setFrequency(2437);
		try {
			shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.2"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = ip(127, 0, 0, 1);
		dhcp.ipAddress = ip(127, 0, 0, 2);
		dhcp.netmask = ip(255, 255, 255, 0);
		shadowOf(wifi).setDhcpInfo(dhcp);
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(connectivity).setActiveNetworkInfo(network);
	}

	/** Robolectric runs no services: a bind to MainService gets the app's own MainService. */
	public static void bindMainService(Application app) {
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
				Robolectric.buildService(MainService.class).create().get().onBind(null));
	}

	/** An IPv4 address as Android packs it (first byte lowest). */
	public static int ip(int a, int b, int c, int d) {
		return a | b << 8 | c << 16 | d << 24;
	}

	/** Runs the main looper until the condition holds (the app's network calls run on other threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity the app started last (from the given one), or null. */
	public static Intent nextStarted(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** The texts a person sees on a view tree, one per line. */
	public static String visibleText(View view) {
		StringBuilder text = new StringBuilder();
		collect(view, text);
		return text.toString();
	}

	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			text.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), text);
	}
}
