/*
 * Keeps one process-wide list of RouterPort rules and an optional PortRuleAdapter to redraw it.
 * Added and updated rules go to the front, bulk loads replace the contents, and removal matches by
 * source destination port. setPortAdapter must be called before refresePortListView, which uses
 * the adapter.
 */
package com.youku.luyoubao.router.activity;

import com.youku.luyoubao.router.model.RouterPort;

import java.util.ArrayList;
import java.util.List;

public class PortRuleManager {

    private ArrayList<RouterPort> mPortRuleList;

    private PortRuleAdapter mListAdapter;

    private static PortRuleManager instance = null;

    private PortRuleManager() {
        mPortRuleList = new ArrayList<RouterPort>();
    }

    public static PortRuleManager getInstance() {
        if (instance == null) {
            instance = new PortRuleManager();
        }
        return instance;
    }

    public ArrayList<RouterPort> getPortRulelist() {
        return mPortRuleList;
    }

    public void refresePortListView() {
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * A null rule is ignored, but the result is still true.
     */
    public Boolean addPort(RouterPort routerPort) {
        if (routerPort != null) {
            mPortRuleList.add(0, routerPort);
        }
        return true;
    }

    /**
     * Removes the old rule by equals, then puts the replacement first. Both must be non-null, or
     * nothing changes.
     */
    public Boolean upLoadPort(RouterPort oldPort, RouterPort routerPort) {
        if (oldPort != null && routerPort != null) {

            mPortRuleList.remove(oldPort);
            mPortRuleList.add(0, routerPort);
        }
        return true;
    }

    public void addAllPort(List<RouterPort> routerPortList) {

        // The list is created in the constructor, so the contents are always replaced, not
        // appended to.
        if (mPortRuleList != null) {
            mPortRuleList.clear();
        }
        mPortRuleList.addAll(routerPortList);
    }

    public void removePort(RouterPort routerPort) {
        RouterPort temp = null;
        // Checks every rule, so when several share the source port only the last one found is
        // removed.
        for (RouterPort conn : mPortRuleList) {
            if (conn.getSrc_dport().equals(routerPort.getSrc_dport())) {
                temp = conn;
            }
        }
        if (temp != null) {
            mPortRuleList.remove(temp);
        }
    }

    public void setPortAdapter(PortRuleAdapter adapter) {
        mListAdapter = adapter;
    }
}
