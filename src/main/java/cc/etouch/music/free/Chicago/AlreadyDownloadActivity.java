/*
 * Shows the downloads recorded as finished and lets the user open one or clear them all. Both the
 * load and the clear run on a worker thread and talk to the screen only through handler messages:
 * message 1 slides a progress panel in, and message 100 swaps in a new list and slides the panel
 * out. The adapter reads the list field on every call, so replacing that field and notifying the
 * adapter is what changes the rows on screen. Tapping a row rebuilds the file path from the row's
 * fields and checks the file before opening it.
 */
package cc.etouch.music.free.Chicago;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cc.etouch.music.comon.MusicBean;
import cc.etouch.music.db.MusicDB;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Lists finished downloads read from MusicDB.getDownloadedList. Tapping a row opens the file in an
 * audio viewer, or shows a toast if the file is gone.
 */
public class AlreadyDownloadActivity extends ListActivity {

	AlreadyDownloadAdapter adapter;
	ArrayList<MusicBean> list = new ArrayList<MusicBean>();
	LinearLayout L_progress;
	TextView T_listIsNull;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.already_download_activity);
		L_progress = (LinearLayout) findViewById(R.id.alreadyDownload_progress_LinearLayout);
		// The panel starts hidden, so the first message 1 animates it into view.
		L_progress.setVisibility(View.GONE);
		T_listIsNull = (TextView) findViewById(R.id.alreadyDownload_listNull_TextView);
		adapter = new AlreadyDownloadAdapter();
		// The list is still empty here, so the screen shows no rows until message 100 arrives with
		// the database rows.
		setListAdapter(adapter);

		getListFromDB(this);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		MusicBean mb = list.get(position);
		// The path is plain concatenation, so musicPath must already end with a separator. For
		// example "/sdcard/music/" + "song" + "." + "mp3" gives "/sdcard/music/song.mp3".
		String str = mb.musicPath + mb.musicName + "." + mb.musicType;
		final File file = new File(str);
		if (file.exists()) {
			Intent it = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse("file://" + str);
			// The MIME type is always audio/mpeg, whatever musicType holds.
			it.setDataAndType(uri, "audio/mpeg");
			startActivity(it);
		} else {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.alreadyDownloadActicity_positionChanged,
							mb.musicName), Toast.LENGTH_SHORT).show();
		}

	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 selects the action. 1 slides the progress panel in before the database read,
			// and 100 puts the list it carries in place, refreshes it and slides the panel out.
			switch (msg.arg1) {
			case 1:
				// Moves the panel up from one panel-height below its final position.
				Animation anima1 = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 1,
						TranslateAnimation.RELATIVE_TO_SELF, 0);
				anima1.setDuration(200);

				L_progress.startAnimation(anima1);

				L_progress.setVisibility(View.VISIBLE);
				break;
			case 100:
				list = (ArrayList<MusicBean>) msg.obj;
				adapter.notifyDataSetChanged();

				if (list.size() < 1) {
					T_listIsNull.setVisibility(View.VISIBLE);
				} else {
					T_listIsNull.setVisibility(View.GONE);
				}
				Animation anima2 = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 0,
						TranslateAnimation.RELATIVE_TO_SELF, 1);
				anima2.setDuration(200);

				L_progress.startAnimation(anima2);

				L_progress.setVisibility(View.GONE);
				break;
			}
		}
	};

	// 从数据库中获取已下载的列表
	public void getListFromDB(final Context context) {
		// The rows are read on a worker thread. The list and all view changes go through handler
		// messages, so they change on the thread that created the handler.
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.arg1 = 1;
				handler.sendMessage(msg);

				MusicDB db = new MusicDB(context);
				db.open();
				Cursor cur = db.getDownloadedList();
				ArrayList<MusicBean> rows = new ArrayList<MusicBean>();
				if (cur.moveToFirst()) {
					do {
						MusicBean mb = new MusicBean();
						// Columns are read by position 0 to 7, so this order must match the column
						// order of the getDownloadedList query.
						mb.ROWId = cur.getInt(0);
						mb.musicName = cur.getString(1);
						mb.musicAuther = cur.getString(2);
						mb.musicType = cur.getString(3);
						mb.musicPath = cur.getString(4);
						mb.musicUrl = cur.getString(5);
						mb.musicSize = cur.getLong(6);
						// A zero size becomes 1 so the percentage division in getView can never
						// divide by zero. A row with 0 bytes downloaded then shows 0%.
						if (mb.musicSize == 0l) {
							mb.musicSize = 1;
						}
						mb.musicDownload = cur.getLong(7);
						rows.add(mb);
					} while (cur.moveToNext());
				}
				cur.close();
				db.close();

				Message msg1 = new Message();
				msg1.arg1 = 100;
				msg1.obj = rows;
				handler.sendMessage(msg1);
			}
		}.start();
	}

	// 删除已下载的列表中的内容
	public void DeleteAlreadyDownloadList(final Context context) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				msg.arg1 = 1;
				handler.sendMessage(msg);

				MusicDB db = new MusicDB(context);
				db.open();
				// Message 1 has already been queued, so the panel slides in while the rows are
				// deleted.
				db.deleteDownloadedSong();
				db.close();
				// The field is replaced rather than cleared: message 100 puts this empty list in its
				// place and refreshes the adapter, which reads the field on every call.
				Message msg1 = new Message();
				msg1.arg1 = 100;
				msg1.obj = new ArrayList<MusicBean>();
				handler.sendMessage(msg1);
			}
		}.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.already_download_activity_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Clearing the list needs no confirmation and starts the worker thread at once.
		case R.id.already_download_activity_clearAll_item:
			DeleteAlreadyDownloadList(this);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	class AlreadyDownloadAdapter extends BaseAdapter {

		LayoutInflater inflater;

		@Override
		public int getCount() {
			// The count follows whatever list the field holds at the moment, which changes only in
			// message 100.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is simply the position.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			inflater = LayoutInflater.from(AlreadyDownloadActivity.this);
			Holder holder;
			// Inflated rows carry a Holder in their tag, so recycled rows skip the findViewById
			// lookups.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.download_row, null);
				holder = new Holder();
				holder.I_state = (ImageView) convertView
						.findViewById(R.id.download_row_state_ImageView);
				holder.FileName = (TextView) convertView
						.findViewById(R.id.download_row_fileName_TextView);
				holder.FileSize = (TextView) convertView
						.findViewById(R.id.download_row_fileSize_TextView);
				holder.FileProgress = (TextView) convertView
						.findViewById(R.id.download_row_progress_TextView);
				holder.P_progress = (ProgressBar) convertView
						.findViewById(R.id.download_row_ProgressBar);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			MusicBean music = (MusicBean) getItem(position);
			holder.FileName.setText(music.musicName);
			DecimalFormat df = new DecimalFormat("0.00");
			// Bytes are divided twice by 1024 and shown with two decimals. For example 5242880
			// bytes gives "5.00MB".
			holder.FileSize.setText(df.format((double) music.musicSize / 1024
					/ 1024)
					+ "MB");
			// This runs after the size text is set, so a zero size is still shown as 0.00MB while
			// the percentage below divides by 1.
			if (music.musicSize == 0) {
				music.musicSize = 1;
			}
			// This is integer division on longs, so the result is truncated. For example 2621440 *
			// 100 / 5242880 gives "50%".
			holder.FileProgress.setText((music.musicDownload * 100
					/ music.musicSize)
					+ "%");
			// ProgressBar takes int values, so the size and the downloaded count are cast from
			// long.
			holder.P_progress.setMax((int) music.musicSize);
			holder.P_progress.setProgress((int) music.musicDownload);
			// Every row here gets the finished-state icon.
			holder.I_state
					.setImageResource(R.drawable.down_succ);

			
			return convertView;
		}

	}

	/**
	 * Caches the five views of one download_row, created once per inflated row and reused through
	 * the row's tag.
	 */
	class Holder {
		ImageView I_state;
		TextView FileName;
		TextView FileSize;
		TextView FileProgress;
		ProgressBar P_progress;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
