/*
 * Dialog built on BaseDialog whose constructor picks the layout: the one-argument form shows a
 * text message and the two-argument form shows an image.
 */
package ahhf.aoyuan.weather.dialog;

import ahhf.aoyuan.weather.R;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

public class AlertDialog extends BaseDialog {

	private TextView tv_alert_message;
	private ImageView iv_qrcode;
	public  AlertDialog(Context context) {
		super(context);
		setDialogContentView(R.layout.common_alert_dialog);
		tv_alert_message=(TextView) findViewById(R.id.tv_alert_message);
	}
	/**
	 * Only iv_qrcode is bound here, so setMessage must not be called on a dialog built this way;
	 * in the same way, the one-argument form leaves iv_qrcode null for setImageView.
	 */
	public AlertDialog(Context context, int theme) {
		super(context);
		setDialogContentView(R.layout.common_image_dialog);
		iv_qrcode=(ImageView) findViewById(R.id.iv_qrcode);
	}
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
	}
	@Override
	public void setMessage(CharSequence message) {
		super.setMessage(message);
		tv_alert_message.setText(message);
	}
	public void setImageView(Bitmap bitmap) {
		iv_qrcode.setImageBitmap(bitmap);
	}
	/**
	 * Sets both BaseDialog buttons in one call, the first and then the second.
	 */
	public void setButton(CharSequence btn_name_1,DialogInterface.OnClickListener listener_1,CharSequence btn_name_2,DialogInterface.OnClickListener listener_2) {
		super.setButton1(btn_name_1, listener_1);
		super.setButton2(btn_name_2, listener_2);
	}
}
