/*
 * Shows a borderless, non-dimming loading dialog with a message and an endlessly spinning image,
 * and tells an optional listener when the user backs out. onCreateView configures the dialog
 * window, sets the text and starts the rotation, and onDestroyView stops it. The message is set
 * only through the constructor, so a fragment rebuilt with the no-argument constructor shows the
 * default text.
 */
package com.youku.luyoubao.view;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.assistant.R;

@SuppressLint({ "ValidFragment", "ValidFragment" })
public class LoadingDialogFragment extends DialogFragment {
	private ImageView imageViewLower;
	private onkeydownListener listener;
	private ObjectAnimator objAnim;
	private String msg="加载中...";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Dialog dialog=getDialog();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
		// Clearing dim and blur keeps the screen behind visible. Outside touches do not cancel,
		// which leaves the back key, handled below, as the way out.
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back notifies the listener, if one is set, before dismissing. Returning true
				// consumes the key so the default cancel does not also run.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if(listener!=null)
					listener.onkedown();
					dialog.dismiss();
					return true;
				} else {
					return false;
				}
			}
		});
		View view=inflater.inflate(R.layout.dialog_loading, null);
		TextView texiView=(TextView)view.findViewById(R.id.loading_message);
		texiView.setText(msg);
		imageViewLower=(ImageView)view.findViewById(R.id.loading_lower);
		// One turn every 1600 ms with a linear interpolator gives constant speed, and ending at
		// 359 rather than 360 avoids showing the same angle twice at each restart.
		objAnim=ObjectAnimator.ofFloat(imageViewLower, "rotation", 0f, 359f).setDuration(1600);
		objAnim.setRepeatCount(ObjectAnimator.INFINITE);
		LinearInterpolator lin=new LinearInterpolator();
		objAnim.setInterpolator(lin);
		objAnim.start();
		return view;
	}
	public LoadingDialogFragment(){

	}
	public LoadingDialogFragment(String message){
		this.msg = message==null || "".equals(message)?"加载中...":message;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The animator repeats forever, so it is cancelled when the view is torn down.
		if(objAnim!=null){
			objAnim.cancel();
		}
	}
	
	public interface onkeydownListener{
		public void onkedown();
	}
	public void setListener(onkeydownListener listener) {
		this.listener = listener;
	}
}
