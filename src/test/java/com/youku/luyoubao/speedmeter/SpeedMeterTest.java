package com.youku.luyoubao.speedmeter;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.youku.assistant.R;
import com.youku.luyoubao.NewHomeActivity;
import com.youku.luyoubao.RunSupport;
import com.youku.standin.CloudRequest;
import com.youku.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SpeedMeterTest {

	@Test
	public void wholeTest() {
		NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class).setup().get();
		home.findViewById(R.id.enter_to_meter_speed_layout).performClick();
		Intent intent = RunSupport.nextStarted(home);
		ActivityController<SpeedMeterActivity> c = Robolectric.buildActivity(SpeedMeterActivity.class, intent).setup();
		SpeedMeterActivity a = c.get();
		View root = a.findViewById(android.R.id.content);
		System.out.println("BEFORE:\n" + RunSupport.visibleText(root));
		a.findViewById(R.id.start_image_view).performClick();
		long t0 = System.currentTimeMillis();
		try {
			RunSupport.waitFor(() -> a.findViewById(R.id.get_coin_ability_layout).getVisibility() == View.VISIBLE);
		} finally {
			System.out.println("TIME " + (System.currentTimeMillis() - t0));
			System.out.println("AFTER:\n" + RunSupport.visibleText(root));
			for (String p : new String[] { "/speedtest-servers-static.php", "/speedtest/data", "/speedtest-yktd", "/yk-gain-prediction" })
				for (CloudRequest r : StandInServer.cloud.received(p))
					System.out.println(r.method + " " + r.path + " " + r.params + " " + r.size);
		}
		c.pause().stop().destroy();
	}
}
