package com.youku.luyoubao;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.youku.assistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): launches the app from its launcher, as a first run and as a later run, and
 * prints what each screen shows. The host's part (stand-ins, Wi-Fi) is done by TestLuyoubaoApplication.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void run() {
		System.out.println("== First run");
		SplashActivity guide = Robolectric.buildActivity(SplashActivity.class).setup().get();
		ViewPager pager = guide.findViewById(R.id.pager);
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			pager.setCurrentItem(page);
			show("guide page " + (page + 1), guide);
		}
		guide.findViewById(R.id.start_btn).performClick();
		home(RunSupport.nextStarted(guide));

		System.out.println("== Later run");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		show("splash", splash);
		home(RunSupport.nextStarted(splash));
	}

	private static void home(Intent intent) {
		NewHomeActivity home = Robolectric.buildActivity(NewHomeActivity.class, intent).setup().get();
		RunSupport.waitFor(() -> true);
		show("home", home);
		home.findViewById(R.id.h_title_left).performClick();
		show("home with side menu", home);
	}

	private static void show(String title, Activity screen) {
		System.out.println("-- " + title + " (" + screen.getClass().getSimpleName() + ")");
		System.out.print(RunSupport.visibleText(screen.getWindow().getDecorView()));
	}
}
