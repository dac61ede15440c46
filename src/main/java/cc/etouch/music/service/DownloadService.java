/*
 * Background service that scans GlobleMidData.downloadList and starts a Download thread for each
 * entry that is unfinished and not started. It uses Data.DownloadToken as a count of free slots: a
 * token is taken before each start, and each Download gives one back. A broadcast receiver appends
 * songs to the list, marks the download activity as finished, or requests a stop. After each scan
 * the service either stops itself through handler code 80 or schedules another scan 3000 ms later.
 * Every scan runs on the thread that delivers onStart and handler messages.
 */
package cc.etouch.music.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import cc.etouch.music.comon.Data;
import cc.etouch.music.comon.GlobleMidData;
import cc.etouch.music.comon.MusicBean;
import cc.etouch.music.comon.MyPerference;
import cc.etouch.music.db.MusicDB;
import cc.etouch.music.free.Chicago.R;

import java.io.File;
import java.io.IOException;

public class DownloadService extends Service {
	
	
	
	/**
	 * Index of the current scan, reset to 0 at the start of every pass.
	 */
	public int nowPosition = 0;
	public long songTitleSize = 1;
	public long songDownloadedSize = 0;
	/**
	 * Name of the last entry scanned, which the code 100 toast shows.
	 */
	public String songName = "";
	
	private DownloadReceiver DReceiver;
	private RefreshHandler mRedrawHandler;
	
	private boolean isDownloadActivityRunning = true;
	private boolean isStopDownload = false;

	/**
	 * Dispatches on msg.arg1: 90 sends a refresh broadcast, 100 shows a toast, 80 stops the
	 * service, and any other value is ignored.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.arg1) {
			    case 90:
			    	Intent in = new Intent(Data.Broadcast_Refresh);
					sendBroadcast(in);
			    	
			        break;
			    case 100:
			    	Toast.makeText(DownloadService.this, getResources().getString(R.string.downloadService_downloaded,songName), Toast.LENGTH_SHORT).show();
			        break;
			    case 80:
			    	DownloadService.this.stopSelf();
			    	break;
			        
				default:
					break;
			}
		}

	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// One receiver is registered under three filters; the single unregisterReceiver call in
		// onDestroy removes all of them.
		DReceiver = new DownloadReceiver();
		IntentFilter filter = new IntentFilter(Data.Broadcast_AddSong);
		registerReceiver(DReceiver, filter);
		
		filter = new IntentFilter(Data.Broadcast_DownloadActivityFinish);
		registerReceiver(DReceiver, filter);
		
		filter = new IntentFilter(Data.Broadcast_StopDownload);
		registerReceiver(DReceiver, filter);
		
		mRedrawHandler = new RefreshHandler();
		
		System.out.println("Service onCreate...");
	}

	public void onStart(Intent intent, int startId) {
		
		// Each start command marks the activity as running again, so a new start cancels an
		// earlier finish signal.
		isDownloadActivityRunning = true;
		
		DownloadAllMusic(this);
		
		System.out.println("Service start...");
		super.onStart(intent, startId);
	}

	public void DownloadAllMusic(Context context) {
		
		nowPosition = 0;
		
		while (nowPosition < GlobleMidData.downloadList.size()) {
			
			if (nowPosition < GlobleMidData.downloadList.size()) {
				
				MusicBean mb = GlobleMidData.downloadList.get(nowPosition);
				
				songName = mb.musicName;

				// Only state 0 qualifies, so entries in state 1, 2 or 404 are skipped and failed
				// ones are not retried. The token check means that with one token left, only the
				// first eligible entry in this pass starts.
				if (mb.musicDownload < mb.musicSize && mb.isDownloading == 0 && Data.DownloadToken > 0) {
					Download down = new Download(context, mb.musicName, mb.musicType, mb.musicPath, mb.musicUrl);
					
					// The token is taken before start(), so later entries in the same pass see the
					// lowered count.
					synchronized (Data.class) { Data.DownloadToken -= 1; }
					
					down.start();
				}
			}
			nowPosition += 1;

		}
		
		// A stop request wins even while Download threads run; those threads are not told to stop
		// here.
		if(isStopDownload){
			
			Message msg = new Message();
			msg.arg1 = 80;
			handler.sendMessage(msg);
			
		}else if( !isDownloadActivityRunning && Data.DownloadToken == Data.TotleToken){
		
			Message msg = new Message();
			msg.arg1 = 80;
			handler.sendMessage(msg);
			
		}else{
			
			// sleep clears any pending scan first, so at most one scan is ever queued.
			mRedrawHandler.sleep(3000);
			
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		unregisterReceiver(DReceiver);
		// Drops the queued scan so DownloadAllMusic does not run after the service is destroyed.
		mRedrawHandler.removeMessages(0);
		System.out.println("Service is stoped:" + isDownloadActivityRunning);
	}
	
	 class DownloadReceiver extends BroadcastReceiver{
	     @Override
	     public void onReceive(Context context, Intent intent){
	         String action = intent.getAction();
	         if(action.equals(Data.Broadcast_AddSong)){
	        	 
				 MusicBean mb = new MusicBean();

				 mb.ROWId = intent.getIntExtra("id", 0);
				 mb.musicName = intent.getStringExtra("name");
				 mb.musicAuther = intent.getStringExtra("auther");
				 mb.musicType = intent.getStringExtra("type");
				 mb.musicPath = intent.getStringExtra("path");
				 mb.musicUrl = intent.getStringExtra("url");
				 // Missing extras fall back to id 0, size 1 and downloaded 0.
				 mb.musicSize = intent.getLongExtra("size",1);
				 mb.musicDownload = intent.getLongExtra("downloadSize",0);
	        	 
				 // The folder must lie inside the download folder that Settings keeps.
				 try {
					 // Adding a separator before the prefix test stops a sibling folder from
					 // passing. For example, "/sdcard/music2/" does not start with
					 // "/sdcard/music/". A null path or an IOException drops the request without
					 // any message.
					 if (mb.musicPath == null || !(new File(mb.musicPath).getCanonicalPath() + File.separator).startsWith(
							 new File(MyPerference.getInstance(context).getFilePath()).getCanonicalPath() + File.separator)) {
						 return;
					 }
				 } catch (IOException e) {
					 return;
				 }
	        	 
				 // The next scan, at most 3 s later, can start it.
				 GlobleMidData.downloadList.add(mb);
				 
				 MusicDB db = new MusicDB(context);
				 db.open();
				 db.insertToDownloadList(mb.musicName, mb.musicAuther, mb.musicType, mb.musicPath, mb.musicUrl, mb.musicSize, mb.musicDownload, -5);
				 db.close();
				 
				 Toast.makeText(DownloadService.this, getResources().getString(R.string.downloadService_addtoList,mb.musicName), Toast.LENGTH_SHORT).show();
				 
	         }else if(action.equals(Data.Broadcast_DownloadActivityFinish)){
	        	 
	        	 // Allows the service to stop once every token has returned.
	        	 isDownloadActivityRunning = false;
	        	 
	         }else if(action.equals(Data.Broadcast_StopDownload)){
	        	 
	        	 isStopDownload = true;
	        	 
	         }
	     }
	}
	 
	 class RefreshHandler extends Handler{ 
	    @Override 
	    public void handleMessage(Message msg) {  
	       DownloadAllMusic(DownloadService.this);
	    }  
	 
	    public void sleep(long delayMillis){  
	    	this.removeMessages(0);  
	    	sendMessageDelayed(obtainMessage(0), delayMillis);     
	    }
	}
}
