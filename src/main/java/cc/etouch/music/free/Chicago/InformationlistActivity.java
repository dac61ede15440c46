/*
 * Shows a list of news items fetched over the network on a background thread, using the app name
 * string as the search key. The worker thread sends message 1 to slide the progress bar in, calls
 * dosearch, then sends message 2 carrying the result. The handler, created with the activity,
 * stores that result in the list field, notifies the adapter, shows or hides the empty notice and
 * slides the bar out. The adapter reads the list field on every call, so it follows whichever list
 * the handler stored last. Tapping a row opens InformationlistItem with that item's fields, and
 * the refresh menu item runs the same fetch again.
 */
package cc.etouch.music.free.Chicago;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.talvonix.music.net.InformationBean;
import org.talvonix.music.net.InformationList;

/*
 * 资讯列表展示页
 */


public class InformationlistActivity extends ListActivity
{
	private LinearLayout L_progress; // 进度条
	private ArrayList<InformationBean> list = new ArrayList<InformationBean>();
	private TextView T_listIsNull; // 出错时提示语

	private String key = ""; // Informationkey
	private myAdapter adapter;

	private String lastUpdateTime = "2010-04-18 12";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.informationlistactivity);
		// The app name resource is the key given to dosearch, so changing that string changes
		// which items are fetched.
		key = getResources().getString(R.string.app_name);
		// Init must run before the fetch starts, because the handler's cases use the two views it
		// looks up.
		this.Init();
		adapter = new myAdapter();
		this.setListAdapter(adapter);
		getCategoryListFromNet(this);
	}

	public void Init()
	{
		L_progress = (LinearLayout) findViewById(R.id.categoryList_prigrress_LinearLayout);
		L_progress.setVisibility(View.GONE);
		T_listIsNull = (TextView) findViewById(R.id.categorylist_listNull_TextView);
		T_listIsNull.setVisibility(View.GONE);
	}

	public void getCategoryListFromNet(final Context context)
	{
		new Thread()
		{
			public void run()
			{
				Message msg1 = new Message();
				// arg1 picks the handler case: 1 shows the progress bar, 2 delivers a result, and
				// 3 only re-checks the list already held.
				msg1.arg1 = 1;
				handler.sendMessage(msg1);
				// The new list replaces the field as a whole in message 2, on the UI thread. The
				// adapter always reads this field, so it sees the new list once notified.
				Message msg2 = new Message();
				msg2.arg1 = 2;
				// The fetch blocks only this worker thread, and message 1 was sent first so the
				// bar is visible while it waits.
				msg2.obj = new InformationList().dosearch(key);
				handler.sendMessage(msg2);
			}
		}.start();
	}

	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.arg1)
			{
			// 开始进度条动画展示
			case 1:
				// Y runs from 1 to 0 of the view's own height, so the bar slides up from one
				// height below into place over 200 ms.
				Animation animation_v = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1,
						Animation.RELATIVE_TO_SELF, 0.0f);
				animation_v.setDuration(200);
				L_progress.startAnimation(animation_v);
				L_progress.setVisibility(View.VISIBLE);
				break;
			// listview的刷新，及进度调的结束动画展示
			case 2:
				// An empty result shows the empty-list notice instead of rows.
				list = (ArrayList<InformationBean>) msg.obj;
				adapter.notifyDataSetChanged();
				if (list.size() > 0)
				{
					T_listIsNull.setVisibility(View.GONE);
				}
				else
				{
					T_listIsNull.setVisibility(View.VISIBLE);
				}
				// This is the reverse of case 1: Y runs from 0 to 1, sliding the bar down by its
				// height before it is set to GONE.
				Animation animation_h = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 1);
				animation_h.setDuration(200);
				L_progress.startAnimation(animation_h);
				L_progress.setVisibility(View.GONE);

				break;
			// Case 3 keeps the current list and only notifies the adapter when it has entries.
			case 3: // list 的刷新
				if (list.size() > 0)
				{
					T_listIsNull.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}
				else
				{
					T_listIsNull.setVisibility(View.VISIBLE);
				}

				break;
			}
		}
	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		Intent i = new Intent(InformationlistActivity.this,
				InformationlistItem.class);
		// The position indexes list directly, because each row maps to the list entry at the same
		// index.
		i.putExtra("title", list.get(position).title);
		i.putExtra("content", list.get(position).content);
		i.putExtra("picUrl", list.get(position).picUrl);
		startActivity(i);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		this.getMenuInflater().inflate(R.menu.refresh, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == R.id.refresh_item)
		{
			this.getCategoryListFromNet(this);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Holds a row's child views in the row's tag, so a recycled row skips findViewById.
	 */
	class Holder
	{
		TextView title;
		ImageView img;
	}

	class myAdapter extends BaseAdapter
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
			// The id is the position itself, matching how onListItemClick indexes the list.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			inflater = LayoutInflater.from(InformationlistActivity.this);
			Holder holder;
			// A null convertView means no row can be reused, so one is inflated and its Holder is
			// attached; otherwise the stored Holder is reused.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.row, null);
				holder = new Holder();

				holder.title = (TextView) convertView
						.findViewById(R.id.row_TextView);
				holder.img = (ImageView) convertView
						.findViewById(R.id.row_ImageView);
				convertView.setTag(holder);
			}
			else
				holder = (Holder) convertView.getTag();
			holder.title.setText(list.get(position).title);
			// Only the title differs between rows; every row gets the same expand drawable.
			holder.img.setImageResource(R.drawable.expand);

			return convertView;
		}

	}
}
