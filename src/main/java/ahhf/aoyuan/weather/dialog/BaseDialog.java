/*
 * A dialog with a fixed frame: title, message line, a content area for a subclass layout, and two
 * optional buttons. The message and buttons start hidden and appear only once set. A button with
 * no listener just dismisses the dialog; otherwise its listener receives the dialog with
 * BUTTON_POSITIVE or BUTTON_NEGATIVE and must dismiss it itself.
 */
package ahhf.aoyuan.weather.dialog;

import ahhf.aoyuan.weather.R;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 通用对话框:标题、消息、自定义内容区和两个按钮
 */
public class BaseDialog extends Dialog implements View.OnClickListener {

	private TextView mHtvTitle;
	private TextView mHtvMessage;
	private FrameLayout mLayoutContent;
	private Button mBtnButton1;
	private Button mBtnButton2;
	private DialogInterface.OnClickListener mOnClickListener1;
	private DialogInterface.OnClickListener mOnClickListener2;

	public BaseDialog(Context context) {
		super(context, R.style.common_alert_dialog_theme);
		setContentView(R.layout.common_base_dialog);
		mHtvTitle = (TextView) findViewById(R.id.dialog_generic_htv_title);
		mHtvMessage = (TextView) findViewById(R.id.dialog_generic_htv_message);
		mLayoutContent = (FrameLayout) findViewById(R.id.dialog_generic_layout_content);
		mBtnButton1 = (Button) findViewById(R.id.dialog_generic_btn_button1);
		mBtnButton2 = (Button) findViewById(R.id.dialog_generic_btn_button2);
		mHtvMessage.setVisibility(View.GONE);
		mBtnButton1.setVisibility(View.GONE);
		mBtnButton2.setVisibility(View.GONE);
		mBtnButton1.setOnClickListener(this);
		mBtnButton2.setOnClickListener(this);
	}

	/**
	 * 把布局填入内容区
	 */
	public void setDialogContentView(int layout) {
		// Clearing first makes a repeated call replace the content rather than stack layouts.
		mLayoutContent.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layout, mLayoutContent, true);
	}

	@Override
	public void setTitle(CharSequence title) {
		mHtvTitle.setText(title);
	}

	/**
	 * Call order matters: calling setMessage before setDialogContentView leaves the message line
	 * visible above the content.
	 */
	public void setMessage(CharSequence message) {
		mHtvMessage.setText(message);
		// 内容区已有布局时由它显示消息(如AlertDialog),消息行不再重复显示
		mHtvMessage.setVisibility(mLayoutContent.getChildCount() == 0 ? View.VISIBLE : View.GONE);
	}

	public void setButton1(CharSequence text, DialogInterface.OnClickListener listener) {
		mBtnButton1.setText(text);
		mBtnButton1.setVisibility(View.VISIBLE);
		// A null listener makes this button simply dismiss the dialog.
		mOnClickListener1 = listener;
	}

	public void setButton2(CharSequence text, DialogInterface.OnClickListener listener) {
		mBtnButton2.setText(text);
		mBtnButton2.setVisibility(View.VISIBLE);
		mOnClickListener2 = listener;
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnButton1) {
			if (mOnClickListener1 != null) {
				// The dialog is not dismissed automatically when a listener is set.
				mOnClickListener1.onClick(this, DialogInterface.BUTTON_POSITIVE);
			} else {
				dismiss();
			}
		} else if (v == mBtnButton2) {
			if (mOnClickListener2 != null) {
				mOnClickListener2.onClick(this, DialogInterface.BUTTON_NEGATIVE);
			} else {
				dismiss();
			}
		}
	}
}
