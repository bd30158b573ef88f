/*
 * Thin wrappers over android.util.Log; String.valueOf turns a null message into the text "null"
 * before it reaches Log.
 */
package ahhf.aoyuan.weather.util;

import android.util.Log;

/**
 * 日志
 */
public class L {

	/**
	 * Tag used by the one-argument d, so those messages share one tag.
	 */
	private static final String TAG = "iweather";

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
