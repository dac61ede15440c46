/*
 * Worker thread that copies one song from its URL into the file path + name + "." + type,
 * reporting its state, total size and byte count to GlobleMidData_Manager keyed by the URL.
 * DownloadService takes one Data.DownloadToken before starting it. Each shown exit path gives one
 * token back: cancel, finish, a refused start, and the two caught exceptions. On a finished copy
 * the song is also written to MusicDB before its state becomes 2.
 */
package cc.etouch.music.service;

import android.content.Context;

import cc.etouch.music.comon.Data;
import cc.etouch.music.comon.GlobleMidData_Manager;
import cc.etouch.music.comon.MusicBean;
import cc.etouch.music.db.MusicDB;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class Download extends Thread {
	
	private Context context;
	
	private String name = "";
	private String type = "";
	private String path = "";
	private String url = "";
	
	public Download(Context context,String name,String type,String path,String url) {
		this.context = context;
		this.name = name;
		this.path = path;
		this.type = type;
		this.url = url;
	}

	public void run() {
		// download state: 1 = running, 2 = finished, 404 = failed
		GlobleMidData_Manager.ChangeIsDownloading(url, 1);
		try {
			String fileName = name + "." + type;
			// A name holding a separator could place the file outside path, so it fails here and
			// takes the 404 path below.
			if (fileName.indexOf('/') >= 0 || fileName.indexOf(File.separatorChar) >= 0) {
				throw new IOException("Invalid file name: " + fileName);
			}
			
			URL u = new URL(url);
			HttpURLConnection con = (HttpURLConnection) u.openConnection();
			// getContentLength gives -1 when the server sends no length.
			long totleSize = con.getContentLength();
			
			if(GlobleMidData_Manager.ChangeTotleSize(url, totleSize)){
			
				System.out.println("length=" + totleSize);
				InputStream in = con.getInputStream();
				PushbackInputStream reader = new PushbackInputStream(new BufferedInputStream(in, 256));
				
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				
				// path is joined with no separator added, so it must already end with one.
				String filePath = path + name + "." + type;
		
				File outputFile = new File(filePath);
				if (!outputFile.exists()) {
					outputFile.createNewFile();
				}
				
				int songDownloadedSize = 0;
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile), 256);
				// Progress is reported after every chunk of at most 128 bytes.
				byte[] bytes = new byte[128];
				while (true) {
					
					int length = reader.read(bytes);
					if (length == -1) {
						break;
					}
					
					out.write(bytes, 0, length);
					songDownloadedSize = songDownloadedSize + length;
					
					// a false result means the download was cancelled
					if(!GlobleMidData_Manager.ChangeDownloadSize(url, songDownloadedSize)){
						
						reader.close();
						in.close();
						con.disconnect();	
						out.close();
						
						System.out.println(" Stop Download!");
						
						// Giving the token back lets the service's next scan start another entry.
						synchronized (Data.class) { Data.DownloadToken += 1; }
						return;
					}
				}

				reader.close();
				in.close();
				con.disconnect();
				out.close();
				
				MusicDB db = new MusicDB(context);
				db.open();
				// The bean is looked up by URL, the same key used for every state update.
				MusicBean mb = GlobleMidData_Manager.getItem(url);
				// The last argument is 5 here, while DownloadService passes -5 when a song is
				// added.
				db.insertToDownloadList(mb.musicName, mb.musicAuther, mb.musicType, mb.musicPath, mb.musicUrl, mb.musicSize, mb.musicDownload, 5);
				db.close();
				
				System.out.println("Download finished!");
				synchronized (Data.class) { Data.DownloadToken += 1; }
				
				// State 2 comes last, after the DB write and token release;
				// MainAdapter.deletedownloadedSong removes entries in that state.
				GlobleMidData_Manager.ChangeIsDownloading(url, 2);
			}else{
				// the song left the download list before its download began
				con.disconnect();
				synchronized (Data.class) { Data.DownloadToken += 1; }
			}
			
		} catch (MalformedURLException e) {
			synchronized (Data.class) { Data.DownloadToken += 1; }
			// State 404 makes MainAdapter show the failure icon, and DownloadService never
			// restarts an entry in it.
			GlobleMidData_Manager.ChangeIsDownloading(url, 404);
			e.printStackTrace();
			
		} catch (IOException e) {
			synchronized (Data.class) { Data.DownloadToken += 1; }
			GlobleMidData_Manager.ChangeIsDownloading(url, 404);
			e.printStackTrace();
		}
	}

}
