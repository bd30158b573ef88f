/*
 * Four static methods send a POST or GET through one shared client and can show a loading dialog
 * labelled with msg while the request runs. myPostHttpServer and myPostParamsHttp read the body as
 * ServerData and forward its data or info, while postParamsHttp and getParamsHttp forward the raw
 * body string. The dialog is kept in one static field, so each callback dismisses whichever dialog
 * was created last.
 */
package ahhf.aoyuan.weather.plugin;

import ahhf.aoyuan.weather.R;
import ahhf.aoyuan.weather.entity.ServerData;
import ahhf.aoyuan.weather.util.L;
import ahhf.aoyuan.weather.util.StrKit;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;

/**
 * Static helpers around one shared AsyncHttpClient with a 15 s timeout. Results reach the caller's
 * Handler as what = 1 (success, obj holds the data), -1 (server reported failure, or an empty
 * body where the raw body is handed on) or -2 (the request failed, or a body that should be a
 * ServerData does not parse).
 */
public class HttpServer {
	/**
	 * Shared by all four methods, so the 15000 ms timeout set below applies to every request.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient();
	static {
		client.setTimeout(15000);
	}
	/**
	 * Replaced by each getDialog call; onSuccess, onFailure and onFinish dismiss whatever it holds
	 * at the time they run.
	 */
	public static Dialog dialog = null;

	/**
	 * Builds a new dialog with the loading layout, stores it in the static field and returns it
	 * without showing it.
	 */
	private static Dialog getDialog(Context context, String msg) {
		dialog = new Dialog(context, R.style.common_alert_dialog_theme);
		dialog.setContentView(R.layout.loading_view);

		((TextView) dialog.findViewById(R.id.loading_text)).setText(msg);

		return dialog;
	}

	/**
	 * 请求数据
	 * 
	 * @param context
	 * @param url
	 * @param info
	 * @param handler
	 */
	public static void myPostHttpServer(final Context context,
			final String url, final Serializable info, final String msg,
			final Handler handler) {

		try {
			RequestParams params = new RequestParams();
			// The whole object is serialized to JSON and sent as the single form parameter "v".
			params.put("v", JSON.toJSONString(info));

			// The callbacks run after the request finishes; the surrounding try only catches
			// exceptions thrown while the request is being started.
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable arg0, String arg1) {
					super.onFailure(arg0, arg1);
					if (dialog != null) {
						dialog.dismiss();
					}
					if (handler != null) {
						Message msg = handler.obtainMessage();
						msg.what = -2;
						handler.sendMessage(msg);
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					if (dialog != null) {
						dialog.dismiss();
					}
				}

				@Override
				public void onStart() {
					super.onStart();
					if (StrKit.notBlank(msg)) {
						// A dialog is shown only when msg is non-blank; with a null or blank msg
						// the request runs without one.
						getDialog(context, msg).show();
					}
				}

				@Override
				public void onSuccess(String res) {
					super.onSuccess(res);
					if (StrKit.notBlank(msg)) {
						dialog.dismiss();
					}
					// If the body does not parse, the exception is caught here and the handler
					// receives -2.
					try {
						ServerData data = JSON
								.parseObject(res, ServerData.class);
						L.d("TAG", "服务器返回数据:" + data.toString());
						if (handler != null) {
							Message msg = handler.obtainMessage();
							// A true status sends what = 1 with the payload; a false status sends
							// what = -1 with the server's info text.
							if (data.isStatus()) {
								msg.what = 1;
								msg.obj = data.getData();
								handler.sendMessage(msg);
							} else {
								msg.what = -1;
								msg.obj = data.getInfo();
								handler.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (handler != null) {
							handler.sendEmptyMessage(-2);
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 提交参数请求
	 * 
	 * @param context
	 * @param url
	 * @param params
	 * @param msg
	 * @param handler
	 */
	public static void myPostParamsHttp(final Context context,
			final String url, final RequestParams params, final String msg,
			final Handler handler) {
		L.e("TAG", "请求地址:" + url);
		try {
			// Same callbacks and result codes as myPostHttpServer, except that the caller builds
			// the request parameters.
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable arg0, String arg1) {
					super.onFailure(arg0, arg1);
					if (dialog != null) {
						dialog.dismiss();
					}
					if (handler != null) {
						Message msg = handler.obtainMessage();
						msg.what = -2;
						handler.sendMessage(msg);
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					if (dialog != null) {
						dialog.dismiss();
					}
				}

				@Override
				public void onStart() {
					super.onStart();
					if (StrKit.notBlank(msg)) {
						getDialog(context, msg).show();
					}
				}

				@Override
				public void onSuccess(String res) {
					super.onSuccess(res);
					if (StrKit.notBlank(msg)) {
						dialog.dismiss();
					}
					try {
						ServerData data = JSON
								.parseObject(res, ServerData.class);
						L.d("TAG", "服务器返回数据:" + data.toString());
						if (handler != null) {
							Message msg = handler.obtainMessage();
							if (data.isStatus()) {
								msg.what = 1;
								msg.obj = data.getData();
								handler.sendMessage(msg);
							} else {
								msg.what = -1;
								msg.obj = data.getInfo();
								handler.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (handler != null) {
							handler.sendEmptyMessage(-2);
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请求数据
	 * 
	 * @param context
	 * @param url
	 * @param params
	 * @param handler
	 */
	public static void postParamsHttp(final Context context, final String url,
			final RequestParams params, final String msg, final Handler handler) {

		try {
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable arg0, String arg1) {
					super.onFailure(arg0, arg1);
					if (dialog != null) {
						dialog.dismiss();
					}
					// Here handler must be non-null, since this callback and onSuccess post to it
					// without checking.
					Message msg = handler.obtainMessage();
					msg.what = -2;
					handler.sendMessage(msg);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					if (dialog != null) {
						dialog.dismiss();
					}
				}

				@Override
				public void onStart() {
					super.onStart();
					if (StrKit.notBlank(msg)) {
						getDialog(context, msg).show();
					}
				}

				@Override
				public void onSuccess(String res) {
					super.onSuccess(res);
					if (StrKit.notBlank(msg)) {
						dialog.dismiss();
					}
					try {
						L.d("TAG", "服务器返回数据:" + res);
						Message msg = handler.obtainMessage();
						// A non-blank body is sent unparsed as a String with what = 1; a blank
						// body sends what = -1 with no obj.
						if (StrKit.notBlank(res)) {
							msg.what = 1;
							msg.obj = res;
							handler.sendMessage(msg);
						} else {
							msg.what = -1;
							handler.sendMessage(msg);
						}

					} catch (Exception e) {
						// An exception here is only printed, and no message reaches the handler.
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 获取数据
	 * 
	 * @param context
	 * @param url
	 * @param params
	 * @param handler
	 */
	public static void getParamsHttp(final Context context, final String url,
			final RequestParams params, final String msg, final Handler handler) {
		L.e("TAG", "请求地址:" + url);
		try {
			// A GET request; the client appends params to the URL as a query string.
			client.get(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable arg0, String arg1) {
					super.onFailure(arg0, arg1);
					// Failure sends what = -2; the dialog is closed later by onFinish.
					Message msg = handler.obtainMessage();
					msg.what = -2;
					handler.sendMessage(msg);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					if (dialog != null) {
						dialog.dismiss();
					}
				}

				@Override
				public void onStart() {
					super.onStart();
					if (StrKit.notBlank(msg)) {
						getDialog(context, msg).show();
					}
				}

				@Override
				public void onSuccess(String res) {
					super.onSuccess(res);
					if (StrKit.notBlank(msg)) {
						dialog.dismiss();
					}
					try {
						L.d("TAG", "服务器返回数据:" + res);
						Message msg = handler.obtainMessage();
						// Same raw-body rules as postParamsHttp: non-blank gives 1 with the
						// string, blank gives -1.
						if (StrKit.notBlank(res)) {
							msg.what = 1;
							msg.obj = res;
							handler.sendMessage(msg);
						} else {
							msg.what = -1;
							handler.sendMessage(msg);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
