/*
 * Hands one ReportLogTask to a shared executor, so the log post runs off the caller's thread.
 */
package com.youku.assistant.log;

import com.youku.luyoubao.network.YoukuThreadPoolManager;

/**
 * 日志上报工具类
 *
 */
public class LogUtil {

    public static void reportstat() {
        
        // 请求日志上报
        YoukuThreadPoolManager.getInstance().getExecutorService().execute(new ReportLogTask());
    }
}
