/*
 * Blocking network helpers: a connectivity check that delegates to Utils.isNetwork, and a GET that
 * reads the whole response body into memory and returns it as UTF-8 text.
 */
package ahhf.aoyuan.weather.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 实景列表的同步网络读取(在后台线程调用)
 */
public class LiveHelper {

	public static boolean checkConnection(Context context) {
		return Utils.isNetwork(context);
	}

	/**
	 * GET请求,返回UTF-8文本
	 */
	public static String getStringFromUrl(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connecting and reading each give up after 15 seconds with an IOException, so the caller
		// is not held indefinitely.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			// Any status of 400 or above fails before the body is read, with the status and URL in
			// the message.
			if (conn.getResponseCode() >= 400) {
				throw new IOException("HTTP " + conn.getResponseCode() + ": " + url);
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				byte[] buf = new byte[4096];
				int len;
				while ((len = is.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
			} finally {
				is.close();
			}
			// The bytes are decoded only after the stream ends, so a multi-byte character split
			// across two 4096-byte reads stays whole.
			return out.toString("UTF-8");
		} finally {
			// Runs even when the status check or the read throws, so the connection is released
			// either way.
			conn.disconnect();
		}
	}
}
