/*
 * A BaseDialog whose content area holds a hint TextView and an EditText, exposed as public fields
 * for callers. setButton sets both buttons in one call. Because the content is set in the
 * constructor, setMessage on this dialog keeps the message line hidden.
 */
package ahhf.aoyuan.weather.dialog;

import ahhf.aoyuan.weather.R;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 带提示文字和输入框的对话框
 */
public class EditextDialog extends BaseDialog {

	public TextView hEditText;// 提示
	public EditText uEditText;// 输入

	public EditextDialog(Context context) {
		super(context);
		setDialogContentView(R.layout.common_edittext_layout);
		hEditText = (TextView) findViewById(R.id.et_hint_text);
		uEditText = (EditText) findViewById(R.id.et_user_text);
	}

	public void setButton(CharSequence name1, DialogInterface.OnClickListener listener1,
			CharSequence name2, DialogInterface.OnClickListener listener2) {
		setButton1(name1, listener1);
		setButton2(name2, listener2);
	}
}
