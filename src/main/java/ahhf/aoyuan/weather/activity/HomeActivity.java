/*
 * Home screen showing the logged-in user's nickname, report count and avatar, with entry points to
 * the profile, login, own reports, messages and settings. onResume reads AppContext's shared login
 * flag and user each time the screen returns, so changes made on other screens appear without
 * callbacks. When the user has a face id but no local face_url, show downloads the avatar on a
 * background thread into a per-user file. Its Handler then writes that file path back into the
 * shared UserInfo and saves it with Storage, so later resumes load the local file instead.
 * onActivityResult refreshes only the nickname after another screen returns.
 */
package ahhf.aoyuan.weather.activity;

import ahhf.aoyuan.weather.R;
import ahhf.aoyuan.weather.config.AppContext;
import ahhf.aoyuan.weather.entity.UserInfo;
import ahhf.aoyuan.weather.util.AppFileUtils;
import ahhf.aoyuan.weather.util.ImageUtils;
import ahhf.aoyuan.weather.util.L;
import ahhf.aoyuan.weather.util.Storage;
import ahhf.aoyuan.weather.util.StrKit;
import ahhf.aoyuan.weather.util.Utils;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 主页，包含登录用户的相关信息
 * 
 * 
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener {
	public ImageView title_right_setting;// 右侧按钮

	public RelativeLayout user_unlogin;// 登录后基本头像和用户信息
	public RelativeLayout user_live;// 我的实况
	public RelativeLayout user_msg;// 消息

	/**
	 * 用户基本信息的字段
	 */
	public ImageView user_icon;// 用户头像
	public TextView user_text;// 用户标题
	public TextView pe_total;// 上报实况次数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		initUI();
	}

	private void initUI() {
		title_right_setting = (ImageView) findViewById(R.id.title_right_setting);
		title_right_setting.setVisibility(View.VISIBLE);
		user_unlogin = (RelativeLayout) findViewById(R.id.base_info);
		user_live = (RelativeLayout) findViewById(R.id.user_live);
		user_msg = (RelativeLayout) findViewById(R.id.user_msg);
		user_icon = (ImageView) findViewById(R.id.user_icon);
		user_text = (TextView) findViewById(R.id.user_login_text);
		pe_total = (TextView) findViewById(R.id.user_pe_total);
		initClick();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Three avatar cases: with no face id the default image shows; with a face id and a saved
		// local path, a 114x113 thumbnail is loaded from that path; with a face id but no path, a
		// download starts.
		if (AppContext.getInstance().isLogin) {
			L.d("TAG", "用户主页登录成功!");
			UserInfo user = AppContext.getInstance().user;
			user_text.setText(user.getUsr_nickname());
			pe_total.setText(user.getPe_e_count());
			if (StrKit.notBlank(user.getFace_id())) {
				if(StrKit.notBlank(user.getFace_url())){
					Bitmap bitmap = ImageUtils.loadImgThumbnail(user.getFace_url(), 114, 113);
					user_icon.setImageBitmap(bitmap);
				}else{
					L.d("TAG", "头像ID"+user.getFace_id());
					// The user id goes into the local file name, so each account gets its own
					// avatar file.
					show("http://app-server.example/img/face/"+user.getFace_id(), user.getId()+"");
				}
			} else {
				user_icon.setImageResource(R.drawable.avatar_default);
			}
		} else {
			user_text.setText("立即登陆");
			user_icon.setImageResource(R.drawable.avatar_default);
			pe_total.setText("0");
		}
	}
	
	/**
	 * 下载图片
	 * @param down
	 */
	public void show(final String down, final String id) {  
    	// Created on the main thread, so messages sent from the download thread run here. what 1
    	// carries the saved file path, and -1 means an IOException happened.
    	Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					String res = msg.obj.toString();
					if(StrKit.notBlank(res)){
						UserInfo user = AppContext.getInstance().user;
						user.setFace_url(res);
						Bitmap bitmap = ImageUtils.loadImgThumbnail(user.getFace_url(), 114, 113);
						user_icon.setImageBitmap(bitmap);
						Storage.saveUsersInfo(user);
					}
					break;
				case -1:
					Utils.showToast(HomeActivity.this, "头像下载失败");
					user_icon.setImageResource(R.drawable.avatar_default);
					break;
				}
			}
		};
		// Creates the app's base directory with mkdir, which makes only one directory level.
		File tmpFile = new File(AppFileUtils.Path);
		if (!tmpFile.exists()) {
			tmpFile.mkdir();
		}
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(AppFileUtils.User_Path+"user_face_"+id+".jpg");
				try {
					URL url = new URL(down);
					// Any earlier copy of this user's avatar is deleted before the new one is
					// written.
					if(file.exists()) file.delete();
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					InputStream is = conn.getInputStream();
					Log.v("print", "length:" + conn.getContentLength());
					FileOutputStream fos = new FileOutputStream(file);
					byte[] buf = new byte[1024];// 减少读写磁盘的次数
					conn.connect();
					// Status codes below 400 count as success. An error status has already thrown at
					// getInputStream, and the catch below posts -1.
					if (conn.getResponseCode() < 400) {
						int len;
						while ((len = is.read(buf)) != -1) {
							fos.write(buf, 0, len);
						}
						// The path goes back to the main thread only after the read loop has
						// written the whole body to the file.
						Message msg = handler.obtainMessage();
						msg.what = 1;
						msg.obj = file.getPath();
						handler.sendMessage(msg);
					} else {
						Toast.makeText(HomeActivity.this, "连接超时", Toast.LENGTH_SHORT).show();
					}
					conn.disconnect();
					fos.close();
					is.close();
				} catch (MalformedURLException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					// Only an IOException reports failure to the Handler. A malformed URL is just
					// printed, and the avatar stays as it was.
					handler.sendEmptyMessage(-1);
				}
			}
		});
		th.start();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initClick() {
		user_unlogin.setOnClickListener(this);
		title_right_setting.setOnClickListener(this);
		user_live.setOnClickListener(this);
		user_msg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_info:
			// When logged out, the login screen starts for a result under request code 101, and
			// onActivityResult then updates the nickname.
			if (AppContext.getInstance().isLogin) {
				// 登陆成功
				startActivity(new Intent(this, UserInfoActivity.class));
			} else {
				// 登陆
				startActivityForResult(new Intent(this, LoginActivity.class),
						101);
			}
			break;
		case R.id.user_live:
			// Own reports open only when logged in, and the bundle passes type 2 to
			// UserLiveActivity.
			if (AppContext.getInstance().isLogin) {
				Intent intent = new Intent(this, UserLiveActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("type", 2);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			break;
		case R.id.user_msg:
			if (AppContext.getInstance().isLogin) {
				// 消息
				startActivity(new Intent(this, UserMessageActivity.class));
			}
			break;
		case R.id.title_right_setting:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.d("TAG", "用户主页");
		// The request and result codes are not checked, so any screen that returns updates the
		// nickname from the shared login state. onResume runs after this and refreshes the other
		// fields.
		if (AppContext.getInstance().isLogin) {
			L.d("TAG", "用户主页登录成功!");
			UserInfo user = AppContext.getInstance().user;
			user_text.setText(user.getUsr_nickname());
		} else {
			user_text.setText("立即登陆");
		}
	}
}
