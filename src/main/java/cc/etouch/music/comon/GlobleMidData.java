/*
 * Keeps the in-memory download list as one static list shared by every class that reads it.
 */
package cc.etouch.music.comon;

import java.util.ArrayList;

public class GlobleMidData {
	/*
	 * 作用：
	 * 		主要用于在下载界面内存中存储下载数据。
	 * 功能范围：
	 * 		存储下载列表资源、更新下载进度、删除等功能
	 */
	
	public static ArrayList<MusicBean> downloadList = new ArrayList<MusicBean>();


}
