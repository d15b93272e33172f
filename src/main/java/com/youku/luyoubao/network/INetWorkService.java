package com.youku.luyoubao.network;

import android.os.Handler;

import com.youku.luyoubao.model.Device;

/**
 * 网络接口，并封装网络请求
 */
public interface INetWorkService {
    /** HTTP请求结果消息 */
    public static final int MESSAGE_CODE_FOR_HTTP_RESPONSE_DATA = 10000;
    /**
     * 网络服务初始化
     * @param serverPort
     */
    public void initialize(int serverPort);
    
    /**
     * 直接发送url
     * @param url
     * @param httpMethod
     * @param responseHandler
     * @param params
     */
    public void send(String url,String httpMethod,Handler responseHandler,Parameter... params);
    
    /**
     * methodName is a ServiceConfig key that maps to a path, and dispatch depends on the device's
     * connectionProtocal.
     */
    public void sendToLYB(Device device,String methodName,Handler responseHandler,Parameter... params);
    
    /**
     * Runs the task on the shared pool.
     */
    public void executeTask(Runnable task);
}
