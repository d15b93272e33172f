/*
 * Shows a full-screen popup with up to three choices, each with a check mark, an optional grey
 * description and a caller Handler that learns which row was picked. showBottomView uses select to
 * pick the visible rows and their top and bottom edge backgrounds. It then fills the texts, marks
 * the preselected row and shows the popup, keeping the handler, popup and image fields for
 * clickListener. Tapping a row moves the check mark, sends an empty message whose what is the row
 * number, and closes the popup 200 ms later. Cancel or a backdrop tap closes it with no message.
 */
package com.youku.luyoubao.view;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.youku.assistant.R;

/**
 *  带选中标记的底部选项弹窗
 */
@SuppressLint("NewApi") public class BottomView {
	
	private PopupWindow	bottomPopupWindow	= null;
	private Handler handler;
	/**
	 * The three check-mark images are set by showBottomView and read by clickListener, so they are
	 * null until the popup has been shown.
	 */
	public ImageView mImage01;// 图片
	public ImageView mImage02;
	public ImageView mImage03;
	
	/**
     * 显示底部选项弹窗
     * 
     * @param view
     * @param context_item  底部文字item
     * @param curItem   默认被选中的item
     * @param bottomHandler
     * @param descItem 灰色描述文字
     * @param select 显示哪些选项
     */
    public void showBottomView(View view,
            String[] context_item, int curItem, Handler bottomHandler, String[] descItem, String select) {
    	
    	handler = bottomHandler;
    	
        LayoutInflater bottomInflater = LayoutInflater
                .from(view.getContext());
        View bottomView =
                bottomInflater.inflate(R.layout.bottom_activity,
                        null);
        
        LinearLayout item_01Lay = (LinearLayout) bottomView.findViewById(R.id.bottom_item1);
        LinearLayout item_02Lay = (LinearLayout) bottomView.findViewById(R.id.bottom_item2);
        LinearLayout item_03Lay = (LinearLayout) bottomView.findViewById(R.id.bottom_item3);
        
        //根据select 决定隐藏哪个选项，"-1"时全部显示
        if (select!=null && "0".equals(select)) {
        	// setBackground exists only from API 16, so older devices keep the layout backgrounds.
        	// The first visible row gets the top-edge selector and the last visible row gets the
        	// bottom-edge selector.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        		item_02Lay.setBackground(view.getContext().getResources().getDrawable(R.drawable.bottom_up_item_selector));
        		item_03Lay.setBackground(view.getContext().getResources().getDrawable(R.drawable.bottom_down_item_selector));
			}
        	item_01Lay.setVisibility(View.GONE);
            item_02Lay.setVisibility(View.VISIBLE);
    		item_03Lay.setVisibility(View.VISIBLE);
		} else if (select!=null && "1".equals(select)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				item_01Lay.setBackground(view.getContext().getResources().getDrawable(R.drawable.bottom_up_item_selector));
				item_03Lay.setBackground(view.getContext().getResources().getDrawable(R.drawable.bottom_down_item_selector));
			}
        	item_01Lay.setVisibility(View.VISIBLE);
            item_02Lay.setVisibility(View.GONE);
    		item_03Lay.setVisibility(View.VISIBLE);
		} else if (select!=null && "2".equals(select)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				item_01Lay.setBackground(view.getContext().getResources().getDrawable(R.drawable.bottom_up_item_selector));
				item_02Lay.setBackground(view.getContext().getResources().getDrawable(R.drawable.bottom_down_item_selector));
			}
        	item_01Lay.setVisibility(View.VISIBLE);
            item_02Lay.setVisibility(View.VISIBLE);
    		item_03Lay.setVisibility(View.GONE);
		} else if (select!=null && "-1".equals(select)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				// With all rows shown, only rows 1 and 3 get edge selectors, and row 2 keeps its
				// layout background as the middle row.
				item_01Lay.setBackground(view.getContext().getResources().getDrawable(R.drawable.bottom_up_item_selector));
				item_03Lay.setBackground(view.getContext().getResources().getDrawable(R.drawable.bottom_down_item_selector));
			}
        	item_01Lay.setVisibility(View.VISIBLE);
            item_02Lay.setVisibility(View.VISIBLE);
            item_03Lay.setVisibility(View.VISIBLE);
		}
        
        item_01Lay.setOnClickListener(clickListener);
        item_02Lay.setOnClickListener(clickListener);
        item_03Lay.setOnClickListener(clickListener);
        
        mImage01 = (ImageView) bottomView.findViewById(R.id.bottom_img1);
        mImage02 = (ImageView) bottomView.findViewById(R.id.bottom_img2);
        mImage03 = (ImageView) bottomView.findViewById(R.id.bottom_img3);
        
        TextView text01 = (TextView) bottomView.findViewById(R.id.bottom_text1);
        TextView text02 = (TextView) bottomView.findViewById(R.id.bottom_text2);
        TextView text03 = (TextView) bottomView.findViewById(R.id.bottom_text3);
        // context_item must hold at least three strings. Hidden rows still receive their text.
        text01.setText(context_item[0]);
        text02.setText(context_item[1]);
        text03.setText(context_item[2]);
        
        //底部灰色文字
        TextView desc01 = (TextView) bottomView.findViewById(R.id.bottom_desc1);
        TextView desc02 = (TextView) bottomView.findViewById(R.id.bottom_desc2);
        TextView desc03 = (TextView) bottomView.findViewById(R.id.bottom_desc3);
        // A non-null descItem also needs three entries, while null hides every grey line instead.
        if (descItem!=null) {
        	desc01.setText(descItem[0]);
            desc02.setText(descItem[1]);
            desc03.setText(descItem[2]);
		} else {
			desc01.setVisibility(View.GONE);
	        desc02.setVisibility(View.GONE);
	        desc03.setVisibility(View.GONE);
		}
        
        //通过curItem数字 确定哪条要选中
    	switch (curItem) {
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

		default:
			break;
		}
        
        
        Button cancelBtn =
                (Button) bottomView.findViewById(R.id.cancel_bottom_btn);
        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                closeShareWindow();
            }
        });

        // A tap on the root outside any row closes the popup. Rows handle their own clicks, so
        // choosing a row does not also trigger this.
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
    		// The check mark moves to the tapped row before it is reported, so it shows during the
    		// 200 ms before dismissal. what is 1, 2 or 3 for the rows and 0 for any other id.
    		int valuse = 0;
    		
    		switch (view.getId()) {
    		case R.id.bottom_item1:
    			mImage01.setVisibility(View.VISIBLE);
    	    	mImage02.setVisibility(View.INVISIBLE);
    	    	mImage03.setVisibility(View.INVISIBLE);
    	    	
    			valuse = 1;
    			break;
    		case R.id.bottom_item2:
    			mImage01.setVisibility(View.INVISIBLE);
    	    	mImage02.setVisibility(View.VISIBLE);
    	    	mImage03.setVisibility(View.INVISIBLE);
    	    	
    			valuse = 2;
    			break;
    		case R.id.bottom_item3:
    			mImage01.setVisibility(View.INVISIBLE);
    	    	mImage02.setVisibility(View.INVISIBLE);
    	    	mImage03.setVisibility(View.VISIBLE);
    	    	
    			valuse = 3;
    			break;
    		default:
    			break;
    		}
    		
    		handler.sendEmptyMessage(valuse);
    		
    		// The delayed close runs on a Handler bound to the looper of the thread handling the
    		// click.
    		new Handler().postDelayed(new Runnable() {
    			@Override
    			public void run() {
    				closeShareWindow();
    			}
    		}, 200);
    	}
    };
    
    private void closeShareWindow() {
        // Does nothing if showBottomView has not run.
        if (bottomPopupWindow != null)
            bottomPopupWindow.dismiss();
    }

}
