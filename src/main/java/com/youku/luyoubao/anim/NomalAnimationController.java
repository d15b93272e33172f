package com.youku.luyoubao.anim;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Show and hide animations for whole views. Every *In call makes the view VISIBLE when called;
 * every *Out call leaves it GONE when it ends, with its alpha and position restored, so later
 * plain setVisibility calls show it normally. The slide variants move along Y by the view's own
 * height, coming up from below and going back down. A new call on a view replaces the one
 * running on it.
 */
public class NomalAnimationController {

	public void fadeIn(View view, int duration, int delay) {
		show(view, true, false, duration, delay);
	}

	public void fadeOut(View view, int duration, int delay) {
		hide(view, true, false, duration, delay);
	}

	public void slideInY(View view, int duration, int delay) {
		show(view, false, true, duration, delay);
	}

	public void slideOutY(View view, int duration, int delay) {
		hide(view, false, true, duration, delay);
	}

	public void slideFadeInY(View view, int duration, int delay) {
		show(view, true, true, duration, delay);
	}

	public void slideFadeOutY(View view, int duration, int delay) {
		hide(view, true, true, duration, delay);
	}

	/**
	 * The start state is applied at once, so the view stays unseen during the delay.
	 */
	private void show(View view, boolean fade, boolean slide, int duration, int delay) {
		view.animate().cancel();
		ViewPropertyAnimator animator = view.animate().setDuration(duration).setStartDelay(delay);
		if (fade) {
			view.setAlpha(0.0f);
			animator.alpha(1.0f);
		}
		if (slide) {
			view.setTranslationY(view.getHeight());
			animator.translationY(0.0f);
		}
		view.setVisibility(View.VISIBLE);
		animator.start();
	}

	/**
	 * The end action is dropped when the animation is cancelled, so an In started meanwhile on
	 * the same view is not undone.
	 */
	private void hide(final View view, boolean fade, boolean slide, int duration, int delay) {
		view.animate().cancel();
		ViewPropertyAnimator animator = view.animate().setDuration(duration).setStartDelay(delay);
		if (fade) {
			animator.alpha(0.0f);
		}
		if (slide) {
			animator.translationY(view.getHeight());
		}
		animator.withEndAction(new Runnable() {
			@Override
			public void run() {
				view.setVisibility(View.GONE);
				view.setAlpha(1.0f);
				view.setTranslationY(0.0f);
			}
		});
		animator.start();
	}
}
