/*
 * Fetches the app list page and turns each <li> item into a MoreAppBean. The <t>, <pname> and <p>
 * tags fill Name, Pname and IconUrl. For each icon URL found, a separate thread saves the image
 * under Data.picUrlPath unless a file with that name already exists. getMoreAppList returns
 * without waiting for those threads, so icon files may appear later. A failed page fetch gives an
 * empty string and therefore an empty list.
 */
package org.talvonix.music.net;

import cc.etouch.music.comon.Data;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MoreAppList {
	
	public ArrayList<MoreAppBean> getMoreAppList(){

		ArrayList<MoreAppBean> list = new ArrayList<MoreAppBean>();
		String str_url = "http://music-api.example/app/more.php";
		
		String string = getHtmlToString(str_url);
		// The reluctant .*? yields one match per <li> item.
		Pattern p = Pattern.compile("<li>.*?</li>");
		Matcher m = p.matcher(string);
		while (m.find()) {
			MoreAppBean clb = getOneCategory(m.group());
			list.add(clb);
		}
		
		
		return list;
		
	}
	
	public MoreAppBean getOneCategory(String item){
		
		MoreAppBean mab = new MoreAppBean();
		
		// The greedy .* spans from the first to the last tag, and the replaces strip every tag in
		// between.
		Pattern p = Pattern.compile("<t>.*</t>");
		Matcher m = p.matcher(item);
		if (m.find()) {
			mab.Name = m.group().replace("<t>", "").replace("</t>", "");
		}
		
		m = Pattern.compile("<pname>.*</pname>").matcher(item);
		if (m.find()) {		
			mab.Pname = m.group().replace("<pname>", "").replace("</pname>", "");
		}
		
		m = Pattern.compile("<p>.*</p>").matcher(item);
		if (m.find()) {		
			mab.IconUrl =m.group().replace("<p>", "").replace("</p>", "");
			// The file name is the text after the last '/', so ".../icons/a.png" gives "a.png".
			// With no '/', lastIndexOf gives -1 and the whole URL is used. One thread is started
			// per item that has an icon.
			downloadPicture(Data.picUrlPath,mab.IconUrl.substring(mab.IconUrl.lastIndexOf("/")+1),mab.IconUrl);
		}
		
		return mab;
	}

	/**
	 * Text read before an exception is dropped, because html is set only after the loop completes.
	 */
	public String getHtmlToString(String str_url) {
		String html = "";
		StringBuilder sb = new StringBuilder();
		try {
			URL url = new URL(str_url);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			InputStream in = con.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
			
			while (true) {
				String line = reader.readLine();
				if (line == null) {
					break;
				} else {
					sb.append(line);
				}
				
			}
			
			reader.close();
			con.disconnect();
			html = sb.toString();
		} catch (MalformedURLException e) {
			return html;
		} catch (IOException e) {
			return html;
		}
		return html;
	}
	
	public void downloadPicture(final String parentPath,final String name, final String picUrl){
		
		new Thread() {

			public void run() {
				
				// parentPath is joined with no separator added, so it must end with one.
				File f = new File(parentPath+name);
				// An existing file is never fetched again, so each icon name is downloaded at most
				// once.
				if(!f.exists()){
					
					URL u;
					try {
						u = new URL(picUrl);
						
						HttpURLConnection con = (HttpURLConnection) u.openConnection();
						InputStream in = con.getInputStream();
						BufferedInputStream reader = new BufferedInputStream(in);

						File dir = new File(parentPath);
						if (!dir.exists()) {
							dir.mkdirs();
						}
						
						File outputFile = new File(parentPath+name);
						if (!outputFile.exists()) {
							outputFile.createNewFile();
						}
		
						BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outputFile));
						byte[] bytes = new byte[256];
						int length;
						
						while (true) {
							
							length = in.read(bytes);
							if (length == -1) {
								break;
							}
							out.write(bytes, 0, length);
						}
						
						out.close();
						in.close();
						con.disconnect();
						
					} catch (MalformedURLException e) {
						// The URL is built before the file is created, so this case leaves no file
						// behind.
						e.printStackTrace();
						
					} catch (IOException e) {
						e.printStackTrace();
						// a part-written icon would stand in for the whole one for good
						f.delete();
						
					}
				
				}
			}
		}.start();
	}

}
