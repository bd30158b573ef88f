package ahhf.aoyuan.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ahhf.aoyuan.weather.activity.LiveImageDesc;
import ahhf.aoyuan.weather.activity.LiveLookActivity;
import ahhf.aoyuan.weather.activity.UserLiveActivity;
import ahhf.aoyuan.weather.config.AppContext;
import ahhf.aoyuan.weather.entity.ParamPublish;
import ahhf.aoyuan.weather.entity.UserInfo;
import ahhf.aoyuan.weather.plugin.HttpServer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The live list, my reports and the image pager, on reports posted to the stand-in. */
public class LiveBrowseTest extends AppTestBase {

	/** Posts a report of u as LiveAddActivity does, one JPEG 30 high (left half red, right blue) per width. */
	private static void report(UserInfo u, String wp, String wpl, String desc, int... widths) throws Exception {
		ParamPublish pub = new ParamPublish();
		pub.setUsr_id(u.getId() + "");
		pub.setWp_id(wp);
		pub.setWpl_id(wpl);
		pub.setPe_desc(desc);
		RequestParams params = new RequestParams();
		params.put("v", JSON.toJSONString(pub));
		for (int i = 0; i < widths.length; i++) {
			Bitmap b = Bitmap.createBitmap(widths[i], 30, Bitmap.Config.ARGB_8888);
			b.eraseColor(Color.BLUE);
			for (int x = 0; x < widths[i] / 2; x++)
				for (int y = 0; y < 30; y++)
					b.setPixel(x, y, Color.RED);
			File f = File.createTempFile("live", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
			FileOutputStream out = new FileOutputStream(f);
			b.compress(Bitmap.CompressFormat.JPEG, 95, out);
			out.close();
			params.put("img" + i, f);
		}
		Answer answer = new Answer();
		HttpServer.myPostParamsHttp(AppContext.getInstance(), "http://api.weather.example/publish/add", params, null,
				answer);
		assertEquals(1, answer.get().what);
	}

	private static ListView open(Class<? extends Activity> c, int type, int rows) {
		Activity a = Robolectric.buildActivity(c, new Intent().putExtra("type", type)).setup().get();
		ListView list = (ListView) a.findViewById(R.id.look_live_list);
		waitRows(list, rows);
		return list;
	}

	/** Waits until the list holds that many report rows (besides its header and footer). */
	private static void waitRows(final ListView list, final int rows) {
		waitFor(new Check() {
			public boolean ok() {
				return list.getCount() - 2 == rows;
			}
		});
	}

	/** The view of list position p (1 is the first report). */
	private static View row(ListView list, int p) {
		return list.getAdapter().getView(p, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Taps the footer ("查看更多") and waits until loading is over. */
	private static void loadMore(ListView list) {
		final View footer = row(list, list.getCount() - 1);
		list.performItemClick(footer, list.getCount() - 1, 0);
		waitFor(new Check() {
			public boolean ok() {
				return "查看更多".equals(text(footer, R.id.xlistview_footer_hint_textview));
			}
		});
	}

	/** A finger drag on v from y0 to y1. */
	private static void drag(View v, float y0, float y1) {
		swipe(v, y0, y1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The touches of a drag, with nothing run on the main looper after them. */
	private static void swipe(View v, float y0, float y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		for (int i = 1; i <= 20; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, y1, 0));
	}

	/** Waits until neither the header nor the footer of the list is loading. */
	private static void settle(ListView list) {
		final View header = row(list, 0);
		final View footer = row(list, list.getCount() - 1);
		waitFor(new Check() {
			public boolean ok() {
				return "下拉刷新".equals(text(header, R.id.xlistview_header_hint_textview))
						&& "查看更多".equals(text(footer, R.id.xlistview_footer_hint_textview));
			}
		});
	}

	/** On a list of 12 reports: loads that overlap or fail neither skip nor repeat a page. */
	private static void keepsItsPages(ListView list) {
		View footer = row(list, list.getCount() - 1);
		// a refresh pulled while page 2 loads shows page 1 alone
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		list.performItemClick(footer, list.getCount() - 1, 0);
		swipe(list, 10, 400);
		settle(list);
		assertEquals(10, list.getCount() - 2);

		// offline, load more brings nothing and page 2 comes next
		ConnectivityManager cm = (ConnectivityManager) list.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		loadMore(list);
		shadowOf(cm).setActiveNetworkInfo(net);
		assertEquals(10, list.getCount() - 2);
		loadMore(list);
		waitRows(list, 12);

		// a load more tapped while a refresh runs is dropped, not counted
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		swipe(list, 10, 400);
		list.performItemClick(footer, list.getCount() - 1, 0);
		settle(list);
		loadMore(list);
		waitRows(list, 12);
		assertEquals("现象:暴雨,等级:小\n第1次", text(row(list, 12), R.id.news_title));
	}

	/** Taps list position p and opens the LiveImageDesc it starts. */
	private static LiveImageDesc tap(ListView list, int p) {
		list.performItemClick(row(list, p), p, 0);
		Intent i = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		assertEquals(LiveImageDesc.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(LiveImageDesc.class, i).setup().get();
	}

	/** The pager's page in view (the current item). */
	private static View page(LiveImageDesc d) {
		return page(d, 0);
	}

	/** The pager's page that many pages right of the one in view. */
	private static View page(LiveImageDesc d, int offset) {
		ViewPager pager = (ViewPager) d.findViewById(R.id.show_image_pager);
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View c = pager.getChildAt(i);
			if (c.getLeft() == pager.getScrollX() + offset * pager.getWidth())
				return c;
		}
		throw new AssertionError("no page " + (pager.getCurrentItem() + offset));
	}

	/** Taps rotate on the page in view and returns the bitmap it then shows. */
	private static Bitmap rotate(LiveImageDesc d) {
		page(d).findViewById(R.id.img_rotate).performClick();
		return ((BitmapDrawable) ((ImageView) page(d).findViewById(R.id.photoView_item_pager_image)).getDrawable()).getBitmap();
	}

	private static Bitmap photo(View page) {
		return bitmap((ImageView) page.findViewById(R.id.photoView_item_pager_image));
	}

	/** Waits for the loaded bitmap of the image view. */
	private static Bitmap bitmap(final ImageView v) {
		waitFor(new Check() {
			public boolean ok() {
				return v.getDrawable() instanceof BitmapDrawable;
			}
		});
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	private static int resId(View heart) {
		Drawable d = ((ImageView) heart).getDrawable();
		return shadowOf(d).getCreatedFromResId();
	}

	private static boolean red(int c) {
		return Color.red(c) > 200 && Color.blue(c) < 60;
	}

	@Test
	public void liveListShowsEveryonesReportsAndOpensTheTappedOne() throws Exception {
		UserInfo ann = registerAndLogin("ann", "安", "123456");
		report(ann, "1", "3", "城东积水", 60);
		report(ann, "2", null, null, 64);
		report(ann, "1", "2", "三", 40);
		AppContext.getInstance().selLoginOut();
		ListView list = open(LiveLookActivity.class, 1, 3);
		assertEquals("查看实景", text(list.getRootView(), R.id.title_center_text));
		assertEquals("现象:暴雨,等级:大\n城东积水", text(row(list, 3), R.id.news_title));
		View second = list.getChildAt(2);
		assertEquals("现象:冰雹,等级:无", text(second, R.id.news_title));
		assertEquals("0", text(second, R.id.news_total));
		assertEquals(64, bitmap((ImageView) second.findViewById(R.id.news_pic)).getWidth());

		LiveImageDesc d = tap(list, 2);
		assertEquals(1, ((ViewPager) d.findViewById(R.id.show_image_pager)).getCurrentItem());
		assertEquals("现象:冰雹,等级:无", text(page(d), R.id.image_title));
	}

	@Test
	public void liveListScrollsRefreshesAndLoadsPages() throws Exception {
		UserInfo ann = registerAndLogin("ann", "安", "123456");
		for (int i = 1; i <= 5; i++)
			report(ann, "1", "1", "第" + i + "次", 40, 40);
		// my reports set no listener for the panel, so scrolling them shows none
		ListView mine = open(UserLiveActivity.class, 2, 10);
		drag(mine, 400, 40);
		assertTrue(mine.getFirstVisiblePosition() > 0);
		assertFalse((Boolean) ReflectionHelpers.getField(mine, "mPanelShown"));
		AppContext.getInstance().selLoginOut();
		ListView list = open(LiveLookActivity.class, 1, 10);

		// while the list scrolls the panel shows the first visible position and the clock
		drag(list, 400, 40);
		int first = list.getFirstVisiblePosition();
		assertTrue(first > 0);
		View panel = ReflectionHelpers.getField(list, "mPanel");
		assertEquals("" + first, text(panel, R.id.timeTextView));
		View clock = panel.findViewById(R.id.analogClockScroller);
		assertEquals(View.VISIBLE, clock.getVisibility());
		assertEquals(first, (int) (Integer) ReflectionHelpers.getField(clock, "mMinute"));

		// page 2 is empty: nothing added, and the next load more asks page 2 again
		loadMore(list);
		waitRows(list, 10);
		report(ann, "2", null, "新的", 40);
		loadMore(list);
		waitRows(list, 11);
		assertEquals("现象:暴雨,等级:小\n第1次", text(row(list, 11), R.id.news_title));

		// pulling the top down starts over at page 1
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		drag(list, 10, 400);
		waitRows(list, 10);
		assertEquals("现象:冰雹,等级:无\n新的", text(row(list, 1), R.id.news_title));
		loadMore(list);
		waitRows(list, 11);
	}

	@Test
	public void bothListsKeepTheirPagesWhenLoadsOverlapOrFail() throws Exception {
		UserInfo ann = registerAndLogin("ann", "安", "123456");
		for (int i = 1; i <= 12; i++)
			report(ann, "1", "1", "第" + i + "次", 40);
		keepsItsPages(open(LiveLookActivity.class, 1, 10));
		keepsItsPages(open(UserLiveActivity.class, 2, 10));
	}

	@Test
	public void myReportsListsOnlyTheUsersOwnAndOpensThem() throws Exception {
		UserInfo ann = registerAndLogin("ann", "安", "123456");
		report(ann, "1", "1", "安的", 40);
		UserInfo bob = registerAndLogin("bob", "波波", "123456");
		report(bob, "1", "2", "波的一", 50);
		report(bob, "2", "5", "波的二", 52);
		Activity a = Robolectric.buildActivity(UserLiveActivity.class).setup().get();
		assertEquals("波波的实景", text(a.getWindow().getDecorView(), R.id.title_center_text));
		ListView list = (ListView) a.findViewById(R.id.look_live_list);
		waitRows(list, 2);
		View second = list.getChildAt(2);
		assertEquals("现象:暴雨,等级:中\n波的一", text(second, R.id.news_title));
		assertEquals(50, bitmap((ImageView) second.findViewById(R.id.news_pic)).getWidth());

		list.performItemClick(second, 2, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(2, i.getIntExtra("type", 0));
		LiveImageDesc d = Robolectric.buildActivity(LiveImageDesc.class, i).setup().get();
		assertEquals("现象:暴雨,等级:中\n波的一", text(page(d), R.id.image_title));
	}

	@Test
	public void imagePagerStartsAtTheTappedReportAndRotatesItsImage() throws Exception {
		UserInfo ann = registerAndLogin("ann", "安", "123456");
		report(ann, "1", "1", "一", 40);
		report(ann, "1", "2", "二", 50);
		report(ann, "1", "3", "三", 60);
		ListView list = open(LiveLookActivity.class, 1, 3);
		LiveImageDesc d = tap(list, 3);
		ViewPager pager = (ViewPager) d.findViewById(R.id.show_image_pager);
		assertEquals(2, pager.getCurrentItem());
		assertEquals(3, pager.getAdapter().getCount());
		assertSame(pager, ReflectionHelpers.getField(d.findViewById(R.id.bottom_indicator), "mViewPager"));
		View page = page(d);
		assertEquals("现象:暴雨,等级:小\n一", text(page, R.id.image_title));
		Bitmap b = photo(page);
		assertEquals(40, b.getWidth());
		assertEquals(30, b.getHeight());

		b = rotate(d);
		assertEquals(30, b.getWidth());
		assertEquals(40, b.getHeight());
		assertTrue(red(b.getPixel(15, 2)));
		assertTrue(!red(b.getPixel(15, 37)));
		b = rotate(d);
		assertEquals(40, b.getWidth());
		assertTrue(red(b.getPixel(37, 15)));
		assertTrue(!red(b.getPixel(2, 15)));

		// a page swiped to before its image loaded turns its own image once it shows
		assertEquals(50, photo(page(d, -1)).getWidth());
		pager.setCurrentItem(0, false);
		assertEquals(60, photo(page(d)).getWidth());
		b = rotate(d);
		assertEquals(30, b.getWidth());
		assertEquals(60, b.getHeight());

		// swiped back to after its neighbour was rebuilt, a page still turns its own image
		pager.setCurrentItem(1, false);
		assertEquals(40, photo(page(d, 1)).getWidth());
		b = rotate(d);
		assertEquals(30, b.getWidth());
		assertEquals(50, b.getHeight());
		assertTrue(red(b.getPixel(15, 2)));
	}

	@Test
	public void praiseCountsOnceAndNeedsLogin() throws Exception {
		UserInfo ann = registerAndLogin("ann", "安", "123456");
		report(ann, "1", "1", "一", 40);
		registerAndLogin("bob", "波波", "123456");
		View heart = page(tap(open(LiveLookActivity.class, 1, 1), 1)).findViewById(R.id.look_live_love);
		assertEquals(R.drawable.no_praise_heart, resId(heart));
		heart.performClick();
		assertEquals("点赞成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.sns_praised, resId(heart));
		heart.performClick();
		assertEquals("不能重复点赞哦!", ShadowToast.getTextOfLatestToast());

		// the stand-in counted it: a new list shows one praise and the pager shows it praised
		ListView list = null;
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
			list = open(LiveLookActivity.class, 1, 1);
			if ("1".equals(text(row(list, 1), R.id.news_total)))
				break;
		}
		assertEquals("1", text(row(list, 1), R.id.news_total));
		heart = page(tap(list, 1)).findViewById(R.id.look_live_love);
		assertEquals(R.drawable.sns_praised, resId(heart));
		heart.performClick();
		assertEquals("不能重复点赞哦!", ShadowToast.getTextOfLatestToast());

		AppContext.getInstance().selLoginOut();
		heart = page(tap(open(LiveLookActivity.class, 1, 1), 1)).findViewById(R.id.look_live_love);
		assertEquals(R.drawable.no_praise_heart, resId(heart));
		heart.performClick();
		assertEquals("你还没登录,不能点赞!", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.no_praise_heart, resId(heart));
	}
}
