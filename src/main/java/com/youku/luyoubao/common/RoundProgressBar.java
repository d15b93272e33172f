/*
 * Draws a circular progress indicator from attributes read once in the constructor, with
 * density-scaled defaults: ring width 5dp, number size 18dp, max 100. setMax and setProgress keep
 * progress at most max and request a redraw; onDraw derives the sweep angle and the whole-number
 * percentage from the two. One Paint is reused for the ring, the arc and the text, so each part
 * sets the style, color and size it needs before drawing.
 */
package com.youku.luyoubao.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.youku.assistant.R;

/**
 * Ring that fills clockwise from the top as progress goes from 0 to max, with the percentage in
 * the middle (the number in textColor/textSize, the "%" in descColor/descSize). style STROKE
 * draws an arc, FILL a filled sector.
 */
public class RoundProgressBar extends View {

	public static final int STROKE = 0;
	public static final int FILL = 1;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private int descColor;
	private float descSize;
	private int max;
	private int progress;
	private boolean textIsDisplayable;
	private int style;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, 0xffdddddd);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xff1a9cf0);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5 * density);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, 0xff1a9cf0);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 18 * density);
		// Without descColor or descSize the percent sign takes the number's color and half its
		// size, both taken from the values just resolved.
		descColor = a.getColor(R.styleable.RoundProgressBar_descColor, textColor);
		descSize = a.getDimension(R.styleable.RoundProgressBar_descSize, textSize / 2);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	public void setMax(int max) {
		this.max = max;
		// Lowering max pulls progress down with it: progress 80 and setMax(50) leave progress 50.
		this.progress = Math.min(progress, max);
		invalidate();
	}

	/**
	 * Values above max are drawn as max.
	 */
	public void setProgress(int progress) {
		this.progress = Math.min(progress, max);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centreX = getWidth() / 2f;
		float centreY = getHeight() / 2f;
		// The radius is inset by half the stroke width so the stroke stays inside the view: a 100
		// by 80 view with width 10 gives 40 - 5 = 35.
		float radius = Math.min(centreX, centreY) - roundWidth / 2;

		paint.setShader(null);
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(centreX, centreY, radius, paint);

		// Example: progress 25 of max 100 sweeps 90 degrees; max 0 draws no sweep instead of
		// dividing by zero.
		float sweep = max == 0 ? 0 : 360f * progress / max;
		oval.set(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
		paint.setColor(roundProgressColor);
		if (style == FILL) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			if (progress != 0) {
				// Start angle -90 is the top and positive sweeps run clockwise; useCenter true
				// closes the arc into a sector, skipped when progress is 0.
				canvas.drawArc(oval, -90, sweep, true, paint);
			}
		} else {
			// The paint is still in STROKE mode from the ring, so the arc is drawn over the ring
			// at the same width.
			canvas.drawArc(oval, -90, sweep, false, paint);
		}

		// The percentage is only drawn in STROKE style.
		if (textIsDisplayable && style == STROKE) {
			// 100L makes the product long so large progress values do not overflow int; the
			// division truncates, so 2 of 3 gives 66.
			int percent = max == 0 ? 0 : (int) (100L * progress / max);
			String number = String.valueOf(percent);
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(0);
			paint.setTextSize(textSize);
			float numberWidth = paint.measureText(number);
			paint.setTextSize(descSize);
			float descWidth = paint.measureText("%");
			// The number and the percent sign are measured at their own sizes and centred together
			// as one run.
			float left = centreX - (numberWidth + descWidth) / 2;
			paint.setTextSize(textSize);
			// ascent is negative, so subtracting half of descent plus ascent lowers the baseline
			// until the number's height is centred on centreY; the sign shares this baseline.
			float baseline = centreY - (paint.descent() + paint.ascent()) / 2;
			paint.setColor(textColor);
			canvas.drawText(number, left, baseline, paint);
			paint.setTextSize(descSize);
			paint.setColor(descColor);
			canvas.drawText("%", left + numberWidth, baseline, paint);
		}
	}
}
