package ahhf.aoyuan.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import ahhf.aoyuan.weather.config.AppContext;
import ahhf.aoyuan.weather.entity.ParamWeather;
import ahhf.aoyuan.weather.entity.UserInfo;
import ahhf.aoyuan.weather.plugin.HttpServer;
import ahhf.aoyuan.weather.standin.StandInServer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alibaba.fastjson.JSON;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the stand-in server on a clean store before each test and waits for the app's phenomena,
 * which AppContext loads at start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected interface Check {
		boolean ok();
	}

	@Before
	public void startServer() {
		StandInServer.start();
		StandInServer.reset();
		AppContext.getInstance().wpList = null;
		AppContext.getInstance().updateWeatherPhenomenon();
		waitFor(new Check() {
			public boolean ok() {
				return AppContext.getInstance().wpList != null;
			}
		});
	}

	/** Lets background threads work and runs what they post to the main looper until c holds. */
	protected static void waitFor(Check c) {
		long end = System.currentTimeMillis() + 20000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!c.ok()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	protected static void waitForToast(final String text) {
		waitFor(new Check() {
			public boolean ok() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** Posts a request the way the app does and waits for its answer (what, obj). */
	protected static Message post(String url, Object param) {
		Answer answer = new Answer();
		HttpServer.myPostHttpServer(AppContext.getInstance(), url, (java.io.Serializable) param, null, answer);
		return answer.get();
	}

	/** A handler that keeps the answer of a request, which get() waits for. */
	protected static class Answer extends Handler {
		private Message msg;

		@Override
		public void handleMessage(Message m) {
			msg = Message.obtain(m);
		}

		public Message get() {
			waitFor(new Check() {
				public boolean ok() {
					return msg != null;
				}
			});
			return msg;
		}
	}

	protected static void register(String uname, String nickname, String psw) {
		ParamWeather p = new ParamWeather();
		p.setUname(uname);
		p.setNickname(nickname);
		p.setPsw(psw);
		assertEquals(1, post("http://api.weather.example/user/regist", p).what);
	}

	/** The user the stand-in answers to a login (its what is checked by the tests that need it). */
	protected static UserInfo login(String uname, String psw) {
		ParamWeather p = new ParamWeather();
		p.setUname(uname);
		p.setPsw(psw);
		p.setUtype("1");
		return JSON.parseObject((String) post("http://api.weather.example/user/login", p).obj, UserInfo.class);
	}

	/** Registers a user on the stand-in and logs in through the app's context. */
	protected static UserInfo registerAndLogin(String uname, String nickname, String psw) {
		register(uname, nickname, psw);
		UserInfo user = login(uname, psw);
		AppContext.getInstance().setLogin(user);
		return user;
	}

	/** The media provider as the photo jobs ask it: it knows the camera file the app had scanned, and answers the gallery's picked uri with path. */
	public static class Media extends ContentProvider {
		static final Uri URI = Uri.parse("content://media/external/images/media/9");
		static String path;
		static String scanned;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, URI);
			return b;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
