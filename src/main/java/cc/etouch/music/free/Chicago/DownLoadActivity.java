/*
 * Shows the downloads still in progress, held in the shared static list GlobleMidData.downloadList
 * and drawn by MainAdapter, and starts DownloadService. On the first visit, when the shared list
 * is empty, the rows are read from the database on a worker thread and handed to the UI thread as
 * message 100. Each message 100 calls MainAdapter.deletedownloadedSong, redraws the list and asks
 * RefreshHandler to post another 100 one second later, so the list redraws once a second while
 * isActivityRunning is true. onPause clears that flag, which ends the cycle, and onResume sets it
 * again and sends a new 100. When downloads are still pending, Back asks whether to stop them or
 * keep them running, and both answers broadcast the finish action before the screen closes.
 */
package cc.etouch.music.free.Chicago;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cc.etouch.music.comon.Data;
import cc.etouch.music.comon.GlobleMidData;
import cc.etouch.music.comon.GlobleMidData_Manager;
import cc.etouch.music.comon.MusicBean;
import cc.etouch.music.comon.MyPerference;
import cc.etouch.music.db.MusicDB;
import cc.etouch.music.service.DownloadService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.talvonix.music.Adapter.MainAdapter;

public class DownLoadActivity extends ListActivity {

	private MainAdapter adapter;
	private TextView T_listIsNull;
	private String type = "song";
	private RefreshHandler mRedrawHandler = new RefreshHandler();
	/**
	 * Message 100 redraws and schedules the next tick only while this is true, so it gates the
	 * one-second cycle.
	 */
	private boolean isActivityRunning = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download);

		Init();

		adapter = new MainAdapter(this);
		setListAdapter(adapter);

		// Message 100 appends to the shared list with addAll, so the database is read only when
		// that list is empty. Otherwise the same rows would be added a second time.
		if (GlobleMidData.downloadList.size() < 1) {
			getListFromDB(this);
		}
		// The service is started on every creation, whether or not the database was read.
		startService(new Intent(this, DownloadService.class));
	}

	public void Init() {
		T_listIsNull = (TextView) findViewById(R.id.Download_listNull_TextView);
		getListView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						final MusicBean mb = GlobleMidData.downloadList
								.get(position);
						new AlertDialog.Builder(
								DownLoadActivity.this)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setTitle(R.string.Download_notice)
								.setMessage(
										getResources()
												.getString(
														R.string.Download_RemoveSong,
														mb.musicName))
								.setNegativeButton(
										getResources().getString(
												R.string.Download_No),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										})
								.setPositiveButton(
										getResources().getString(
												R.string.Download_Yes),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												// The list is updated on the UI thread first, and
												// the row is then removed from the database on a
												// worker thread.
												GlobleMidData_Manager
														.ChangeIsDownloading(
																mb.musicUrl, 2);
												MainAdapter
														.deletedownloadedSong();
												adapter.notifyDataSetChanged();
												deleteSongFromDB(
														DownLoadActivity.this,
														mb);
											}
										}).show();
						// Returning false reports the long press as not handled.
						return false;
					}
				});
	}

	public void Register() {
		// A registration date is stored only when the saved date equals the literal in this check.
		// The stored value is today's date in yyyy-MM-dd form.
		if (MyPerference.getInstance(this).getDate().equals("2010-04-19")) {
			SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String date = sDateFormat.format(new Date());
			MyPerference.getInstance(this).setregiste(date);
		}

		new AlertDialog.Builder(this).setIcon(
				R.drawable.android_market).setTitle("  ").setMessage(
				R.string.download_register).setNegativeButton(
				getResources().getString(R.string.download_reg_try),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setPositiveButton(
				getResources().getString(R.string.download_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Uri uri = Uri
								.parse("market://search?q=pname:cc.etouch.music.main");
						Intent it = new Intent(Intent.ACTION_VIEW, uri);
						// startActivity throws ActivityNotFoundException when no app handles
						// market: links, so the exception is caught and printed.
						try {
							startActivity(it);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).show();

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		final MusicBean mb = GlobleMidData.downloadList
				.get(position);
		View view = getLayoutInflater().inflate(R.layout.download_dialog, null);
		TextView T_songName = (TextView) view
				.findViewById(R.id.download_dialog_songName_TextView);
		TextView T_singer = (TextView) view
				.findViewById(R.id.download_dialog_Singer_TextView);
		TextView T_songType = (TextView) view
				.findViewById(R.id.download_dialog_songType_TextView);
		TextView T_filePath = (TextView) view
				.findViewById(R.id.download_dialog_filePath_TextView);
		TextView T_songUrl = (TextView) view
				.findViewById(R.id.download_dialog_songUrl_TextView);
		TextView T_songProgress = (TextView) view
				.findViewById(R.id.download_dialog_songProgress_TextView);
		T_songName.setText(mb.musicName);
		T_singer.setText(mb.musicAuther);
		T_songType.setText(mb.musicType);
		T_filePath.setText(mb.musicPath);
		T_songUrl.setText(mb.musicUrl);
		// This uses integer division. For example 300 * 100 / 1200 gives "25%". Rows loaded by
		// getListFromDB always have a size of at least 1.
		T_songProgress.setText(mb.musicDownload * 100 / mb.musicSize + "%");
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.music_ico)
				.setTitle(mb.musicName + " (" + mb.musicAuther + ")")
				.setView(view)
				.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	// 从数据库中获取下载列表
	public void getListFromDB(final Context context) {
		new Thread() {
			public void run() {
				MusicDB db = new MusicDB(context);
				db.open();
				Cursor cur = db.getDownloadingList();
				ArrayList<MusicBean> rows = new ArrayList<MusicBean>();
				if (cur.moveToFirst()) {
					do {
						MusicBean mb = new MusicBean();
						mb.ROWId = cur.getInt(0);
						mb.musicName = cur.getString(1);
						mb.musicAuther = cur.getString(2);
						mb.musicType = cur.getString(3);
						mb.musicPath = cur.getString(4);
						mb.musicUrl = cur.getString(5);
						
						mb.musicSize = cur.getLong(6);
						// A zero size becomes 1 so the percentage in onListItemClick never divides
						// by zero.
						if (mb.musicSize == 0l) {
							mb.musicSize = 1;
						}
						
						mb.musicDownload = cur.getLong(7);
						rows.add(mb);
					} while (cur.moveToNext());
				}
				cur.close();
				db.close();

				// Message 100 adds the loaded rows to the shared list on the UI thread, draws them and
				// starts the once-a-second redraw cycle.
				Message msg1 = new Message();
				msg1.arg1 = 100;
				msg1.obj = rows;
				handler.sendMessage(msg1);
			}
		}.start();
	}

	// 从数据库中删除下载项目
	public void deleteSongFromDB(final Context context, final MusicBean mb) {
		new Thread() {
			public void run() {
				MusicDB db = new MusicDB(context);
				db.open();
				// Rows are matched on name, path and URL together.
				db.deleteSong(mb.musicName, mb.musicPath, mb.musicUrl);
				db.close();
			}
		}.start();
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 100:
				// A null obj marks a plain redraw tick, sent by RefreshHandler or onResume. Only
				// the database load carries rows.
				if (msg.obj != null) {
					GlobleMidData.downloadList.addAll((ArrayList<MusicBean>) msg.obj);
				}
				// When the screen is paused, any loaded rows are still appended, but nothing is
				// drawn and no next tick is scheduled, so the cycle stops.
				if (isActivityRunning) {
					MainAdapter.deletedownloadedSong();
					adapter.notifyDataSetChanged();
					if (GlobleMidData.downloadList.size() < 1) {
						T_listIsNull.setVisibility(View.VISIBLE);
					} else {
						T_listIsNull.setVisibility(View.GONE);
					}
					// Messages from onResume and from the database load can both reach this line.
					// Because sleep drops any pending tick first, only one timer is ever waiting.
					mRedrawHandler.sleep(1000);
				}
				break;
			}
		}
	};

	class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Any message that arrives here, which sleep always sends with what 0, turns into a
			// redraw message 100 on the main handler. That closes the loop of the one-second
			// cycle.
			Message redrawMsg = new Message();
			redrawMsg.arg1 = 100;
			handler.sendMessage(redrawMsg);
		}

		public void sleep(long delayMillis) {
			// Removing the pending what-0 message before posting keeps at most one delayed tick
			// queued.
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.download_activity_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.download_settings_item:
			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);
			break;
		case R.id.download_alreadyDownload_item:
			Intent in = new Intent(this, AlreadyDownloadActivity.class);
			startActivity(in);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Setting the flag before sending 100 lets that message redraw and restart the cycle that
		// onPause stopped.
		isActivityRunning = true;
		Message msg = new Message();
		msg.arg1 = 100;
		handler.sendMessage(msg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The dialog appears only while DownloadToken is below TotleToken.
			if (Data.DownloadToken < Data.TotleToken) {
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.Download_notice)
						.setMessage(R.string.Download_notice_content)
						.setNegativeButton(
								getResources().getString(
										R.string.Download_stopDownload),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Stopping sends the stop broadcast first, then the same
										// finish broadcast that the keep-running choice sends.
										Intent in = new Intent(
												Data.Broadcast_StopDownload);
										sendBroadcast(in);
										Intent in2 = new Intent(
												Data.Broadcast_DownloadActivityFinish);
										sendBroadcast(in2);

										DownLoadActivity.this.finish();
									}
								})
						.setPositiveButton(
								getResources().getString(
										R.string.Download_RunInBackStage),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Intent in = new Intent(
												Data.Broadcast_DownloadActivityFinish);
										sendBroadcast(in);
										DownLoadActivity.this.finish();
									}
								}).show();
				// Back is consumed here, so the screen closes only through one of the dialog
				// buttons.
				return true;
			} else {
				Intent in = new Intent(
						Data.Broadcast_DownloadActivityFinish);
				sendBroadcast(in);
				// With no pending downloads, Back gets the default handling, which closes the screen.
				return super.onKeyDown(keyCode, event);
			}
		}
		// Keys other than Back are reported as not handled and get no default handling.
		return false;
	}

	@Override
	protected void onPause() {
		// The flag is cleared before the next one-second tick, so that tick does not schedule
		// another.
		isActivityRunning = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The finish broadcast is sent on every destroy, whichever way the screen was closed.
		Intent in = new Intent(
				Data.Broadcast_DownloadActivityFinish);
		sendBroadcast(in);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only the default handling runs here.
		super.onConfigurationChanged(newConfig);
	}

}
