/*
 * Holds shared static settings: broadcast action names, each made by appending packageName to a
 * fixed prefix, plus a token count and an icon directory path.
 */
package cc.etouch.music.comon;

public class Data {

	//广播
	public static String packageName = "packageName";
	public static String Broadcast_AddSong = "etouch.cc.addSong_"+packageName;
	public static String Broadcast_DeleteSong = "etouch.cc.deleteSong_"+packageName;
	public static String Broadcast_StopDownload = "etouch.cc.stopDownload_"+packageName;
	public static String Broadcast_Refresh = "etouch.cc.refresh_"+packageName;
	public static String Broadcast_DownloadActivityFinish = "etouch.cc.downloadActivityFinish_"+packageName;
	public static int TotleToken = 3;
	/**
	 * Copied once when the class loads, so a later change to TotleToken does not change
	 * DownloadToken.
	 */
	public static int DownloadToken = TotleToken; 
	
	public static String picUrlPath = "/sdcard/etouch/icons/";
	
	
}
