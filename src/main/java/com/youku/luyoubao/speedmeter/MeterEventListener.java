/*
 * Lets a meter task report a TaskEventType code along with itself.
 */
package com.youku.luyoubao.speedmeter;

import com.youku.luyoubao.speedmeter.metertask.AbsMeterTask;

public abstract interface MeterEventListener
{        
    public abstract void onEventNotify(int eventType, AbsMeterTask task);
}
