/*
 * Drives the live-report screens under Robolectric. LiveTypeActivity's four buttons start
 * LiveAddActivity with a type extra. On LiveAddActivity, the phenomenon and level wheels, the
 * factor grid with its dialogs, the description check boxes and the photo buttons all write into
 * the ParamPublish held by the AppContext singleton, which the tests read back through pub(). The
 * helpers tap wheel rows and grid items, read their texts, and deliver camera and gallery results
 * through ShadowActivity. Each action helper idles the main looper so posted UI work has run
 * before the next assertion. The submission tests then fetch the findImg listings and parse them
 * with fastjson to check what was stored.
 */
package ahhf.aoyuan.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ahhf.aoyuan.weather.activity.LiveAddActivity;
import ahhf.aoyuan.weather.activity.LiveTypeActivity;
import ahhf.aoyuan.weather.config.AppContext;
import ahhf.aoyuan.weather.entity.ParamPublish;
import ahhf.aoyuan.weather.entity.PublishImgInfo;
import ahhf.aoyuan.weather.entity.ServerData;
import ahhf.aoyuan.weather.entity.UserInfo;
import ahhf.aoyuan.weather.util.LiveHelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.way.wheel.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Choosing a live type, filling a report on its three pages, adding photos and submitting it. */
public class LiveReportTest extends AppTestBase {

	private static void idle() {
		// Runs the tasks already queued on the main looper. Handlers and posted view updates only
		// take effect after this, so every helper that clicks ends with it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static LiveAddActivity openAdd(String type) {
		// Registers the Media provider under the authority "media" before each activity is built.
		// Tests call openAdd more than once, and each new activity finds it registered.
		Robolectric.setupContentProvider(Media.class, "media");
		// setup() takes the activity through create, start, resume and visible. The type extra is
		// the same string the type buttons send, "1" to "4".
		LiveAddActivity a = Robolectric.buildActivity(LiveAddActivity.class,
				new Intent().putExtra("type", type)).setup().get();
		idle();
		return a;
	}

	private static ParamPublish pub() {
		// The shared publish parameters outlive each LiveAddActivity. Values set on one form stay
		// visible after openAdd builds another, which the refusal test relies on.
		return AppContext.getInstance().pub;
	}

	/** A person's tap on row i of a wheel. */
	private static void tapRow(Activity a, int wheelId, int i) {
		// The wheel's first child holds one view per row. Clicking row i directly selects it
		// without scrolling the wheel.
		WheelView wheel = (WheelView) a.findViewById(wheelId);
		((ViewGroup) wheel.getChildAt(0)).getChildAt(i).performClick();
		idle();
	}

	private static List<String> rows(Activity a, int wheelId) {
		// Works for both the phenomenon and the level wheel, since each row shows its name in
		// weather_level_text.
		ViewGroup rows = (ViewGroup) ((WheelView) a.findViewById(wheelId)).getChildAt(0);
		String[] names = new String[rows.getChildCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = ((TextView) rows.getChildAt(i).findViewById(R.id.weather_level_text)).getText().toString();
		return Arrays.asList(names);
	}

	/** The texts of a grid's items: factor names with values, or description check boxes. */
	private static List<String> grid(Activity a, int gridId) {
		GridView g = (GridView) a.findViewById(gridId);
		// GridView adds its item views during layout, so the grid is measured and laid out at 480
		// by 800 before its children are read. box() and clickGrid() read the same children
		// afterwards.
		g.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		g.layout(0, 0, 480, 800);
		String[] texts = new String[g.getChildCount()];
		for (int i = 0; i < texts.length; i++)
			texts[i] = ((TextView) g.getChildAt(i).findViewById(
					gridId == R.id.wf_name_list ? R.id.wf_name : R.id.wp_desc)).getText().toString();
		return Arrays.asList(texts);
	}

	private static CheckBox box(Activity a, int i) {
		return (CheckBox) ((GridView) a.findViewById(R.id.wp_desc_list)).getChildAt(i).findViewById(R.id.wp_desc);
	}

	private static void clickGrid(Activity a, int gridId, int i) {
		GridView g = (GridView) a.findViewById(gridId);
		// The position and the id are both passed as i, so the activity's item listener sees the
		// same index twice.
		g.performItemClick(g.getChildAt(i), i, i);
		idle();
	}

	private static String jpeg(File f) throws IOException {
		FileOutputStream out = new FileOutputStream(f);
		// Produces an 800 by 600 JPEG at quality 90. The first image slot later shows a bitmap 100
		// pixels wide, so the test proves the activity scales the photo rather than showing it at
		// full size.
		Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		// The stream is closed before the path is returned, so the whole image is on disk when the
		// activity reads it.
		out.close();
		return f.getPath();
	}

	/** Takes a photo with the camera: it writes the image the intent names (the file the app had scanned). */
	private static void takePhoto(LiveAddActivity a) throws IOException {
		a.findViewById(R.id.add_live_img_btn_add).performClick();
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
		// The camera request must ask for output to Media.URI. The image is then written to
		// Media.scanned, the file that URI stands for, before the result arrives.
		assertEquals(Media.URI, r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		jpeg(new File(Media.scanned));
		// The result carries no data intent, as a real camera's would not when EXTRA_OUTPUT is
		// given. The activity must find the photo through the URI it sent.
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
		idle();
	}

	/** Picks a photo in the gallery, which the media store knows by its file path. */
	private static void pickPhoto(LiveAddActivity a) throws IOException {
		// Media.path is set before the click so that Media.URI, returned below as the picked item,
		// resolves to this gallery file.
		Media.path = jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.jpg"));
		a.findViewById(R.id.add_live_img_btn_select).performClick();
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, r.intent.getAction());
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK,
				new Intent().setData(Media.URI));
		idle();
	}

	private static Bitmap photo(Activity a, int id) {
		BitmapDrawable d = (BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable();
		// A slot with no drawable gives null. The tests use that to tell an empty slot from a
		// filled one.
		return d == null ? null : d.getBitmap();
	}

	private static List<PublishImgInfo> findImg(String url) throws IOException {
		// The listing body is a ServerData whose status must be true. Its data field is itself a
		// JSON array string, parsed a second time into PublishImgInfo entries.
		ServerData answer = JSON.parseObject(LiveHelper.getStringFromUrl(url), ServerData.class);
		assertTrue(answer.isStatus());
		return JSON.parseArray(answer.getData(), PublishImgInfo.class);
	}

	@Test
	public void typeButtonsOpenLiveAddOnTheirType() {
		LiveTypeActivity a = Robolectric.buildActivity(LiveTypeActivity.class).setup().get();
		// The buttons are listed in type order, so button i must send type i+1. For example, the
		// cloud button at index 2 sends "3".
		int[] buttons = { R.id.live_type_disaster, R.id.live_type_agro, R.id.live_type_cloud, R.id.live_type_weather };
		for (int i = 0; i < buttons.length; i++) {
			a.findViewById(buttons[i]).performClick();
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(LiveAddActivity.class.getName(), next.getComponent().getClassName());
			assertEquals("" + (i + 1), next.getStringExtra("type"));
		}
	}

	@Test
	public void typeWithoutPhenomenaToastsAndReloads() {
		LiveTypeActivity a = Robolectric.buildActivity(LiveTypeActivity.class).setup().get();
		// With no phenomena loaded, the weather button must start nothing and show the connection
		// toast. It must also start a reload, which waitFor polls until wpList is set again with
		// six entries.
		AppContext.getInstance().wpList = null;
		a.findViewById(R.id.live_type_weather).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("无法连接服务器,请检查网络!", ShadowToast.getTextOfLatestToast());
		waitFor(new Check() {
			public boolean ok() {
				return AppContext.getInstance().wpList != null;
			}
		});
		assertEquals(6, AppContext.getInstance().wpList.size());
	}

	@Test
	public void reportIsSubmittedWithItsPhotosAndListed() throws IOException {
		// Submitting needs a logged-in user, and the user's id is used below for the own-reports
		// query.
		UserInfo user = registerAndLogin("liveman", "实景员", "123456");
		LiveAddActivity a = openAdd("1");
		// Type "1" offers two phenomena. Row 1 picks the second, and level row 1 is the one stored
		// as "大", as checked on the listing below.
		assertEquals(Arrays.asList("暴雨", "冰雹"), rows(a, R.id.weatherWheel));
		tapRow(a, R.id.weatherWheel, 1);
		tapRow(a, R.id.weatherLevelWheel, 1);
		((EditText) a.findViewById(R.id.add_live_locahost_content)).setText("合肥市蜀山区");
		takePhoto(a);
		pickPhoto(a);
		// Slot 1 holds the first camera photo, now 100 pixels wide, and slot 2 the gallery pick.
		// Slot 3 stays empty until the second camera photo fills the next free slot.
		assertEquals(100, photo(a, R.id.add_live_img_1).getWidth());
		assertNotNull(photo(a, R.id.add_live_img_2));
		assertNull(photo(a, R.id.add_live_img_3));
		takePhoto(a);
		assertNotNull(photo(a, R.id.add_live_img_3));

		// On success the form is reset: all three slots and the location text are emptied, pub
		// returns to wp_id "1" and usr_id is cleared.
		a.findViewById(R.id.add_live_button_ok).performClick();
		waitForToast("上报成功!");
		assertNull(photo(a, R.id.add_live_img_1));
		assertNull(photo(a, R.id.add_live_img_2));
		assertNull(photo(a, R.id.add_live_img_3));
		assertEquals("", ((EditText) a.findViewById(R.id.add_live_locahost_content)).getText().toString());
		assertEquals("1", pub().getWp_id());
		assertNull(pub().getUsr_id());

		// type=1 lists all reports and type=2 with uid lists the user's own. Each holds three
		// entries for this report, and the first own entry carries the chosen phenomenon, level
		// and location.
		List<PublishImgInfo> all = findImg("http://api.weather.example/publish/findImg/?page=1&type=1");
		List<PublishImgInfo> own = findImg("http://weather.example/publish/findImg/?page=1&type=2&uid=" + user.getId());
		assertEquals(3, all.size());
		assertEquals(3, own.size());
		assertEquals("冰雹", own.get(0).getWp_name());
		assertEquals("大", own.get(0).getWl_name());
		assertEquals("合肥市蜀山区", own.get(0).getPe_desc());
		assertEquals("实景员", all.get(1).getUsr_nickname());
	}

	@Test
	public void wheelsSetPhenomenonLevelAndRefreshTheOtherPages() {
		// Type "4" preselects its first phenomenon: wp_id "5", id 4 and level "9", with a single
		// factor and the "no description" placeholder.
		LiveAddActivity a = openAdd("4");
		assertEquals(Arrays.asList("能见度", "气温"), rows(a, R.id.weatherWheel));
		assertEquals(Arrays.asList("小", "大"), rows(a, R.id.weatherLevelWheel));
		assertEquals("5", pub().getWp_id());
		assertEquals(4, pub().getId());
		assertEquals("9", pub().getWpl_id());
		assertEquals(Arrays.asList("能见距离(米):请选择"), grid(a, R.id.wf_name_list));
		assertEquals(Arrays.asList("暂无描述"), grid(a, R.id.wp_desc_list));

		// a level with content shows it in the popup, one without only sets wpl_id
		tapRow(a, R.id.weatherLevelWheel, 1);
		// Level row 1 has no popup content, so only wpl_id changes to "10". Going back to row 0
		// sets "9" again and shows its popup text.
		assertEquals("10", pub().getWpl_id());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		tapRow(a, R.id.weatherLevelWheel, 0);
		assertEquals("9", pub().getWpl_id());
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		assertEquals("能见度不足500米,请减速慢行。",
				((TextView) pop.getContentView().findViewById(R.id.pop_window_text)).getText().toString());

		// the second type-4 phenomenon: its own factors and descriptions, no level
		pub().getPd().add(1);
		tapRow(a, R.id.weatherWheel, 1);
		assertEquals("6", pub().getWp_id());
		assertEquals(5, pub().getId());
		assertNull(pub().getWpl_id());
		assertTrue(pub().getPd().isEmpty());
		assertEquals(Arrays.asList("无"), rows(a, R.id.weatherLevelWheel));
		assertEquals(Arrays.asList("温度(℃):请选择", "体感:请选择"), grid(a, R.id.wf_name_list));
		assertEquals(Arrays.asList("持续高温"), grid(a, R.id.wp_desc_list));

		// a phenomenon without factors shows the placeholder and leaves the loaded list as it came
		a = openAdd("3");
		// The placeholder appears only in the grid. The loaded phenomenon at index 3 keeps an
		// empty factor list.
		assertEquals(Arrays.asList("暂无要素"), grid(a, R.id.wf_name_list));
		assertTrue(AppContext.getInstance().wpList.get(3).getWpf().isEmpty());
	}

	@Test
	public void factorDialogsAndDescriptionBoxesFillPub() {
		LiveAddActivity a = openAdd("1");
		assertEquals(Arrays.asList("降水量(毫米):请选择", "风力:请选择"), grid(a, R.id.wf_name_list));

		// The first factor opens a seek-bar dialog titled with its name, with a maximum of 200.
		clickGrid(a, R.id.wf_name_list, 0);
		Dialog seek = ShadowDialog.getLatestDialog();
		assertTrue(seek.isShowing());
		assertEquals("请选择:降水量值", ((TextView) seek.findViewById(R.id.text_title)).getText().toString());
		SeekBar bar = (SeekBar) seek.findViewById(R.id.wf_seekBar);
		assertEquals(200, bar.getMax());
		bar.setProgress(35);
		// The stop-tracking callback is called directly, as lifting a finger would, and stores the
		// progress as a string under factor id "1". For example, progress 35 gives "35".
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertEquals("35", pub().getPf().get("1"));

		// The second factor opens a spinner dialog with three options. Selecting index 2 stores
		// that option's text under id "2"; idle() lets the selection callback run first.
		clickGrid(a, R.id.wf_name_list, 1);
		Dialog spin = ShadowDialog.getLatestDialog();
		assertTrue(spin.isShowing());
		Spinner sp = (Spinner) spin.findViewById(R.id.wf_spinner);
		assertEquals(3, sp.getCount());
		sp.setSelection(2);
		idle();
		assertEquals("大风", pub().getPf().get("2"));
		// Grid texts read name(unit) followed by the chosen value, or "请选择" while none is chosen.
		assertEquals(Arrays.asList("降水量(毫米):35", "风力:大风"), grid(a, R.id.wf_name_list));

		// reopening the seek bar starts from the value chosen before
		clickGrid(a, R.id.wf_name_list, 0);
		assertEquals(35, bar.getProgress());

		// boxes add and remove ids; another phenomenon starts with fresh factors and no box ticked
		assertEquals(Arrays.asList("伴有雷电", "道路积水"), grid(a, R.id.wp_desc_list));
		// Ticking adds the box's id in click order, here 1 then 2, and unticking box 0 removes id
		// 1 again.
		box(a, 0).performClick();
		box(a, 1).performClick();
		assertEquals(Arrays.asList(1, 2), pub().getPd());
		box(a, 0).performClick();
		assertEquals(Arrays.asList(2), pub().getPd());
		// Switching to the second phenomenon empties pf and shows its own factors and
		// descriptions. There box 1 maps to id 4 and starts unticked.
		tapRow(a, R.id.weatherWheel, 1);
		assertTrue(pub().getPf().isEmpty());
		assertEquals(Arrays.asList("冰雹直径(毫米):请选择", "风力:请选择"), grid(a, R.id.wf_name_list));
		assertEquals(Arrays.asList("砸坏庄稼", "伴有雷电"), grid(a, R.id.wp_desc_list));
		assertFalse(box(a, 1).isChecked());
		box(a, 1).performClick();
		assertEquals(Arrays.asList(4), pub().getPd());
	}

	@Test
	public void submitRefusesWithoutLoginOrPhotoAndKeepsTheFormOnFailure() throws IOException {
		LiveAddActivity a = openAdd("2");
		// Type "2" selects phenomenon id 2. A photo is added so that the login check is the only
		// one that can fail.
		assertEquals(2, pub().getId());
		pickPhoto(a);
		a.findViewById(R.id.add_live_button_ok).performClick();
		// With no user logged in, the login toast comes first, even though a photo is present.
		assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());

		UserInfo user = registerAndLogin("livenophoto", "无图", "123456");
		// A fresh activity after login has no photos, so the photo check fails next.
		a = openAdd("2");
		a.findViewById(R.id.add_live_button_ok).performClick();
		assertEquals("请至少添加一张图片!", ShadowToast.getTextOfLatestToast());

		// at most three photos
		pickPhoto(a);
		pickPhoto(a);
		takePhoto(a);
		assertNotNull(photo(a, R.id.add_live_img_3));
		// After three photos fill every slot, the select button only toasts and starts no picker.
		a.findViewById(R.id.add_live_img_btn_select).performClick();
		assertEquals("最多添加三张图片!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivityForResult());

		// a user the server does not know: the report fails and the form stays
		user.setId(99);
		AppContext.getInstance().setLogin(user);
		tapRow(a, R.id.weatherLevelWheel, 2);
		a.findViewById(R.id.add_live_button_ok).performClick();
		waitForToast("上报失败!");
		assertEquals("8", pub().getWpl_id());
		assertNotNull(photo(a, R.id.add_live_img_1));
		assertFalse(JSON.parseObject(LiveHelper.getStringFromUrl(
				"http://api.weather.example/publish/findImg/?page=1&type=1"), ServerData.class).isStatus());
	}
}
