/*
 * The app's start command for this machine (see README): starts the stand-in server, then, under
 * Robolectric, each launcher activity of the manifest, and prints what its start screen shows.
 */
package ahhf.aoyuan.weather.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartScreens {

	/** Runs before Robolectric creates the application, whose onCreate already asks the server. */
	@BeforeClass
	public static void startServer() {
		StandInServer.start();
	}

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		for (ResolveInfo r : launchers) {
			Class<? extends Activity> c = Class.forName(r.activityInfo.name).asSubclass(Activity.class);
			Activity a = Robolectric.buildActivity(c).setup().get();
			for (int i = 0; i < 40; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			System.out.println("== " + r.activityInfo.name);
			print(a.getWindow().getDecorView(), "");
		}
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(indent + ((TextView) v).getText().toString().replace('\n', ' '));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + (v.getId() > 0 ? "  " : ""));
	}
}
