package cc.etouch.music.free.Chicago;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.TabHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import musicapi.MusicApiStub;

import org.robolectric.Robolectric;

/** What the tests share: the music API stand-in, the tabs as the TabHost opens them, waiting. */
public class AppTestSupport {

	public static void startMusicApi() throws Exception {
		MusicApiStub.start(Integer.getInteger("http.proxyPort"));
	}

	/** Runs open with the music API out of reach: the proxy points at a closed port meanwhile. */
	public static <T> T withoutMusicApi(Callable<T> open) throws Exception {
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			return open.call();
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	public static TabHost startApp() {
		return Robolectric.buildActivity(MainActivity.class).setup().get().getTabHost();
	}

	/** Builds the activity of a tab's own intent, as the TabHost does on a device. */
	public static <T extends Activity> T openTab(String tag) throws Exception {
		return open(shadowOf(shadowOf(startApp()).getSpecByTag(tag)).getContentAsIntent());
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Each row's texts, joined by " | ", as StartApp prints them. */
	public static List<String> rows(AdapterView<?> list) {
		List<String> rows = new ArrayList<String>();
		StartApp.collect(list, rows);
		return rows;
	}

	/** Waits, with the main looper standing still, until the threads that outer's code started have ended. */
	public static void joinThreadsOf(Class<?> outer) throws InterruptedException {
		for (boolean more = true; more;) {
			more = false;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (thread.getClass().getEnclosingClass() == outer) {
					thread.join();
					more = true;
				}
			}
		}
	}

	/** Runs the main looper (its clock moving on half a second a round) until done, at most 20 s. */
	public static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(100);
		}
		fail("timed out");
	}
}
