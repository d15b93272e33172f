/*
 * Shows three selectable rows for the router's transmit strength mode and sends the chosen mode to
 * the current device. onCreateView reads the stored mode from the shared WifiInfo instance into
 * mSignalValue and marks the matching row with the pressed check icon. clickListener then repaints
 * the three icons and, when the choice differs from mSignalValue, sends a router.set.wifistatus
 * request whose reply goes to handler. mSignalValue is the state shared between the first render
 * and later clicks, so onCreateView runs before any click is compared against it.
 */
package com.youku.assistant.router.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.youku.assistant.R;
import com.youku.assistant.base.Configs;
import com.youku.assistant.common.Alert;
import com.youku.assistant.network.NetWorkService;
import com.youku.assistant.network.Parameter;
import com.youku.assistant.router.bean.WifiInfo;
import com.youku.assistant.view.BaseFragment;

public class SignalFragment extends BaseFragment {
	/**
	 * Check icons for the three rows. After a recognised mode is applied, the row for that mode
	 * shows pic_checked_px_pre and the other two show pic_checked_px.
	 */
	private ImageView greenRadio, standardRadio, wallRadio ;
	/**
	 * Clickable rows whose ids decide the mode a click selects: signal_item1 gives 0, signal_item2
	 * gives 1 and signal_item3 gives 2.
	 */
	private RelativeLayout mSignalItem01, mSignalItem02, mSignalItem03 ;
	private RadioGroup mRadioGroup ;
	/**
	 * Mode currently shown and last sent. It starts at 0, so with no stored mode the first row is
	 * marked and clicking it sends nothing.
	 */
	private int mSignalValue = 0;
	/**
	 * Receives the network reply and, whatever msg.what is, only dismisses the progress indicator
	 * opened by Alert.sendTask; the reply content is not read.
	 */
	private Handler handler = new Handler(){
    	public void handleMessage(Message msg) {
    		Alert.hideProcess();
    		switch (msg.what) {
			case 0:
				break;
			default:
				break;
			}   		
    	};
    };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View mRoot = inflater.inflate(R.layout.signal_layout, null, false);
		greenRadio = (ImageView) mRoot.findViewById(R.id.green_model);
		standardRadio = (ImageView) mRoot.findViewById(R.id.standard_model);
		wallRadio = (ImageView) mRoot.findViewById(R.id.wall_model);
		
		mSignalItem01 = (RelativeLayout) mRoot.findViewById(R.id.signal_item1);
		mSignalItem02 = (RelativeLayout) mRoot.findViewById(R.id.signal_item2);
		mSignalItem03 = (RelativeLayout) mRoot.findViewById(R.id.signal_item3);
		
		// All three rows share one listener, which tells them apart by view id.
		mSignalItem01.setOnClickListener(clickListener);
		mSignalItem02.setOnClickListener(clickListener);
		mSignalItem03.setOnClickListener(clickListener);
		
		// When no mode is stored, mSignalValue keeps its current value, which is 0 on a new
		// fragment.
		if(WifiInfo.getInstance().getStrengthMode() != null){
			
			// The stored string must be a decimal integer; for example "2" becomes 2 and marks the
			// third row.
			mSignalValue = Integer.parseInt(WifiInfo.getInstance().getStrengthMode());
		}
		
		// Values other than 0, 1 or 2 match no case and leave the icons as the layout defines
		// them.
		switch(mSignalValue){
		case 0:
			greenRadio.setImageDrawable(getResources().getDrawable(R.drawable.pic_checked_px_pre));
			standardRadio.setImageDrawable(getResources().getDrawable(R.drawable.pic_checked_px));
			wallRadio.setImageDrawable(getResources().getDrawable(R.drawable.pic_checked_px));
			break;
		case 1:
			greenRadio.setImageDrawable(getResources().getDrawable(R.drawable.pic_checked_px));
			standardRadio.setImageDrawable(getResources().getDrawable(R.drawable.pic_checked_px_pre));
			wallRadio.setImageDrawable(getResources().getDrawable(R.drawable.pic_checked_px));
			break;
		case 2:
			greenRadio.setImageDrawable(getResources().getDrawable(R.drawable.pic_checked_px));
			standardRadio.setImageDrawable(getResources().getDrawable(R.drawable.pic_checked_px));
			wallRadio.setImageDrawable(getResources().getDrawable(R.drawable.pic_checked_px_pre));
			break;
		}
		
		return mRoot;
	}
	
	
	/**
	 * Repaints the icons at once, before any reply arrives, so the screen shows the choice while
	 * the request is pending.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v){
			int nSignalValue = 0 ;
			switch(v.getId()){
			case R.id.signal_item1:
				greenRadio.setImageDrawable(getResources().getDrawable(R.drawable.pic_checked_px_pre));
				standardRadio.setImageDrawable(getResources().getDrawable(R.drawable.pic_checked_px));
				wallRadio.setImageDrawable(getResources().getDrawable(R.drawable.pic_checked_px));
				nSignalValue = 0 ;
				break;
			case R.id.signal_item2:
				greenRadio.setImageDrawable(getResources().getDrawable(R.drawable.pic_checked_px));
				standardRadio.setImageDrawable(getResources().getDrawable(R.drawable.pic_checked_px_pre));
				wallRadio.setImageDrawable(getResources().getDrawable(R.drawable.pic_checked_px));
				nSignalValue = 1 ;
				break;
			case R.id.signal_item3:
				greenRadio.setImageDrawable(getResources().getDrawable(R.drawable.pic_checked_px));
				standardRadio.setImageDrawable(getResources().getDrawable(R.drawable.pic_checked_px));
				wallRadio.setImageDrawable(getResources().getDrawable(R.drawable.pic_checked_px_pre));
				nSignalValue = 2 ;
				break;
			}
			// mSignalValue holds the last value sent, so clicking the row that is already selected
			// sends nothing. The request also passes wifistatus "none" together with the
			// new txpstatus.
			if(nSignalValue != mSignalValue){
                // 设置值 传送消息
				NetWorkService.getInstance().send(Configs.sCurrentDevice, "router.set.wifistatus", handler, new Parameter("wifistatus", "none"), new Parameter("txpstatus", nSignalValue));
				
				// Opens the progress indicator that handler hides when the reply arrives.
				// mSignalValue is updated when the request is sent, not from the reply's outcome.
				Alert.sendTask(getActivity());
				mSignalValue = nSignalValue ;
			}
		}
	};
	

}
