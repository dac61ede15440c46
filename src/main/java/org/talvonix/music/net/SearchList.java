/*
 * Runs a music search over HTTP and turns the reply into MusicUrlBean items. The reply is split
 * into <li> items, and each item's <s>, <n>, <u> and <t> tags fill singer, name, path and type. A
 * failed fetch returns null, while a reply with no items returns an empty list.
 */
package org.talvonix.music.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchList {

	public ArrayList<MusicUrlBean> dosearch(String type, String key) {

		String myKey = key;

		try {
			
			// Quotes get a backslash before UTF-8 encoding; if encoding throws, the raw key is
			// used.
			myKey = URLEncoder.encode(key.replace("'", "\\'"), "utf-8");
			
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}

		// Only key is URL-encoded, so type goes into the query as given; num=-1 is sent with every
		// request.
		String baseUrl = "http://music-api.example/search.php?type=" + type + "&key="
				+ myKey + "&num=-1";
		
		ArrayList<MusicUrlBean> list = new ArrayList<MusicUrlBean>();

		String result = inputStream2String(baseUrl);
		// null tells a failed search from one that found nothing
		if (result == null) {
			return null;
		}

		Pattern itemPattern;
		Matcher itemMatcher;

		// The reluctant .*? yields one match per <li> item.
		itemPattern = Pattern.compile("<li>.*?</li>");
		itemMatcher = itemPattern.matcher(result);

		while (itemMatcher.find()) {
			
			MusicUrlBean mb = getOneItem(itemMatcher.group());
			
			list.add(mb);
		}

		return list;
	}

	public MusicUrlBean getOneItem(String item) {

		MusicUrlBean mb = new MusicUrlBean();

		// The greedy .* spans from the first <s> to the last </s>, and the replaces remove every
		// tag, so "<s>a</s><s>b</s>" gives "ab".
		Pattern p = Pattern.compile("<s>.*</s>");
		Matcher m = p.matcher(item);
		if (m.find()) {
			mb.singer = m.group().replace("<s>", "").replace("</s>", "");
		}
		
		m = Pattern.compile("<n>.*</n>").matcher(item);
		if (m.find()) {
			mb.name = m.group().replace("<n>", "").replace("</n>", "");
		}
		
		// The <u> text is stored in path.
		m = Pattern.compile("<u>.*</u>").matcher(item);
		if (m.find()) {
			mb.path = m.group().replace("<u>", "").replace("</u>", "");
		}
		
		m = Pattern.compile("<t>.*</t>").matcher(item);
		if (m.find()) {
			mb.type = m.group().replace("<t>", "").replace("</t>", "");
		}

		return mb;
	}
	
	private String inputStream2String(String url) {
		
		try {
			URL u = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) u.openConnection();
			conn.connect();
			InputStream in = conn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in,"utf-8"));
			StringBuffer result = new StringBuffer();

			while (true) {
				
				String temp = reader.readLine();
				if (temp == null) {
					break;
				} else {
					// readLine strips line breaks, so the whole reply becomes one line and . never
					// needs to match a newline.
					result.append(temp);
				}
			}
			reader.close();
			in.close();
			conn.disconnect();

			return result.toString();
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Any failure returns null, which dosearch passes straight on.
		return null;
	}
	
	/**
	 * Runs one sample search and prints the hit count. A null result throws inside the try, the
	 * empty catch swallows it, and nothing is printed.
	 */
	public static void main(String[] args) throws IOException {
		
		try{
		
			SearchList sl = new SearchList();
			
			ArrayList<MusicUrlBean> mbl = sl.dosearch("singer", "Michael Jackson");
			
			System.out.println(mbl.size());
			
		}catch(Exception e){
			
		}
	 
	}
	

}
