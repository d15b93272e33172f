package com.youku.luyoubao.base;

import android.content.Context;
import android.os.Handler;

/**
 * @name BaseActivityInterface
 */
public interface BaseActivityInterface {
	/**
	 * 用于获取Activity 对象本身
	 * 
	 * @return 返回扩展本类自身
	 */
	Context getContext();

	/**
	 * 用于获取Activity 对象本身的Handler
	 */
	Handler getHandler();
}
