/*
 * Checks the music API list clients: each parser gets hand-written <li> strings, while the
 * dosearch and list calls go to the music API server that startMusicApi starts before every test.
 * The expected counts and titles depend on the rows that server returns. The icon test points
 * Data.picUrlPath at a temporary folder and waits for the icon to appear there.
 */
package org.talvonix.music.net;

import static org.junit.Assert.assertEquals;

import cc.etouch.music.comon.Data;
import cc.etouch.music.free.Chicago.AppTestSupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The music API clients and their <li> parsers, against the stand-in. */
public class NetTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void startMusicApi() throws Exception {
		AppTestSupport.startMusicApi();
	}

	@Test
	public void searchListMainPrintsHowManySongsItsSingerHas() throws Exception {
		// System.out is swapped to capture what main prints, and the finally restores it even if
		// main throws.
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			SearchList.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// trim drops the line ending that println adds after the count.
		assertEquals("3", printed.toString().trim());
	}

	@Test
	public void searchParsesEachItemAndLeavesMissingFieldsEmpty() {
		MusicUrlBean song = new SearchList().getOneItem("<li><s>Chicago</s><n>Beginnings</n><u>http://a/b.mp3</u><t>mp3</t></li>");
		assertEquals("Chicago|Beginnings|http://a/b.mp3|mp3", song.singer + "|" + song.name + "|" + song.path + "|" + song.type);
		// Fields missing from the item must come back as empty strings, not null, or the joined
		// line would read "null".
		song = new SearchList().getOneItem("<li><n>Beginnings</n></li>");
		assertEquals("|Beginnings||", song.singer + "|" + song.name + "|" + song.path + "|" + song.type);

		ArrayList<MusicUrlBean> songs = new SearchList().dosearch("singer", "michael jackson");
		assertEquals(3, songs.size());
		assertEquals("Billie Jean", songs.get(0).name);
		// A singer with no rows gives an empty list rather than null.
		assertEquals(0, new SearchList().dosearch("singer", "Nobody's Band").size());
	}

	@Test
	public void informationParsesTitleContentAndPicture() {
		InformationBean item = new InformationList().getOneItem("<li><t>Tour</t><c>Every summer</c><p>http://a/t.png</p></li>");
		assertEquals("Tour|Every summer|http://a/t.png", item.title + "|" + item.content + "|" + item.picUrl);
		assertEquals("", new InformationList().getOneItem("<li><t>Tour</t></li>").picUrl);
		assertEquals("On tour", new InformationList().dosearch("Chicago").get(1).title);
	}

	@Test
	public void moreAppsParsesNameAddressAndIconAndCachesTheIcon() throws Exception {
		// A fresh temporary folder means the icon is never already cached.
		Data.picUrlPath = tmp.getRoot() + "/icons/";
		MoreAppBean app = new MoreAppList().getOneCategory(
				"<li><t>Radio</t><pname>http://a/radio.html</pname><p>http://music-api.example/icons/radio.png</p></li>");
		assertEquals("Radio|http://a/radio.html|http://music-api.example/icons/radio.png", app.Name + "|" + app.Pname + "|" + app.IconUrl);
		File icon = new File(Data.picUrlPath + "radio.png");
		// The server maps a request path to the same path under its files folder, so this is the
		// full size of the icon.
		long served = new File("stubs/musicapi/files/icons/radio.png").length();
		// The icon is still being written after getOneCategory returns, so this polls for up to
		// 100 × 50 ms = 5 s.
		for (int i = 0; i < 100 && icon.length() < served; i++) {
			Thread.sleep(50);
		}
		assertEquals(served, icon.length());
		assertEquals(3, new MoreAppList().getMoreAppList().size());
	}
}
