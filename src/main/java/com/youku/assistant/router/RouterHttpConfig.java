/*
 * Holds a single shared cookie string and request path, both null until set; each setter stores
 * its argument and returns it unchanged.
 */
package com.youku.assistant.router;

public class RouterHttpConfig {
	private static RouterHttpConfig instance;

	private String mCooks=null;
	private String mPath=null;//发送的路径

	private RouterHttpConfig() {

	}

	public static RouterHttpConfig getInstance() {
		if (instance == null) {
			instance = new RouterHttpConfig();
		}
		return instance;
	}

	public String getCooks() {
		return mCooks;
	}

	public String getPath() {
		return mPath;
	}
	
	public String setCooks(String cooks){
		mCooks=cooks;
		return cooks;
	}

	public String setPath(String path){
		mPath=path;
		return path;
	}
}
