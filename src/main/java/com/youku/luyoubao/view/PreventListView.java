/*
 * A ListView that declines to intercept mostly horizontal drags, leaving them to its children, and
 * otherwise intercepts as ListView does.
 */
package com.youku.luyoubao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class PreventListView extends ListView{
	private float oldX;
	private float oldY;
	private boolean isHandleTouch ;
	private boolean hasScrolled = false ;
	public PreventListView(Context context,AttributeSet attrs) {
		super(context,attrs);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean ishandle = false ;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				this.oldX = ev.getX() ;
				this.oldY = ev.getY() ;
				break;
			case MotionEvent.ACTION_MOVE:
				float newX = ev.getX() ;
				float newY = ev.getY() ;
				// A slope below 1 in size means the move is more horizontal than vertical: dx 20
				// and dy 5 give 0.25. A purely vertical move divides by zero, giving infinity or
				// NaN, and both compare false.
				float dv = (newY - oldY) / (newX - oldX) ;
				isHandleTouch = Math.abs(dv) < 1.0f ;
				// Once a horizontal move is seen, it stays set until ACTION_UP or ACTION_CANCEL.
				if(!hasScrolled) { 
					hasScrolled = isHandleTouch ;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				hasScrolled = false ;
				break ;
		}
		// isHandleTouch is reset after each use, while hasScrolled keeps the rest of the gesture
		// un-intercepted.
		if(isHandleTouch || hasScrolled){
			ishandle = false ;
			isHandleTouch = false;
		}else{
			ishandle = super.onInterceptTouchEvent(ev);
		}
		return ishandle;
	}
	
}
