/*
 * Shows a full-screen popup that lists channel choices and reports the tapped row to a caller's
 * Handler as a Message, whose arg1 carries the band type given to the constructor. Tapping a row
 * sends the message and closes the popup 500 ms later. The cancel button or a tap on the
 * background closes it at once.
 */
package com.youku.luyoubao.wifianalyze;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.youku.assistant.R;

public class ChannelListView {

	private PopupWindow bottomPopupWindow = null;

	public Handler mHandler;
	/**
	 * Band selector, copied into each Message's arg1. The value 5 makes row taps send the parsed
	 * channel number instead of the row index. It stays 0 with the no-argument constructor.
	 */
	private int type5GOr24G = 0;

	public ChannelListView() {
	}

	public ChannelListView(int type5GOr24G) {
		this.type5GOr24G = type5GOr24G;
	}
	
	public  void showBottomView(final View parent, final String[] contextItem, int curItem, Handler 
			handler , String[] descItem , String select) {
		this.mHandler = handler;
		View bottomView = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_list_lay, null);
		ListView bottomListView = (ListView) (bottomView.findViewById(R.id.bottom_list));
		ChannelListAdapter adapter = new ChannelListAdapter(parent.getContext(), contextItem, bottomListView, curItem);
		bottomListView.setAdapter(adapter);
		bottomListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int valuse = position;
				Message message = mHandler.obtainMessage();
				// In 5G mode, row 0 sends its index, and row 6 sends nothing and leaves the popup
				// open. Any other row sends its label parsed as an int: a label "44" gives what =
				// 44, and a non-numeric label throws NumberFormatException.
				if (type5GOr24G == 5 && valuse > 0) {
					if (valuse == 6 ) {
						return ;
					}
					message.what = Integer.parseInt(contextItem[valuse]);
				} else {
					message.what = valuse;
				}
				message.arg1 = type5GOr24G;
				mHandler.sendMessage(message);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						closeShareWindow();
					}
				}, 500);

			}
		});

		Button cancel = (Button) bottomView.findViewById(R.id.cancel_bottom_btn);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeShareWindow();
			}
		});

		bottomView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closeShareWindow();
			}
		});

		// The popup fills the screen, so the root view's click listener acts as the tap-outside
		// area that closes it.
		bottomPopupWindow = new PopupWindow(bottomView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

		bottomPopupWindow.setFocusable(true);
		bottomPopupWindow.setOutsideTouchable(true);
		bottomPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		bottomPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	private void closeShareWindow() {
		if (bottomPopupWindow != null) {
			bottomPopupWindow.dismiss();
		}
	}
}
