package cc.etouch.music.free.Chicago;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import cc.etouch.music.comon.Data;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start command (see README), not part of the test run: runs the app in Robolectric, its host
 * here, with the music API stand-in answering. It builds MainActivity, prints its tabs, opens the
 * first tab's activity (or the tab named by -Dtab=TAG) from that tab's own intent, as the TabHost
 * does on a device, waits for it to load and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppTestSupport.startMusicApi();
		// The device's /sdcard is the host's external storage here.
		Data.picUrlPath = Environment.getExternalStorageDirectory() + "/etouch/icons/";
		TabHost host = Robolectric.buildActivity(MainActivity.class).setup().get().getTabHost();
		List<TabHost.TabSpec> specs = ReflectionHelpers.getField(shadowOf(host), "tabSpecs");
		Intent open = shadowOf(specs.get(0)).getContentAsIntent();
		for (TabHost.TabSpec spec : specs) {
			Intent intent = shadowOf(spec).getContentAsIntent();
			System.out.println("Tab " + shadowOf(spec).getIndicatorLabel() + " (" + spec.getTag() + "): "
					+ intent.getComponent().getShortClassName());
			if (spec.getTag().equals(System.getProperty("tab"))) {
				open = intent;
			}
		}
		Activity activity = AppTestSupport.open(open);
		View content = activity.findViewById(android.R.id.content);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < 100 && shown.isEmpty(); i++) {
			Thread.sleep(100);
			shadowOf(activity.getMainLooper()).idle();
			shown.clear();
			collect(content, shown);
		}
		System.out.println("Opened " + activity.getClass().getSimpleName() + ":");
		for (String line : shown) {
			System.out.println("  " + line);
		}
	}

	/** Adds a line for each adapter row and for each visible plain text outside the rows. */
	static void collect(View view, List<String> shown) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				List<String> texts = new ArrayList<String>();
				collect(list.getAdapter().getView(i, null, list), texts);
				shown.add(String.join(" | ", texts));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), shown);
			}
		} else if (view.getClass() == TextView.class && ((TextView) view).getText().length() > 0) {
			shown.add(((TextView) view).getText().toString());
		}
	}
}
