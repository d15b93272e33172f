/*
 * Shows a full-screen popup with three labelled options and a cancel button, marks one option as
 * current and reports the user's pick to a caller's Handler. showBottomView builds and shows the
 * popup and stores the Handler. clickListener then moves the mark, sends the pick and closes the
 * popup half a second later.
 */
package com.youku.assistant.router.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.youku.assistant.R;

public class BottomView {
	/**
	 * Check marks for the three options, reassigned on every showBottomView call. clickListener
	 * toggles them, so it relies on a popup having been shown first.
	 */
	public ImageView mImage01;
	public ImageView mImage02;
	public ImageView mImage03;
	
	/*******************************************************************************
	 * variable for local
	 *******************************************************************************/
	private PopupWindow bottomPopupWindow = null;
	private Handler handler;
	public BottomView() {
		super();
	}
	/**
	 * contextItem and descItem each need at least three entries, read at indexes 0 to 2. curItem
	 * is 0-based; values outside 0 to 2 leave the marks as the layout defines them.
	 */
	public void showBottomView(View v,String [] contextItem,int curItem,final Handler handler1,String [] descItem) {
		this.handler=handler1;
		
		View bottomView = LayoutInflater.from(v.getContext()).inflate(
				R.layout.bottom_activity, null);
		
		LinearLayout item_01Lay=(LinearLayout) bottomView.findViewById(R.id.bottom_item1);
		LinearLayout item_02Lay=(LinearLayout) bottomView.findViewById(R.id.bottom_item2);
		LinearLayout item_03Lay=(LinearLayout) bottomView.findViewById(R.id.bottom_item3);
		item_01Lay.setOnClickListener(clickListener);
		item_02Lay.setOnClickListener(clickListener);
		item_03Lay.setOnClickListener(clickListener);
		
		mImage01=(ImageView) bottomView.findViewById(R.id.bottom_img1);
		mImage02=(ImageView) bottomView.findViewById(R.id.bottom_img2);
		mImage03=(ImageView) bottomView.findViewById(R.id.bottom_img3);
		
		TextView text01=(TextView) bottomView.findViewById(R.id.bottom_text1);
		TextView text02=(TextView) bottomView.findViewById(R.id.bottom_text2);
		TextView text03=(TextView) bottomView.findViewById(R.id.bottom_text3);

		text01.setText(contextItem[0]);
		text02.setText(contextItem[1]);
		text03.setText(contextItem[2]);

		TextView desc01=(TextView) bottomView.findViewById(R.id.bottom_desc1);
		TextView desc02=(TextView) bottomView.findViewById(R.id.bottom_desc2);
		TextView desc03=(TextView) bottomView.findViewById(R.id.bottom_desc3);
		desc01.setText(descItem[0]);
		desc02.setText(descItem[1]);
		desc03.setText(descItem[2]);
		
		switch(curItem){
			case 0:
				mImage01.setVisibility(View.VISIBLE);
				mImage02.setVisibility(View.INVISIBLE);
				mImage03.setVisibility(View.INVISIBLE);
			break;
			case 1:
				mImage01.setVisibility(View.INVISIBLE);
				mImage02.setVisibility(View.VISIBLE);
				mImage03.setVisibility(View.INVISIBLE);
			break;
			case 2:
				mImage01.setVisibility(View.INVISIBLE);
				mImage02.setVisibility(View.INVISIBLE);
				mImage03.setVisibility(View.VISIBLE);
			break;
			default:break;
		}
		
		
		Button cancelBtn = (Button) bottomView
				.findViewById(R.id.cancel_bottom_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeShareWindow();
			}
		});
		// Taps on the popup's background close it, just as the cancel button does.
		bottomView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeShareWindow();
			}
		});
		// Matches the parent in both directions, so the popup covers the whole screen, and is
		// focusable so it takes input while shown.
		bottomPopupWindow = new PopupWindow(bottomView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		bottomPopupWindow.setFocusable(true);
		bottomPopupWindow.setOutsideTouchable(true);
		bottomPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		bottomPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
	}

	/*******************************************************************************
	 * Function : 关闭窗口
	 *******************************************************************************/
	private void closeShareWindow() {
		if (bottomPopupWindow != null) {
			bottomPopupWindow.dismiss();
		}
	}
	
	public View.OnClickListener clickListener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			// Message codes are 1-based while curItem is 0-based: tapping the first option sends
			// 1, the second 2 and the third 3, and any other view sends 0. For example, a popup
			// opened with curItem 0 reports 1 when its first option is tapped.
			int valuse=0;
			switch(v.getId()){
			case R.id.bottom_item1:
				mImage01.setVisibility(View.VISIBLE);
				mImage02.setVisibility(View.INVISIBLE);
				mImage03.setVisibility(View.INVISIBLE);
				valuse=1;
				break;
			case R.id.bottom_item2:
				mImage01.setVisibility(View.INVISIBLE);
				mImage02.setVisibility(View.VISIBLE);
				mImage03.setVisibility(View.INVISIBLE);
				valuse=2;
				break;
			case R.id.bottom_item3:
				mImage01.setVisibility(View.INVISIBLE);
				mImage02.setVisibility(View.INVISIBLE);
				mImage03.setVisibility(View.VISIBLE);
				valuse=3;
				break;
			default:break;
			}
			
			handler.sendEmptyMessage(valuse);
			// Closing waits 500 ms after the message is sent, so the moved mark stays on screen
			// for that time. The new Handler posts to the thread that handled the click.
			Handler m_Handler = new Handler();
			m_Handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					closeShareWindow();
				}
			}, 500L);
		}
	
	};

}
