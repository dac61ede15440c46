/*
 * Sends one HTTP request to a URL and returns the length of its body. It returns 0 when the
 * request fails or when the status is anything but 200.
 */
package cc.etouch.music.comon;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

public class CheckLink {

	public static long checkLink(String link){
		HttpURLConnection con = null;
		long result = 0;
		try {
			URL url = new URL(link);
			con = (HttpURLConnection) url.openConnection();
			con.setReadTimeout(500);
			try{
				con.connect();
			}catch (UnknownHostException e) {
				e.printStackTrace();
			}

			// getContentLength yields -1 when the reply has no length header, so a 200 reply can
			// still give -1.
			if(con.getResponseCode() == 200){
				// 取得内容长度
				result = con.getContentLength();
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(con != null){
				con.disconnect();
			}
		}
		

		return result;
	}
}
