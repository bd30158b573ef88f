/*
 * Exercises the settings screen and what it opens, under Robolectric: the about dialog, share and
 * help intents, cache clearing, the version log with its update dialog and APK download, the
 * feedback list and form, and the message list. Data comes from StandInServer. Tests change its
 * versions before or while screens load, and read the suggestions it received. Loads that finish
 * later are awaited with waitFor polls. Helpers find the update dialog among the shown dialogs,
 * build list rows straight from adapters, and simulate a pull gesture with raw touch events.
 */
package ahhf.aoyuan.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ahhf.aoyuan.weather.activity.ClientVersionActivity;
import ahhf.aoyuan.weather.activity.SettingActivity;
import ahhf.aoyuan.weather.activity.UserMessageActivity;
import ahhf.aoyuan.weather.activity.UserOpinionActivity;
import ahhf.aoyuan.weather.activity.UserOpinionListActivity;
import ahhf.aoyuan.weather.config.AppContext;
import ahhf.aoyuan.weather.entity.ParamWeather;
import ahhf.aoyuan.weather.entity.UpdateInfo;
import ahhf.aoyuan.weather.entity.UserInfo;
import ahhf.aoyuan.weather.plugin.HttpServer;
import ahhf.aoyuan.weather.standin.StandInServer;
import ahhf.aoyuan.weather.util.AppFileUtils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.HttpParams;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import me.maxwin.view.XListRView;

/** Settings, the version log and update, feedback and messages, against the stand-in. */
public class SettingsTest extends AppTestBase {

	@Test
	public void settingRowsShowAboutShareHelpAndOpenTheirScreens() {
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The rows are read from SettingActivity's fields and clicked directly.
		a.about.performClick();
		AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals("V 1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
		// The positive button closes the about dialog, and idle() lets the dismiss take effect.
		about.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(about.isShowing());

		a.share.performClick();
		// The share text is wrapped in a chooser; its inner intent is a plain-text ACTION_SEND
		// carrying the download message.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("我正在使用爱气象,下载地址是:http://downloads.example/I_Weather.apk",
				share.getStringExtra(Intent.EXTRA_TEXT));

		a.web.performClick();
		Intent help = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, help.getAction());
		assertEquals("http://weather-portal.example/version/hellp", help.getDataString());

		a.update.performClick();
		assertEquals(ClientVersionActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.idea.performClick();
		assertEquals(UserOpinionListActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void clearCacheAsksThenReloadsPhenomenaAndEmptiesTheImageCache() throws Exception {
		String img = "http://api.weather.example/img/1";
		// A three-byte entry is saved in the image disk cache so that clearing it can be observed.
		ImageLoader.getInstance().getDiskCache().save(img, new ByteArrayInputStream(new byte[] { 1, 2, 3 }), null);
		assertTrue(ImageLoader.getInstance().getDiskCache().get(img).exists());
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();

		// cancel leaves everything as it was
		a.cache.performClick();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("确定要清除缓存?", shadowOf(ask).getMessage().toString());
		// Cancelling closes the question and leaves the cached entry in place.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertTrue(ImageLoader.getInstance().getDiskCache().get(img).exists());

		// wpList is cleared so the phenomenon reload started by the clear can be detected.
		AppContext.getInstance().wpList = null;
		a.cache.performClick();
		ask = (AlertDialog) ShadowDialog.getLatestDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming shows a progress dialog, and the disk cache entry is already gone after one
		// idle.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog && progress.isShowing());
		File cached = ImageLoader.getInstance().getDiskCache().get(img);
		assertTrue(cached == null || !cached.exists());
		waitFor(new Check() {
			public boolean ok() {
				return AppContext.getInstance().wpList != null;
			}
		});
		// The list has reloaded but no toast has appeared yet. Only after two more seconds of
		// looper time does the progress close and the success toast appear.
		assertNull(ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(progress.isShowing());
		assertEquals("缓存清除成功!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void versionLogListsVersionsRefreshesAndUpdateInstallsTheDownload() throws Exception {
		ClientVersionActivity a = Robolectric.buildActivity(ClientVersionActivity.class).setup().get();
		final ListView list = (ListView) a.findViewById(R.id.version_list);
		// The version check runs when the screen loads, so the wait covers both the two-row list
		// and the update dialog.
		waitFor(new Check() {
			public boolean ok() {
				return list.getAdapter().getCount() == 2 && updateDialog() != null;
			}
		});
		assertEquals("1.1", text(list, 0, R.id.tv_ver_title));
		assertEquals("1.新增实景上报\n2.修复已知问题", text(list, 0, R.id.tv_ver_content));
		assertEquals("2015-06-01 10:00", text(list, 0, R.id.tv_ver_time));
		assertEquals("1.0", text(list, 1, R.id.tv_ver_title));

		// HttpServer's shared dialog is no longer showing once the data has arrived.
		assertFalse(HttpServer.dialog.isShowing());
		Dialog d = updateDialog();
		// The title names the newest version and the current one. The separate message view is
		// hidden, and button 1 offers the update.
		assertEquals("最新新版:1.1\n当前版本:V1.0", text(d, R.id.dialog_generic_htv_title));
		assertEquals("1.新增实景上报\n2.修复已知问题", text(d, R.id.tv_alert_message));
		assertEquals(View.GONE, d.findViewById(R.id.dialog_generic_htv_message).getVisibility());
		assertEquals("立即更新", text(d, R.id.dialog_generic_btn_button1));
		// Button 1 closes the dialog and starts the download. The install intent only arrives
		// later, so it is polled for.
		d.findViewById(R.id.dialog_generic_btn_button1).performClick();
		assertFalse(d.isShowing());
		final Intent[] install = new Intent[1];
		final ClientVersionActivity act = a;
		waitFor(new Check() {
			public boolean ok() {
				return (install[0] = shadowOf(act).getNextStartedActivity()) != null;
			}
		});
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		// The APK is saved directly under AppFileUtils.Path.
		assertEquals(new File(AppFileUtils.Path), apk.getParentFile());
		assertEquals("stand-in package of version 1.1",
				new String(Files.readAllBytes(apk.toPath()), "UTF-8").substring(5));

		// pull to refresh asks the stand-in again
		StandInServer.versions().get(1).setContent("首个版本");
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.swipe_refresh);
		pull(swipe);
		// The pull puts the layout into refreshing, and loading the new data ends it.
		assertTrue(swipe.isRefreshing());
		waitFor(new Check() {
			public boolean ok() {
				return "首个版本".equals(text(list, 1, R.id.tv_ver_content));
			}
		});
		assertFalse(swipe.isRefreshing());
	}

	@Test
	public void updateCheckSaysLatestOrClosesOnRefusalAndForcedRefusalExits() {
		ClientVersionActivity a = Robolectric.buildActivity(ClientVersionActivity.class).setup().get();
		waitFor(new Check() {
			public boolean ok() {
				return updateDialog() != null;
			}
		});
		Dialog d = updateDialog();
		// Button 2 refuses an update that is not forced: the dialog closes and the activity stays
		// open.
		d.findViewById(R.id.dialog_generic_btn_button2).performClick();
		assertFalse(d.isShowing());
		assertFalse(a.isFinishing());

		// Marking 1.1 as forced makes refusing finish every open activity: the settings screen and
		// both version screens.
		newest().setForce("1");
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ClientVersionActivity b = Robolectric.buildActivity(ClientVersionActivity.class).setup().get();
		waitFor(new Check() {
			public boolean ok() {
				return updateDialog() != null;
			}
		});
		updateDialog().findViewById(R.id.dialog_generic_btn_button2).performClick();
		assertTrue(s.isFinishing() && b.isFinishing() && a.isFinishing());

		// When the newest title equals the current version, the check only toasts and shows no
		// update dialog.
		newest().setTitle("1.0");
		Robolectric.buildActivity(ClientVersionActivity.class).setup();
		waitForToast("你已经是最新版本!");
		assertNull(updateDialog());
	}

	@Test
	public void opinionListShowsFirstPageRefreshesAndLoadsMore() {
		// Twelve suggestions are posted, one more than the first page of ten holds.
		for (int i = 1; i <= 12; i++)
			suggest("u" + i, "意见" + i);
		UserOpinionListActivity a = Robolectric.buildActivity(UserOpinionListActivity.class).setup().get();
		final XListRView list = (XListRView) a.findViewById(R.id.opinion_list);
		// a header row, the data rows, a footer row
		waitForRows(list, 10);
		// Row 0 is the header, so row 1 is the newest suggestion, u12.
		assertEquals("u12:意见12", text(list, 1, R.id.tv_opr_content));

		// a load more that fails keeps its page for the next one
		View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		HttpParams net = HttpServer.client.getHttpClient().getParams();
		// A proxy on port 1 of the loopback address makes the request fail, so the failure path is
		// taken. Once the proxy is removed, the same page is fetched again.
		net.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", 1));
		footer.performClick();
		waitForToast("请检查网络!");
		net.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		footer.performClick();
		waitForRows(list, 12);
		// The second page adds the remaining two rows, 12 in all. The oldest, u1, ends up at row
		// 12, just above the footer.
		assertEquals("u1:意见1", text(list, 12, R.id.tv_opr_content));

		suggest("u13", "意见13");
		// Refreshing reloads only the first page, so the list drops back to ten rows with u13
		// first.
		pull(list);
		waitForRows(list, 10);
		assertEquals("u13:意见13", text(list, 1, R.id.tv_opr_content));

		a.findViewById(R.id.title_right_setting).performClick();
		assertEquals(UserOpinionActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void opinionFormLoggedInSubmitsWithTheUserAndTheEntryShowsInTheList() {
		UserInfo u = registerAndLogin("tom", "汤姆", "123456");
		UserOpinionActivity a = Robolectric.buildActivity(UserOpinionActivity.class).setup().get();
		// The name field is prefilled with the logged-in user's nickname.
		assertEquals("汤姆", ((EditText) a.findViewById(R.id.ndivdual_name_editText)).getText().toString());
		((EditText) a.findViewById(R.id.ndivdual_phone_editText)).setText("13800000000");
		((EditText) a.findViewById(R.id.ndividual_editTxt)).setText("很好用");
		a.findViewById(R.id.ndivdual_submit_btn).performClick();
		waitForToast("提交成功");
		assertTrue(a.isFinishing());
		JSONObject sent = StandInServer.suggestsSent().get(0);
		// The sent id is the user's id as a string, taken from StandInServer's record of received
		// suggestions.
		assertEquals(String.valueOf(u.getId()), sent.getString("id"));
		assertEquals("汤姆", sent.getString("name"));
		assertEquals("13800000000", sent.getString("contact"));
		assertEquals("很好用", sent.getString("content"));

		UserOpinionListActivity l = Robolectric.buildActivity(UserOpinionListActivity.class).setup().get();
		XListRView list = (XListRView) l.findViewById(R.id.opinion_list);
		waitForRows(list, 1);
		assertEquals("汤姆:很好用", text(list, 1, R.id.tv_opr_content));
	}

	@Test
	public void opinionFormNeedsContentAndSendsNoUserWhenLoggedOut() {
		UserOpinionActivity a = Robolectric.buildActivity(UserOpinionActivity.class).setup().get();
		EditText name = (EditText) a.findViewById(R.id.ndivdual_name_editText);
		assertEquals("", name.getText().toString());
		((EditText) a.findViewById(R.id.ndividual_editTxt)).setText("  ");
		a.findViewById(R.id.ndivdual_submit_btn).performClick();
		assertEquals("意见内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());

		name.setText("路人");
		((EditText) a.findViewById(R.id.ndividual_editTxt)).setText("匿名意见");
		a.findViewById(R.id.ndivdual_submit_btn).performClick();
		waitForToast("提交成功");
		assertEquals(1, StandInServer.suggestsSent().size());
		// When logged out, no id is sent, only the typed name.
		assertNull(StandInServer.suggestsSent().get(0).getString("id"));
		assertEquals("路人", StandInServer.suggestsSent().get(0).getString("name"));
	}

	@Test
	public void messagesShowFourUnderTheNickname() {
		registerAndLogin("amy", "艾米", "123456");
		UserMessageActivity a = Robolectric.buildActivity(UserMessageActivity.class).setup().get();
		// The title is the user's nickname followed by "的消息".
		assertEquals("艾米的消息", ((TextView) a.findViewById(R.id.title_center_text)).getText().toString());
		ListView list = (ListView) a.findViewById(R.id.message_list);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("你有一条未读消息", text(list, 3, R.id.tv_msg_content));
		assertEquals("2012-12-08", text(list, 3, R.id.tv_msg_time));
	}

	/** The shown update dialog of UpdateManager, or null. */
	private static Dialog updateDialog() {
		// Matches the app's own AlertDialog class, not Android's, and returns the first one of
		// those that is still showing.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ahhf.aoyuan.weather.dialog.AlertDialog && d.isShowing())
				return d;
		}
		return null;
	}

	private static UpdateInfo newest() {
		for (UpdateInfo info : StandInServer.versions()) {
			// The version titled "1.1" is the newest. The tests edit it to make the update forced
			// or to match the current version.
			if ("1.1".equals(info.getTitle()))
				return info;
		}
		return null;
	}

	private static void suggest(String name, String content) {
		ParamWeather p = new ParamWeather();
		p.setName(name);
		p.setContent(content);
		// The posted result's what field must be 1 for the suggestion to count as stored.
		assertEquals(1, post("http://weather.example/version/suggest", p).what);
	}

	private static void waitForRows(final ListView list, final int rows) {
		waitFor(new Check() {
			public boolean ok() {
				// The adapter count includes the header and footer rows. For example, 10 data rows
				// give a count of 12.
				return list.getAdapter().getCount() == rows + 2;
			}
		});
	}

	/** Drags the view's content down by 600 px and lets go. */
	private static void pull(View v) {
		// Presses at y 10, moves from 60 to 610 in steps of 50 (twelve moves), then lifts at 610.
		// The event times rise along with y, so the drag takes 700 milliseconds in all.
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int y = 60; y <= 610; y += 50)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 610, 0));
	}

	private static String text(ListView list, int position, int id) {
		// A new row view is built with no view to reuse, so rows off the screen can be read as
		// well.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}
}
