/*
 * Finds entries in the shared download list by musicUrl with a linear scan, then updates or
 * removes the first match. Each boolean method returns true only when a match was found. equals is
 * called on each entry's musicUrl, so an entry whose musicUrl is null makes the scan throw.
 */
package cc.etouch.music.comon;

public class GlobleMidData_Manager {
	
	
	public static boolean ChangeTotleSize(String songUrl , long totleSize){

		int i = 0;
		int length = GlobleMidData.downloadList.size();
		for(;i<length ; i++){
			if(GlobleMidData.downloadList.get(i).musicUrl.equals(songUrl)){
				GlobleMidData.downloadList.get(i).musicSize = totleSize;
				break;
			}
		}
		
		// After break, i points at the match; a full scan with no match leaves i equal to length,
		// so i<length means found.
		if(i<length){
			return true;
		}

		return false;		
	}
	public static boolean ChangeDownloadSize(String songUrl , long DownloadSize){
		
		int i = 0;
		int length = GlobleMidData.downloadList.size();
		for(;i<length ; i++){
			if(GlobleMidData.downloadList.get(i).musicUrl.equals(songUrl)){
				GlobleMidData.downloadList.get(i).musicDownload = DownloadSize;
				break;
			}
		}
		
		if(i<length){
			return true;
		}
		
		return false;		
	}
	public static boolean ChangeIsDownloading(String songUrl , int state){
		
		int i = 0;
		int length = GlobleMidData.downloadList.size();
		for(;i<length ; i++){
			if(GlobleMidData.downloadList.get(i).musicUrl.equals(songUrl)){
				GlobleMidData.downloadList.get(i).isDownloading = state;
				break;
			}
		}
		
		if(i<length){
			return true;
		}
		
		return false;		
	}
	
	// 找不到时返回一个新的默认MusicBean
	public static MusicBean getItem(String songUrl){

		int i = 0;
		int length = GlobleMidData.downloadList.size();
		for(;i<length; i++){
			if(GlobleMidData.downloadList.get(i).musicUrl.equals(songUrl)){
				return GlobleMidData.downloadList.get(i);
			}
		}
		return new MusicBean();
	}
	public static boolean removeItem(String songUrl){
		int i = 0;
		int length = GlobleMidData.downloadList.size();
		for(;i<length ; i++){
			if(GlobleMidData.downloadList.get(i).musicUrl.equals(songUrl)){
				// Removing inside the loop works only because the loop stops at once; later
				// entries with the same URL stay in the list.
				GlobleMidData.downloadList.remove(i);
				break;
			}
		}
		
		if(i<length){
			return true;
		}
			
		return false;		
	}

}
