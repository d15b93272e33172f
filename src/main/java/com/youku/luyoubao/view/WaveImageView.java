/*
 * Plays a looping sequence of 67 drawable frames inside a circular clip. Making the view VISIBLE
 * calls startAnim, which sets flag and posts a message to the handler. Each handled message starts
 * a background LoadAsyncTask when few are pending and re-posts itself 60 ms later. Each task takes
 * the frame at currPoint through loadNext, which advances and wraps the index, and onPostExecute
 * shows the result. Hiding the view, calling stopAnim or detaching removes the queued message,
 * which ends the loop.
 */
package com.youku.luyoubao.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.youku.assistant.R;

public class WaveImageView extends ImageView {

	

	/**
	 * Frame resource ids in playback order; loadNext walks them by index and wraps after the last
	 * one.
	 */
	private int [] mDrawables = new int []{
			R.drawable.wave01,
			  R.drawable.wave02,
			  R.drawable.wave03,
			  R.drawable.wave04,
			  R.drawable.wave05,
			  R.drawable.wave06,
			  R.drawable.wave07,
			  R.drawable.wave08,
			  R.drawable.wave09,
			  R.drawable.wave10,
			  R.drawable.wave11,
			  R.drawable.wave12,
			  R.drawable.wave13,
			  R.drawable.wave14,
			  R.drawable.wave15,
			  R.drawable.wave16,
			  R.drawable.wave17,
			  R.drawable.wave18,
			  R.drawable.wave19,
			  R.drawable.wave20,
			  R.drawable.wave21,
			  R.drawable.wave22,
			  R.drawable.wave23,
			  R.drawable.wave24,
			  R.drawable.wave25,
			  R.drawable.wave26,
			  R.drawable.wave27,
			  R.drawable.wave28,
			  R.drawable.wave29,
			  R.drawable.wave30,
			  R.drawable.wave31,
			  R.drawable.wave32,
			  R.drawable.wave33,
			  R.drawable.wave34,
			  R.drawable.wave35,
			  R.drawable.wave36,
			  R.drawable.wave37,
			  R.drawable.wave38,
			  R.drawable.wave39,
			  R.drawable.wave40,
			  R.drawable.wave41,
			  R.drawable.wave42,
			  R.drawable.wave43,
			  R.drawable.wave44,
			  R.drawable.wave45,
			  R.drawable.wave46,
			  R.drawable.wave47,
			  R.drawable.wave48,
			  R.drawable.wave49,
			  R.drawable.wave50,
			  R.drawable.wave51,
			  R.drawable.wave52,
			  R.drawable.wave53,
			  R.drawable.wave54,
			  R.drawable.wave55,
			  R.drawable.wave56,
			  R.drawable.wave57,
			  R.drawable.wave58,
			  R.drawable.wave59,
			  R.drawable.wave60,
			  R.drawable.wave61,
			  R.drawable.wave62,
			  R.drawable.wave63,
			  R.drawable.wave64,
			  R.drawable.wave65,
			  R.drawable.wave66,
			  R.drawable.wave67
	
	};
	
	public WaveImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Becoming VISIBLE starts the loop and INVISIBLE or GONE stops it. super runs first so that
	 * startAnim, which rereads getVisibility, sees the new value.
	 */
	@Override
	public void setVisibility(int visibility) {
		
		super.setVisibility(visibility);
		if (visibility == VISIBLE) {
			startAnim();
		}else {
			stopAnim();
		}
	}
	
	/**
	 * Bounds of both offscreen layers in draw; onLayout keeps it equal to the whole view.
	 */
	private final RectF roundRect = new RectF();
	/**
	 * init scales this by screen density, but onLayout overwrites it with half the shorter side
	 * once the view is laid out.
	 */
	private float mRadius = 4.0f;
	private final Paint maskPaint = new Paint();
	private final Paint zonePaint = new Paint();



	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		float w = getWidth(), h = getHeight();
		roundRect.set(0, 0, w, h);
		// Example: a 200x120 view gets radius 60, a circle centred at (100, 60) that touches the
		// top and bottom edges.
		mRadius = w > h ? h / 2f : w / 2f;
	}
	@Override
	public void draw(Canvas canvas) {
		
		
		final Drawable drawable = getDrawable();


		
		// The frame box starts at half the view height and is one view height tall, so only its
		// upper half lands inside the view; for a height of 100 the bounds run from y 50 to 150.
		// getDrawable is non-null here because init sets the first frame.
		final int leftX = 0;  
		final int upY = getHeight()/2; 
		final int rightX = getWidth();
		final int downY = getHeight() + getHeight()/2;
		drawable.setBounds(leftX,upY, rightX,downY);
		
		// The first layer takes an opaque white circle and the second takes the normal ImageView
		// drawing; restoring the second applies maskPaint's SRC_IN mode, so image pixels remain
		// only where the circle was drawn.
		canvas.saveLayer(roundRect, zonePaint, Canvas.ALL_SAVE_FLAG);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, mRadius,
				zonePaint);
		canvas.saveLayer(roundRect, maskPaint, Canvas.ALL_SAVE_FLAG);
		super.draw(canvas);
		canvas.restore();
	}
	
	/**
	 * Index of the next frame to load; loadNext reads and advances it on the AsyncTask's
	 * background thread.
	 */
	private int currPoint = 0;
	/**
	 * Runs from the constructor: resets the loop state, prepares both mask paints and shows the
	 * first frame so that draw has a drawable.
	 */
	private void init(){
		
		currPoint = 0;
		flag = false;
		
		maskPaint.setAntiAlias(true);
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		zonePaint.setAntiAlias(true);
		zonePaint.setColor(0xffffffff);
		
		float ratio = getResources().getDisplayMetrics().density;
		mRadius *= ratio;
		
		Drawable drawable = getNextDrawable(0);
		setImageDrawable(drawable);

		
	}
	
	public void startAnim(){
		
		if (getVisibility() == VISIBLE) {
			flag = true;
			// obtainMessage gives what 0, the code that stopAnim and handleMessage remove.
			Message msg = handler.obtainMessage();
			msg.sendToTarget();
		}
		
	}
	/**
	 * Clearing flag makes the next handled message exit. Load tasks already running still finish
	 * and set their frame.
	 */
	public void stopAnim(){
		flag = false;
		handler.removeMessages(0);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// flag survives detaching, so a view that was animating when it was removed resumes when
		// it is attached again.
		if (flag) {
			startAnim();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Only the queued message is dropped; flag is kept for onAttachedToWindow.
		handler.removeMessages(0);
		super.onDetachedFromWindow();
	}

	private boolean isStoped(){
		return getVisibility() != VISIBLE || (! flag);
	}
	private boolean flag = false;
	/**
	 * Built with no Looper, so it handles messages on the thread that creates the view. Each
	 * message is one tick of the loop.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Drops a second queued tick, for example when startAnim runs while one is pending, so
			// only one 60 ms chain continues.
			removeMessages(0);
			
			if (isStoped() ) {
				stopAnim();
				return;
			}
			
			// Caps how many frame loads are pending at once. taskCount goes up and down on the
			// UI thread.
			if (taskCount <= 3) {
				// The check admits a task while 0 to 3 are pending, so at most four run at once.
				taskCount ++;
				new LoadAsyncTask().execute(0);	
			}
			
			// Re-arms the loop whether or not a task started.
			sendEmptyMessageDelayed(0, 60L);
		}
	};

	int taskCount = 0;
	
	private class LoadAsyncTask extends AsyncTask<Integer, String, Drawable> {

		long startTime;

		@Override
		protected Drawable doInBackground(Integer... params) {
			
			Drawable drawable = loadNext();
			
			return drawable;
		}

		@Override
		protected void onPostExecute(Drawable result) {
			
			// Runs on the UI thread, matching the increment in handleMessage.
			taskCount --;

			setImageDrawable(result);
			
		}

	}
	
	/**
	 * Wraps before reading, so the index passed on is in range: after index 66 currPoint is 67, it
	 * is reset to 0, and the first frame comes next.
	 */
	private Drawable loadNext(){
		if (currPoint >= mDrawables.length) {
			this.currPoint = 0;
		}
		
		Drawable drawable = getNextDrawable(currPoint);
		currPoint ++;
		return drawable;
		
	}
	
	/**
	 * point must lie between 0 and 66; any other value throws ArrayIndexOutOfBoundsException.
	 */
	private Drawable getNextDrawable(int point){
		return getContext().getResources().getDrawable(mDrawables[point]);
		
	}
}
