/*
 * Adds start and stop switches for a rotation animation loaded from a resource, with mIsRotating
 * keeping repeated calls from restarting or clearing it twice.
 */
package com.youku.luyoubao.view.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.youku.assistant.R;

/**
 * progressbar
 */
public class AutoRotateImageView extends ImageView {


	public AutoRotateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LinearInterpolator lir = new LinearInterpolator();
		// Replaces the resource's interpolator so the spin runs at a constant speed.
		animationRotate.setInterpolator(lir);
	}
	/**
	 * Field initialisers run after the ImageView constructor, so getContext is valid here.
	 */
	Animation animationRotate = AnimationUtils.loadAnimation(getContext(), R.anim.loading_rotate_animation);
	private static final String TAG = "RotateImageView";
	/**
	 * Only startRotate and stopRotate change this; a clearAnimation call from outside leaves it
	 * true, so a restart needs stopRotate before startRotate.
	 */
	private boolean mIsRotating = false;
	public void startRotate() {
		Log.d(TAG, "startRotate");
		if (!mIsRotating) {
			startAnimation(animationRotate);
			mIsRotating = true;
		}
	}
	public void stopRotate() {
		Log.d(TAG, "stopRotate");
		if (mIsRotating) {
			clearAnimation();
			mIsRotating = false;
		}
	}
	public boolean isRotating() {
		return mIsRotating;
	}
}
