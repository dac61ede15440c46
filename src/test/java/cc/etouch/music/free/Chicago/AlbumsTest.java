/*
 * Drives the Albums tab (SearchActivity) and the song page (SearchMusicAddress) under Robolectric
 * against the local music API, which starts before each test. Albums reads the "singer" category
 * rows of MusicDB when there are any; otherwise it fetches the band's songs and then writes them
 * there. That is why several tests compare the visible rows with cache(), which builds text of the
 * same "title | band" form. withoutMusicApi cuts the network for a load or a refresh, so tests can
 * check the empty notice and that a failed refresh leaves the cache alone.
 */
package cc.etouch.music.free.Chicago;

import static cc.etouch.music.free.Chicago.AppTestSupport.openTab;
import static cc.etouch.music.free.Chicago.AppTestSupport.rows;
import static cc.etouch.music.free.Chicago.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cc.etouch.music.db.MusicDB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Albums (SearchActivity) and the song page (SearchMusicAddress) against the music API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

	/**
	 * The rows in the order the API serves them; the fifth, "Questions 67 and 68", is the song the
	 * API gives no address for.
	 */
	static final List<String> BAND_SONGS = Arrays.asList("If You Leave Me Now | Chicago",
			"Saturday in the Park | Chicago", "Hard to Say I'm Sorry | Chicago", "Beginnings | Chicago",
			"Questions 67 and 68 | Chicago");

	@Before
	public void startMusicApi() throws Exception {
		AppTestSupport.startMusicApi();
	}

	/**
	 * The adapter is only set once the loading thread's result reaches the main looper, so a
	 * non-null adapter tells a test that the first load ended, whether or not it found songs.
	 */
	static SearchActivity openLoadedAlbums() throws Exception {
		SearchActivity albums = openTab("search");
		waitUntil(() -> albums.getListAdapter() != null);
		return albums;
	}

	/**
	 * Column 2 holds the song name and column 1 the band, as cacheOneSong's insert shows, so "Old
	 * Song" by Chicago reads "Old Song | Chicago", the same text rows() gives.
	 */
	static List<String> cache() {
		MusicDB db = new MusicDB(RuntimeEnvironment.getApplication()).open();
		List<String> names = new ArrayList<String>();
		Cursor cur = db.getCategoryList("singer");
		while (cur.moveToNext()) {
			names.add(cur.getString(2) + " | " + cur.getString(1));
		}
		db.close();
		return names;
	}

	/**
	 * A song the API never serves, so a test can tell cached rows from fetched ones.
	 */
	static void cacheOneSong(String name) {
		MusicDB db = new MusicDB(RuntimeEnvironment.getApplication()).open();
		db.insertToCategoryList("Chicago", name, "http://music-api.example/songs/old.mp3", "mp3", "singer", "2010-04-18 12");
		db.close();
	}

	@Test
	public void albumsFetchesTheBandsSongsAndCachesThem() throws Exception {
		SearchActivity albums = openLoadedAlbums();
		assertEquals(BAND_SONGS, rows(albums.getListView()));
		// The cache is written after the list shows, so the test waits for all five rows before
		// comparing.
		waitUntil(() -> cache().size() == BAND_SONGS.size());
		assertEquals(BAND_SONGS, cache());
	}

	@Test
	public void albumsReadsTheCacheBeforeTheNetwork() throws Exception {
		cacheOneSong("Old Song");
		// Only the cached song shows, so a non-empty cache keeps the tab from fetching at open.
		assertEquals(Arrays.asList("Old Song | Chicago"), rows(openLoadedAlbums().getListView()));
	}

	@Test
	public void albumsShowsTheEmptyNoticeWhenNoSongComes() throws Exception {
		// The proxy points at a closed port while the tab loads, so the fetch fails and nothing is
		// cached.
		SearchActivity albums = AppTestSupport.withoutMusicApi(AlbumsTest::openLoadedAlbums);
		assertEquals(0, albums.getListAdapter().getCount());
		assertEquals(View.VISIBLE, albums.findViewById(R.id.searchActivity_listNull_TextView).getVisibility());
	}

	@Test
	public void typingFiltersByNamePrefixIgnoringCase() throws Exception {
		SearchActivity albums = openLoadedAlbums();
		EditText box = albums.findViewById(R.id.search_EditText);
		// "SAT" matches "Saturday in the Park" whatever the case; "park" matches nothing because
		// it sits inside a title, not at its start; an empty box brings back all five rows.
		box.setText("SAT");
		assertEquals(Arrays.asList("Saturday in the Park | Chicago"), rows(albums.getListView()));
		box.setText("park");
		assertEquals(0, albums.getListAdapter().getCount());
		box.setText("");
		assertEquals(BAND_SONGS, rows(albums.getListView()));
	}

	@Test
	public void searchWithAnEmptyBoxToastsNotNull() throws Exception {
		SearchActivity albums = openLoadedAlbums();
		((EditText) albums.findViewById(R.id.search_EditText)).setText("  ");
		albums.B_search.performClick();
		assertEquals(albums.getString(R.string.not_null), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void refreshFetchesAgainAndReplacesTheCache() throws Exception {
		cacheOneSong("Old Song");
		SearchActivity albums = openLoadedAlbums();
		// The refresh runs with the API out of reach; joining SearchActivity's inner threads makes
		// sure the failed fetch has ended before the cache is read, and the old row must still be
		// there.
		AppTestSupport.withoutMusicApi(() -> {
			shadowOf(albums).clickMenuItem(R.id.refresh_item);
			AppTestSupport.joinThreadsOf(SearchActivity.class);
			return null;
		});
		assertEquals(Arrays.asList("Old Song | Chicago"), cache());
		// With the API back, a second refresh replaces the cache as a whole, so "Old Song" is gone
		// from both list and cache.
		shadowOf(albums).clickMenuItem(R.id.refresh_item);
		waitUntil(() -> albums.getListAdapter().getCount() == BAND_SONGS.size());
		assertEquals(BAND_SONGS, rows(albums.getListView()));
		waitUntil(() -> cache().equals(BAND_SONGS));
		// Filtering after the refresh works on the fetched songs, not on the cached row the tab
		// opened with.
		EditText box = albums.findViewById(R.id.search_EditText);
		box.setText("sat");
		assertEquals(Arrays.asList("Saturday in the Park | Chicago"), rows(albums.getListView()));
		box.setText("");
		assertEquals(BAND_SONGS, rows(albums.getListView()));
	}

	/**
	 * Robolectric only records the intent the row click starts, so the page is built from it here,
	 * then waited on until its address lookup fills the address text.
	 */
	static SearchMusicAddress openSong(SearchActivity albums, int position) throws Exception {
		albums.getListView().performItemClick(null, position, position);
		Intent intent = shadowOf(albums).getNextStartedActivity();
		SearchMusicAddress page = Robolectric.buildActivity(SearchMusicAddress.class, intent).setup().get();
		waitUntil(() -> ((TextView) page.findViewById(R.id.SearchMusicAddress_musicAddress_TextView)).length() > 0);
		return page;
	}

	@Test
	public void songPageListensAsAudioAndBuysFromTheMarket() throws Exception {
		SearchActivity albums = openLoadedAlbums();
		((EditText) albums.findViewById(R.id.search_EditText)).setText("sat");
		SearchMusicAddress page = openSong(albums, 0);
		String address = "http://music-api.example/songs/saturday-in-the-park.mp3";
		// The title joins song name and band with two spaces.
		assertEquals("Saturday in the Park  Chicago",
				((TextView) page.findViewById(R.id.SearchMusicAddress_musicTitle_TextView)).getText().toString());
		assertEquals(address, ((TextView) page.findViewById(R.id.SearchMusicAddress_musicAddress_TextView)).getText().toString());

		page.findViewById(R.id.SearchMusicAddress_testListen_Button).performClick();
		Intent listen = shadowOf(page).getNextStartedActivity();
		// Listening hands the address to another app as a VIEW intent typed audio/mpeg.
		assertEquals(Intent.ACTION_VIEW, listen.getAction());
		assertEquals(Uri.parse(address), listen.getData());
		assertEquals("audio/mpeg", listen.getType());

		page.findViewById(R.id.SearchMusicAddress_buy_Button).performClick();
		// Buying opens a market search for the app's own package.
		assertEquals(Uri.parse("market://search?q=pname:cc.etouch.music.Chicago"), shadowOf(page).getNextStartedActivity().getData());
	}

	@Test
	public void songWithoutAnAddressShowsNotFoundWithBothButtonsOff() throws Exception {
		// Position 4 is the song without an address: the page shows "Not Found", disables both
		// buttons and starts nothing.
		SearchMusicAddress page = openSong(openLoadedAlbums(), 4);
		assertEquals("Not Found", ((TextView) page.findViewById(R.id.SearchMusicAddress_musicAddress_TextView)).getText().toString());
		assertFalse(page.findViewById(R.id.SearchMusicAddress_testListen_Button).isEnabled());
		assertFalse(page.findViewById(R.id.SearchMusicAddress_buy_Button).isEnabled());
		assertTrue(shadowOf(page).getNextStartedActivity() == null);
	}
}
