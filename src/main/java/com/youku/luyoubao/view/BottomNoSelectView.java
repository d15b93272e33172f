/*
 * Builds a full-screen popup with two text rows (the middle row is hidden) and a cancel button,
 * and reports the tapped row to a caller's Handler. showBottomView inflates the layout, fills the
 * texts, wires each row to the shared clickListener and shows the popup. The handler and popup are
 * kept in fields because clickListener and closeShareWindow read them later. A tapped row sends a
 * message and closes the popup 200 ms later; cancel or a backdrop tap closes it with no message.
 */
package com.youku.luyoubao.view;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.youku.assistant.R;

/**
 *  三个选项的无选项 按钮
 */
@SuppressLint("NewApi") public class BottomNoSelectView {
	
	private PopupWindow	bottomPopupWindow	= null;
	private Handler handler;
	
	/**
     * 显示底部选项弹窗
     * 
     * @param view
     * @param shareOptions
     * @param bottomHandler
     */
    public void showBottomView(View view,
            String[] shareOptions, Handler bottomHandler) {
    	
    	// Stored first because clickListener reads it, so showBottomView must run before any row
    	// can be tapped.
    	handler = bottomHandler;
    	
        LayoutInflater bottomInflater = LayoutInflater
                .from(view.getContext());
        View bottomView =
                bottomInflater.inflate(R.layout.bottom_noselect_activity,
                        null);
        
        LinearLayout item_01Lay = (LinearLayout) bottomView.findViewById(R.id.bottom_item1);
        LinearLayout item_02Lay = (LinearLayout) bottomView.findViewById(R.id.bottom_item2);
        LinearLayout item_03Lay = (LinearLayout) bottomView.findViewById(R.id.bottom_item3);
        
        // Row 2 is hidden but still gets the listener and text below. Row 1 gets the top-edge
        // selector and row 3 the bottom-edge selector, so the two visible rows look like one
        // group.
        item_02Lay.setVisibility(View.GONE); 
        
        item_01Lay.setBackground(view.getContext().getResources().getDrawable(R.drawable.bottom_up_item_selector));
        item_03Lay.setBackground(view.getContext().getResources().getDrawable(R.drawable.bottom_down_item_selector));
        item_01Lay.setOnClickListener(clickListener);
        item_02Lay.setOnClickListener(clickListener);
        item_03Lay.setOnClickListener(clickListener);
        
        //底部文字
        TextView text01 = (TextView) bottomView.findViewById(R.id.bottom_text1);
        TextView text02 = (TextView) bottomView.findViewById(R.id.bottom_text2);
        TextView text03 = (TextView) bottomView.findViewById(R.id.bottom_text3);
        // shareOptions needs at least three entries, and a null entry shows as an empty string:
        // {"A", null, "C"} leaves row 2 blank.
        text01.setText(shareOptions[0]==null?"":shareOptions[0]);
        text02.setText(shareOptions[1]==null?"":shareOptions[1]);
        text03.setText(shareOptions[2]==null?"":shareOptions[2]);
        
        //底部灰色文字
        TextView desc01 = (TextView) bottomView.findViewById(R.id.bottom_desc1);
        TextView desc02 = (TextView) bottomView.findViewById(R.id.bottom_desc2);
        TextView desc03 = (TextView) bottomView.findViewById(R.id.bottom_desc3);
        desc01.setVisibility(View.GONE);
        desc02.setVisibility(View.GONE);
        desc03.setVisibility(View.GONE);
        
        Button cancelBtn =
                (Button) bottomView.findViewById(R.id.cancel_bottom_btn);
        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                closeShareWindow();
            }
        });

        // A tap on the root outside any row closes the popup. Rows handle their own clicks, so
        // choosing a row does not reach this listener.
        bottomView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            	closeShareWindow();
            }
        });

        bottomPopupWindow =
                new PopupWindow(bottomView, LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT, true);
        bottomPopupWindow.setFocusable(true);
        bottomPopupWindow.setOutsideTouchable(true);
        // The background drawable lets the focusable full-screen popup respond to outside touches
        // and the back key.
        bottomPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        bottomPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

    }
    
    /**
     *  点击事件监听
     */
    public OnClickListener clickListener = new OnClickListener() {
    	@Override
    	public void onClick(View view) {
    		// Maps the tapped row to msg.what 1, 2 or 3, and any other id leaves 0. arg1 is always
    		// 18 for messages from this popup. Tapping bottom_item3 sends what=3, arg1=18.
    		int valuse = 0;
    		
    		switch (view.getId()) {
    		case R.id.bottom_item1:
    			valuse = 1;
    			break;
    		case R.id.bottom_item2:
    			valuse = 2;
    			break;
    		case R.id.bottom_item3:
    			valuse = 3;
    			break;
    		default:
    			break;
    		}
    		
    		Message msg = handler.obtainMessage();
    		msg.arg1 = 18;
    		msg.what = valuse;
    		handler.sendMessage(msg);
    		
    		// The close is posted on a Handler bound to the clicking thread's looper, 200 ms after
    		// the message is sent.
    		new Handler().postDelayed(new Runnable() {
    			@Override
    			public void run() {
    				closeShareWindow();
    			}
    		}, 200);
    	}
    };
    
    private void closeShareWindow() {
        // Null until showBottomView has run, in which case nothing happens.
        if (bottomPopupWindow != null)
            bottomPopupWindow.dismiss();
    }

}
