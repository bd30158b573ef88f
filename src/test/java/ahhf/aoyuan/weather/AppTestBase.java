package ahhf.aoyuan.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import ahhf.aoyuan.weather.config.AppContext;
import ahhf.aoyuan.weather.entity.ParamWeather;
import ahhf.aoyuan.weather.entity.UserInfo;
import ahhf.aoyuan.weather.plugin.HttpServer;
import ahhf.aoyuan.weather.standin.StandInServer;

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
		final Message[] answer = new Message[1];
		HttpServer.myPostHttpServer(AppContext.getInstance(), url, (java.io.Serializable) param, null,
				new Handler() {
					@Override
					public void handleMessage(Message msg) {
						answer[0] = Message.obtain(msg);
					}
				});
		waitFor(new Check() {
			public boolean ok() {
				return answer[0] != null;
			}
		});
		return answer[0];
	}

	/** Registers a user on the stand-in and logs in through the app's context. */
	protected static UserInfo registerAndLogin(String uname, String nickname, String psw) {
		ParamWeather p = new ParamWeather();
		p.setUname(uname);
		p.setNickname(nickname);
		p.setPsw(psw);
		assertEquals(1, post("http://api.weather.example/user/regist", p).what);
		p.setUtype("1");
		Message m = post("http://api.weather.example/user/login", p);
		assertEquals(1, m.what);
		UserInfo user = JSON.parseObject((String) m.obj, UserInfo.class);
		AppContext.getInstance().setLogin(user);
		return user;
	}
}
