/*
 * Drives the Profile tab (InformationlistActivity), its item page (InformationlistItem) and the
 * More tab (MoreActivity) against the local music API. Before each test the API starts and
 * Data.picUrlPath, where More saves downloaded icons, points at a fresh temporary folder, so every
 * test starts with no saved icons. Profile tests load the list with and without the network, which
 * shows the empty notice, a refresh and a failed refresh that empties the list. The item page is
 * checked for the HTML it hands its WebView.
 */
package cc.etouch.music.free.Chicago;

import static cc.etouch.music.free.Chicago.AppTestSupport.openTab;
import static cc.etouch.music.free.Chicago.AppTestSupport.rows;
import static cc.etouch.music.free.Chicago.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.etouch.music.comon.Data;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Profile (InformationlistActivity, InformationlistItem) and More (MoreActivity) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndMoreTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void startMusicApi() throws Exception {
		AppTestSupport.startMusicApi();
		// Icons saved by More land here and are removed with the temporary folder after the test.
		Data.picUrlPath = tmp.getRoot() + "/icons/";
	}

	static InformationlistActivity openLoadedProfile() throws Exception {
		InformationlistActivity profile = openTab("categorylist");
		// Waits for either rows or the empty notice, so the helper also ends when the fetch fails.
		waitUntil(() -> profile.getListAdapter().getCount() > 0
				|| profile.findViewById(R.id.categorylist_listNull_TextView).getVisibility() == View.VISIBLE);
		return profile;
	}

	@Test
	public void profileListsTheBandsItemsAndRefreshFetchesThemAgain() throws Exception {
		// Opened with the API out of reach, the list stays empty and the notice shows.
		InformationlistActivity profile = AppTestSupport.withoutMusicApi(ProfileAndMoreTest::openLoadedProfile);
		assertEquals(View.VISIBLE, profile.findViewById(R.id.categorylist_listNull_TextView).getVisibility());

		// A refresh with the API reachable loads the three items and hides the notice.
		shadowOf(profile).clickMenuItem(R.id.refresh_item);
		waitUntil(() -> profile.getListAdapter().getCount() > 0);
		assertEquals(Arrays.asList("The band", "On tour", "Albums"), rows(profile.getListView()));
		assertEquals(View.GONE, profile.findViewById(R.id.categorylist_listNull_TextView).getVisibility());

		// A refresh with the API out of reach; joining Profile's threads makes sure the failed
		// fetch has ended.
		AppTestSupport.withoutMusicApi(() -> {
			shadowOf(profile).clickMenuItem(R.id.refresh_item);
			AppTestSupport.joinThreadsOf(InformationlistActivity.class);
			return null;
		});
		// The three rows stay until the looper handles the loader's message; after that the list
		// shows none.
		assertEquals(3, profile.getListAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, profile.getListView().getCount());
	}

	@Test
	public void informationItemShowsItsTextsAndAPageDrawingItsPicture() throws Exception {
		InformationlistActivity profile = openLoadedProfile();
		// Position 1 is "On tour".
		profile.getListView().performItemClick(null, 1, 1);
		Intent intent = shadowOf(profile).getNextStartedActivity();
		InformationlistItem item = Robolectric.buildActivity(InformationlistItem.class, intent).setup().get();

		assertEquals("On tour", ((TextView) item.findViewById(R.id.information_title_TextView)).getText().toString());
		assertEquals("The band plays a long summer tour every year.",
				((TextView) item.findViewById(R.id.information_content_TextView)).getText().toString());
		WebView web = item.findViewById(R.id.information_web);
		// The item's HTML is loaded as data with a base URL; it carries a DrawImage script that
		// runs when the picture from the API loads, which is why JavaScript must be on.
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<script>function DrawImage(img){"));
		assertTrue(page, page.contains("onload=\"javascript:DrawImage(this);\" src=\"http://music-api.example/pics/tour.png\""));
		assertTrue(web.getSettings().getJavaScriptEnabled());
	}

	/**
	 * Builds a fresh grid cell and gives its icon's bitmap width, which tells a served icon from
	 * the default one.
	 */
	static int iconWidth(GridView grid, int position) {
		ImageView icon = grid.getAdapter().getView(position, null, grid).findViewById(R.id.more_gridview_item_icon_ImageView);
		return ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth();
	}

	@Test
	public void moreShowsTheAppsWithTheirCachedIconsAndOpensAnAppsAddress() throws Exception {
		MoreActivity more = openTab("more");
		GridView grid = more.findViewById(R.id.more_GridView);
		// The served icons are 48 pixels wide, the default app icon 32.
		waitUntil(() -> grid.getAdapter().getCount() == 3 && iconWidth(grid, 2) == 48);
		// A third icon 48 wide means the last icon download has ended, so all three cells are
		// final.
		assertEquals(Arrays.asList("Radio", "Lyrics", "Tuner"), rows(grid));
		// The served icon is saved under picUrlPath with the last part of its address as the file
		// name.
		assertTrue(new File(Data.picUrlPath + "tuner.png").isFile());
		// An address the API does not serve falls back to the default app drawable.
		assertEquals(R.drawable.app, shadowOf(more.getPicture("http://music-api.example/icons/none.png")).getCreatedFromResId());

		// Position 1 is "Lyrics", whose address opens with a VIEW intent.
		grid.performItemClick(null, 1, 1);
		Intent open = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.parse("http://music-api.example/apps/lyrics.html"), open.getData());
	}
}
