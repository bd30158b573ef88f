/*
 * Registers an ordinary user. onRegist checks the inputs in a fixed order and shows the first
 * failure as a toast; only when every check passes does regist post the name, nickname and
 * password through HttpServer. The Handler built in regist runs on the UI thread and maps msg.what
 * to an outcome: 1 shows the server's message and finishes with RESULT_OK, -1 reports an existing
 * account, and -2 or any other code shows a failure toast.
 */
package ahhf.aoyuan.weather.activity;

import ahhf.aoyuan.weather.R;
import ahhf.aoyuan.weather.entity.ParamWeather;
import ahhf.aoyuan.weather.plugin.HttpServer;
import ahhf.aoyuan.weather.util.L;
import ahhf.aoyuan.weather.util.MyTool;
import ahhf.aoyuan.weather.util.StrKit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class RegistActivity extends Activity implements View.OnClickListener{

	private EditText uname;
	private EditText nickname;
	private EditText psw1;
	private EditText psw2;
	private ImageView title_left_black;
	private TextView title_center_text;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist);
		initUI();
	}
	
	private void initUI(){
		title_left_black = (ImageView) findViewById(R.id.title_left_black);
		title_center_text = (TextView) findViewById(R.id.title_center_text);
		title_center_text.setText("普通用户注册");
		title_left_black.setVisibility(View.VISIBLE);
		uname = (EditText)findViewById(R.id.regist_user_uname);
		nickname = (EditText)findViewById(R.id.regist_user_nickname);
		psw1 = (EditText) findViewById(R.id.regist_user_psw_1);
		psw2 = (EditText) findViewById(R.id.regist_user_psw_2);
		initClick();
	}
	
	
	private void initClick(){
		title_left_black.setOnClickListener(this);
		
	}
	

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {

		// The title bar back arrow is the only view wired to this listener.
		case R.id.title_left_black://返回
			finish();
			break;
		default:
			break;
		}
	}
	
	
	public void onRegist(View view) {
		String uname = this.uname.getText().toString();
		String nickname = this.nickname.getText().toString();
		String psw1 = this.psw1.getText().toString();
		String psw2 = this.psw2.getText().toString();
		// Order matters: blankness, then the MyTool format check, then length, so a blank name
		// never reaches checkUname.
		if(StrKit.isBlank(uname)){
			Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
		}else if(!MyTool.checkUname(uname)){
			Toast.makeText(this, "用户名格式不正确", Toast.LENGTH_SHORT).show();
		}
		else if((uname.length()>14)||(uname.length()<6)){
			Toast.makeText(this, "用户名不少于6位,不大于14位", Toast.LENGTH_SHORT).show();
		}
		else if(StrKit.isBlank(nickname)){
			Toast.makeText(this, "昵称不能为空", Toast.LENGTH_SHORT).show();
		}else if((nickname.length()>14)||(nickname.length()<2)){
			Toast.makeText(this, "昵称不少于2位,不大于14位", Toast.LENGTH_SHORT).show();
		}
		else if(StrKit.isBlank(psw1)){
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		}else if(psw1.length()<6){
			Toast.makeText(this, "密码不能小于6位", Toast.LENGTH_SHORT).show();
		}
		else if(StrKit.isBlank(psw2)){
			Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT).show();
		}
		else if(!psw1.equals(psw2)){
			Toast.makeText(this, "二次密码不相等", Toast.LENGTH_SHORT).show();
		}
		else 
			regist(uname,nickname,psw1);
	}
	
	
	@SuppressLint("HandlerLeak")
	private void regist(String uname,String nickname,String psw) {
		Handler handler = new Handler(){
			public void handleMessage(Message msg) { 
				super.handleMessage(msg);
				switch (msg.what) {
				case 1://请求网络成功
					String str = (String)msg.obj;
					// On success msg.obj is the server's text, shown as is before the activity
					// closes.
					Toast.makeText(RegistActivity.this, str, Toast.LENGTH_SHORT).show();
					L.d("TAG", "注册成功!");
					RegistActivity.this.setResult(
							RESULT_OK);
					finish();
					break;
				case -1://请求网络成功
					Toast.makeText(RegistActivity.this, "账号已存在!", Toast.LENGTH_SHORT).show();
					break;
				case -2:
					Toast.makeText(RegistActivity.this, "注册错误!", Toast.LENGTH_SHORT).show();
					break;	
				default:
					Toast.makeText(RegistActivity.this, "注册失败!", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
		// Carries only the name, nickname and password; no user type is set here.
		ParamWeather info = new ParamWeather();
		info.setUname(uname);
		info.setNickname(nickname);
		info.setPsw(psw);
		// Unlike login, no network check comes first, so the request is always handed to
		// HttpServer.
		HttpServer.myPostHttpServer(this,"http://api.weather.example/user/regist", info, "正在登录",handler);
	}

}
