/*
 * Sets up a Wi-Fi settings screen whose pages are three tabs in a ViewPager, with an icon tab
 * indicator bound to the pager and the two title-bar buttons wired to listeners. onCreate loads
 * the layout and reads the starting page from the launching intent. initViews then builds the
 * tabs, hands them to the adapter and moves both pager and indicator to that page.
 */
package com.youku.luyoubao.router.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.common.IconTabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import unnamed.BasicSettingsTab;
import unnamed.GuestWifiTab;
import unnamed.SettingsTab;
import unnamed.SignalStrengthTab;
import unnamed.TabPagerAdapter;
import unnamed.TitleLeftClickListener;
import unnamed.TitleRightClickListener;

public class WifiSettings extends FragmentActivity {
    private ViewPager viewPager;
    private IconTabPageIndicator indicator;
    /**
     * Index of the page to open first; onCreate overwrites it with the "enter_page" intent extra,
     * which gives -1 when the extra is absent.
     */
    private int currentPage = 0;
    private TabPagerAdapter adapter;

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        indicator = (IconTabPageIndicator) findViewById(R.id.indicator);
        // The tab list has to exist before the adapter is built from it.
        tabs = createTabs();

        adapter = new TabPagerAdapter(tabs, this.getSupportFragmentManager());
        viewPager.setAdapter(adapter);

        // The indicator is bound only after the pager has its adapter, and then both are moved to
        // the same page so they agree.
        indicator.setViewPager(viewPager);
        // ViewPager clamps a negative index to 0, so a missing extra (-1) shows the first page.
        viewPager.setCurrentItem(currentPage);
        indicator.setCurrentItem(currentPage);

        ((ImageButton) findViewById(R.id.title_left)).setOnClickListener(new TitleLeftClickListener(this));
        ((ImageButton) findViewById(R.id.title_right)).setOnClickListener(new TitleRightClickListener(this));
    }

    List<SettingsTab> tabs;

    private List<SettingsTab> createTabs() {
        // Tabs are added in the order basic settings, signal strength, guest Wi-Fi, each with its
        // own title and icon, and this is the order handed to the adapter.
        List<SettingsTab> list = new ArrayList<SettingsTab>();
        BasicSettingsTab tab = new BasicSettingsTab();
        tab.setTitle("基本设置");
        tab.setIcon(R.drawable.wifi_base_icon);
        list.add(tab);
        SignalStrengthTab signalStrengthTab = new SignalStrengthTab();
        signalStrengthTab.setTitle("信号强度");
        signalStrengthTab.setIcon(R.drawable.wifi_signal_icon);
        list.add(signalStrengthTab);

        GuestWifiTab guestWifiTab = new GuestWifiTab();
        guestWifiTab.setTitle("客人WiFi");
        guestWifiTab.setIcon(R.drawable.wifi_user_icon);
        list.add(guestWifiTab);
        return list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call here or in initViews, otherwise
        // those lookups return null.
        setContentView(R.layout.router_fragment_activity);
        ((TextView) findViewById(R.id.title_label)).setText(R.string.wifi_settings);
        currentPage = getIntent().getIntExtra("enter_page", -1);
        initViews();
    }
}
