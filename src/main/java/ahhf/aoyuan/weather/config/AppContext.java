/*
 * Holds process-wide state in the Application: the login flag and user restored from Storage at
 * startup, the report draft pub, and the phenomenon list fetched from the server. onCreate stores
 * the singleton first, registers AppManager to track activities, creates the app directories,
 * configures the image loader, and then starts the phenomenon download. setLogin and selLoginOut
 * keep the in-memory flag and Storage in step.
 */
package ahhf.aoyuan.weather.config;

import ahhf.aoyuan.weather.entity.ParamBase;
import ahhf.aoyuan.weather.entity.ParamPublish;
import ahhf.aoyuan.weather.entity.UserInfo;
import ahhf.aoyuan.weather.entity.WeatherPhenomenonList;
import ahhf.aoyuan.weather.plugin.HttpServer;
import ahhf.aoyuan.weather.util.AppFileUtils;
import ahhf.aoyuan.weather.util.L;
import ahhf.aoyuan.weather.util.Storage;
import ahhf.aoyuan.weather.util.Utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.List;

/**
 * 全局应用程序类:登录状态、上报中的实景信息和气象现象数据
 */
public class AppContext extends Application {

	/**
	 * Set in onCreate; getInstance returns null until the Application has been created.
	 */
	private static AppContext instance;

	public boolean isLogin;// 是否已登录
	public UserInfo user;// 登录用户
	public ParamPublish pub = new ParamPublish();// 正在填写的实景信息
	public List<WeatherPhenomenonList> wpList;// 气象现象(按wp_type 1,2,3,4排列)

	public static AppContext getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so that code run by the later steps can already call getInstance.
		instance = this;
		registerActivityLifecycleCallbacks(AppManager.getAppManager());
		new File(AppFileUtils.Path).mkdirs();
		new File(AppFileUtils.User_Path).mkdirs();
		UserInfo u = Storage.getUsersInfo();
		// A user found in Storage counts as logged in without any request to the server.
		if (u != null) {
			user = u;
			isLogin = true;
		}
		initImageLoader();
		updateWeatherPhenomenon();
	}

	private void initImageLoader() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// 4 MB memory cache and 50 MB disk cache. RGB_565 uses 2 bytes per pixel instead of 4.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options)
				.memoryCacheSize(4 * 1024 * 1024)
				.diskCacheSize(50 * 1024 * 1024).build();
		// 加载器是单例,已绑定过别的配置时先释放再用本程序的配置
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 登录成功,保存用户
	 */
	public void setLogin(UserInfo user) {
		this.user = user;
		isLogin = true;
		Storage.saveUsersInfo(user);
	}

	/**
	 * 注销
	 */
	public void selLoginOut() {
		isLogin = false;
		user = null;
		Storage.clearUsersInfo();
	}

	public boolean isNetwork() {
		return Utils.isNetwork(this);
	}

	/**
	 * 从服务器读取全部气象现象(含等级、描述、要素)
	 */
	@SuppressLint("HandlerLeak")
	public void updateWeatherPhenomenon() {
		// The Handler binds to the calling thread's looper. Called from onCreate, that is the main
		// thread, so the reply is parsed there.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					// wpList is replaced only on success. On failure the previous list stays,
					// which is null on first start.
					wpList = JSON.parseArray((String) msg.obj, WeatherPhenomenonList.class);
					L.d("TAG", "气象现象个数:" + (wpList == null ? 0 : wpList.size()));
				} else {
					L.e("TAG", "气象现象获取失败:" + msg.obj);
				}
			}
		};
		// Posts an empty ParamBase and passes null instead of progress text.
		HttpServer.myPostHttpServer(this, "http://api.weather.example/wp/findAll",
				new ParamBase(), null, handler);
	}
}
