package com.youku.luyoubao.router.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;

import com.youku.assistant.R;
import com.youku.luyoubao.NewHomeActivity;
import com.youku.luyoubao.RunSupport;
import com.youku.luyoubao.base.Configs;
import com.youku.standin.StandInServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {

	@Test
	public void probe() {
		NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
		home.findViewById(R.id.iv_manage_luyoubao_icon).performClick();
		Intent next = RunSupport.nextStarted(home);
		System.out.println("NEXT " + next);
		MyRouterListActivity list = Robolectric.buildActivity(MyRouterListActivity.class, next).setup().get();
		RunSupport.waitFor(() -> true);
		System.out.println("LIST:\n" + RunSupport.visibleText(list.getWindow().getDecorView()));
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi).setScanResults(Arrays.asList(
				ShadowScanResult.newInstance(RunSupport.SSID, RunSupport.BSSID, "[WPA2-PSK-CCMP][ESS]", -40, 2437)));
		list.findViewById(R.id.add_router_icon).performClick();
		next = RunSupport.nextStarted(list);
		System.out.println("NEXT " + next);
		AddRouterActivity add = Robolectric.buildActivity(AddRouterActivity.class, next).setup().get();
		RunSupport.waitFor(() -> add.findViewById(R.id.card_router_Layout).getVisibility() == View.VISIBLE);
		System.out.println("ADD:\n" + RunSupport.visibleText(add.getWindow().getDecorView()));
		add.onClick(add.findViewById(R.id.card_router_Layout));
		next = RunSupport.nextStarted(add);
		System.out.println("NEXT " + next);
		RouterLoginActivity login = Robolectric.buildActivity(RouterLoginActivity.class, next).setup().get();
		System.out.println("LOGIN:\n" + RunSupport.visibleText(login.getWindow().getDecorView()));
		((EditText) login.findViewById(R.id.router_login_edit_pwd)).setText("admin123");
		login.findViewById(R.id.router_login_lay_btn).performClick();
		RunSupport.waitFor(() -> login.isFinishing());
		next = RunSupport.nextStarted(login);
		System.out.println("NEXT " + next + " toast " + ShadowToast.getTextOfLatestToast());
		RouterActivity dash = Robolectric.buildActivity(RouterActivity.class, next).setup().get();
		RunSupport.waitFor(() -> !StandInServer.cloud.received("/api/user/device.json").isEmpty());
		RunSupport.waitFor(() -> true);
		System.out.println("DASH:\n" + RunSupport.visibleText(dash.getWindow().getDecorView()));
	}
}
