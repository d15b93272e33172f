/*
 * Binds a list of Device objects to rows of one shared layout. getView recycles row views through
 * a ViewHolder, then hands each item to a renderer chosen by its runtime type. YoukuRouter rows
 * show a name, a custom or mode label, and a connection line; MiningDevice rows show only a name
 * and an online or offline word. The adapter type fixed at construction decides whether router
 * rows describe saved routers or search results. setRouterList does not notify observers, so the
 * attached list only shows new data after a refresh such as notifyDataSetChanged.
 */
package com.youku.luyoubao.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.manager.NetManager;
import com.youku.luyoubao.model.CustomYoukuRouter;
import com.youku.luyoubao.model.Device;
import com.youku.luyoubao.model.MiningDevice;
import com.youku.luyoubao.model.YoukuRouter;

import java.util.List;

public class RouterListCommonAdapter extends BaseAdapter {
  /**
   * Passed to the constructor as the type. Any other value leaves router rows with only the icon,
   * custom label and name set.
   */
  public static final int ADAPTER_TYPE_FOR_MY_ROUTER_LIST = 1;
  public static final int ADAPTER_TYPE_FOR_NEW_ROUTER_LIST = 2;
  private Context mContext;
  private List<Device> mRouterList;
  private int mAdapterType;

  public RouterListCommonAdapter(Context context, int type) {
    this.mContext = context;
    this.mAdapterType = type;
  }

  @Override
  public int getCount() {
    // A null list counts as empty, so the adapter can be attached before any data is supplied.
    return (null == mRouterList) ? 0 : mRouterList.size();
  }

  @Override
  public Device getItem(int position) {
    return (null == mRouterList) ? null : mRouterList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder = null;
    if (null == convertView) {
      convertView = View.inflate(mContext, R.layout.router_list_item_layout, null);
      holder = new ViewHolder();
      holder.routerIcon = (ImageView) convertView.findViewById(R.id.router_icon);
      holder.routerName = (TextView) convertView.findViewById(R.id.router_name);

      holder.routerState = (TextView) convertView.findViewById(R.id.router_state);

      holder.routerSSID = (TextView) convertView.findViewById(R.id.router_ssid);
      holder.linkIcon = (ImageView) convertView.findViewById(R.id.already_link_icon);
      holder.customName = (TextView) convertView.findViewById(R.id.custom_name);
      convertView.setTag(holder);
    } else {
      // A recycled row keeps its ViewHolder in the view tag, so findViewById runs only once per
      // inflated row.
      holder = (ViewHolder) convertView.getTag();
    }
    Device device = getItem(position);

    // An item of neither type, including the null that getItem returns when there is no list,
    // leaves the row exactly as it was inflated or recycled.
    if (device instanceof YoukuRouter) {

      convertView = deviceRouter(convertView, holder, device);
    } else if (device instanceof MiningDevice) {

      convertView = deviceMinng(convertView, holder, device);

    }



    return convertView;
  }

  /**
   * Fills a row for a YoukuRouter. When getSource() is 1, the custom label comes from the router
   * itself; otherwise it comes from its attached CustomYoukuRouter. Either way it falls back to
   * the mode description when getMode() is not -1, and the label is hidden when neither applies.
   */
  private View deviceRouter(View convertView, ViewHolder holder, Device device) {
    YoukuRouter router = (YoukuRouter) device;


    if (null != router) {
      holder.routerIcon.setImageResource(R.drawable.route_icon);
      // 显示设备自定义名字
      if (router.getSource() == 1) {
        if (router.getCustomType() != 0) {
          holder.customName.setVisibility(View.VISIBLE);
          holder.customName.setText(router.getCustomName());
        } else if (router.getMode() != -1) {
          holder.customName.setVisibility(View.VISIBLE);
          holder.customName.setText(router.getModeDesc());
        } else {
          holder.customName.setVisibility(View.GONE);
        }
      } else {
        CustomYoukuRouter r = router.getCustomYoukuRouter();
        // A null or empty custom name counts as absent, so the row falls through to the mode
        // description.
        if (r != null && r.getCustomName() != null && !"".equals(r.getCustomName())) {
          holder.customName.setVisibility(View.VISIBLE);
          holder.customName.setText(r.getCustomName());
        } else if (router.getMode() != -1) {
          holder.customName.setVisibility(View.VISIBLE);
          holder.customName.setText(router.getModeDesc());
        } else {
          holder.customName.setVisibility(View.GONE);
        }
      }
      holder.routerName.setText(router.getName());
      // For saved routers, the second line depends on getState(). State 3 shows the SSID hint and
      // shows the link icon when the phone is on that Wi-Fi. State 5 shows the remote-online text.
      // Any other value disables the icon and shows the offline text.
      if (mAdapterType == ADAPTER_TYPE_FOR_MY_ROUTER_LIST) {
        // 我的路由器
        if (router.getState() == 3) {
          holder.routerIcon.setEnabled(true);
          holder.routerSSID.setText(mContext.getString(R.string.search_wifi_hint)
              + router.getSsid());
          // A NetManager is created on each bind to compare this router's SSID with the current
          // Wi-Fi network.
          NetManager nm = new NetManager(mContext);
          if (nm.isCurrentWiFi(router.getSsid())) {
            holder.linkIcon.setVisibility(View.VISIBLE);
          } else {
            holder.linkIcon.setVisibility(View.GONE);
          }
        } else if (router.getState() == 5) {
          holder.routerIcon.setEnabled(true);
          holder.routerSSID.setText(mContext.getString(R.string.remot_online_text));
          holder.linkIcon.setVisibility(View.GONE);
        } else {
          holder.routerIcon.setEnabled(false);
          holder.routerSSID.setText(mContext.getString(R.string.off_line_text));
          holder.linkIcon.setVisibility(View.GONE);
        }

      } else if (mAdapterType == ADAPTER_TYPE_FOR_NEW_ROUTER_LIST) {
        // 搜索列表
        holder.routerSSID.setText(mContext.getString(R.string.search_wifi_hint)
            + router.getSsid());
        // In the search list, linkIcon shows a lock image. Rows whose getDevType() is 2 hide it
        // and show the router's info text in routerState instead.
        holder.linkIcon.setImageResource(R.drawable.router_lock_icon);
        if (2 == router.getDevType()) {
          holder.routerState.setText(router.getInfo());
          holder.routerState.setVisibility(View.VISIBLE);
          holder.linkIcon.setVisibility(View.GONE);
        } else {
          holder.linkIcon.setVisibility(View.VISIBLE);
          holder.routerState.setVisibility(View.GONE);
        }
      }
    }
    return convertView;
  }

  /**
   * Mining rows hide the custom label and state text, set the link icon INVISIBLE so it still
   * keeps its space, and show only the name and a status word.
   */
  private View deviceMinng(View convertView, ViewHolder holder, Device device) {
    MiningDevice miningDevice = (MiningDevice) device;
    if (null != miningDevice) {

      int runstatus = miningDevice.getRunStatus();
      holder.routerIcon.setImageResource(R.drawable.mining_list_item);
      holder.linkIcon.setVisibility(View.INVISIBLE);
      holder.customName.setVisibility(View.GONE);
      holder.routerState.setVisibility(View.GONE);

      // A run status of 40 or 50 shows the offline word with a disabled icon. Every other value,
      // for example 10, shows the online word.
      if (runstatus == 40 || runstatus == 50) {
        holder.routerIcon.setEnabled(false);
        holder.routerSSID.setText("离线");
      } else {
        holder.routerIcon.setEnabled(true);
        holder.routerSSID.setText("在线");
      }
      holder.routerName.setText(miningDevice.getName());
    }
    return convertView;
  }

  public void setRouterList(List<Device> routerList) {
    this.mRouterList = routerList;

  }

  class ViewHolder {
    ImageView routerIcon;
    TextView routerName;
    TextView routerSSID;
    TextView routerState;
    TextView customName;
    ImageView linkIcon;
  }
}
