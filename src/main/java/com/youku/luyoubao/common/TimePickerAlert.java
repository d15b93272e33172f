/*
 * Shows a full-screen 24-hour time picker popup with a title and an OK button. OK reports the
 * chosen hour and minute to the caller's OnTimeChangedListener, then closes the popup. The
 * inflated view and its widgets live in static fields shared by both show overloads and by
 * closeShareWindow. They are reused while the caller's context stays the same. One overload opens
 * at the current time, the other at a given hour and minute.
 */
package com.youku.luyoubao.common;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.youku.assistant.R;

import java.util.Calendar;

public class TimePickerAlert {

	/**
	 * Holding the view in a static field also holds the Context it was inflated with.
	 */
	private static View view = null;
	private static TimePicker timePick = null;
	private static TextView titleTxt = null;
	private static Button okbtn = null;

	/**
	 * Replaced by each show call. closeShareWindow dismisses whichever window is stored here when
	 * its delayed task runs.
	 */
	private static PopupWindow popupWindow = null;

	private TimePickerAlert() {

	}

	public static void show(View parents, String title,
			final TimePicker.OnTimeChangedListener listener) {

		// The view is built only on the first call. Later calls reuse the same widgets and refresh
		// only the title, the time and the OK listener, unless the caller's context has changed.
		if (view == null || view.getContext() != parents.getContext()) {
			view = LayoutInflater.from(parents.getContext()).inflate(
					R.layout.time_pick, null);

			timePick = (TimePicker) view.findViewById(R.id.timePicker1);

			titleTxt = (TextView) view.findViewById(R.id.time_picker_title);
			okbtn = (Button) view.findViewById(R.id.time_picker_okbtn);

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					closeShareWindow();
				}
			});
			timePick.setIs24HourView(true);
		}

		titleTxt.setText(title);

		// Presets the picker to the current time; at 14:05 it opens on hour 14 and minute 5
		// because the picker is in 24-hour mode.
		Calendar c = Calendar.getInstance();
		timePick.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
		timePick.setCurrentMinute(c.get(Calendar.MINUTE));

		// Set again on every call so that OK reports to this call's listener rather than to one
		// captured by an earlier call.
		okbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener fires only from OK; a tap on the backdrop closes the popup without
				// calling it.
				listener.onTimeChanged(timePick, timePick.getCurrentHour(),
						timePick.getCurrentMinute());

				closeShareWindow();
			}
		});

		// Each call wraps the cached view in a new full-screen, focusable PopupWindow. The empty
		// background drawable lets outside touches and the back key dismiss it.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(parents, Gravity.CENTER, 0, 0);
	}

	/**
	 * Same flow as the other overload, but the picker starts at the supplied hour and minute
	 * instead of the current time.
	 */
	public static void show(View parents, String title,
			final TimePicker.OnTimeChangedListener listener, int hour, int miniute) {
		if (view == null || view.getContext() != parents.getContext()) {
			view = LayoutInflater.from(parents.getContext()).inflate(
					R.layout.time_pick, null);

			timePick = (TimePicker) view.findViewById(R.id.timePicker1);

			titleTxt = (TextView) view.findViewById(R.id.time_picker_title);
			okbtn = (Button) view.findViewById(R.id.time_picker_okbtn);

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					closeShareWindow();
				}
			});
			timePick.setIs24HourView(true);
		}

		titleTxt.setText(title);

		Button okbtn = (Button) view.findViewById(R.id.time_picker_okbtn);
		okbtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onTimeChanged(timePick, timePick.getCurrentHour(),
						timePick.getCurrentMinute());

				closeShareWindow();
			}
		});

		// Applied after the widgets are refreshed, so the given time replaces whatever the reused
		// picker last showed.
		timePick.setCurrentHour(hour);
		timePick.setCurrentMinute(miniute);

		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAtLocation(parents, Gravity.CENTER, 0, 0);
	}

	private static void closeShareWindow() {
		if (popupWindow != null) {
			// Dismissal is delayed 150 ms on a Handler bound to the calling thread. The null check
			// only matters if close runs before any show call.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					popupWindow.dismiss();
				}
			}, 150);
		}

	}

}
