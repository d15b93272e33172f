package com.youku.luyoubao.anim;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * Show and hide animations for whole views. Every *In call makes the view VISIBLE when it starts;
 * every *Out call leaves it GONE when it ends. The slide variants move along Y by the view's own
 * height, coming up from below and going back down.
 */
public class NomalAnimationController {

	public void fadeIn(View view, int duration, int delay) {
		show(view, new AlphaAnimation(0.0f, 1.0f), duration, delay);
	}

	public void fadeOut(View view, int duration, int delay) {
		hide(view, new AlphaAnimation(1.0f, 0.0f), duration, delay);
	}

	public void slideInY(View view, int duration, int delay) {
		show(view, slideY(1.0f, 0.0f), duration, delay);
	}

	public void slideOutY(View view, int duration, int delay) {
		hide(view, slideY(0.0f, 1.0f), duration, delay);
	}

	public void slideFadeInY(View view, int duration, int delay) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(slideY(1.0f, 0.0f));
		set.addAnimation(new AlphaAnimation(0.0f, 1.0f));
		show(view, set, duration, delay);
	}

	public void slideFadeOutY(View view, int duration, int delay) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(slideY(0.0f, 1.0f));
		set.addAnimation(new AlphaAnimation(1.0f, 0.0f));
		hide(view, set, duration, delay);
	}

	private Animation slideY(float from, float to) {
		return new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, from, Animation.RELATIVE_TO_SELF, to);
	}

	/**
	 * The first frame is applied during the delay too, so a view faded in later stays invisible
	 * until its animation begins.
	 */
	private void show(View view, Animation anim, int duration, int delay) {
		anim.setDuration(duration);
		anim.setStartOffset(delay);
		view.setVisibility(View.VISIBLE);
		view.startAnimation(anim);
	}

	/**
	 * The view is set GONE only if this animation is still the view's own when it ends, so an In
	 * started meanwhile on the same view is not undone.
	 */
	private void hide(final View view, final Animation anim, int duration, int delay) {
		anim.setDuration(duration);
		anim.setStartOffset(delay);
		anim.setFillAfter(true);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (view.getAnimation() == anim) {
					view.clearAnimation();
					view.setVisibility(View.GONE);
				}
			}
		});
		view.startAnimation(anim);
	}
}
