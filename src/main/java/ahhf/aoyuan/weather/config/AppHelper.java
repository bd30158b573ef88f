/*
 * An AsyncTask that downloads the URL given to execute(url) into AppFileUtils.Path. Back on the
 * main thread it opens the system package installer for the file, or shows a failure toast. The
 * same result also goes to the optional handler.
 */
package ahhf.aoyuan.weather.config;

import ahhf.aoyuan.weather.util.AppFileUtils;
import ahhf.aoyuan.weather.util.L;
import ahhf.aoyuan.weather.util.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载安装包并交给系统安装程序。结果也发给handler:what 1(obj为文件路径)或-1。
 */
public class AppHelper extends AsyncTask<String, Integer, File> {

	private Context mContext;
	private Handler mHandler;

	public AppHelper(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	protected File doInBackground(String... params) {
		String url = params[0];
		// The file name is the text after the last '/': ".../weather.apk" gives weather.apk. A URL
		// ending in '/' gives an empty name, which is replaced by the fixed name.
		String name = url.substring(url.lastIndexOf('/') + 1);
		if (name.length() == 0) {
			name = "iweather.apk";
		}
		File dir = new File(AppFileUtils.Path);
		dir.mkdirs();
		File file = new File(dir, name);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 15-second limits for connecting and for each read.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			// Status 400 or above returns null before the output file is opened.
			if (conn.getResponseCode() >= 400) {
				return null;
			}
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			try {
				byte[] buf = new byte[4096];
				int len;
				while ((len = is.read(buf)) != -1) {
					fos.write(buf, 0, len);
				}
			} finally {
				fos.close();
				is.close();
			}
			return file;
		} catch (IOException e) {
			L.e("TAG", "下载失败:" + e);
			// Deletes a partly written file so that a broken package is not left under that name.
			file.delete();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(File file) {
		if (file == null) {
			Utils.showToast(mContext, "下载失败!");
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			// NEW_TASK is needed because mContext may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			// what is 1 with the file path in obj, or -1 with obj null.
			msg.what = file == null ? -1 : 1;
			msg.obj = file == null ? null : file.getPath();
			mHandler.sendMessage(msg);
		}
	}
}
