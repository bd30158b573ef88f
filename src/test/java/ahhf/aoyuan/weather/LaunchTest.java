/*
 * Checks that the manifest declares exactly three launcher activities and that each one starts
 * with its title and widgets. It then builds a fresh AppContext over the application's base
 * context to see onCreate restore the saved user, create the app folders, initialise ImageLoader
 * and load the phenomena in the background. The helpers build an activity and run the main looper,
 * delete a folder tree, and read a TextView's text.
 */
package ahhf.aoyuan.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ahhf.aoyuan.weather.activity.HomeActivity;
import ahhf.aoyuan.weather.activity.LiveLookActivity;
import ahhf.aoyuan.weather.activity.LiveTypeActivity;
import ahhf.aoyuan.weather.config.AppContext;
import ahhf.aoyuan.weather.entity.UserInfo;
import ahhf.aoyuan.weather.util.AppFileUtils;
import ahhf.aoyuan.weather.util.Storage;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import me.maxwin.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The manifest's launchers start with their screens, and the app start restores its state. */
public class LaunchTest extends AppTestBase {

	@Test
	public void launchersOfTheManifestShowTheirScreens() throws Exception {
		// setPackage limits the query to this app's own activities.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<String> names = new ArrayList<String>();
		for (ResolveInfo r : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0))
			names.add(r.activityInfo.name);
		// Sorting by class name fixes the order used below: HomeActivity, then LiveLookActivity,
		// then LiveTypeActivity, since "LiveL" sorts before "LiveT".
		Collections.sort(names);
		assertEquals(Arrays.asList(HomeActivity.class.getName(), LiveLookActivity.class.getName(),
				LiveTypeActivity.class.getName()), names);

		Activity home = start(names.get(0));
		assertEquals("爱天气", text(home, R.id.title_center_text));
		assertEquals("立即登陆", text(home, R.id.user_login_text));
		assertEquals(View.VISIBLE, home.findViewById(R.id.title_right_setting).getVisibility());

		Activity look = start(names.get(1));
		assertEquals("查看实景", text(look, R.id.title_center_text));
		assertTrue(look.findViewById(R.id.look_live_list) instanceof XListView);

		Activity type = start(names.get(2));
		assertEquals("选择气象类型", text(type, R.id.title_center_text));
		int[] buttons = { R.id.live_type_disaster, R.id.live_type_agro, R.id.live_type_cloud, R.id.live_type_weather };
		String[] labels = { "灾害类", "农业类", "云类", "气象要素" };
		// Each button's label is checked by index against the matching entry of labels.
		for (int i = 0; i < buttons.length; i++)
			assertEquals(labels[i], ((Button) type.findViewById(buttons[i])).getText().toString());
	}

	@Test
	public void appStartRestoresTheUserMakesFoldersAndLoadsPhenomena() {
		// the start Robolectric made found no stored user
		assertFalse(AppContext.getInstance().isLogin);
		// A user saved before the new AppContext starts is what its onCreate is expected to
		// restore.
		UserInfo u = new UserInfo();
		u.setId(7);
		u.setUsr_nickname("小雨");
		Storage.saveUsersInfo(u);
		// The app folder is removed first, so finding it afterwards shows that onCreate created
		// it.
		delete(new File(AppFileUtils.Path));
		assertFalse(new File(AppFileUtils.Path).exists());

		final AppContext app = new AppContext();
		Context base = RuntimeEnvironment.getApplication().getBaseContext();
		// attachBaseContext is protected, so it is called by reflection to give the new instance
		// its base context before onCreate, as the system would.
		ReflectionHelpers.callInstanceMethod(ContextWrapper.class, app, "attachBaseContext",
				ClassParameter.from(Context.class, base));
		app.onCreate();
		// onCreate makes this instance the singleton that getInstance returns.
		assertTrue(AppContext.getInstance() == app);
		assertTrue(app.isLogin);
		assertEquals(7, app.user.getId());
		assertEquals("小雨", app.user.getUsr_nickname());
		assertTrue(new File(AppFileUtils.Path).isDirectory());
		assertTrue(new File(AppFileUtils.User_Path).isDirectory());
		assertTrue(ImageLoader.getInstance().isInited());

		// The phenomena load off the main thread; waitFor polls and runs main-looper tasks until
		// the list arrives.
		waitFor(new Check() {
			public boolean ok() {
				return app.wpList != null;
			}
		});
		List<String> types = new ArrayList<String>();
		for (int i = 0; i < app.wpList.size(); i++)
			types.add(app.wpList.get(i).getWp_type());
		// The wp_type values come in the order the server returns them, with repeats for types
		// that have more than one entry.
		assertEquals(Arrays.asList("1", "1", "2", "3", "4", "4"), types);
		assertEquals(3, app.wpList.get(0).getWpl().size());
	}

	private static Activity start(String name) throws Exception {
		Activity a = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
		// A check that passes at once still idles the main looper once, which runs anything posted
		// during setup.
		waitFor(new Check() {
			public boolean ok() {
				return true;
			}
		});
		return a;
	}

	/**
	 * Children are deleted before the folder itself because File.delete fails on a non-empty
	 * directory; for a missing path listFiles gives null and only the final delete runs.
	 */
	private static void delete(File f) {
		File[] files = f.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			delete(files[i]);
		f.delete();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
