/*
 * Shows a grid of other apps fetched over the network, and opens an app's Pname as a URI when it
 * is tapped. A worker thread sends message 1 to show the progress bar, fetches the list, and sends
 * message 100 to refresh the grid and hide the bar. It then calls loadAllPicture, which starts a
 * second thread that downloads each icon into the disk cache and sends message 2 after each one.
 * getView reads each icon from that cache and falls back to a default drawable, so icons appear as
 * their downloads finish. The handler drops every message while isActivityRunning is false, which
 * is the case between onPause and onResume.
 */
package cc.etouch.music.free.Chicago;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.etouch.music.comon.Data;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.talvonix.music.net.MoreAppBean;
import org.talvonix.music.net.MoreAppList;

/**
 * Grid of apps. Each icon is cached on disk under Data.picUrlPath, named by the part of its URL
 * after the last '/'.
 */
public class MoreActivity extends Activity
{
	private GridView g_gridView;
	private LinearLayout L_progress; // 进度条
	private ArrayList<MoreAppBean> list = new ArrayList<MoreAppBean>();
	private ImageAdapter adapter;
	/**
	 * onPause sets this false and onResume sets it true again; messages that arrive in between are
	 * discarded, not queued.
	 */
	public boolean isActivityRunning = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.moreactivity);
		this.Init();
	}

	public void Init()
	{
		g_gridView = (GridView) findViewById(R.id.more_GridView);

		L_progress = (LinearLayout) findViewById(R.id.moreActivity_progress_LinearLayout);
		L_progress.setVisibility(View.GONE);
		adapter = new ImageAdapter();
		g_gridView.setAdapter(adapter);
		getAppListFromNet();
		g_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3)
			{
				// Pname is parsed as a URI and opened with ACTION_VIEW; if nothing can handle it,
				// the exception is caught and logged, so the grid stays open.
				String Pname = list.get(position).Pname;

				Uri uri = Uri.parse(Pname);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				try
				{
					startActivity(it);
				} catch (Exception e)
				{
					e.printStackTrace();
				}

			}
		});

	}

	public void getAppListFromNet()
	{
		new Thread()
		{
			public void run()
			{
				Message msg1 = new Message();
				msg1.arg1 = 1;
				handler.sendMessage(msg1);
				// The list is replaced here on the worker thread before message 100 asks the UI to
				// redraw from it.
				list = new MoreAppList().getMoreAppList();
				Message msg100 = new Message();
				msg100.arg1 = 100;
				handler.sendMessage(msg100);
				// loadAllPicture starts its own thread, so icon downloads begin only after the
				// list has been shown.
				loadAllPicture();
			}
		}.start();
	}

	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (!isActivityRunning)
			    return;
			switch (msg.arg1)
			{
			case 1:

				Animation animation = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1,
						Animation.RELATIVE_TO_SELF, 0.0f);
				animation.setDuration(200);
				L_progress.startAnimation(animation);
				L_progress.setVisibility(View.VISIBLE);

				// Case 1 returns so that it skips the shared tail below, which would hide the bar
				// it has just shown.
				return;
			// Cases 2 and 100 both reach the tail, which notifies the adapter and plays the
			// slide-out animation; for case 2 this happens once per downloaded icon.
			case 2:
				adapter.notifyDataSetChanged();
				break;
			case 100:
				break;
			// Any other arg1 value is ignored.
			default:
				return;
			}
			// 刷新列表并隐藏进度条
			adapter.notifyDataSetChanged();
			Animation animation_2 = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1);
			animation_2.setDuration(200);
			L_progress.startAnimation(animation_2);
			L_progress.setVisibility(View.GONE);
		}
	};

	class ImageAdapter extends BaseAdapter
	{

		LayoutInflater inflater;

		public int getCount()
		{
			return list.size();
		}

		public Object getItem(int position)
		{
			return list.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			inflater = LayoutInflater.from(MoreActivity.this);
			Holder holder;

			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.more_gridview_item, null);
				holder = new Holder();

				holder.Icon = (ImageView) convertView
						.findViewById(R.id.more_gridview_item_icon_ImageView);
				holder.name = (TextView) convertView
						.findViewById(R.id.more_gridview_item_icon_TextView);

				convertView.setTag(holder);
			}
			else
				holder = (Holder) convertView.getTag();

			// getPicture checks the disk on every getView call, so a row shows the default app
			// icon until its file exists.
			holder.Icon.setImageDrawable(getPicture(list.get(position).IconUrl));
			holder.name.setText(list.get(position).Name);

			return convertView;
		}

	}

	@Override
	protected void onPause()
	{
		isActivityRunning = false;
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		isActivityRunning = true;
		super.onResume();
	}

	public Drawable getPicture(String string)
	{
		Drawable d;

		// The file name is the part after the last '/': for a/b/c.png, lastIndexOf gives 3, so the
		// name is c.png; a URL with no '/' gives -1 + 1 = 0, which keeps the whole string.
		String path = Data.picUrlPath
				+ string.substring(string.lastIndexOf("/") + 1);
		File file = new File(path);
		if (file.exists())
		{
			d = Drawable.createFromPath(path);
		}
		else
		{
			d = getResources().getDrawable(R.drawable.app);
		}
		return d;
	}

	public void loadAllPicture()
	{
		new Thread()
		{
			public void run()
			{
				// One message 2 is sent per icon, whether or not its download succeeded, and
				// list.size() is read again on each pass.
				for (int i = 0; i < list.size(); i++)
				{
					String url = list.get(i).IconUrl;
					downloadPicture(Data.picUrlPath,
							url.substring(url.lastIndexOf("/") + 1), url);
					Message msg = new Message();
					msg.arg1 = 2;
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * 根据图片路径参数picUrl，文件路径参数cachePath，及内部图片文件名filename，下载相应图片文件
	 * 
	 * @param cachePath
	 * @param filename
	 * @param picUrl
	 */
	public void downloadPicture(String cachePath, String filename,
			String picUrl)
	{
		// 如果文件存在则无需下载
		File f = new File(cachePath + filename);
		if (!f.exists())
		{
			try
			{
				URL url = new URL(picUrl);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				InputStream is = con.getInputStream();
				BufferedInputStream in = new BufferedInputStream(is);
				File file = new File(cachePath);

				// mkdirs creates the cache directory and any missing parents on the first
				// download.
				if (!file.exists())
				{
					file.mkdirs();
				}
				File file1 = new File(cachePath + filename);
				if (!file1.exists())
				{
					file1.createNewFile();
				}
				BufferedOutputStream out = new BufferedOutputStream(
						new FileOutputStream(file1));
				// Data is copied in 256-byte chunks; read returns -1 at the end, and only mid
				// bytes are written, so the last short chunk is not padded.
				byte[] bytes = new byte[256];
				int mid;
				while (true)
				{
					mid = in.read(bytes);
					if (mid == -1)
						break;
					else
						out.write(bytes, 0, mid);
				}
				out.close();
				in.close();
				con.disconnect();
			}

			catch (MalformedURLException e)
			{
				// A malformed URL fails before any file is created, so there is nothing to delete
				// here.
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// a part-written icon would stand in for the whole one for good
				f.delete();
			}

		}

	}

	/**
	 * Keeps a grid cell's icon and label views in the cell's tag, so recycled cells skip
	 * findViewById.
	 */
	class Holder
	{
		ImageView Icon;
		TextView name;
	}
}
