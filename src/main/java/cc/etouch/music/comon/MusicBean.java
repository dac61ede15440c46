/*
 * Plain mutable record of one song's details and download progress; its fields start with
 * placeholder values.
 */
package cc.etouch.music.comon;

public class MusicBean {

	public int ROWId = -1;
	public String musicName = "musicName";
	public String musicAuther = "musicAuther";
	public String musicType = "type";
	public String musicPath = "musicPath";
	public String musicUrl = "musicUrl";
	public long musicSize = 1;
	public long musicDownload = 0;
	public int isDownloading = 0;//-1停止，0等待，1正在下载
}
