/*
 * ListView adapter over the shared GlobleMidData.downloadList, which DownloadService and Download
 * threads also change. Each row shows the name, the size in MB, the percent done and a progress
 * bar, with an icon chosen by the download state. Row views are reused through a Holder stored in
 * the view's tag. deletedownloadedSong removes finished entries from the list.
 */
package org.talvonix.music.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cc.etouch.music.comon.GlobleMidData;
import cc.etouch.music.comon.MusicBean;
import cc.etouch.music.free.Chicago.R;

import java.text.DecimalFormat;

public class MainAdapter extends BaseAdapter {

	LayoutInflater inflater;
	private Context context;

	public MainAdapter(Context context) {
		this.context = context;		
	}
	
	/**
	 * Removes every entry in state 2. After each removal, i and length step back so the element
	 * that shifted into slot i is checked. For example, states [2,2,1] become [2,1] and then [1].
	 */
	public static void deletedownloadedSong(){
		
		int length = GlobleMidData.downloadList.size();
		
		for (int i = 0; i < length; i++) {
			
			if(GlobleMidData.downloadList.get(i).isDownloading == 2){
				
				GlobleMidData.downloadList.remove(i);
				
				i = i-1;
				
				length = length-1;
			}
			
		}
		
	}

	@Override
	public int getCount() {
		return GlobleMidData.downloadList.size();
	}

	@Override
	public Object getItem(int position) {
		return GlobleMidData.downloadList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		inflater = LayoutInflater.from(context);

		Holder holder;
		if (convertView == null) {
			
			convertView = inflater.inflate(R.layout.download_row, null);
			holder = new Holder();
			
			holder.I_state = (ImageView) convertView.findViewById(R.id.download_row_state_ImageView);
			holder.FileName = (TextView) convertView.findViewById(R.id.download_row_fileName_TextView);
			holder.FileSize = (TextView) convertView.findViewById(R.id.download_row_fileSize_TextView);
			holder.FileProgress = (TextView) convertView.findViewById(R.id.download_row_progress_TextView);
			holder.P_progress = (ProgressBar) convertView.findViewById(R.id.download_row_ProgressBar);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		MusicBean d = (MusicBean) getItem(position);
		
		holder.FileName.setText(d.musicName);
		
		DecimalFormat df = new DecimalFormat("0.00");
		// Bytes become MB with two decimals, so 5242880 shows "5.00MB".
		holder.FileSize.setText(df.format((double) d.musicSize / 1024.0/ 1024.0)+ "MB");
		
		// A zero size becomes 1 so the percent division below cannot divide by zero. This changes
		// the shared bean, and it happens after the size text, so the row still shows 0.00MB.
		if(d.musicSize == 0){
			d.musicSize = 1;
		}
		// Integer percent: 2621440 * 100 / 5242880 gives 50.
		holder.FileProgress.setText(String.valueOf(d.musicDownload * 100 / d.musicSize) + "%");
		holder.P_progress.setMax((int)d.musicSize);
		
		// A finished entry shows a full bar whatever its downloaded count.
		if(d.isDownloading != 2){
			holder.P_progress.setProgress((int)d.musicDownload);
		}else{
			holder.P_progress.setProgress((int)d.musicSize);
		}
		
		// Only state 404 shows the failure icon; every other state shows down_ing.
		if(d.isDownloading == 404) {
			holder.I_state.setImageResource(R.drawable.down_fail);
		}else {
			holder.I_state.setImageResource(R.drawable.down_ing);
		}
		
		return convertView;
	}
	
	
	class Holder{
		
		ImageView I_state;
		TextView FileName;
		TextView FileSize;
		TextView FileProgress;
		ProgressBar P_progress;
		
	}

}
