/*
 * Drives the account screens with Robolectric against the HTTP server that AppTestBase starts
 * before each test. Users are registered by posting to the server directly and logged in through
 * AppContext.setLogin, and then each test checks the screens, toasts, the user kept by Storage,
 * and the server's view of the user, fetched with a new login. Work the app does in the background
 * is awaited with waitFor, which polls while it runs the main looper. Helpers find buttons by
 * their text, fill the registration form, choose an avatar source and write or measure JPEG files.
 */
package ahhf.aoyuan.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ahhf.aoyuan.weather.activity.HomeActivity;
import ahhf.aoyuan.weather.activity.LoginActivity;
import ahhf.aoyuan.weather.activity.RegistActivity;
import ahhf.aoyuan.weather.activity.SettingActivity;
import ahhf.aoyuan.weather.activity.UserInfoActivity;
import ahhf.aoyuan.weather.activity.UserLiveActivity;
import ahhf.aoyuan.weather.activity.UserMessageActivity;
import ahhf.aoyuan.weather.config.AppContext;
import ahhf.aoyuan.weather.dialog.EditextDialog;
import ahhf.aoyuan.weather.entity.ParamWeather;
import ahhf.aoyuan.weather.entity.UserInfo;
import ahhf.aoyuan.weather.plugin.HttpServer;
import ahhf.aoyuan.weather.util.AppFileUtils;
import ahhf.aoyuan.weather.util.Storage;
import ahhf.aoyuan.weather.util.StrKit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/** Registration, login, the home screen and profile, and logout, as a new user goes through them against the stand-in. */
public class AccountTest extends AppTestBase {

	@Test
	public void homeShowsTheLoginStateAndOpensTheScreens() {
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = c.get();
		assertEquals("立即登陆", home.user_text.getText().toString());
		assertEquals("0", home.pe_total.getText().toString());
		assertEquals(R.drawable.avatar_default, shadowOf(home.user_icon.getDrawable()).getCreatedFromResId());
		// While logged out, tapping my reports and messages starts no activity, so no intent is
		// queued.
		home.user_live.performClick();
		home.user_msg.performClick();
		assertNull(shadowOf(home).getNextStartedActivity());
		home.title_right_setting.performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		// While logged out, the user row starts LoginActivity for a result, and that result is fed
		// back after the login.
		home.user_unlogin.performClick();
		IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());

		// The count is set on the user that login returned; after a pause and resume, home is
		// expected to show 3.
		registerAndLogin("sunny_01", "晴天", "secret1").setPe_e_count("3");
		// Passing RESULT_OK back for the login intent makes home show the nickname without being
		// restarted.
		shadowOf(home).receiveResult(login.intent, Activity.RESULT_OK, null);
		assertEquals("晴天", home.user_text.getText().toString());
		c.pause().resume();
		assertEquals("晴天", home.user_text.getText().toString());
		assertEquals("3", home.pe_total.getText().toString());
		assertEquals(R.drawable.avatar_default, shadowOf(home.user_icon.getDrawable()).getCreatedFromResId());
		// Once logged in, the same row opens the profile instead of the login screen.
		home.user_unlogin.performClick();
		assertEquals(UserInfoActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.user_live.performClick();
		Intent live = shadowOf(home).getNextStartedActivity();
		assertEquals(UserLiveActivity.class.getName(), live.getComponent().getClassName());
		// The user's own report list is opened with the type extra 2.
		assertEquals(2, live.getIntExtra("type", 0));
		home.user_msg.performClick();
		assertEquals(UserMessageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loginThroughTheLayoutButtons() {
		// The account exists on the server before the screen opens, so only the login itself goes
		// through the UI.
		register("rain_01", "小雨", "secret1");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		button(a, "注册").performClick();
		assertEquals(RegistActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		EditText psw = (EditText) a.findViewById(R.id.edit_psw);
		((EditText) a.findViewById(R.id.edit_username)).setText("rain_01");
		psw.setText("secret1");
		TextView show = (TextView) a.findViewById(R.id.login_btn_show);
		// Each tap of the show label switches the password between plain and masked text and flips
		// the label's own text.
		show.performClick();
		assertTrue(psw.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		assertEquals("隐藏", show.getText().toString());
		show.performClick();
		assertTrue(psw.getTransformationMethod() instanceof PasswordTransformationMethod);
		assertEquals("显示", show.getText().toString());

		// wpList is cleared so that the wait below shows the login reloading it.
		AppContext.getInstance().wpList = null;
		button(a, "登录").performClick();
		// Login answers in the background, so the test polls until both the login flag and the
		// reload are in place.
		waitFor(new Check() {
			public boolean ok() {
				return AppContext.getInstance().isLogin && AppContext.getInstance().wpList != null;
			}
		});
		assertEquals("小雨", AppContext.getInstance().user.getUsr_nickname());
		assertEquals("小雨", Storage.getUsersInfo().getUsr_nickname());
		// RESULT_OK and finishing are the result that home's login path depends on.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() {
		register("rain_01", "小雨", "secret1");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View login = button(a, "登录");
		// The empty-field checks toast at once, so the latest toast is read without waiting; the
		// wrong password needs the server's answer and is waited for.
		login.performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.edit_username)).setText("rain_01");
		login.performClick();
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.edit_psw)).setText("secret2");
		login.performClick();
		waitForToast("账号或密码错误!");
		// A refused login leaves no state behind: the user is not logged in, nothing is stored,
		// and the screen stays open.
		assertFalse(AppContext.getInstance().isLogin);
		assertNull(Storage.getUsersInfo());
		assertFalse(a.isFinishing());
	}

	@Test
	public void registerANewUser() {
		RegistActivity a = Robolectric.buildActivity(RegistActivity.class).setup().get();
		// The name has 7 characters from the allowed set, and both passwords match.
		fill(a, "rain_01", "小雨", "secret1", "secret1");
		button(a, "注册").performClick();
		waitForToast("注册成功!");
		assertTrue(a.isFinishing());
		ParamWeather p = new ParamWeather();
		p.setUname("rain_01");
		p.setPsw("secret1");
		// A login sent directly to the server confirms the account exists; a what of 1 is the
		// answer that register() also expects on success.
		assertEquals(1, post("http://api.weather.example/user/login", p).what);
	}

	@Test
	public void registerRulesAndATakenName() {
		RegistActivity a = Robolectric.buildActivity(RegistActivity.class).setup().get();
		View regist = button(a, "注册");
		// Each row holds the user name, nickname, password, repeated password and expected toast,
		// and breaks one rule. For example, "rain1" has 5 characters and "rain_0123456789" has 15,
		// both outside 6 to 14; the nicknames "雨" and a 15-character one fall outside 2 to 14.
		String[][] cases = {
				{ "", "小雨", "secret1", "secret1", "用户名不能为空" },
				{ "rain-01", "小雨", "secret1", "secret1", "用户名格式不正确" },
				{ "rain1", "小雨", "secret1", "secret1", "用户名不少于6位,不大于14位" },
				{ "rain_0123456789", "小雨", "secret1", "secret1", "用户名不少于6位,不大于14位" },
				{ "rain_01", "", "secret1", "secret1", "昵称不能为空" },
				{ "rain_01", "雨", "secret1", "secret1", "昵称不少于2位,不大于14位" },
				{ "rain_01", "小雨小雨小雨小雨小雨小雨小雨小", "secret1", "secret1", "昵称不少于2位,不大于14位" },
				{ "rain_01", "小雨", "", "", "密码不能为空" },
				{ "rain_01", "小雨", "12345", "12345", "密码不能小于6位" },
				{ "rain_01", "小雨", "secret1", "", "请再次输入密码" },
				{ "rain_01", "小雨", "secret1", "secret2", "二次密码不相等" } };
		for (String[] c : cases) {
			fill(a, c[0], c[1], c[2], c[3]);
			// Reset so that a case showing no toast fails on null instead of passing on the
			// previous case's text.
			ShadowToast.reset();
			regist.performClick();
			// The failure message joins the four inputs so that the failing case can be
			// identified.
			assertEquals(c[0] + "/" + c[1] + "/" + c[2] + "/" + c[3], c[4], ShadowToast.getTextOfLatestToast());
		}
		// The name is registered with a different nickname and password, so the name clash is the
		// only reason left to refuse.
		register("rain_01", "大雨", "secret9");
		fill(a, "rain_01", "小雨", "secret1", "secret1");
		regist.performClick();
		waitForToast("账号已存在!");
		assertFalse(a.isFinishing());
	}

	@Test
	public void profileEditsReachTheServerTheLabelAndTheStoredUser() {
		UserInfo user = registerAndLogin("rain_01", "小雨", "secret1");
		// ug_id is set on the logged-in user before the screen opens, and the screen is expected
		// to label it 信息员.
		user.setUg_id("3");
		UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertEquals("小雨", a.user_nickname.getText().toString());
		assertEquals("信息员", a.user_type.getText().toString());

		// The four arrays line up by index: the row to tap, the label it updates, the dialog title
		// and the new value.
		int[] rows = { R.id.person_user_name, R.id.person_user_nickname, R.id.person_user_phone, R.id.person_user_email };
		final TextView[] labels = { a.user_name, a.user_nickname, a.user_phone, a.user_email };
		String[] titles = { "修改用户姓名", "修改用户昵称", "修改用户手机号", "修改用户邮箱" };
		final String[] values = { "张小雨", "大雨", "13912345678", "rain@example.com" };
		for (int i = 0; i < rows.length; i++) {
			String old = labels[i].getText().toString();
			a.findViewById(rows[i]).performClick();
			EditextDialog d = (EditextDialog) ShadowDialog.getLatestDialog();
			assertTrue(d.isShowing());
			assertEquals(titles[i], ((TextView) d.findViewById(R.id.dialog_generic_htv_title)).getText().toString());
			// The dialog opens filled with the label's current text.
			assertEquals(old, d.uEditText.getText().toString());
			d.uEditText.setText(values[i]);
			d.findViewById(R.id.dialog_generic_btn_button1).performClick();
			assertFalse(d.isShowing());
			final int n = i;
			// The label changes only after the save's answer arrives, so the test polls for it.
			waitFor(new Check() {
				public boolean ok() {
					return values[n].equals(labels[n].getText().toString());
				}
			});
		}
		UserInfo stored = Storage.getUsersInfo();
		UserInfo server = login("rain_01", "secret1");
		// The user kept by Storage and a fresh server login must both carry all four new values.
		for (UserInfo u : Arrays.asList(stored, server)) {
			assertEquals(Arrays.asList(values), Arrays.asList(u.getUsr_name(), u.getUsr_nickname(), u.getUsr_phone(),
					u.getUsr_email()));
		}

		// the same value closes the dialog and sends nothing
		HttpServer.dialog = null;
		// HttpServer.dialog was cleared just above and the login below passes no dialog, so a
		// non-null value afterwards could only come from this unchanged save.
		a.findViewById(R.id.person_user_nickname).performClick();
		EditextDialog d = (EditextDialog) ShadowDialog.getLatestDialog();
		d.findViewById(R.id.dialog_generic_btn_button1).performClick();
		assertFalse(d.isShowing());
		login("rain_01", "secret1");
		assertNull(HttpServer.dialog);
	}

	@Test
	public void avatarFromCameraAndGalleryIsUploadedAndShownAtHome() throws IOException {
		// Mounted external storage and a provider registered under the authority media let both
		// the camera path and the gallery path resolve real files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Media.class, "media");
		final UserInfo user = registerAndLogin("rain_01", "小雨", "secret1");
		// The thumbnail path depends only on the user id, so the camera and the gallery write the
		// same file.
		String thumb = AppFileUtils.User_Path + "user_face_" + user.getId() + ".jpg";
		UserInfoActivity a = Robolectric.buildActivity(UserInfoActivity.class).setup().get();

		Intent camera = pick(a, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera writes to the file behind the media uri the app hands it
		assertEquals(Media.URI, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The photo is written at the path the app handed to Media.call, before the camera result
		// is delivered.
		jpeg(Media.scanned, 800, 600);
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		waitForFace("1");
		assertEquals(thumb, Storage.getUsersInfo().getFace_url());
		// 800x600 becomes 200x150: the longer side is scaled to 200 and the 4:3 ratio is kept.
		assertSize(thumb, 200, 150);

		Intent gallery = pick(a, 1);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		// Media.query answers the picked uri with this path.
		Media.path = AppFileUtils.Path + "picked.jpg";
		jpeg(Media.path, 300, 400);
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Media.URI));
		waitForFace("2");
		assertEquals(thumb, Storage.getUsersInfo().getFace_url());
		// 300x400 becomes 150x200, again with the longer side at 200, so portrait images are
		// scaled by their height.
		assertSize(thumb, 150, 200);
		// The server's copy of the user also carries face id 2 after the second upload.
		assertEquals("2", login("rain_01", "secret1").getFace_id());

		// home shows the stored file
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertIcon(home.user_icon);

		// logged in again elsewhere: the face id comes without a file, home downloads it
		byte[] face = Files.readAllBytes(new File(thumb).toPath());
		assertTrue(new File(thumb).delete());
		AppContext.getInstance().setLogin(login("rain_01", "secret1"));
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Home is expected to download the face and store its path, and the poll waits for that
		// background work.
		waitFor(new Check() {
			public boolean ok() {
				return StrKit.notBlank(Storage.getUsersInfo().getFace_url());
			}
		});
		assertEquals(thumb, Storage.getUsersInfo().getFace_url());
		// The downloaded file must match the uploaded one byte for byte.
		assertTrue(Arrays.equals(face, Files.readAllBytes(new File(thumb).toPath())));
		assertIcon(home.user_icon);
	}

	@Test
	public void logoutFromTheSettings() {
		registerAndLogin("rain_01", "小雨", "secret1");
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("注销", s.user_out_text.getText().toString());
		// Logging out clears the login flag and the stored user, and switches the label to 未登录.
		s.loginOut.performClick();
		assertEquals("注销成功!", ShadowToast.getTextOfLatestToast());
		assertEquals("未登录", s.user_out_text.getText().toString());
		assertFalse(AppContext.getInstance().isLogin);
		assertNull(Storage.getUsersInfo());
		// A second tap while logged out only shows a toast.
		s.loginOut.performClick();
		assertEquals("你还未登录哦!", ShadowToast.getTextOfLatestToast());
	}

	/** The button of the layout showing text (the ones wired with android:onClick have no id). */
	private static View button(Activity a, String text) {
		// Fails with the text as the message when no such button exists, instead of a later
		// NullPointerException.
		View v = find(a.getWindow().getDecorView(), text);
		assertTrue(text, v != null);
		return v;
	}

	/**
	 * Depth-first search that returns the first Button whose text matches exactly; children are
	 * searched in index order, so with repeated labels the earlier one wins.
	 */
	private static View find(View v, String text) {
		if (v instanceof android.widget.Button && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		}
		return null;
	}

	private static void fill(Activity a, String uname, String nickname, String psw1, String psw2) {
		((EditText) a.findViewById(R.id.regist_user_uname)).setText(uname);
		((EditText) a.findViewById(R.id.regist_user_nickname)).setText(nickname);
		((EditText) a.findViewById(R.id.regist_user_psw_1)).setText(psw1);
		((EditText) a.findViewById(R.id.regist_user_psw_2)).setText(psw2);
	}

	/** Taps the avatar row and picks item i of the chooser; gives the intent started for the result. */
	private static Intent pick(UserInfoActivity a, int i) {
		// The chooser lists the camera first and the gallery second, so i is 0 or 1.
		a.relativeLayout_user_icon.performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("手机拍照", "手机相册"), Arrays.asList(shadowOf(chooser).getItems()));
		shadowOf(chooser).clickOnItem(i);
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	private static void waitForFace(final String id) {
		waitFor(new Check() {
			public boolean ok() {
				return id.equals(Storage.getUsersInfo().getFace_id());
			}
		});
		// The in-memory user is checked too, so the stored and live copies agree on the face id.
		assertEquals(id, AppContext.getInstance().user.getFace_id());
	}

	private static void jpeg(String path, int w, int h) throws IOException {
		// A single-colour w×h bitmap saved as a JPEG at quality 90; only its size matters to these
		// tests.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3a7bd5);
		FileOutputStream out = new FileOutputStream(path);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	private static void assertSize(String path, int w, int h) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// Reads only the image's dimensions from the header, without decoding the pixels.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		// Comparing one "wxh" string shows both sizes in a failure message.
		assertEquals(w + "x" + h, o.outWidth + "x" + o.outHeight);
	}

	private static void assertIcon(ImageView icon) {
		Bitmap b = ((BitmapDrawable) icon.getDrawable()).getBitmap();
		// Home shows the face at 114x113, whatever the size of the stored file.
		assertEquals("114x113", b.getWidth() + "x" + b.getHeight());
	}
}
