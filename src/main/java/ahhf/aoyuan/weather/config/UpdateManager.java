/*
 * Checks a server for a newer app version and, when an answer arrives, shows a dialog that starts
 * a download or skips it. checkAppUpdate stores the context, reads the installed version, then
 * posts the request. Results come back to a local Handler as message codes, and code 1 carries a
 * JSON body that is parsed into UpdateInfo for showNoticeDialog. One shared instance comes from
 * getUpdateManager, so each check overwrites mContext and the version fields.
 */
package ahhf.aoyuan.weather.config;

import ahhf.aoyuan.weather.R;
import ahhf.aoyuan.weather.dialog.AlertDialog;
import ahhf.aoyuan.weather.entity.ParamBase;
import ahhf.aoyuan.weather.entity.ParamWeather;
import ahhf.aoyuan.weather.entity.UpdateInfo;
import ahhf.aoyuan.weather.plugin.HttpServer;
import ahhf.aoyuan.weather.util.StrKit;
import ahhf.aoyuan.weather.util.Utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

/**
 * 自动更新管理类
 * 
 */
public class UpdateManager {

	private static final int UPDATE_INFO = 0;

	private static UpdateManager updateManager;

	/* 记录进度条数量 */
	private int progress;

	private Context mContext;
	/* 更新进度条 */
	private ProgressBar mProgress;
	private Dialog downloadDialog;

	private TextView mProgressText;
	private String tmpFileSize;
	private String apkFileSize;
	private String curVersionName = "";
	private int curVersionCode;

	public static UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = new UpdateManager();
		}
		return updateManager;
	}

	/**
	 * Made by the no-argument Handler constructor when the shared instance is built, so it is
	 * bound to the Looper of the thread that first called getUpdateManager; AppHelper receives it
	 * for the download.
	 */
	public Handler uiHandler = new Handler();

	/**
	 * 检测软件更新
	 */
	public  void checkAppUpdate(final Context context,boolean isShowMsg) {
		mContext = context;
		getCurrentVersion();
		// This one is also bound to the caller's Looper, so checkAppUpdate has to run on a thread
		// that has one, such as the UI thread.
		Handler handler = new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case -1:
					Utils.showToast(context,  "你已经是最新版本!");
					break;
				case -2:
					Utils.showToast(context,  context.getString(R.string.net_error_hint));
					break;
				case 1:
					// 显示提示对话框
					String value=(String) msg.obj;
					// A blank body, or a parse that yields null, is dropped without a message, so
					// no dialog appears.
					if(StrKit.notBlank(value)){
					UpdateInfo update =JSON.parseObject(value, UpdateInfo.class);
					if(update!=null){
					showNoticeDialog(context,update);
					}
					}
					break;
				default:
					break;
				}
			}
		};
		ParamWeather uPI = new ParamWeather();
		if (Utils.isNetwork(context)) {
			// The two calls differ only in the label argument: a checking text when isShowMsg is
			// true, and null for a silent check.
			if (isShowMsg) {
				HttpServer.myPostHttpServer(context,
						"http://weather-update.example/version/update", uPI, "检测中", handler);
			}else{
				HttpServer.myPostHttpServer(context,
						"http://weather-update.example/version/update", uPI, null, handler);
			}
		} else {
			handler.sendEmptyMessage(-2);
		}
	}

	private void getCurrentVersion() {
		try {
			PackageInfo info = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), 0);
			curVersionName = info.versionName;
			curVersionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(System.err);
		}
	}

	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog(final Context context,final UpdateInfo update) {
		// 构造对话框
		final AlertDialog aDialog = new AlertDialog(context);
		// The back key and outside touches cannot close it, so one of the two buttons must be
		// pressed.
		aDialog.setCancelable(false);
		// 设置标题
		aDialog.setTitle("最新新版:" + update.getTitle() + "\n" + "当前版本:V"
				+ ParamBase.version);
		// 设置内容
		aDialog.setMessage(update.getContent());

		aDialog.setButton(context.getString(R.string.update_hint),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						aDialog.dismiss();
						AppHelper appHelper = new AppHelper(context,uiHandler);
						appHelper.execute(update.getDownurl());
					}
				}, context.getString(R.string.no_update_hint),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						aDialog.dismiss();
						// The literal goes first so that a null force value throws no exception;
						// only "1" exits the app, and for example "0" or null just closes the
						// dialog.
						if("1".equals(update.getForce())){			
							AppManager.getAppManager().AppExit(context);
						}
						}
				});
		// 显示更新对话框
		aDialog.show();
	}

}
