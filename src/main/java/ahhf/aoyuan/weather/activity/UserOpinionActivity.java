/*
 * Collects feedback text, contact and name, and posts them to the suggest endpoint through
 * HttpServer.myPostHttpServer. initUI binds the fields and prefills the name when a user is logged
 * in. The submit click builds a ParamWeather from the fields and a Handler for the reply, and
 * sends the request only when validate passes. A reply with what 1 shows success and closes the
 * screen; any other value shows a failure toast.
 */
package ahhf.aoyuan.weather.activity;

import ahhf.aoyuan.weather.R;
import ahhf.aoyuan.weather.config.AppContext;
import ahhf.aoyuan.weather.entity.ParamWeather;
import ahhf.aoyuan.weather.plugin.HttpServer;
import ahhf.aoyuan.weather.util.L;
import ahhf.aoyuan.weather.util.StrKit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class UserOpinionActivity extends Activity implements View.OnClickListener {

	private TextView title_center_text;

	private ImageView title_left_black;

	private Button submitBtn;

	private EditText content,contact,name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opinion_opinion);
		
		initUI();
	}

	protected void initUI() {
		title_left_black = (ImageView) findViewById(R.id.title_left_black);
		title_left_black.setVisibility(View.VISIBLE);
		title_center_text = (TextView) findViewById(R.id.title_center_text);
		title_center_text.setText("输入您的反馈");
		content = (EditText) findViewById(R.id.ndividual_editTxt);
		contact = (EditText) findViewById(R.id.ndivdual_phone_editText);
		name = (EditText) findViewById(R.id.ndivdual_name_editText);
		submitBtn = (Button) findViewById(R.id.ndivdual_submit_btn);
		// The prefilled nickname stays editable, and whatever the field holds at submit time is
		// what gets sent.
		if(AppContext.getInstance().isLogin)
			name.setText(AppContext.getInstance().user.getUsr_nickname());
		initClick();
	}

	private void initClick() {

		title_left_black.setOnClickListener(this);
		submitBtn.setOnClickListener(this);

	}

	/**
	 * Only the content is required; blank contact and name are accepted.
	 */
	private boolean validate(){
		boolean success = true;
		if(StrKit.isBlank(content.getText().toString())){
			Toast.makeText(this, "意见内容不能为空", Toast.LENGTH_SHORT).show();
			success =  false;
		}
		
		return success;
	}
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.title_left_black:
			finish();
			break;
		case R.id.ndivdual_submit_btn:
			ParamWeather info = new ParamWeather();
			// The user id is set only when logged in, so anonymous feedback goes out without one.
			if(AppContext.getInstance().isLogin)
				info.setId(AppContext.getInstance().user.getId()+"");
			info.setName(name.getText().toString());
			info.setContact(contact.getText().toString());
			info.setContent(content.getText().toString());
			L.d("TAG", contact.getText().toString());
			// Created on the main thread, so handleMessage runs there and can show toasts and
			// finish. It is built before validation, even when nothing will be sent.
			Handler hand = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						Toast.makeText(UserOpinionActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
						finish();
						break;
					default:
						Toast.makeText(UserOpinionActivity.this, "提交失败", Toast.LENGTH_SHORT).show();
						break;
					}
					super.handleMessage(msg);
				}
			};
			if(validate()){
				// When the content is blank, validate has already shown its toast and no request
				// is made.
				HttpServer.myPostHttpServer(this, "http://weather.example/version/suggest",info,"正在提交", hand);
			}
			
			break;
		default:
			break;
		}
	}
}
