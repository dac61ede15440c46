/*
 * Checks how GlobleMidData_Manager and MainAdapter work on the static GlobleMidData.downloadList,
 * which every test fills by hand after clearing it. Several songs share an address on purpose,
 * which shows that a lookup, update or removal stops at the first matching song. Another song
 * carries a failed state, which shows which songs the clean-up keeps.
 */
package cc.etouch.music.comon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.talvonix.music.Adapter.MainAdapter;

/** The shared download list: updates and removal by address touch the first match only. */
public class GlobleMidDataManagerTest {

	/**
	 * Builds a bare MusicBean with only its address and download state set; DownloadTest reuses it
	 * to queue songs without going through the broadcast.
	 */
	public static MusicBean song(String url, int state) {
		MusicBean song = new MusicBean();
		song.musicUrl = url;
		song.isDownloading = state;
		return song;
	}

	@Test
	public void updatesAndRemovalTouchOnlyTheFirstMatch() {
		// first and twin share the address "u", so any change that reaches twin would show that a
		// lookup went past the first match.
		MusicBean first = song("u", 0), twin = song("u", 0), other = song("v", 0);
		GlobleMidData.downloadList.clear();
		GlobleMidData.downloadList.addAll(Arrays.asList(first, twin, other));

		assertTrue(GlobleMidData_Manager.ChangeTotleSize("u", 500));
		assertTrue(GlobleMidData_Manager.ChangeDownloadSize("u", 200));
		assertTrue(GlobleMidData_Manager.ChangeIsDownloading("u", 1));
		assertEquals("500 200 1", first.musicSize + " " + first.musicDownload + " " + first.isDownloading);
		// twin still holds what a fresh MusicBean carries here: size 1, downloaded 0, and the
		// state 0 that song gave it.
		assertEquals("1 0 0", twin.musicSize + " " + twin.musicDownload + " " + twin.isDownloading);
		// A false answer is how a running download learns that its song was removed.
		assertFalse(GlobleMidData_Manager.ChangeDownloadSize("gone", 1));
		assertFalse(GlobleMidData_Manager.ChangeTotleSize("gone", 1));
		assertSame(first, GlobleMidData_Manager.getItem("u"));
		// An unknown address still yields a bean, one whose musicUrl is the literal "musicUrl", so
		// a caller reading a field gets no exception.
		assertEquals("musicUrl", GlobleMidData_Manager.getItem("gone").musicUrl);

		assertTrue(GlobleMidData_Manager.removeItem("u"));
		// Only first is dropped, and twin keeps its place ahead of other.
		assertEquals(Arrays.asList(twin, other), GlobleMidData.downloadList);
		assertFalse(GlobleMidData_Manager.removeItem("gone"));
	}

	@Test
	public void finishedSongsAllLeaveThePendingList() {
		// State 2 marks a finished song and 404 a failed one; with a, b, c and d, the two
		// neighbours a and b must both go, so no song after a removal is skipped.
		MusicBean failed = song("c", 404);
		GlobleMidData.downloadList.clear();
		GlobleMidData.downloadList.addAll(Arrays.asList(song("a", 2), song("b", 2), failed, song("d", 2)));
		MainAdapter.deletedownloadedSong();
		assertEquals(Arrays.asList(failed), GlobleMidData.downloadList);
	}
}
