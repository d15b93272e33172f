/*
 * Keeps a path string and a cookie string in one lazily created instance shared by all callers of
 * getInstance. Both values start null, and each setter returns the value it just stored.
 */
package com.youku.luyoubao.router;

public class RouterHttpConfig {
    private static RouterHttpConfig instance = null;
    private String mPath = null;
    private String mCooks = null;
    private RouterHttpConfig(){

    }
    public static RouterHttpConfig getInstance(){
        if (null == instance) {
            instance = new RouterHttpConfig();
        }
        return instance;
    }
    public String getCooks(){
        return mCooks;
    }
    public String getPath() {
        return mPath;
    }
    public String setCooks(String cooks){
        mCooks = cooks;
        return mCooks;
    }
    public String setPath(String path) {
        mPath = path;
        return mPath;
    }

}
