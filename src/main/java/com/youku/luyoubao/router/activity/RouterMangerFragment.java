/*
 * Lists the devices connected to the router in a pull-to-refresh list. getNetworkInfo requests
 * "router.get.info" with context "devices" and runs when the host activity is created, on
 * pull-down, and through refreshData. The reply handler keeps only devices whose accept field is
 * "yes", gives them to the adapter and writes the count into tab 0 of the host
 * RouterManageActivity. The host must also implement OnItemSelectedListener. Handled replies end
 * the refresh with a success flag and post a message that hides the refresh bar 600 ms later.
 * Tapping a row opens RouterInfoActivity for that device.
 */
package com.youku.luyoubao.router.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.youku.assistant.R;
import com.youku.luyoubao.base.Configs;
import com.youku.luyoubao.network.NetWorkService;
import com.youku.luyoubao.network.Parameter;
import com.youku.luyoubao.router.RouterListAdapter;
import com.youku.luyoubao.router.model.RouterDevice;
import com.youku.luyoubao.view.BaseFragment;
import com.youku.luyoubao.view.pullrefresh.PullRefreshView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouterMangerFragment extends BaseFragment {

    /**
     * A delayed self-message that hides the bar. It must differ from 0, which the handler treats
     * as a network reply; any other what value is handled as a failed request.
     */
    private static final int MSG_WHAT_FOR_HIDE_REFRESH_BAR = 10;
    private RouterListAdapter adapter;
    private PullRefreshView mRouterLists;
    /**
     * Replaced by a new list on each non-empty reply rather than cleared, which is why the adapter
     * is handed the new list through refreshList.
     */
    private ArrayList<RouterDevice> mRouterData = new ArrayList<RouterDevice>();

    /**
     * Holds the same object as activity, cast to the selection interface in onAttach.
     */
    RouterMangerFragment.OnItemSelectedListener mCallback;

    public interface OnItemSelectedListener {
        void onArticleSelected(RouterDevice device);
    }

    private RouterManageActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a RouterManageActivity; the reply handler
        // needs it for refreshTabView.
        this.activity = (RouterManageActivity) activity;

        // 确保Activity容器是否实现了响应的接口，否则抛异常
        try {
            mCallback = (RouterMangerFragment.OnItemSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnDevSelectedListener");
        }
    }

    /**
     * Lets the host trigger a reload with the refreshing state shown, as a pull-down would.
     */
    public void refreshData() {
        mRouterLists.showRefreshingState();
        getNetworkInfo();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load starts once the host activity exists, because the reply handler calls
        // activity.refreshTabView.
        getNetworkInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.router_manger_fragment, null, false);
        mRouterLists = (PullRefreshView) view.findViewById(R.id.dev_list);

        adapter = new RouterListAdapter(getActivity(), mRouterData, mRouterLists);

        mRouterLists.setAdapter(adapter);

        // The list starts in the refreshing state until the first reply ends it.
        mRouterLists.showRefreshingState();
        mRouterLists.setOnRefreshListener(new PullRefreshView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNetworkInfo();
            }

        });
        mRouterLists.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        mRouterLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // the pull-refresh header takes the first position
                RouterDevice device = mRouterData.get(position - 1);
                Intent intent = new Intent();
                intent.putExtra("from_to", "manger");
                // putExtra only accepts a RouterDevice here if it is Serializable or Parcelable,
                // so that type must stay one of them.
                intent.putExtra("manger_device", device);
                intent.setClass(getActivity(), RouterInfoActivity.class);
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void getNetworkInfo() {
        NetWorkService.getInstance().sendToLYB(Configs.sCurrentDevice, "router.get.info", handlerRouterDevice, new Parameter("context", "devices"));
    }

    private Handler handlerRouterDevice = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    JSONArray deviceList;
                    // Starts at 1, so a reply without an integer result is counted as a failure.
                    int result = 1;
                    JSONObject jsonBody = (JSONObject) msg.obj;

                    try {
                        result = jsonBody.getInt("result");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (result == 0) {
                        try {
                            JSONObject object = jsonBody.getJSONObject("data");
                            deviceList = object.getJSONArray("devices");
                            // An empty device array ends the refresh as failed and leaves the
                            // previous devices and tab count on screen.
                            if (deviceList.length() <= 0) {
                                mRouterLists.refreshComplete(false);
                                handlerRouterDevice.sendEmptyMessageDelayed(MSG_WHAT_FOR_HIDE_REFRESH_BAR, 600);
                            } else {
                                ArrayList<RouterDevice> newData = new ArrayList<RouterDevice>();

                                for (int i = 0; i < deviceList.length(); i++) {
                                    RouterDevice device = new RouterDevice();
                                    JSONObject jo = deviceList.getJSONObject(i);

                                    String mac = jo.getString("mac");
                                    String contype = jo.getString("contype");
                                    String name = jo.getString("name");
                                    String accept = jo.getString("accept");
                                    String down_rate = jo.getString("down_rate");
                                    String up_rate = jo.getString("up_rate");
                                    String ip = jo.getString("ip");

                                    // isbinded is optional and defaults to "none". Every other
                                    // field is read with getString, so one missing key throws, and
                                    // the whole reply is handled as a failure with nothing
                                    // replaced.
                                    device.setIsbinded(jo.optString("isbinded", "none"));
                                    device.setName(name);
                                    device.setDeviceType(jo.getString("devicetype"));
                                    if (jo.getString("devicetype").equals("none")) { // 没有设备类型显示mac地址
                                        device.setName(mac);
                                    }
                                    device.setMac(mac);
                                    device.setAccept(accept);
                                    device.setConType(contype);
                                    device.setDownSpeed(down_rate);
                                    device.setHost(ip);
                                    device.setUpSpeed(up_rate);

                                    // Only accepted devices are listed and counted. For example,
                                    // three devices with accept values yes, yes and no give a tab
                                    // count of 2.
                                    if (device.getAccept().equals("yes")) {
                                        newData.add(device);
                                    }
                                }

                                mRouterData = newData;
                                // This path reports success even when every device was filtered
                                // out; the tab then shows a count of 0.
                                mRouterLists.refreshComplete(true);
                                handlerRouterDevice.sendEmptyMessageDelayed(MSG_WHAT_FOR_HIDE_REFRESH_BAR, 600);

                                adapter.refreshList(mRouterData);
                                activity.refreshTabView(0, "已连接（" + mRouterData.size() + "）");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mRouterLists.refreshComplete(false);
                            handlerRouterDevice.sendEmptyMessageDelayed(MSG_WHAT_FOR_HIDE_REFRESH_BAR, 600);
                        }
                    } else {
                        mRouterLists.refreshComplete(false);
                        handlerRouterDevice.sendEmptyMessageDelayed(MSG_WHAT_FOR_HIDE_REFRESH_BAR, 600);
                    }
                    break;
                }
                // Runs 600 ms after a reply, so the success or failure state stays visible briefly
                // before the bar hides.
                case MSG_WHAT_FOR_HIDE_REFRESH_BAR: {
                    mRouterLists.hideRefreshingState();
                    break;
                }
                // Any other what value from the network service is treated as a failed request.
                default: {
                    mRouterLists.refreshComplete(false);
                    handlerRouterDevice.sendEmptyMessageDelayed(MSG_WHAT_FOR_HIDE_REFRESH_BAR, 600);
                    break;
                }
            }
        }
    };

}
