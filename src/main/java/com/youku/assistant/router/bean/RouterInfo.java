/*
 * Keeps the shared router binding details parsed from a status reply. jsonInit needs binduser,
 * youkuuserurl and bindflag to be present. It stores bindflag through setBindStatue, along with
 * the URL and the user name. version, macAddr and wanIp are not set by jsonInit.
 */
package com.youku.assistant.router.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterInfo {
	
	private static RouterInfo instance;
	private String bindflag;

    /**
     * bindUsername starts as a prompt label, so getBindUsername returns that text instead of null
     * until a reply is parsed.
     */
    private String version, bindUrl, bindUsername = "马上绑定", macAddr, wanIp;
    
    public static RouterInfo getInstance() {
    	if(instance == null)
    		instance = new RouterInfo();
    	return instance;
    }

    /**
     * All three keys are read before any setter runs, so a missing key throws before anything is
     * stored and the previous values remain.
     */
    public void jsonInit(String msg) {
        try {
            JSONObject bodyJsonObj = new JSONObject(msg);
            String binduser = bodyJsonObj.getString("binduser");
            String bindUrl = bodyJsonObj.getString("youkuuserurl");
            String bflag = bodyJsonObj.getString("bindflag");
            setBindStatue(bflag);
            setBindUrl(bindUrl);
            setBindUsername(binduser);


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setWanIp(String wanIP) {
		this.wanIp = wanIP;
	}

	public String getWanIp() {
		return wanIp;
	}
    
    public String getVersion() {
        return version;
    }
    
    public void setVersion(String version) {
        this.version = version;
    }

    public String getBindUsername() {
        return bindUsername;
    }

    public void setBindUsername(String bindUsername) {
        this.bindUsername = bindUsername;
    }

    public String getMacAddr() {
        return macAddr;
    }

    public void setMacAddr(String macAddr) {
        this.macAddr = macAddr;
    }

    public String getBindUrl() {
        return bindUrl;
    }

    public void setBindUrl(String bindUrl) {
        this.bindUrl = bindUrl;
    }

    /**
     * Returns the raw bindflag string from the reply under a getter name that differs from the
     * field name.
     */
    public String getBindStatue() {
        return bindflag;
    }

    public void setBindStatue(String bindflag) {
        this.bindflag = bindflag;
    }
}
