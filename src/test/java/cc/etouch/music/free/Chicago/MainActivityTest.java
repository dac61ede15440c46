/*
 * Checks the four tabs MainActivity builds: their order, tags, labels and the activity each tab's
 * intent opens, with Albums current at start.
 */
package cc.etouch.music.free.Chicago;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startShowsTheFourTabsAlbumsFirst() {
		TabHost host = AppTestSupport.startApp();
		// Each entry is tag, label and activity class name, in tab order, so index i matches
		// setCurrentTab(i).
		String[][] tabs = { { "search", "Albums", "SearchActivity" }, { "categorylist", "Profile", "InformationlistActivity" },
				{ "download", "Download", "DownLoadActivity" }, { "more", "More", "MoreActivity" } };
		assertEquals("search", host.getCurrentTabTag());
		for (int i = 0; i < tabs.length; i++) {
			host.setCurrentTab(i);
			assertEquals(tabs[i][0], host.getCurrentTabTag());
			assertEquals(tabs[i][1], shadowOf(shadowOf(host).getCurrentTabSpec()).getIndicatorLabel());
			// Each tab's activity lives in this test's own package.
			assertEquals(getClass().getPackage().getName() + "." + tabs[i][2],
					shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
		}
	}
}
