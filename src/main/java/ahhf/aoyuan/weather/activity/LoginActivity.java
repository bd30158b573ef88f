/*
 * Signs a user in with a name, a password and a user type chosen from three radio buttons, and can
 * open registration. onLogin checks the fields, then login posts them through HttpServer along
 * with a Handler created on the UI thread. The reply code in msg.what picks either success or one
 * of three error toasts. On success the returned JSON becomes the app-wide login state, the
 * phenomenon list is refreshed, and the activity finishes with RESULT_OK.
 */
package ahhf.aoyuan.weather.activity;

import ahhf.aoyuan.weather.R;
import ahhf.aoyuan.weather.config.AppContext;
import ahhf.aoyuan.weather.entity.ParamWeather;
import ahhf.aoyuan.weather.entity.UserInfo;
import ahhf.aoyuan.weather.plugin.HttpServer;
import ahhf.aoyuan.weather.util.L;
import ahhf.aoyuan.weather.util.StrKit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;

/**
 * 本类 :用户登录
 * 
 * @file : LoginActivity.java
 */
public class LoginActivity extends Activity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{

	private EditText uname;
	private EditText psw;
	private Button show;
	private RadioGroup user_type_radio;
	/**
	 * Starts as "1", matching the user_type_1 button checked in initUI.
	 */
	private String userType="1";
	private ImageView title_left_black;
	private TextView title_center_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initUI();
	}
	
	private void initUI(){
		title_left_black = (ImageView) findViewById(R.id.title_left_black);
		title_left_black.setVisibility(View.VISIBLE);
		title_center_text = (TextView) findViewById(R.id.title_center_text);
		title_center_text.setText("登录爱天气");
		uname = (EditText)findViewById(R.id.edit_username);
		psw = (EditText)findViewById(R.id.edit_psw);		
		show = (Button) findViewById(R.id.login_btn_show);
		user_type_radio = (RadioGroup) findViewById(R.id.user_type_radio);
		user_type_radio.setOnCheckedChangeListener(this);
		// Checked after the listener is registered, so onCheckedChanged also runs and sets
		// userType.
		user_type_radio.check(R.id.user_type_1);
		initClick();
	}

	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps each radio button to the type string sent to the server: button 1 to "1", button 2
		// to "2", button 3 to "3".
		switch (checkedId) {
		case R.id.user_type_1:
			userType = "1";
			group.check(R.id.user_type_1);
			break;
		case R.id.user_type_3:
			userType = "3";
			group.check(R.id.user_type_3);
			
			break;
		case R.id.user_type_2:
			userType = "2";
			group.check(R.id.user_type_2);
			break;

		default:
			break;
		}
	}

	private void initClick(){
		title_left_black.setOnClickListener(this);
		show.setOnClickListener(this);
	}
	
	/**
	 * True while the password is shown in plain text; it flips after every press of the show
	 * button.
	 */
	private boolean mbDisplayFlg = false;
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.login_btn_show://显示按钮
			if(!mbDisplayFlg){
				// Switching the transformation method shows or hides the characters, and the
				// button label then names the next action.
				psw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				show.setText("隐藏");
			}else{
				psw.setTransformationMethod(PasswordTransformationMethod.getInstance());
				show.setText("显示");
			}
			// Puts the cursor back at the end of the password after the transformation change.
			psw.setSelection(psw.getText().length());
			mbDisplayFlg = !mbDisplayFlg;
			break;
		case R.id.title_left_black://返回
			finish();
			break;
		default:
			break;
		}
	}
	
	
	
	
	public void onRegist(View view) {
		startActivity(new Intent(this, RegistActivity.class));
	}

	/**
	 * 登录
	 * @param view
	 */
	public void onLogin(View view) {
		String uname = this.uname.getText().toString();
		String psw = this.psw.getText().toString();
		// Checks run in order and only the first failure is shown; the request goes out only when
		// both fields are non-blank.
		if(StrKit.isBlank(uname)){
			Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
		}
		else if(StrKit.isBlank(psw)){
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		}else if(StrKit.notBlank(uname,psw)){
			L.d("TAG", "账号:"+uname);
				login(uname,psw);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private void login(String uname,String psw) {
		// Created on the UI thread that calls login, so the toasts and finish in handleMessage run
		// there.
		Handler handler = new Handler(){
			public void handleMessage(Message msg) { 
				super.handleMessage(msg);
				switch (msg.what) {
				case 1://请求网络成功
					// On code 1, msg.obj carries the user JSON, which is stored as the login state
					// before the result is set.
					UserInfo info = JSON.parseObject((String)msg.obj,UserInfo.class);
					AppContext.getInstance().setLogin(info);
					AppContext.getInstance().updateWeatherPhenomenon();
					LoginActivity.this.setResult(RESULT_OK);
					finish();
					break;
				case -1://请求网络成功
					Toast.makeText(LoginActivity.this, "账号或密码错误!", Toast.LENGTH_SHORT).show();
					break;
				case -2:
					Toast.makeText(LoginActivity.this, "登录错误!", Toast.LENGTH_SHORT).show();
					break;	
				default:
					Toast.makeText(LoginActivity.this, "登录失败!", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		ParamWeather info = new ParamWeather();
		info.setUname(uname);
		info.setPsw(psw);
		info.setUtype(userType);
		// With no network no request is sent and the handler never gets a message, so the screen
		// stays as it is.
		if(AppContext.getInstance().isNetwork()){
			HttpServer.myPostHttpServer(this,"http://api.weather.example/user/login", info, "正在登录",handler);
		}
	}

}
