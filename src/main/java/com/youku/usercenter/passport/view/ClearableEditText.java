/*
 * EditText that shows a clear icon while it is focused and not empty, and empties itself when a
 * touch ends over the icon area at its right end. Focus changes and text changes both work out the
 * visibility and hand it to a ClearIconVisibilityRunnable posted to the view's queue. Each touch
 * release is also reported to an optional OnClearListener, with a flag saying whether it cleared
 * the text.
 */
package com.youku.usercenter.passport.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.youku.usercenter.passport.R;

public class ClearableEditText extends EditText {
	Drawable clearIcon;
	private int closePaddingLeft;
	int closePaddingRight;
	int normalPaddingRight;
	private OnClearListener listener;

	public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public ClearableEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public ClearableEditText(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		clearIcon = getResources().getDrawable(R.drawable.passport_edittext_clear);
		closePaddingLeft = (getResources().getDimensionPixelSize(R.dimen.passport_edittext_close_padding_left));
		closePaddingRight = (getResources().getDimensionPixelSize(R.dimen.passport_edittext_close_padding_right));
		normalPaddingRight = (getResources().getDimensionPixelSize(R.dimen.passport_edittext_normal_padding_right));
		// The left close padding is also the gap between the text and the compound drawable, which
		// is why it appears in the touch threshold too.
		setCompoundDrawablePadding(closePaddingLeft);
	}

	/**
	 * set compoundDrawable
	 * 
	 */
	private void setClearIconVisible(final boolean visible) {
		post(new ClearIconVisibilityRunnable(this, visible));
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		// Losing focus always hides the icon, even when there is text.
		setClearIconVisible((focused) && (length() > 0));

		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Uses hasFocus, so text set on an unfocused field leaves the icon hidden.
		setClearIconVisible((hasFocus()) && (text.length() > 0));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		// up
		case MotionEvent.ACTION_UP:
			// Index 2 of getCompoundDrawables is the right drawable; when it is absent, no release
			// clears the text. A release clears when x is at least width minus icon width minus
			// both paddings, e.g. 600-40-20-10 = 530, so x >= 530 clears.
			Drawable rightDrawable = getCompoundDrawables()[2]; // clear image's
																// position
			if ((null != rightDrawable)
					&& (event.getX() >= getWidth() - rightDrawable.getBounds().width() - closePaddingRight - closePaddingLeft)) {// touched
				// clear
				setText("");
				if (null != listener)
					listener.onClearClicked(this, true);
			} else {
				if (null != listener)
					listener.onClearClicked(this, false);
			}
			break;
		}

		// The superclass still gets every event, so normal EditText touch handling runs even after
		// a clear.
		return super.onTouchEvent(event);
	}

	public static abstract interface OnClearListener {
		public abstract void onClearClicked(View view, boolean isClear);
	}

	public void setListener(OnClearListener listener) {
		this.listener = listener;
	}
}
