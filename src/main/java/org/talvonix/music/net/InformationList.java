/*
 * Fetches singer information for a key over HTTP and turns the reply into InformationBean items.
 * The reply is split into <li> items, and the <t>, <c> and <p> tags of each item fill a bean's
 * title, content and picUrl. Lines are joined with no break, so the patterns work across the
 * reply's original lines. A failed fetch gives an empty string and therefore an empty list.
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

public class InformationList {
	
	public ArrayList<InformationBean> dosearch(String key) {

		String myKey = key;

		try {
			
			// Quotes are escaped with a backslash before UTF-8 URL encoding; if encoding throws,
			// the raw key is used.
			myKey = URLEncoder.encode(key.replace("'", "\\'"), "utf-8");
			
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}

		String baseUrl = "http://music-api.example/singerinfo.php?key=" + myKey;
		
		ArrayList<InformationBean> list = new ArrayList<InformationBean>();

		String result = inputStream2String(baseUrl);

		Pattern itemPattern;
		Matcher itemMatcher;

		// The reluctant .*? ends each match at the first </li>, giving one item per match.
		itemPattern = Pattern.compile("<li>.*?</li>");
		itemMatcher = itemPattern.matcher(result);

		while (itemMatcher.find()) {
			
			InformationBean mb = getOneItem(itemMatcher.group());
			
			list.add(mb);
		}

		return list;
	}

	public InformationBean getOneItem(String item) {

		InformationBean mb = new InformationBean();

		// The greedy .* runs from the first <t> to the last </t>. The replaces then strip every
		// tag, so "<t>a</t><t>b</t>" yields "ab".
		Pattern p = Pattern.compile("<t>.*</t>");
		Matcher m = p.matcher(item);
		if (m.find()) {
			mb.title = m.group().replace("<t>", "").replace("</t>", "");
		}
		
		m = Pattern.compile("<c>.*</c>").matcher(item);
		if (m.find()) {
			mb.content = m.group().replace("<c>", "").replace("</c>", "");
		}
		
		m = Pattern.compile("<p>.*</p>").matcher(item);
		if (m.find()) {
			mb.picUrl = m.group().replace("<p>", "").replace("</p>", "");
			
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
					// readLine drops the line breaks, which matters because . in these patterns
					// does not match a newline.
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

		// Any failure yields an empty string, so dosearch returns an empty list rather than null.
		return "";
	}
	
	public static void main(String[] args) throws IOException {
	 
	}
	

}
