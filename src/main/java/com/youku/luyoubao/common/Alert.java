/*
 * Static helpers for the app's dialogs. The sendTask overloads show a LoadingDialogFragment and
 * remember it in a static field, which hideProcess later dismisses. The show variants inflate the
 * shared dialog_lay layout, fill its title and message, attach up to three buttons and return the
 * AlertDialog already on screen. Only one loading dialog is remembered, so each sendTask replaces
 * the reference and hideProcess reaches only the most recent one.
 */
package com.youku.luyoubao.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.youku.assistant.R;
import com.youku.luyoubao.view.LoadingDialogFragment;

/**
 * @name Alert
 * @description 基本对话框
 */
public class Alert {
    public static final String OK = "确定";
    public static final String CANCEL = "取消";
    /**
     * Holds the last loading dialog shown. It is only ever assigned, never cleared, so every later
     * hideProcess call acts on that same fragment.
     */
    private static LoadingDialogFragment loadingDialog;
    private static ProgressDialog mProgressDialog;

    private Alert() {
    }

    public static void sendTask(Activity ac) {
        loadingDialog = new LoadingDialogFragment();
        // Shown under the tag "loading"; the three-argument overload lets the caller choose
        // another tag.
        loadingDialog.show(ac.getFragmentManager(), "loading");
    }

    public static void sendTask(Activity ac, String msg) {
        loadingDialog = new LoadingDialogFragment(msg);
        loadingDialog.show(ac.getFragmentManager(), "loading");
    }

    public static void sendTask(Activity ac, String msg, String tag) {
        loadingDialog = new LoadingDialogFragment(msg);
        loadingDialog.show(ac.getFragmentManager(), tag);
    }

    public static void hideProcess() {
        // A plain dismiss is used only while the fragment is resumed and its dialog is showing.
        // Otherwise, for example after the activity has saved its state, dismissAllowingStateLoss
        // is used so that the dismissal does not throw.
        if (loadingDialog != null && loadingDialog.getDialog() != null && loadingDialog.getDialog().isShowing() && loadingDialog.isResumed()) {
            loadingDialog.dismiss();
        } else if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    public static AlertDialog show(Context context, String title, String text) {
        View toastView=View.inflate(context, R.layout.dialog_lay,null);
        TextView titleMsg=(TextView)toastView.findViewById(R.id.title_msg);
        TextView message=(TextView)toastView.findViewById(R.id.dialog_msg);
        titleMsg.setText(title);
        message.setText(text);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(toastView);
        // Even with a null listener the button is still added, and clicking it simply closes the
        // dialog.
        builder.setNeutralButton("确定", null);
        return builder.show();
    }

    /**
     * flag is the positive button's label and onClickListener runs on click. The back key can
     * still cancel the dialog.
     */
    public static AlertDialog show(Context context, String title, String text, String flag, DialogInterface.OnClickListener onClickListener) {
        View toastView=View.inflate(context, R.layout.dialog_lay,null);
        TextView titleMsg=(TextView)toastView.findViewById(R.id.title_msg);
        TextView message=(TextView)toastView.findViewById(R.id.dialog_msg);
        titleMsg.setText(title);
        message.setText(text);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(toastView)
                .setPositiveButton(flag, onClickListener);
        return builder.show();
    }
    
    public static AlertDialog showNoDismiss(Context context, String title, String text, String flag, DialogInterface.OnClickListener onClickListener) {
        View toastView=View.inflate(context, R.layout.dialog_lay,null);
        TextView titleMsg=(TextView)toastView.findViewById(R.id.title_msg);
        TextView message=(TextView)toastView.findViewById(R.id.dialog_msg);
        titleMsg.setText(title);
        message.setText(text);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(toastView)
                .setPositiveButton(flag, onClickListener).setCancelable(false);
        return builder.show();
    }
    
    
    public static AlertDialog show(Context context, String title, String text, String flag, DialogInterface.OnClickListener onClickListener, DialogInterface.OnKeyListener keylistener) {
        View toastView=View.inflate(context, R.layout.dialog_lay,null);
        TextView titleMsg=(TextView)toastView.findViewById(R.id.title_msg);
        TextView message=(TextView)toastView.findViewById(R.id.dialog_msg);
        titleMsg.setText(title);
        message.setText(text);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(toastView)
                .setPositiveButton(flag, onClickListener);
        // The key listener receives key events while the dialog has focus, so it can consume back
        // presses or other keys.
        builder.setOnKeyListener(keylistener);
        return builder.show();
    }

    public static AlertDialog show(Context context, String title, String text, String flag1, DialogInterface.OnClickListener onClickListener1,
                                   String flag2, DialogInterface.OnClickListener onClickListener2) {
        View toastView=View.inflate(context, R.layout.dialog_lay,null);
        TextView titleMsg=(TextView)toastView.findViewById(R.id.title_msg);
        TextView message=(TextView)toastView.findViewById(R.id.dialog_msg);
        titleMsg.setText(title);
        message.setText(text);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(toastView);
        // flag1 fills the negative slot and flag2 the positive slot. Their on-screen order follows
        // the platform's button layout, not the order of the arguments.
        builder.setNegativeButton(flag1, onClickListener1);
        builder.setPositiveButton(flag2, onClickListener2);
        return builder.show();
    }

    public static AlertDialog show(Context context, String title, String text, String flag1, DialogInterface.OnClickListener onClickListener1,
                                   String flag2, DialogInterface.OnClickListener onClickListener2,
                                   String flag3, DialogInterface.OnClickListener onClickListener3) {
        View toastView=View.inflate(context, R.layout.dialog_lay,null);
        TextView titleMsg=(TextView)toastView.findViewById(R.id.title_msg);
        TextView message=(TextView)toastView.findViewById(R.id.dialog_msg);
        titleMsg.setText(title);
        message.setText(text);
        // 创建一个AlertDialog.Builder对象
        // 设置对象属性
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(toastView);
        // The three buttons map in argument order to the negative, neutral and positive slots.
        builder.setNegativeButton(flag1, onClickListener1);
        builder.setNeutralButton(flag2,onClickListener2);
        builder.setPositiveButton(flag3, onClickListener3);
        // 返回创建的Dialog
        return builder.show();
    }

    public static AlertDialog showKeyListener(Context context, String title, String text, String flag1,
                                              DialogInterface.OnClickListener onClickListener1,
                                              String flag2, DialogInterface.OnClickListener onClickListener2) {
        View toastView=View.inflate(context, R.layout.dialog_lay,null);
        TextView titleMsg=(TextView)toastView.findViewById(R.id.title_msg);
        TextView message=(TextView)toastView.findViewById(R.id.dialog_msg);
        titleMsg.setText(title);
        message.setText(text);
        // 创建一个AlertDialog.Builder对象
        // 设置对象属性
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(toastView);
        builder.setNegativeButton(flag1, onClickListener1);
        builder.setPositiveButton(flag2, onClickListener2);
        // Not cancellable, and the listener below returns true for back events with repeat count
        // 0, consuming them. As a result only the two buttons close this dialog.
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // 拦截首次按下的返回键
                return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
            }
        });
        // 返回创建的Dialog
        return builder.show();
    }
}
