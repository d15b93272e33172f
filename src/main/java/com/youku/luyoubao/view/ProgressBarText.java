package com.youku.luyoubao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Thin horizontal progress bar (0 to 100) with the percentage written above the end of the filled
 * part. Sizes are in dp, converted with the density given by setDensity.
 */
public class ProgressBarText extends View {

	private int progress;
	private float density = 1.0f;
	private Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public ProgressBarText(Context context) {
		this(context, null);
	}

	public ProgressBarText(Context context, AttributeSet attrs) {
		super(context, attrs);
		trackPaint.setColor(0x55ffffff);
		progressPaint.setColor(0xffffffff);
		textPaint.setColor(0xffffffff);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setDensity(float density) {
		this.density = density;
		requestLayout();
		invalidate();
	}

	/**
	 * Values outside 0 to 100 are drawn as the nearest end.
	 */
	public void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(100, progress));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		textPaint.setTextSize(12 * density);
		int wanted = (int) (textPaint.getFontSpacing() + 10 * density) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(wanted, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		textPaint.setTextSize(12 * density);
		String text = progress + "%";
		float textHalf = textPaint.measureText(text) / 2;
		// The bar is inset by half the text width so the label fits at both ends.
		float left = getPaddingLeft() + textHalf;
		float right = getWidth() - getPaddingRight() - textHalf;
		float barHeight = 4 * density;
		float bottom = getHeight() - getPaddingBottom();
		float top = bottom - barHeight;
		float radius = barHeight / 2;

		rect.set(left, top, right, bottom);
		canvas.drawRoundRect(rect, radius, radius, trackPaint);
		float end = left + (right - left) * progress / 100f;
		rect.set(left, top, end, bottom);
		canvas.drawRoundRect(rect, radius, radius, progressPaint);

		canvas.drawText(text, end, top - 4 * density - textPaint.descent(), textPaint);
	}
}
