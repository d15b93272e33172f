/*
 * Single-method listener contract for receiving a SpeedInfo snapshot.
 */
package com.youku.luyoubao.speedmeter;

import com.youku.luyoubao.speedmeter.entity.SpeedInfo;

public interface IMeterUpdateListener
{
  void onUpdate(SpeedInfo paramSpeedInfo);
}
