/*
 * Shows a full-screen popup that holds a list of labels. Choosing a row sends that row's position
 * to the caller's Handler as an empty message, then closes the popup after a short delay. The
 * cancel button or a tap on the backdrop closes it at once and sends nothing.
 */
package com.youku.luyoubao.common;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.youku.assistant.R;

public class BottomListView {
	/**
	 * Replaced on every showBottomView call, and the row click listener reads this field when the
	 * click happens, so a click is always reported to the most recently supplied handler.
	 */
	public Handler mHandler;
	/**
	 * Null until the first showBottomView call, which is why closeShareWindow checks it before
	 * dismissing.
	 */
	private PopupWindow bottomPopupWindow = null;

	public void showBottomView(View parents, String[] contextItem, int curItem,
			Handler handler, String[] descItem, String select) {

		mHandler = handler;

		View view = LayoutInflater.from(parents.getContext()).inflate(
				R.layout.bottom_list_lay, null);

		final ListView nList = (ListView) view.findViewById(R.id.new_bottom_list);

		BottomListAdapter nAdapter = new BottomListAdapter(
				parents.getContext(), contextItem, nList, curItem);
		nList.setAdapter(nAdapter);

		nList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final int valuse = position;
				// The message's what field is the clicked position, so tapping the third row sends
				// what = 2, which indexes contextItem.
				mHandler.sendEmptyMessage(valuse);
				// The 500 ms delay keeps the popup on screen briefly after a choice. This Handler
				// is bound to the looper of the thread running the click callback.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						closeShareWindow();
					}
				}, 500);
			}
		});

		Button cancle_btn = (Button) view.findViewById(R.id.cancel_bottom_btn);
		cancle_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeShareWindow();

			}
		});

		// The root view receives only clicks that the list and the button do not consume, so
		// tapping the backdrop closes the popup without sending a message.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeShareWindow();
			}
		});

		// MATCH_PARENT in both directions makes the root view cover the screen so it can catch
		// backdrop taps. The non-null background drawable lets outside touches and the back key
		// dismiss the window on older platform versions.
		bottomPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		bottomPopupWindow.setFocusable(true);
		bottomPopupWindow.setOutsideTouchable(true);
		bottomPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		bottomPopupWindow.showAtLocation(parents, Gravity.CENTER, 0, 0);

	}

	private void closeShareWindow() {
		if (bottomPopupWindow != null) {
			bottomPopupWindow.dismiss();
		}

	}
}
