/*
 * Scans the devices on the phone's current Wi-Fi subnet, lists them, and lets the user blacklist
 * one on the router or open the router's blacklist screen. onCreate registers a receiver for
 * "net.wifistate" broadcasts and reads the local and router addresses through checkWiFi and
 * initData. Ping then starts a NetPingTools scan that reports to handler; when the scan ends, the
 * kernel ARP table is parsed into devices, host names are resolved on a background thread, and
 * saved names are merged in. Blacklisting needs a router login: notLogin shows a password dialog,
 * OnLogin sends router.login, loginHandler stores the key and fetches the blacklist, and
 * handlerRouterDevice either opens PreventBlacActivity or sends the extended list. The flags
 * islogin and isBlackListLogin and the field position carry state between these asynchronous
 * steps.
 */
package com.youku.luyoubao.preventrubnet;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.youku.assistant.R;
import com.youku.luyoubao.UpgradeActivity;
import com.youku.luyoubao.base.WindowActivity;
import com.youku.luyoubao.common.Alert;
import com.youku.luyoubao.manager.AppDataManager;
import com.youku.luyoubao.manager.ConfigManager;
import com.youku.luyoubao.manager.NetManager;
import com.youku.luyoubao.model.Device;
import com.youku.luyoubao.network.NetUtil;
import com.youku.luyoubao.network.NetWorkService;
import com.youku.luyoubao.network.Parameter;
import com.youku.luyoubao.router.activity.RouterManagerUpgrade;
import com.youku.luyoubao.util.NetTools;
import com.youku.luyoubao.view.LoginDialogFragment;
import com.youku.luyoubao.view.PreventListView;
import com.youku.luyoubao.view.ProgressBarText;
import com.youku.luyoubao.youcoin.YouCoinWebActivity;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreventActivity extends WindowActivity implements
        View.OnClickListener, LoginDialogFragment.FragmentListener, SwipeListAdapter.OnClickBlackLisenter {

    private TextView title;
    private TextView rightInto;
    private TextView IntoHelp;
    private FrameLayout TopLayout;
    private RelativeLayout layoutError;
    private TextView deviceNum;
    private PreventListView listView;
    private SwipeListAdapter adapter;
    private Button resetBtn;
    private ProgressBarText progress;

    /**
     * This phone's own IP on the Wi-Fi network; it stays null until initData finds a non-empty
     * address.
     */
    private String currentIp;
    private String currentMac;
    /**
     * Subnet prefix including the trailing dot, used both as the scan target and as the key for
     * saved device names; null when there is no local IP, which makes Ping skip the scan.
     */
    private String ipAddress;
    /**
     * The same list instance is handed to the adapter in initView, so getDevice clears and refills
     * it in place rather than replacing it.
     */
    private ArrayList<PreventDevice> devices = new ArrayList<PreventDevice>();

    /**
     * onActivityResult only applies a rename when the request code is REQUEST_CODE and the result
     * code is RESULT_CODE.
     */
    public static final int REQUEST_CODE = 200;
    public static final int REQUEST_SETTING_CODE = 100;
    public static final int RESULT_CODE = 500;
    /**
     * Devices the user renamed earlier for this subnet; their names override resolved host names
     * with the same MAC.
     */
    private ArrayList<PreventDevice> localdata;
    private AppDataManager appdata;
    private AlertDialog dialog;
    private NetManager netmanager;
    private String serverIp;
    private String serverMac;
    private String serverName;
    private String loginPwd;
    /**
     * Routers logged into before, each holding its MAC, password and key; notLogin uses it to
     * prefill the password.
     */
    private ArrayList<Router> routerList;

    private LoginDialogFragment dialogFragment;
    /**
     * Becomes true only after a login reply with result 0, a data object and a "ver" field.
     */
    private boolean islogin;
    private boolean isLYBdevice;
    /**
     * Chooses what follows a successful login: true opens the blacklist screen, false blacklists
     * the device at position.
     */
    private boolean isBlackListLogin;
    /**
     * Target of every router request; initData sets its host and protocol, and loginHandler adds
     * the key.
     */
    private Device SendTodevice = new Device();
    /**
     * Index into devices of the row being blacklisted; set in OnBlack, then read by
     * saveBlackControl and handlerBlack.
     */
    private int position;
    /**
     * Holds the router's current blacklist once getBlackInfo succeeds; saveBlackControl appends
     * one entry and sends the whole array.
     */
    private JSONArray blackArray = new JSONArray();
    
    /**
     * Private message codes for handler; they are negative so they cannot clash with the scan's
     * codes 5 and -1.
     */
    private static final int ERROT_GONE = -11;
    private static final int GET_HOST_NAME = -10;
    private static final String BLACK_HINT = "进行拉黑操作，系统将自动开启“无线访问控制”至“黑名单”模式";
    private static final String HINT = "抱歉，您的路由器我们暂不支持，你可以查看帮助信息进行安全设置";
    private static final int SET_NET_RESULT = -8;
    /**
     * True from the start of a scan until its completion message, so the network receiver does not
     * start a second scan and ERROT_GONE does not hide the progress bar mid-scan.
     */
    private boolean isSearching;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.prevent_layout);
        netmanager = new NetManager(this);
        appdata = AppDataManager.getInstance();
        adapter = new SwipeListAdapter(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("net.wifistate");
        registerReceiver(netChangeReceiver, filter);
        // Must run before initView and getLocalData, since initView passes currentMac to the
        // adapter and getLocalData looks up saved names by ipAddress.
        checkWiFi(); // 初始化各项数据
        initView();
        getLocalData();
        // Comes after initView because Ping writes to deviceNum.
        Ping();
    }

    /**
     * With no subnet prefix only the label is reset; otherwise the scan runs, and handler reads
     * what 5 as progress in arg1 and what -1 as the end of the scan.
     */
    void Ping() {
        if (ipAddress == null) {
            deviceNum.setText(getResources().getString(
                    R.string.preventnet_device_num));
        } else {
            NetPingTools ping = new NetPingTools(ipAddress);
            ping.scan(handler);
            isSearching = true;
        }
    }

    void initView() {
        title = (TextView) findViewById(R.id.title_label);
        title.setText("防蹭网");
        
        rightInto = (TextView) findViewById(R.id.title_save);
        rightInto.setText("黑名单");
        rightInto.setVisibility(View.VISIBLE);
        rightInto.setOnClickListener(this);

        TopLayout = (FrameLayout) findViewById(R.id.top_layout);
        progress = (ProgressBarText) findViewById(R.id.progress);
        
        float density = getResources().getDisplayMetrics().density;
		progress.setDensity(density);
        
        layoutError = (RelativeLayout) findViewById(R.id.error);
        deviceNum = (TextView) findViewById(R.id.device_num);
        IntoHelp = (TextView) findViewById(R.id.into_help);
        listView = (PreventListView) findViewById(R.id.list);
        adapter.setCurrentMac(currentMac);
        listView.setAdapter(adapter);
        adapter.setList(devices);
        resetBtn = (Button) findViewById(R.id.reset_btn);
        // The scan starts right after the view is built, so the button starts disabled and the
        // label reads as searching.
        setResetBtn(false);
        resetBtn.setOnClickListener(this);
        IntoHelp.setOnClickListener(this);
    }

    private void getLocalData() {
        localdata = appdata.getPrevent(ipAddress);
    }

    /**
     * State 1 shows the progress bar, 0 shows the error panel and resets progress and label, and
     * -1 hides the whole top area; any other value changes nothing.
     */
    private void setTopLayout(int state) {
        switch (state) {
            case 1:
                TopLayout.setVisibility(View.VISIBLE);
                progress.setVisibility(View.VISIBLE);
                layoutError.setVisibility(View.GONE);
                break;
            case 0:
                TopLayout.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                layoutError.setVisibility(View.VISIBLE);
                progress.setProgress(0);
                deviceNum.setText(getResources().getString(
                        R.string.preventnet_device_num));
                break;
            case -1:
                TopLayout.setVisibility(View.GONE);
                progress.setVisibility(View.GONE);
                layoutError.setVisibility(View.GONE);
                progress.setProgress(0);
                break;
        }
    }

    /**
     * Disabling also switches the label to the searching text, while enabling leaves the label
     * alone so the caller can set the device count.
     */
    private void setResetBtn(boolean isclick) {
        if (!isclick) {
            resetBtn.setEnabled(false);
            deviceNum.setText(getResources().getString(
                    R.string.preventnet_searching));
            resetBtn.setTextColor(Color.parseColor("#B8B8B8"));
            resetBtn.setBackgroundColor(Color.parseColor("#EAEAEA"));
        } else {
            resetBtn.setEnabled(true);
            resetBtn.setTextColor(Color.WHITE);
            resetBtn.setBackgroundResource(R.drawable.login_btn_selector);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.into_help:
                Intent intent = new Intent();
                intent.setClass(this, YouCoinWebActivity.class);
                intent.putExtra(
                        "url",
                        ConfigManager.getInstance().getString(
                                "app_help_url", null));
                startActivity(intent);
                break;
            // Restarts the scan from scratch; the next completion message refills the list.
            case R.id.reset_btn:
                setTopLayout(1);
                setResetBtn(false);
                Ping();
                break;
            case R.id.title_save:
            	intoBalckList();
            	break;
        }
    }

    /**
     * With no Wi-Fi the user gets a dialog, and data is set up later by the receiver on a
     * CONNECTED broadcast instead of by initData here.
     */
    void checkWiFi() {
        if (!NetTools.checkNetworkInfo(this)) {
            dialog = Alert.show(
                    this,
                    "提示",
                    "请在WiFi环境下进行检测",
                    "立即连接WiFi",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(
                                    android.provider.Settings.ACTION_WIFI_SETTINGS));
                        }
                    }, "稍后再试", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            dialog.setCanceledOnTouchOutside(false);
        } else {
            initData();
        }
    }

    private void initData() {
        currentIp = NetUtil.getLocalIPAddress(this);
        if (currentIp == null || "".equals(currentIp)) {
            return;
        }
        ipAddress = currentIp.substring(0, currentIp.lastIndexOf(".") + 1);
        currentMac = NetUtil.getLocalMacAddress(this);
        serverIp = netmanager.getServerIp();
        serverMac = netmanager.getWifiBSSID();
        serverName = netmanager.getWifiSSID();
        // Only a router recognised from its BSSID gets saved logins and a configured SendTodevice;
        // for other routers the blacklist actions show the HINT dialog instead.
        isLYBdevice = NetTools.isNetworkLYB(serverMac);
        if (isLYBdevice) {
            routerList = appdata.getPreventLoginRouter();
            SendTodevice.setHost(serverIp);
            SendTodevice.setConnectionProtocal((byte) 1);
        }
        adapter.setCurrentMac(currentMac);
    }

    /**
     * Relies on serverIp having been set by initData.
     */
    void getDevice() { // 获取扫描到的设备列表
        try {
            BufferedReader br = new BufferedReader(new FileReader(
                    "/proc/net/arp"));
            String line;
            // Skips the table's header line.
            br.readLine();
            devices.clear();
            while ((line = br.readLine()) != null) {
                String[] fields = line.split(" +");
                // Flag 0x2 marks a completed ARP entry; the router's own address is left out of
                // the list.
                if (fields[2].equals("0x2") && !serverIp.equals(fields[0])) {
                    PreventDevice device = new PreventDevice();
                    String ip = fields[0];
                    device.setIp(ip);
                    String mac = fields[3];
                    device.setMac(mac);
                    devices.add(device);
                }
            }
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    void getHostName() {
        // The thread works on a copy of the list so later scans can clear devices safely, but the
        // PreventDevice objects are shared, so names set here also show in devices.
        final ArrayList<PreventDevice> list = new ArrayList<PreventDevice>(devices);
        new Thread(new Runnable() {
            public void run() {
                String value;
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    PreventDevice device = list.get(i);
                    String ip = device.getIp();
                    try {
                        InetAddress address = InetAddress.getByName(ip);
                        value = address.getHostName();
                        // A lookup that only echoes the IP back, or returns nothing, gets the
                        // unknown-device label instead.
                        if (value == null || "".equals(value) || value.equals(ip)) {
                            value = "未知设备";
                        }
                        device.setName(value);
                        // The result message is posted only once the last entry resolves without
                        // an UnknownHostException.
                        if (i == size - 1) {
                            handler.obtainMessage(GET_HOST_NAME, list).sendToTarget();
                        }
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private BroadcastReceiver netChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries a NetworkInfo.DetailedState under "state"; only CONNECTED
            // triggers any work.
            NetworkInfo.DetailedState state = (NetworkInfo.DetailedState) intent
                    .getSerializableExtra("state");
            if (state == NetworkInfo.DetailedState.CONNECTED) {
                // Reinitialises the addresses because the subnet or router may differ after
                // reconnecting.
                initData();
                setTopLayout(1);
                setResetBtn(false);
                if (!isSearching) {
                    Ping();
                }
                // Closes the connect-to-Wi-Fi prompt from checkWiFi once the phone is connected.
                if (dialog != null && dialog.isShowing())
                    dialog.cancel();
            } else if (state == NetworkInfo.DetailedState.DISCONNECTED) {
            } else if (state == NetworkInfo.DetailedState.BLOCKED) {

            }
        }
    };
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
            int arg = msg.arg1;
            switch (what) {
                // Scan progress; arg1 is the percentage passed to the progress bar.
                case 5:
                    progress.setProgress(arg);
                    break;
                // Scan finished: the ARP table is read now, so it holds the entries the scan just
                // produced.
                case -1:
                    getDevice();
                    isSearching = false;
                    if (devices.size() > 0) {
                        getHostName();
                    } else {
                        adapter.notifyDataSetChanged();
                        setTopLayout(0);
                        setResetBtn(true);
                        // The error panel hides itself after three seconds unless another scan has
                        // started by then.
                        handler.sendEmptyMessageDelayed(ERROT_GONE, 3000);
                    }
                    break;
                case GET_HOST_NAME:
                	// ArrayList.equals compares element by element, so names resolved for an older
                	// snapshot are dropped once devices has been refilled by a newer scan.
                	if (!devices.equals(msg.obj)) {
                		break;
                	}
                	// obtainMessage(what, obj) leaves arg1 at 0, so this branch runs and fills the
                	// bar to 100.
                	if (arg <= 100) {
                		progress.setProgress(100);
        			}
                	checkAndOrderDevices(devices);
                	adapter.notifyDataSetChanged();
                    setResetBtn(true);
                    setTopLayout(-1);
                    deviceNum.setText("发现" + devices.size() + "设备连接此Wi-Fi");
                    break;
                // Delayed from the empty-scan branch; ignored when a new scan is running.
                case ERROT_GONE:
                    if (!isSearching) {
                    	setTopLayout(-1);
					}
                    break;
            }
        };
    };

    /**
     * Puts this phone first, named after Build.MODEL, then gives every device whose MAC matches a
     * saved entry the saved name; with no saved data it returns after the insert.
     */
    public void checkAndOrderDevices(ArrayList<PreventDevice> list) { // 整理设备信息
        PreventDevice device = new PreventDevice();
        device.setIp(currentIp);
        device.setMac(currentMac);
        device.setName(Build.MODEL);
        list.add(0, device);
        if (list.size() >= 1) {
            for (int i = 0; i < list.size(); i++) {
                PreventDevice devicetemp = list.get(i);
                if (localdata == null || localdata.size() < 1)
                    return;
                for (int j = 0; j < localdata.size(); j++) {
                    PreventDevice localDevice = localdata.get(j);
                    if (devicetemp.getMac().equals(localDevice.getMac())) {
                        devicetemp.setName(localDevice.getName());
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles the result of the rename screen, which returns the row index and the new name.
        if (REQUEST_CODE == requestCode & RESULT_CODE == resultCode) {
            int index = data.getIntExtra("index", -1);
            if (index != -1) {
                PreventDevice device = devices.get(index);
                device.setName(data.getStringExtra("name"));
                adapter.notifyDataSetChanged();
                PreventDevice tempdevice;
                if (localdata.size() < 1) {
                    // An existing entry with the same MAC is removed before the renamed device is
                    // added, so each MAC is kept once and the list is saved under the subnet
                    // prefix.
                    localdata.add(device);
                } else {
                    for (int i = 0; i < localdata.size(); i++) {
                        tempdevice = localdata.get(i);
                        String mac = tempdevice.getMac();
                        if (device.getMac().equals(mac)) {
                            localdata.remove(i);
                        }
                    }
                    localdata.add(device);
                }
                appdata.setPrevent(ipAddress, localdata);
            }
        }
    }
    
    private void routerMakeBlack()
    {
    	// Without a login the password dialog is shown and the blacklist step continues from
    	// handlerRouterDevice; with one the request goes out directly.
    	if (!islogin) {
    		isBlackListLogin = false;
			notLogin();
		}else {
			saveBlackControl();
		}
    	
    }
    
    private void notLogin()
    {
    	// Prefills the password saved for the router whose MAC equals the connected BSSID; if none
    	// matches, the last pass of the loop opens the dialog empty.
    	if (routerList == null || routerList.size() < 1) {
    		dialogFragment = new LoginDialogFragment(serverName, "","请输入路由管理密码");
    		dialogFragment.show(getFragmentManager(), "login");
		}else{
			int size = routerList.size();
			for (int i = 0; i < size; i++) {
				Router router = routerList.get(i);
				if (serverMac.equals(router.getMac())) {
					dialogFragment = new LoginDialogFragment(serverName, router.getPwd(),"请输入路由管理密码");
		    		dialogFragment.show(getFragmentManager(), "login");
		    		break;
				}
				if(i == size -1){
					dialogFragment = new LoginDialogFragment(serverName, "","请输入路由管理密码");
		    		dialogFragment.show(getFragmentManager(), "login");
		    		break;
				}
			}
		}
    }

	@Override
	public void OnLogin(String pwd) {
		login(pwd);
	}
	
	private void intoBalckList(){
		// Opens the blacklist screen directly when already logged in; otherwise it logs in first
		// and handlerRouterDevice opens the screen.
		if(isLYBdevice){
        	if(islogin){
        		Intent blackIntent = new Intent();
        		blackIntent.setClass(this, PreventBlacActivity.class);
        		blackIntent.putExtra("device", SendTodevice);
        		startActivity(blackIntent);
        	}else {
        		isBlackListLogin = true;
        		notLogin();
			}
        }else {
			Alert.show(this, "提示", HINT, "取消",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			} , "查看", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
                    intent.setClass(PreventActivity.this, YouCoinWebActivity.class);
                    intent.putExtra(
                            "url",
                            ConfigManager.getInstance().getString(
                                    "app_help_url", null));
                    startActivity(intent);
                    dialog.dismiss();
				}
			});
		}
	}
	
	 private Handler loginHandler = new Handler() {
	        public void handleMessage(Message msg) {
	            // what 0 carries the parsed JSON reply; what 1 is a failed request whose arg1
	            // holds the error code.
	            if (msg.what == 0) {
	                try {
	                    JSONObject jsonBody = (JSONObject) msg.obj;
	                    // A missing result or any value other than 0 counts as a failed login.
	                    if (!jsonBody.has("result") || 0 != jsonBody.getInt("result")) {
	                    	Alert.hideProcess();
	                        Toast.makeText(PreventActivity.this, "登录失败，请重新登陆！", Toast.LENGTH_SHORT).show();
	                        return;
	                    }
	                    if(!jsonBody.has("data"))
	                        return;
	                    JSONObject data = jsonBody.getJSONObject("data");
	                    int version = data.getInt("ver");
	                    islogin = true;
	                    // Routers with ver up to 4 that return "crypid" are supported; without it
	                    // the router must be upgraded, and a ver above 4 needs a newer app.
	                    if (version <= 4) {
	                        if (data.has("crypid")) {
	                            Router router = new Router();
	                            router.setKey(data.getString("key"));
	                            router.setMac(serverMac);
	                            router.setPwd(loginPwd);
	                            SendTodevice.setKey(data.getString("key"));
	                            if (routerList == null) {
									routerList = new ArrayList<Router>();
								}
	                            // Saves the router's key and password so notLogin can prefill the
	                            // password next time.
	                            routerList.add(router);
	                            appdata.setPreventLoginRouter(routerList);
	                            // The progress dialog from login stays open until
	                            // handlerRouterDevice answers.
	                            getBlackInfo();
	                        } else {
	                        	Alert.hideProcess();
	                            Alert.show(PreventActivity.this, "升级提示",
	                                    "路由宝系统版本太低请升级", "暂不升级",notUpgradeAPPListener,"立即升级",upgradeRouterListener);
	                        }
	                    } else {
	                    	Alert.hideProcess();
	                        Alert.show(PreventActivity.this, "升级提示",
	                                "管理此路由宝需要升级路由宝APP", "暂不升级", notUpgradeAPPListener,"立即升级",upgradeAPPListener);
	                    }
	                } catch (Exception e) {
	                    Alert.hideProcess();
	                    e.printStackTrace();
	                    Toast.makeText(PreventActivity.this, "数据错误！", Toast.LENGTH_SHORT).show();
	                }
	                return;
	            }else if(msg.what == 1){
	            	Alert.hideProcess();
	            	// Code 402 means the router is offline; every other failure shows a generic
	            	// message.
	            	if (msg.arg1 == 402) {
	            		Toast.makeText(PreventActivity.this, "该路由宝不在线！", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(PreventActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();	
					}
	            }
	        };
	    };
	    
	    private void login(String mPassword) {
	    	Alert.sendTask(this, "正在登录....");
	    	loginPwd = mPassword;
	        // The password goes out in the "context" parameter with "ad" in front of it.
	        NetWorkService.getInstance().sendToLYB(SendTodevice, "router.login", loginHandler,
	                new Parameter("context", "ad" + mPassword));
	    }
	    
	    private void saveBlackControl() 
	    {
	    	JSONObject objdevice = new JSONObject();
	    	// Reads the row chosen in OnBlack; the blacklist entry holds the device's MAC and its
	    	// name URL-encoded as UTF-8.
	    	int position = this.position;
	    	PreventDevice device = devices.get(position);
	    	try {
				objdevice.put("mac", device.getMac());
				objdevice.put("name", URLEncoder.encode(device.getName(), "utf-8"));
	    	} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
	        blackArray.put(objdevice);
	        Alert.sendTask(this, "正在拉黑至黑名单....");
	    	// Sends the whole blacklist, fetched list plus the new entry, together with
	    	// blackwhitemode "2".
	    	NetWorkService.getInstance().sendToLYB(SendTodevice, "router.set.info", handlerBlack,
	    												new Parameter("blackdevlist",
	    						                        blackArray),
	    						                        new Parameter("blackwhitemode", "2"));
	    }
	    
	    Handler handlerBlack = new Handler() {
	        public void handleMessage(Message msg) {
	        	Alert.hideProcess();
	            // A reply whose result is missing is treated as 1, which counts as a failure.
	            if(msg.what==0 && ((JSONObject) msg.obj).optInt("result", 1) == 0) {
	            	 showToast("设置成功");
            			// On success the blacklisted row at position leaves the list and the count
            			// label is updated.
            			devices.remove(position);
            			deviceNum.setText("发现" + devices.size() + "设备连接此Wi-Fi");
	            	 adapter.setList(devices);
	            	 adapter.notifyDataSetChanged();
	            }else {
					showToast("设置异常");
				}
	        } 
	    };
	    
	    @Override
		public void OnBlack(int position) {
			if(!isLYBdevice){
				Alert.show(PreventActivity.this, "提示", HINT,
                        "取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}, "查看", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent();
								intent.setClass(PreventActivity.this,
										YouCoinWebActivity.class);
								intent.putExtra("url", ConfigManager.getInstance()
										.getString("app_help_url", null));
								startActivity(intent);
								dialog.dismiss();
							}
						});
	        }else {
	        	this.position = position;
	        	routerMakeBlack();
			}
		}
		
		private void getBlackInfo() 
	    {
	        // Fetches the router's device info, where the reply's data.blacklist holds the current
	        // blacklist.
	        NetWorkService.getInstance().sendToLYB(SendTodevice, "router.get.info", handlerRouterDevice,
	                new Parameter("context", "devices"));
	    }
	    
	    Handler handlerRouterDevice = new Handler() {
	        public void handleMessage(Message msg) {
	        	Alert.hideProcess();
	            if(msg.what==0) {
	            	JSONObject jsonBody = (JSONObject) msg.obj;
	            	int result = 1;
	            	try {
	    				result = jsonBody.getInt("result");
	    			} catch (JSONException e) {
	    				e.printStackTrace();
	    			}
	    	        // If the result is not 0, blackArray keeps its earlier contents and the flow
	    	        // still continues below.
	    	        if(result==0)
	    	        {
	    	            try {
	    					JSONObject object = jsonBody.getJSONObject("data");
	    					if (object.getJSONArray("blacklist") != null) {
	    						blackArray = object.getJSONArray("blacklist");
							}
	    				    } catch (JSONException e) {
	    					e.printStackTrace();
	    				}
	    	        }
	    	        // The same fetch serves both login flows, and isBlackListLogin decides whether
	    	        // the blacklist screen opens or the chosen device is blacklisted.
	    	        if (isBlackListLogin) {
	    	        	Intent blackIntent = new Intent();
	            		blackIntent.setClass(PreventActivity.this, PreventBlacActivity.class);
	            		blackIntent.putExtra("device", SendTodevice);
	            		startActivity(blackIntent);
					}else {
						saveBlackControl();
					}
	            }
	        } 
	    };
	    
	    /**
	     * Opens the app upgrade screen and closes this one.
	     */
	    private DialogInterface.OnClickListener upgradeAPPListener = new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	            Intent intentResult = new Intent();
	            intentResult.setClass(PreventActivity.this, UpgradeActivity.class);
	            startActivity(intentResult);
	            finish();
	        }
	    };

	    /**
	     * Opens the router upgrade screen for the connected router's address, flagged with
	     * "fromlogin", and closes this one.
	     */
	    private DialogInterface.OnClickListener upgradeRouterListener = new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	            Intent intentResult = new Intent();
	            intentResult.putExtra("fromlogin", true);
	            Device tempDevice = new Device();
	            tempDevice.setHost(serverIp);
	            intentResult.putExtra("device", tempDevice);
	            intentResult.setClass(PreventActivity.this, RouterManagerUpgrade.class);
	            startActivity(intentResult);
	            finish();
	        }
	    };

	    private DialogInterface.OnClickListener notUpgradeAPPListener = new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        	// When this activity is the task's root, backToHome runs before finish.
	        	if (isTaskRoot()) {
	                backToHome();
	            }
	            finish();
	        }
	    };
	    
	    @Override
	    protected void onDestroy() {
	    	super.onDestroy();
	    	// Undoes the registration done in onCreate.
	    	if (netChangeReceiver != null) {
	    		unregisterReceiver(netChangeReceiver);
			}
	    }
	    
}
