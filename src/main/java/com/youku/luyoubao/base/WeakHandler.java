package com.youku.luyoubao.base;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * Handler holding its owner weakly, so a late reply does not keep a closed screen alive.
 */
public class WeakHandler<T> extends Handler {
	private WeakReference<T> mOwner;

	public WeakHandler(T owner) {
		mOwner = new WeakReference<T>(owner);
	}

	public T getOwner() {
		return mOwner.get();
	}
}
