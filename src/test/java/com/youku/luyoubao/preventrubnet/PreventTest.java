package com.youku.luyoubao.preventrubnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.RunSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreventTest {

	@Test
	public void scan() {
		long t = System.currentTimeMillis();
		PreventActivity a = Robolectric.buildActivity(PreventActivity.class).setup().get();
		RunSupport.waitFor(() -> a.findViewById(R.id.reset_btn).isEnabled());
		System.out.println("SCAN took " + (System.currentTimeMillis() - t));
		System.out.println(RunSupport.visibleText(a.getWindow().getDecorView()));
		ListView list = a.findViewById(R.id.list);
		System.out.println("count " + list.getAdapter().getCount() + " children " + list.getChildCount());
	}
}
