/*
 * Wraps one app-private SharedPreferences file that holds a save path, a date string and a
 * download count. getInstance caches the first object it builds, so later calls reuse the Context
 * passed first. Every setter writes through one shared editor and commits synchronously.
 */
package cc.etouch.music.comon;

import android.content.Context;
import android.content.SharedPreferences;

import cc.etouch.music.free.Chicago.R;

public class MyPerference {
	
	private Context context;
	private static MyPerference instance;
	SharedPreferences settings;
	SharedPreferences.Editor editor; 
	
	public MyPerference(Context context) {
		this.context = context;

		// The file is named by the app_name resource and is private to the app.
		settings = this.context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
		editor = settings.edit();
	}
	
	public static MyPerference getInstance(Context context){
		
		if(instance == null){
			instance = new MyPerference(context);
		}
		return instance;
	}
	
	public void setFilePath(String filePath){
		
		// The editor applies removals before puts at commit, so the new value still ends up
		// stored.
		if(settings.contains("filePath")){
			editor.remove("filePath");
		}
		editor.putString("filePath", filePath);
		editor.commit();
	}
	public String getFilePath(){
		// The value after the key is returned only when the key was never set.
		return settings.getString("filePath", "/sdcard/");
	}

	
	public void setregiste(String date){
		
		if(settings.contains("date")){
			editor.remove("date");
		}
		editor.putString("date", date);
		editor.commit();
	}
	
	public String getDate(){
		
		return settings.getString("date", "2010-04-19");
		
	}
	public void setDownloadNumber(int downloadNumber){
		
		if(settings.contains("DownloadNumber")){
			editor.remove("DownloadNumber");
		}
		editor.putInt("DownloadNumber", downloadNumber);
		editor.commit();
	}
	
	public int getDownloadNumber(){
		// Returns 0 until setDownloadNumber has been called.
		return settings.getInt("DownloadNumber", 0);
	}

}
