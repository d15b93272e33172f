/*
 * Holds one router's network snapshot in mutable fields, filled mainly by jsonInit from a status
 * JSON object and read back through getters. jsonInit reads optional top-level keys plus nested
 * wan, lan, wifi and wifi_5G objects, and writes most fields only when their key is found. An
 * instance reused across calls therefore keeps old values for keys that a later response omits.
 * Several accessor pairs share one field: the speed and rate accessors, the two static-gateway
 * getters, and the two WAN-state fields loaded from one key. A JSON error stops parsing partway,
 * leaving earlier fields updated and later ones unchanged.
 */
package com.youku.luyoubao.router.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：路由器的当前基本网络信息,包括了路由器的上网方式以及wifi信息
 */

public class RouterNetworkInfo {
    /**
     * Set from the pid key with leading zeros removed by jsonInit.
     */
    private String sn; //     路由器sn 标识唯一路由器

    /**
     * Loaded from the same wanstate key as wanState and returned by getWanstate, while getWanState
     * returns the other field.
     */
    private String wanstate;  		// 当前的连接方式,
    private String wanState;  		// 当前的连接方式, （连接协议）
    private String pppoeUserName;   // pppoe用户名
    private String pppoePassword;   // pppoe密码

    private String ipaddr;		    //  （具体网络信息）
    private String staticgateway;		//   （具体网络信息）
    private String netmask; 		//  （具体网络信息）
    private String proto;
    private String dns1;
    private String dns2;
    private String remoteMac;       // (WAN口)(远端连接 mac地址)
    private String loclMac;         // （WAN口）本机连接mac地址
    private String initMac;         // （WAN口）原始mac地址
    /**
     * jsonInit maps a parsed 2 to 1 and raises anything below 1 to 1; setWanclone stores its
     * argument with no such adjustment.
     */
    private int wanclone = 1;       // （WAN口）wanclone 值, 不小于1

    /**
     * Stays 0 until a wifi object is parsed through its signalpath key; channal5g likewise waits
     * for wifi_5G.
     */
    private int channal;
    private int channal5g;

    private String  dnsSwitch;      // （WAN口）是否开启手动DNS

    /**
     * Comes from lan.ipaddr, the router's own LAN address, unlike staticgateway, which comes from
     * wan.gateway.
     */
    private String gateway;        // 路由IP

    private String wanIp;
    private String lightmode;       //常亮模式推流开关
    private String pcdnurltoken;    //PCDN 带 ssid token
    private String curver;          //当前软件版本

    private String wifiName;	// 二级界面 自己的 wifi_name
    private String wifiPwd;		// 二级界面 自己的 wifi_pwd
    private String guestMode;  // 访客模式上传
    private String enable;		// 二级界面 自己的 wifi_enable

    private String enable5g;		// 二级界面 5G wifi_enable
    private String wifiName5g;	// 二级界面 5G wifi_name
    private String wifiPwd5g;		// 二级界面 5G wifi_pwd
    private String wifiHidden5g;

    /**
     * Read from the top-level have5G key independently of any wifi_5G object, so it can be set
     * while the 5G fields below stay null.
     */
    private String  have5G = "0";    // 是否有5g

    // 二级界面 的wifi
    private String wifiHidden; 		  // 二级界面 自己的 wifi_hidden
    private String strengthMode = "0"; // 二级界面 自己的 strengthMode
    /**
     * Keeps "3" unless a top-level accmode key is present.
     */
    private String accmode = "3";  // 2页面上的 应用加速高级设置模式
    private String newver = "";    // 最新版本字段
    private String down_rate = "0";    // 下行速率字段
    private String up_rate = "0";      //上行速率字段
    private String acc_up_rate = "0";    // 加速的占用流量
    private String deviceCount = "0"; // 路由器连接设备

    private String toWeb;
    private String txpfullmode;     // 2页面Wi-Fi-wifi-强度设置

    private String txptimingenable; // 2页面Wi-Fi->wifi->定时设置是否开启，缺省为 "false"
    private String txptimemode;     // 2页面Wi-Fi定时开关模式
    private String txptime;         // 2页面Wi-Fi定时开关具体时间段

    public String getWanState() {
        return wanState;
    }

    public void setWanState(String wanState) {
        this.wanState = wanState;
    }

    /**
     * Copies values from a router status object into this instance, running top to bottom inside
     * one try block. Most keys overwrite their field only when present. A JSONException from a
     * missing required key or a wrong type is printed and ends the method, so keys after it are
     * not read. A non-numeric wanclone makes Integer.parseInt throw NumberFormatException, which
     * this catch does not handle, so it leaves the method.
     */
    public void jsonInit(JSONObject mac) {

        try {
            if (mac.has("pid")) {
                sn = mac.getString("pid");
                // Strips only leading zeros: "000123A" becomes "123A", and an all-zero pid such as
                // "000" becomes an empty string.
                sn = sn.replaceFirst("^0*", "");
            }

            if (mac.has("wanstate")) { // 连接状态
                // wanstate is read again further down into the lower-case field, so after a call
                // both fields hold the same value.
                wanState = mac.getString("wanstate");
            }

            if (mac.has("wan")) {   // 上网方式
                JSONObject wan = mac.getJSONObject("wan");

                // Every wan sub-key is optional, and a missing one leaves its field as it was.
                if (wan.has("username")) {
                    pppoeUserName = wan.getString("username");
                    setPppoeUserName(pppoeUserName);
                }
                if (wan.has("password")) {
                    pppoePassword = wan.getString("password");
                    setPppoePassword(pppoePassword);
                }
                if (wan.has("proto")) {
                    proto = wan.getString("proto");
                    setProto(proto);
                }
                if (wan.has("dns2")) {
                    dns2 = wan.getString("dns2");
                    setDns2(dns2);
                }
                if (wan.has("dns1")) {
                    dns1 = wan.getString("dns1");
                    setDns1(dns1);
                }
                if (wan.has("switch")) {
                    dnsSwitch = wan.getString("switch");
                    setDnsSwitch(dnsSwitch);
                }
                if (wan.has("ipaddr")) {
                    ipaddr = wan.getString("ipaddr");
                    setIpaddr(ipaddr);
                }
                // Stored in staticgateway, kept apart from the gateway field that lan.ipaddr fills
                // below.
                if (wan.has("gateway")) {  // 静态网关
                    staticgateway = wan.getString("gateway");
                    setStaticgateway(staticgateway);
                }
                if (wan.has("netmask")) {
                    netmask = wan.getString("netmask");
                    setNetmask(netmask);
                }
                if (wan.has("remotemac")) {
                    remoteMac = wan.getString("remotemac");
                    setRemoteMac(remoteMac);
                }
                if (wan.has("localmac")) {
                    loclMac = wan.getString("localmac");
                    setLoclMac(loclMac);
                }
                if (wan.has("initmac")) {
                    initMac = wan.getString("initmac");
                    setInitMac(initMac);
                }
                if (wan.has("wanclone")) {
                    // The value is fetched as a string and then parsed, so "wanclone" must hold
                    // digits, such as "1" or "3", for parsing to succeed.
                    int temp = Integer.parseInt(wan.getString("wanclone"));
                    // A 2 is folded into 1 before the clamp: "2" gives 1, "0" or "-3" give 1
                    // through the next lines, and "3" stays 3.
                    if (temp==2){
                        temp=1;
                    }
                    wanclone = temp;
                    // Keeps wanclone at 1 or more, matching the lower bound noted on the field.
                    wanclone = (wanclone)>=1?(wanclone):1;
                }
            }
            if (mac.has("wanstate")) {
                wanstate = mac.getString("wanstate");
            }
            if (mac.has("wanIP")) {
                wanIp = mac.getString("wanIP");
                setWanIp(wanIp);
            }
            if (mac.has("lightmode")) {
                lightmode = mac.getString("lightmode");
                setLightmode(lightmode);
            }
            if (mac.has("pcdnurltokenwithssid")) {
                pcdnurltoken = mac.getString("pcdnurltokenwithssid");
                setPcdnurltoken(pcdnurltoken);
            }
            if (mac.has("curver")) {
                curver = mac.getString("curver");
                setCurver(curver);
            }
            if (mac.has("up_rate")) {           //上行速度
                up_rate = mac.getString("up_rate");
                // setUspeed writes up_rate, so getUp_rate and getUspeed both return this value.
                setUspeed(up_rate);
            }
            //加速占用流量
            if (mac.has("acc_up_rate")){
                // Keeps its default "0" when absent.
                acc_up_rate = mac.getString("acc_up_rate");
            }
            if (mac.has("down_rate")) {//下行速度
                down_rate = mac.getString("down_rate");
                // setDspeed writes down_rate, the same field getDown_rate returns.
                setDspeed(down_rate);
            }
            if (mac.has("devicecount")) {
                deviceCount = mac.getString("devicecount");
                setDeviceCount(deviceCount);
            }

            if (mac.has("toweb")) {
                toWeb = mac.getString("toweb");
                setToWeb(toWeb);
            }

            // Only lan.ipaddr is used; a lan object without it leaves gateway unchanged.
            if (mac.has("lan")) {   // 网关ip
                JSONObject lan = mac.getJSONObject("lan");
                if (lan.has("ipaddr")) {
                    gateway = lan.getString("ipaddr");
                    setGateway(gateway);
                }
            }

            if (mac.has("have5G")) {
                have5G = mac.getString("have5G");
            }
            if (mac.has("wifi")) {  // 2.4 wifi信息 中文字的wifi_name 等等 属于 二级界面
                JSONObject wifi = mac.getJSONObject("wifi");
                // status and pwd are optional and are read before the required keys, so they are
                // stored even when a later required key is missing.
                if (wifi.has("status")) {
                    enable = wifi.getString("status");
                    setEnable(enable);
                }
                if (wifi.has("pwd")) {
                    wifiPwd = wifi.getString("pwd");
                    setWifiPwd(wifiPwd);
                }

                // Once "wifi" is present, name, signalpath, hidden and guestMode are
                // required. A missing one throws, and wifi_5G, accmode and newver are then
                // skipped. Only status, pwd and strengthmode are optional.
                wifiName = wifi.getString("name");
                channal = wifi.getInt("signalpath");
                wifiHidden = wifi.getString("hidden");

                // Resets to "0" when absent instead of keeping an earlier value.
                strengthMode = wifi.has("strengthmode") ? wifi.getString("strengthmode") : "0";
                guestMode = wifi.getString("guestMode");

                // Prefers its own key and falls back to strengthmode; with neither key it keeps
                // its previous value. Example: strengthmode "1" with no txpfullmode gives
                // txpfullmode "1".
                if (wifi.has("txpfullmode")) {
                    txpfullmode = wifi.getString("txpfullmode");
                } else if (wifi.has("strengthmode")){
                    txpfullmode = strengthMode;
                }
                // Unlike most keys, these three reset when absent, to "false", "" and ""
                // respectively.
                txptimingenable = wifi.has("txptimingenable") ? wifi.getString("txptimingenable") : "false";
                txptimemode = wifi.has("txptimemode") ? wifi.getString("txptimemode") : "";
                txptime = wifi.has("txptime") ? wifi.getString("txptime") : "";

                setWifiName(wifiName);
                setChannal(channal);
                setWifiHidden(wifiHidden);
                setStrengthMode(strengthMode);
                setGuestMode(guestMode);
            }
            if (mac.has("wifi_5G")) {
                // In wifi_5G, name, hidden, signalpath and status are required and only pwd is
                // optional. Fields are assigned in order, so a missing hidden leaves the new name
                // and pwd stored but skips signalpath, status, accmode and newver.
                JSONObject wifi = mac.getJSONObject("wifi_5G");
                wifiName5g = wifi.getString("name");
                if (wifi.has("pwd")) {
                    wifiPwd5g = wifi.getString("pwd");
                }
                wifiHidden5g = wifi.getString("hidden");
                channal5g = wifi.getInt("signalpath");
                enable5g = wifi.getString("status");
            }

            // Read after the wifi and wifi_5G blocks, so an error in either block leaves accmode
            // and newver at their previous values.
            if (mac.has("accmode")) {    //2页面上的 应用加速高级设置模式
                accmode = mac.getString("accmode");
                setAccmode(accmode);
            }

            if (mac.has("newver")){
                newver = mac.getString("newver");
                setNewver(newver);
            }
        } catch (JSONException e) {
            // The error is only printed; the caller gets no signal and sees a partly updated
            // object.
            e.printStackTrace();
        }
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    /**
     * 获取路由器ip
     * @return
     */
    public String getGateway() {
        return gateway;
    }

    /**
     * 设置路由器ip
     */
    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    /**
     * 获取虚拟ip
     */
    public String getWanIp() {
        return wanIp;
    }

    /**
     * 设置虚拟ip
     */
    public void setWanIp(String wanIp) {
        this.wanIp = wanIp;
    }

    public String getPcdnurltoken() {
        return pcdnurltoken;
    }

    public void setPcdnurltoken(String pcdnurltoken) {
        this.pcdnurltoken = pcdnurltoken;
    }

    public String getCurver() {
        return curver;
    }

    public void setCurver(String curver) {
        this.curver = curver;
    }

    public String getLightmode() {
        return lightmode;
    }

    public void setLightmode(String lightmode) {
        this.lightmode = lightmode;
    }


    /**
     * Holds wifi.signalpath; 0 if no wifi object has been parsed.
     */
    public int getChannal() {
        return channal;
    }


    /*************** wan 口的上网信息文字的部分                                   ********************************************************************************/


    public String getInitMac() {
        return initMac;
    }

    public String getDnsSwitch() {
        return dnsSwitch;
    }

    public void setDnsSwitch(String dnsSwitch) {
        this.dnsSwitch = dnsSwitch;
    }

    public void setInitMac(String initMac) {
        this.initMac = initMac;
    }

    public String getRemoteMac() {
        return remoteMac;
    }


    public String getDns1() {
        return dns1;
    }

    public void setDns1(String dns1) {
        this.dns1 = dns1;
    }

    /**
     * Returns the same field as getStaticGateway further down; the two names differ only in
     * capitalisation.
     */
    public String getStaticgateway() {
        return staticgateway;
    }

    public void setRemoteMac(String remoteMac) {
        this.remoteMac = remoteMac;
    }

    public String getLoclMac() {
        return loclMac;
    }

    public void setLoclMac(String locMac) {
        this.loclMac = locMac;
    }

    public String getIpaddr() {
        return ipaddr;
    }

    public void setIpaddr(String ipaddr) {
        this.ipaddr = ipaddr;
    }

    public String getStaticGateway() {
        return staticgateway;
    }

    public void setStaticgateway(String gateway) {
        this.staticgateway = gateway;
    }

    public String getNetmask() {
        return netmask;
    }

    public void setNetmask(String netmask) {
        this.netmask = netmask;
    }

    /**
     * Shares down_rate with getDspeed and setDspeed.
     */
    public String getDown_rate() {
        return down_rate;
    }

    public void setDown_rate(String down_rate) {
        this.down_rate = down_rate;
    }

    /**
     * Shares up_rate with getUspeed and setUspeed, the path jsonInit uses.
     */
    public String getUp_rate() {
        return up_rate;
    }

    public void setUp_rate(String up_rate) {
        this.up_rate = up_rate;
    }

    public void setChannal(int channal) {
        this.channal = channal;
    }

    public String getPppoeUserName() {
        return pppoeUserName;
    }


    public void setPppoeUserName(String pppoeUserName) {
        this.pppoeUserName = pppoeUserName;
    }

    public String getProto() {
        return proto;
    }

    public void setProto(String proto) {
        this.proto = proto;
    }


    public String getDns2() {
        return dns2;
    }


    public void setDns2(String dns) {
        this.dns2 = dns;
    }

    public String getPppoePassword() {
        return pppoePassword;
    }

    public void setPppoePassword(String pppoePassword) {
        this.pppoePassword = pppoePassword;
    }


    /*************** 2.4g wifi的内容上的显示           ********************************************************************************/

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public String getWifiPwd() {
        return wifiPwd;
    }

    public void setWifiPwd(String wifiPwd) {
        this.wifiPwd = wifiPwd;
    }

    public String getWifiHidden() {
        return wifiHidden;
    }

    public void setWifiHidden(String hidden) {
        this.wifiHidden = hidden;
    }

    public String getStrengthMode() {
        return strengthMode;
    }

    public void setStrengthMode(String strengthMode) {
        this.strengthMode = strengthMode;
    }

    public String getGuestMode() {
        return guestMode;
    }

    public void setGuestMode(String guestMode) {
        this.guestMode = guestMode;
    }

    public String getAccmode() {
        return accmode;
    }

    public void setAccmode(String accmode) {
        this.accmode = accmode;
    }

    /**
     * Defaults to "0", read from the top-level acc_up_rate key.
     */
    public String getAcc_up_rate() {
        return acc_up_rate;
    }

    public void setAcc_up_rate(String acc_up_rate) {
        this.acc_up_rate = acc_up_rate;
    }

    public String getNewver() {
        return newver;
    }

    public void setNewver(String newver) {
        this.newver = newver;
    }

    public String getToWeb() {
        return toWeb;
    }

    public void setToWeb(String toWeb) {
        this.toWeb = toWeb;
    }

    /**
     * Alias of getDown_rate; both return down_rate.
     */
    public String getDspeed(){
        return down_rate;
    }

    public void setDspeed(String down_rate){
        this.down_rate = down_rate;
    }

    /**
     * Alias of getUp_rate; both return up_rate.
     */
    public String getUspeed(){
        return up_rate;
    }

    public void setUspeed(String up_rate){
        this.up_rate = up_rate;
    }

    public String getDeviceCount() {
        return deviceCount;
    }

    public void setDeviceCount(String deviceCount) {
        this.deviceCount = deviceCount;
    }

    /**
     * Returns the lower-case field. setWanstate and setWanState write different fields, even
     * though jsonInit loads both from one key.
     */
    public String getWanstate(){
        return wanstate;
    }

    public void setWanstate(String wanstate) {
        this.wanstate = wanstate;
    }

    public String getTxptimingenable() {
        return txptimingenable;
    }

    public void setTxptimingenable(String txptimingenable) {
        this.txptimingenable = txptimingenable;
    }

    /**
     * May still be null after jsonInit when the wifi object has neither txpfullmode nor
     * strengthmode.
     */
    public String getTxpfullmode() {
        return txpfullmode;
    }

    public void setTxpfullmode(String txpfullmode) {
        this.txpfullmode = txpfullmode;
    }

    public String getTxptimemode() {
        return txptimemode;
    }

    public void setTxptimemode(String txptimemode) {
        this.txptimemode = txptimemode;
    }

    public String getTxptime() {
        return txptime;
    }

    public void setTxptime(String txptime) {
        this.txptime = txptime;
    }

    /**
     * Defaults to "0" and is returned as the raw string from the JSON, with no check against the
     * 5G fields.
     */
    public String getHave5G() {
        return have5G;
    }

    /**
     * The 5G getters have no setters, so these values change only through jsonInit's wifi_5G
     * branch and stay null until then.
     */
    public String getWifiName5g() {
        return wifiName5g;
    }

    public String getWifiPwd5g() {
        return wifiPwd5g;
    }

    public String getWifiHidden5g() {
        return wifiHidden5g;
    }
    public int getChannal5g() {
        return channal5g;
    }

    public String getEnable5g() {
        return enable5g;
    }

    /**
     * At least 1 when set by jsonInit; a value passed to setWanclone is returned unchanged.
     */
    public int getWanclone() {
        return wanclone;
    }

    public void setWanclone(int wanclone) {
        this.wanclone = wanclone;
    }
}
