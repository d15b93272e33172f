/*
 * ImageView whose onDraw replaces the usual image drawing. It paints the drawable's bitmap through
 * a scaled BitmapShader into a circle centred in the padded content area, then strokes an optional
 * ring. getBitmap supplies that bitmap: a BitmapDrawable's own bitmap, or, for other drawables, a
 * bitmap rendered once and cached until a different drawable is set. Border width, colour and
 * overlay come only from XML attributes; the one-argument constructor keeps no ring and white.
 */
package com.youku.luyoubao.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.youku.assistant.R;

/**
 * ImageView that shows its image cropped to a centred circle, with an optional ring around it
 * (border_width, border_color; border_overlay draws the ring over the image instead of around it).
 */
public class CircleImageView extends ImageView {

	private static final int DEFAULT_BORDER_COLOR = Color.WHITE;

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reused on every draw to hold the scale-and-centre transform of the shader.
	 */
	private final Matrix mShaderMatrix = new Matrix();

	private int mBorderWidth;
	private int mBorderColor = DEFAULT_BORDER_COLOR;
	private boolean mBorderOverlay;

	/** The bitmap drawn, kept while the drawable it was made from stays the same. */
	private Bitmap mBitmap;
	/**
	 * The drawable mBitmap was rendered from. It is compared by identity to decide when to render
	 * again.
	 */
	private Drawable mBitmapSource;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		mBorderColor = a.getColor(R.styleable.CircleImageView_border_color, DEFAULT_BORDER_COLOR);
		mBorderOverlay = a.getBoolean(R.styleable.CircleImageView_border_overlay, false);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmap();
		if (bitmap == null) {
			return;
		}
		int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		float cx = getPaddingLeft() + contentWidth / 2f;
		float cy = getPaddingTop() + contentHeight / 2f;
		// The circle fits the shorter padded side: content 100x80 gives an outerRadius of 40.
		float outerRadius = Math.min(contentWidth, contentHeight) / 2f;
		// Without overlay, the image shrinks by the ring width so the ring lies outside it: a
		// width of 4 turns 40 into 36.
		float imageRadius = mBorderOverlay ? outerRadius : outerRadius - mBorderWidth;
		// A ring at least as wide as the radius, or padding larger than the view, leaves no image
		// area. The ring is then skipped too.
		if (imageRadius <= 0) {
			return;
		}

		// Centre-crop: the shorter side of the bitmap fills the circle's diameter.
		float scale = Math.max(2 * imageRadius / bitmap.getWidth(), 2 * imageRadius / bitmap.getHeight());
		// Example: a 200x100 bitmap with imageRadius 36 gives scale max(0.36, 0.72) = 0.72, so it
		// becomes 144x72. The 72 height spans the diameter exactly, and the extra width falls
		// outside the circle.
		mShaderMatrix.setScale(scale, scale);
		// Shifts the scaled bitmap so that its centre lands on (cx, cy).
		mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		// A fresh shader is made on every draw, so a new bitmap or a new view size always takes
		// effect. CLAMP only matters outside the bitmap, and centre-crop scaling keeps the circle
		// inside it.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mShaderMatrix);
		mBitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, imageRadius, mBitmapPaint);

		if (mBorderWidth > 0) {
			mBorderPaint.setStyle(Paint.Style.STROKE);
			mBorderPaint.setStrokeWidth(mBorderWidth);
			mBorderPaint.setColor(mBorderColor);
			// A stroke is centred on its path, so a radius of outerRadius minus half the width
			// keeps the whole ring inside outerRadius. With overlay it covers the image's outer
			// edge.
			canvas.drawCircle(cx, cy, outerRadius - mBorderWidth / 2f, mBorderPaint);
		}
	}

	private Bitmap getBitmap() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			// A BitmapDrawable's bitmap is used directly and never copied into the cache.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// The check is by identity only: a drawable whose content changes in place keeps showing
		// the bitmap rendered earlier.
		if (drawable != mBitmapSource || mBitmap == null) {
			// Other drawables (colors, shapes) are painted once into a bitmap of their own size.
			int width = Math.max(drawable.getIntrinsicWidth(), 2);
			int height = Math.max(drawable.getIntrinsicHeight(), 2);
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, width, height);
			drawable.draw(canvas);
			mBitmap = bitmap;
			mBitmapSource = drawable;
		}
		return mBitmap;
	}
}
