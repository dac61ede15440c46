/*
 * Follows a song from the add-song broadcast through DownloadService and its Download threads into
 * MusicDB, and tests the screens that read those rows. Those screens are the Download tab, Already
 * downloaded, Settings and the register prompt; CheckLink is tested too. Shared static state,
 * namely GlobleMidData.downloadList, Data.DownloadToken and the MyPerference singleton, is reset
 * before every test so that no test sees another's songs, tokens or folder. In the database a
 * row's state is -5 while pending and 5 once finished; in memory a MusicBean's isDownloading is 0
 * waiting, 2 done and 404 failed. Files land in a temporary folder, and their bytes are compared
 * with the served files under stubs/musicapi/files.
 */
package cc.etouch.music.free.Chicago;

import static cc.etouch.music.free.Chicago.AppTestSupport.openTab;
import static cc.etouch.music.free.Chicago.AppTestSupport.rows;
import static cc.etouch.music.free.Chicago.AppTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.etouch.music.comon.CheckLink;
import cc.etouch.music.comon.Data;
import cc.etouch.music.comon.GlobleMidData;
import cc.etouch.music.comon.GlobleMidDataManagerTest;
import cc.etouch.music.comon.GlobleMidData_Manager;
import cc.etouch.music.comon.MusicBean;
import cc.etouch.music.comon.MyPerference;
import cc.etouch.music.db.MusicDB;
import cc.etouch.music.service.Download;
import cc.etouch.music.service.DownloadService;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The Download tab, DownloadService, Already downloaded, Settings, Register and CheckLink. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	/**
	 * Base address of the song files the music API serves.
	 */
	static final String SONGS = "http://music-api.example/songs/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	Application app;
	String path;

	@Before
	public void reset() throws Exception {
		AppTestSupport.startMusicApi();
		GlobleMidData.downloadList.clear();
		// Setting the free tokens to the total means no download counts as running; each download
		// takes one and gives it back when it ends.
		Data.DownloadToken = Data.TotleToken;
		// Clearing the singleton makes the next getInstance build it again instead of reusing one
		// bound to an earlier test's application.
		ReflectionHelpers.setStaticField(MyPerference.class, "instance", null);
		app = RuntimeEnvironment.getApplication();
		// Ends with a slash because file names are appended directly, as in path + "Thriller.mp3".
		path = tmp.getRoot() + "/music/";
	}

	MusicDB db() {
		return new MusicDB(app).open();
	}

	/** name|isDownloaded of each row that the query gives. */
	static List<String> states(Cursor cur) {
		List<String> rows = new ArrayList<String>();
		// Reads a row before each moveToNext, so the first row is read where the query left the
		// cursor; column 1 is the song name and column 8 its state, and an empty cursor gives an
		// empty list.
		for (boolean more = cur.getCount() > 0; more; more = cur.moveToNext()) {
			rows.add(cur.getString(1) + "|" + cur.getInt(8));
		}
		return rows;
	}

	DownloadService startService() {
		// The tab asked for the service, which Robolectric only records, so the test builds it
		// from that intent and runs its start command itself.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1).get();
	}

	/** Sends the add-song broadcast with the given folder, Settings keeping path as the download folder. */
	void addSong(String name, String file, String folder) {
		// The settings folder is always path, while the broadcast's folder may differ, which lets
		// a test check what happens when the two disagree.
		MyPerference.getInstance(app).setFilePath(path);
		app.sendBroadcast(new Intent(Data.Broadcast_AddSong).putExtra("name", name).putExtra("auther", "Chicago")
				.putExtra("type", "mp3").putExtra("path", folder).putExtra("url", SONGS + file).putExtra("size", 3001L));
		// Runs the receiver of the broadcast, which is dispatched on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds a fresh row view and names its state icon's resource, such as "down_ing" while a song
	 * downloads.
	 */
	static String stateIcon(ListView list, int position) {
		ImageView icon = list.getAdapter().getView(position, null, list).findViewById(R.id.download_row_state_ImageView);
		return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	/** Creates a list screen and lets its loader thread end: no row may reach the adapter before the loader's message. */
	static <T extends ListActivity> T openAfterItsLoader(Class<T> type) throws InterruptedException {
		// Only create() runs, which starts the loader thread; joining it before start and resume
		// shows the rows only reach the adapter through the loader's message.
		ActivityController<T> opening = Robolectric.buildActivity(type).create();
		AppTestSupport.joinThreadsOf(type);
		assertEquals(0, opening.get().getListAdapter().getCount());
		return opening.start().resume().visible().get();
	}

	@Test
	public void addedSongIsStoredThenDownloadedByTheRunningService() throws Exception {
		DownLoadActivity downloads = openTab("download");
		DownloadService service = startService();
		// This folder differs from the one in Settings, so the song is not queued.
		addSong("Saturday in the Park", "saturday-in-the-park.mp3", tmp.getRoot() + "/elsewhere/");
		assertTrue(GlobleMidData.downloadList.isEmpty());
		addSong("If You Leave Me Now", "if-you-leave-me-now.mp3", path);
		assertEquals("If You Leave Me Now added to the download list", ShadowToast.getTextOfLatestToast());
		MusicDB db = db();
		// The row is saved as pending (-5) before any byte arrives, and the list shows 0.00MB and
		// 0%.
		assertEquals(Arrays.asList("If You Leave Me Now|-5"), states(db.getDownloadingList()));
		assertEquals(Arrays.asList("If You Leave Me Now | 0.00MB | 0%"), rows(downloads.getListView()));
		assertEquals("down_ing", stateIcon(downloads.getListView(), 0));

		File file = new File(path + "If You Leave Me Now.mp3");
		// The row leaves the tab when its download ends; then the file must match the served bytes
		// and the database row must read 5.
		waitUntil(() -> downloads.getListAdapter().getCount() == 0);
		assertArrayEquals(Files.readAllBytes(new File("stubs/musicapi/files/songs/if-you-leave-me-now.mp3").toPath()),
				Files.readAllBytes(file.toPath()));
		assertEquals(Arrays.asList("If You Leave Me Now|5"), states(db.getDownloadedList()));
		db.close();

		app.sendBroadcast(new Intent(Data.Broadcast_StopDownload));
		// Three seconds of looper time let the service act on the stop broadcast and stop itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	/** Waits for a download thread alone, so that no later round of the service runs meanwhile. */
	static void waitForDownload(MusicBean song) throws InterruptedException {
		// Polls the bean rather than idling the main looper, since a looper round could let the
		// service start its next round and take a token the test is checking; 200 rounds of 50 ms
		// allow about 10 s.
		for (int i = 0; i < 200 && song.isDownloading != 2; i++) {
			Thread.sleep(50);
		}
		assertEquals(2, song.isDownloading);
	}

	@Test
	public void serviceStartsNoMoreDownloadsThanItHasTokens() throws Exception {
		DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
		addSong("Beat It", "beat-it.mp3", path);
		addSong("Thriller", "thriller.mp3", path);
		MusicBean first = GlobleMidData.downloadList.get(0);
		MusicBean second = GlobleMidData.downloadList.get(1);
		// One free token lets only the first song start: the second stays at 0 and the token is
		// back at 1 once the first ends.
		Data.DownloadToken = 1;
		service.DownloadAllMusic(service);
		waitForDownload(first);
		assertEquals(0, second.isDownloading);
		assertEquals(1, Data.DownloadToken);
		// The next round takes the song that was left waiting.
		service.DownloadAllMusic(service);
		waitForDownload(second);
		assertEquals(new File("stubs/musicapi/files/songs/thriller.mp3").length(), new File(path + "Thriller.mp3").length());
	}

	@Test
	public void downloadFailuresMarkTheSongFailedAndGiveBackTheToken() throws Exception {
		String[] urls = { SONGS + "missing.mp3", SONGS + "beat-it.mp3" };
		for (String url : urls) {
			GlobleMidData.downloadList.add(GlobleMidDataManagerTest.song(url, 0));
		}
		// Each run() here runs on the test thread and gives back one token whether it succeeds or
		// fails, so three runs from 0 leave 3.
		Data.DownloadToken = 0;
		// missing.mp3 is not served, so this song ends at 404 and leaves no file behind.
		new Download(app, "Beginnings", "mp3", path, urls[0]).run();
		// This address is served, yet the download still ends at 404; the name holds a slash.
		new Download(app, "AC/DC", "mp3", path, urls[1]).run();
		// a song taken off the list before its download began
		new Download(app, "Thriller", "mp3", path, SONGS + "thriller.mp3").run();
		assertEquals(404, GlobleMidData.downloadList.get(0).isDownloading);
		assertEquals(404, GlobleMidData.downloadList.get(1).isDownloading);
		assertEquals(3, Data.DownloadToken);
		assertFalse(new File(path + "Beginnings.mp3").exists());

		// The tab opened after the failures shows the first song with the failed icon.
		DownLoadActivity downloads = openTab("download");
		assertEquals("down_fail", stateIcon(downloads.getListView(), 0));
	}

	@Test
	public void downloadTabListsPendingRowsShowsDetailsAndRemovesOnLongPress() throws Exception {
		MusicDB db = db();
		// Beat It is pending with 2048 of 5001 bytes, and 2048 / 5001 = 0.41 shows as 40%; 5001
		// bytes is 0.0048 MB, shown as 0.00MB; Thriller is finished (5), so it stays out of this
		// tab.
		db.insertToDownloadList("Beat It", "Michael Jackson", "mp3", path, SONGS + "beat-it.mp3", 5001, 2048, -5);
		db.insertToDownloadList("Thriller", "Michael Jackson", "mp3", path, SONGS + "thriller.mp3", 5501, 5501, 5);
		DownLoadActivity downloads = openAfterItsLoader(DownLoadActivity.class);
		ListView list = downloads.getListView();
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("Beat It | 0.00MB | 40%"), rows(list));

		// A tap opens a details dialog: title "name (band)", the address and the percentage.
		list.performItemClick(null, 0, 0);
		AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Beat It (Michael Jackson)", shadowOf(details).getTitle().toString());
		assertEquals(SONGS + "beat-it.mp3", ((TextView) details.findViewById(R.id.download_dialog_songUrl_TextView)).getText().toString());
		assertEquals("40%", ((TextView) details.findViewById(R.id.download_dialog_songProgress_TextView)).getText().toString());

		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Remove Beat It from the download list?", shadowOf(ask).getMessage().toString());
		// Confirming removes the row from the adapter once the looper idles; the database row goes
		// later, hence the wait, and the finished Thriller row stays.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		waitUntil(() -> states(db.getDownloadingList()).isEmpty());
		assertEquals(Arrays.asList("Thriller|5"), states(db.getDownloadedList()));
		db.close();
	}

	@Test
	public void backWhileDownloadingAsksToStopOrKeepGoing() throws Exception {
		DownLoadActivity downloads = openTab("download");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// With every token free, no download runs, so a full back press just finishes the screen.
		downloads.dispatchKeyEvent(back);
		downloads.dispatchKeyEvent(KeyEvent.changeAction(back, KeyEvent.ACTION_UP));
		assertTrue(downloads.isFinishing());

		downloads = openTab("download");
		// One token taken counts as a running download, so back is consumed and asks first instead
		// of finishing.
		Data.DownloadToken = Data.TotleToken - 1;
		assertTrue(downloads.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(downloads.getString(R.string.Download_notice_content), shadowOf(ask).getMessage().toString());
		// Clearing earlier broadcasts makes the stop broadcast the first one recorded.
		shadowOf(app).clearBroadcastIntents();
		// The negative button both stops all downloads by broadcast and leaves the screen.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Data.Broadcast_StopDownload, shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertTrue(downloads.isFinishing());
	}

	@Test
	public void menuOpensSettingsAndAlreadyDownloaded() throws Exception {
		DownLoadActivity downloads = openTab("download");
		shadowOf(downloads).clickMenuItem(R.id.download_settings_item);
		assertEquals(SettingsActivity.class.getName(), shadowOf(downloads).getNextStartedActivity().getComponent().getClassName());
		shadowOf(downloads).clickMenuItem(R.id.download_alreadyDownload_item);
		assertEquals(AlreadyDownloadActivity.class.getName(), shadowOf(downloads).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void alreadyDownloadedOpensFilesToastsMissingOnesAndClearsAll() throws Exception {
		new File(path).mkdirs();
		// Only Beat It's file exists on disk, holding 3 bytes.
		Files.write(new File(path + "Beat It.mp3").toPath(), new byte[] { 1, 2, 3 });
		MusicDB db = db();
		db.insertToDownloadList("Beat It", "Michael Jackson", "mp3", path, SONGS + "beat-it.mp3", 3, 3, 5);
		db.insertToDownloadList("Thriller", "Michael Jackson", "mp3", path, SONGS + "thriller.mp3", 5501, 5501, 5);
		// Beginnings is still pending (-5), so it stays off this list; the sizes show as 0.00MB
		// for 3 bytes and 0.01MB for 5501 bytes (0.0052 MB rounded).
		db.insertToDownloadList("Beginnings", "Chicago", "mp3", path, SONGS + "beginnings.mp3", 1, 0, -5);
		AlreadyDownloadActivity done = openAfterItsLoader(AlreadyDownloadActivity.class);
		ListView list = done.getListView();
		waitUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals(Arrays.asList("Beat It | 0.00MB | 100%", "Thriller | 0.01MB | 100%"), rows(list));
		assertEquals("down_succ", stateIcon(list, 0));

		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(done).getNextStartedActivity();
		assertEquals(Uri.parse("file://" + path + "Beat It.mp3"), open.getData());
		assertEquals("audio/mpeg", open.getType());
		list.performItemClick(null, 1, 1);
		// Thriller's file was never written, so a tap only shows a toast.
		assertEquals("Thriller is no longer where it was saved", ShadowToast.getTextOfLatestToast());

		// Clearing all deletes the finished rows only, and the pending Beginnings row is kept.
		shadowOf(done).clickMenuItem(R.id.already_download_activity_clearAll_item);
		waitUntil(() -> list.getAdapter().getCount() == 0);
		assertTrue(states(db.getDownloadedList()).isEmpty());
		assertEquals(Arrays.asList("Beginnings|-5"), states(db.getDownloadingList()));
		db.close();
	}

	@Test
	public void settingsShowsAndKeepsTheDownloadFolder() {
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		EditText folder = settings.get().findViewById(R.id.settings_filePath_EditText);
		// With nothing stored, the folder reads "/sdcard/".
		assertEquals("/sdcard/", folder.getText().toString());
		folder.setText(path);
		// The folder is saved in onPause, so the screen must be paused before the value is read
		// back.
		settings.pause().stop().destroy();
		assertEquals(path, MyPerference.getInstance(app).getFilePath());
		// A new Settings screen shows the saved folder.
		settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		assertEquals(path, ((EditText) settings.get().findViewById(R.id.settings_filePath_EditText)).getText().toString());
	}

	@Test
	public void registerStoresTheFirstUseDateOnceAndOffersTheMarket() throws Exception {
		DownLoadActivity downloads = openTab("download");
		// The first call stores today's date as yyyy-MM-dd.
		downloads.Register();
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), MyPerference.getInstance(app).getDate());
		MyPerference.getInstance(app).setregiste("2011-02-03");
		// With a date already stored, Register leaves it as it is, so the date is written once
		// only.
		downloads.Register();
		assertEquals("2011-02-03", MyPerference.getInstance(app).getDate());

		AlertDialog register = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(downloads.getString(R.string.download_register), shadowOf(register).getMessage().toString());
		// The positive button opens a market search for the main app's package.
		register.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Uri.parse("market://search?q=pname:cc.etouch.music.main"), shadowOf(downloads).getNextStartedActivity().getData());
	}

	@Test
	public void musicDbUpdatesTheRowOfTheSameNameAndAddressAndKeepsStatesApart() {
		MusicDB db = db();
		// A new row returns its id (above 0); a second insert with the same name and address
		// updates that row, returns 1 and turns it to 5; a third with another address becomes a
		// new pending row.
		assertTrue(db.insertToDownloadList("Beat It", "Michael Jackson", "mp3", path, SONGS + "beat-it.mp3", 5001, 0, -5) > 0);
		assertEquals(1, db.insertToDownloadList("Beat It", "Michael Jackson", "mp3", path, SONGS + "beat-it.mp3", 5001, 5001, 5));
		db.insertToDownloadList("Beat It", "Michael Jackson", "mp3", path, SONGS + "beat-it-live.mp3", 1, 0, -5);
		assertEquals(Arrays.asList("Beat It|-5"), states(db.getDownloadingList()));
		assertEquals(Arrays.asList("Beat It|5"), states(db.getDownloadedList()));
		// Deleting finished rows answers true while it removed some and false once none are left;
		// the pending row survives.
		assertTrue(db.deleteDownloadedSong());
		assertFalse(db.deleteDownloadedSong());
		assertEquals(1, states(db.getDownloadingList()).size());

		db.insertToCategoryList("Chicago", "Beginnings", "a", "mp3", "singer", "2010-04-18 12");
		// Same band and song name with another address still leaves one row, so duplicates by name
		// collapse in the category list.
		db.insertToCategoryList("Chicago", "Beginnings", "b", "mp3", "singer", "2010-04-18 12");
		assertEquals(1, db.getCategoryList("singer").getCount());
		db.deleteCategoryList("singer");
		assertEquals(0, db.getCategoryList("singer").getCount());
		db.close();
	}

	@Test
	public void checkLinkGivesTheLengthOfAServedFileAndZeroOtherwise() {
		// A served file gives its length, 5001 bytes, and an address the server answers with 404
		// gives 0.
		assertEquals(5001, CheckLink.checkLink(SONGS + "beat-it.mp3"));
		assertEquals(0, CheckLink.checkLink(SONGS + "missing.mp3"));
	}
}
