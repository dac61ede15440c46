package cc.etouch.music.free.Chicago;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cc.etouch.music.db.MusicDB;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.talvonix.music.net.MusicUrlBean;
import org.talvonix.music.net.SearchList;

/**
 * Lists the songs of one category, read from the local database cache. If the cache is empty they
 * are fetched from the network, and typing in the box filters the list by name prefix.
 */
public class SearchActivity extends ListActivity {
	private String key="";  //关键字
	private String type="singer";
	private ArrayList<MusicUrlBean> list=new ArrayList<MusicUrlBean>(); 
	private ArrayList<MusicUrlBean> finalList=new ArrayList<MusicUrlBean>(); 
	private LinearLayout L_progress;
	private EditText editText;
	public Button B_search;
	private TextView T_listIsNull;
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchactivity);
        // The search key is the app name string, so both the first network fill and the refresh
        // menu search for that text within the "singer" type.
        key= this.getResources().getString(R.string.app_name);
        Init();
        getSongListFromDB(this,type);
    }
    public void Init(){
    	editText=(EditText) findViewById(R.id.search_EditText);
    	B_search=(Button) findViewById(R.id.search_search_Button);
    	B_search.setOnClickListener(onClick());
    	
    	L_progress=(LinearLayout) findViewById(R.id.search_progress_LinearLayout);
    	L_progress.setOnClickListener(onClick());
    	L_progress.setVisibility(View.GONE);
    	T_listIsNull=(TextView)findViewById(R.id.searchActivity_listNull_TextView);
    	/////监听输入框内容变化
    	editText.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each keystroke rebuilds list from finalList, which holds the unfiltered set. The
				// match is a case-insensitive prefix on name: "ch" matches "Chicago" but not "The
				// Chicago". Empty text matches every entry.
				list=new ArrayList<MusicUrlBean>();
				for(int i=0;i<finalList.size();i++){
					if(finalList.get(i).name.toLowerCase().startsWith(s.toString().toLowerCase())){
					   list.add(finalList.get(i));	
					}
				}
				setListAdapter(new myAdapter());
			}
    		
    	});
    }
    public View.OnClickListener onClick(){
    	return new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				//搜索
				case R.id.search_search_Button:
					if (editText.getText().toString().trim() .equals("")){
						Toast.makeText(SearchActivity.this, 
								SearchActivity.this.getResources().getString(R.string.not_null),
								Toast.LENGTH_SHORT).show();	
						break;
					}
					break;
				default:break;
				}
			}
    	};
    }
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
    	super.onListItemClick(l, v, position, id);
    	Intent in=new Intent(this,SearchMusicAddress.class);
    	// position indexes list, the filtered set the adapter is showing. After filtering,
    	// position 0 is the first match, not the first cached song.
    	MusicUrlBean mb=list.get(position);
    	in.putExtra("name", mb.name);
    	// The extra key is spelled "auther" and must match what SearchMusicAddress reads.
    	in.putExtra("auther", mb.singer);
    	in.putExtra("url", mb.path);
    	in.putExtra("type", mb.type);
    	startActivity(in);
    }
    Handler handler=new Handler(){
		public void handleMessage(Message msg){
			// arg1 1 marks the start of loading: search is disabled and the progress bar slides
			// up. arg1 2 marks the end: the songs it carries replace list and finalList, the
			// adapter is rebound and the empty notice shows when no song remains.
			switch (msg.arg1) {
			case 1:
				B_search.setEnabled(false);
				Animation animation2 = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF,0.0f,
						Animation.RELATIVE_TO_SELF,0.0f,
						Animation.RELATIVE_TO_SELF,1.0f,
						Animation.RELATIVE_TO_SELF,0.0f);
				animation2.setDuration(200);
				L_progress.startAnimation(animation2);
				L_progress.setVisibility(View.VISIBLE);
				break;
			case 2:
				B_search.setEnabled(true);
				Animation animation3 = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF,0.0f,
						Animation.RELATIVE_TO_SELF,0.0f,
						Animation.RELATIVE_TO_SELF,0.0f,
						Animation.RELATIVE_TO_SELF,1.0f);
				animation3.setDuration(200);
				L_progress.startAnimation(animation3);
				L_progress.setVisibility(View.GONE);
				list=(ArrayList<MusicUrlBean>)msg.obj;
				// Until the first keystroke, finalList and list are the same instance.
				finalList=list;
				setListAdapter(new myAdapter());
				if (list.size()<1){
					T_listIsNull.setVisibility(View.VISIBLE);
				} else {
					T_listIsNull.setVisibility(View.GONE);
				}
				break;
			}}};
	
	public void getSongListFromDB(final Context context,final String CategoryType){
		new Thread(){
			public void run(){
				Message msg1=new Message();
				msg1.arg1=1;
				handler.sendMessage(msg1);
				MusicDB db=new MusicDB(context);
				db.open();
					Cursor cur=db.getCategoryList(CategoryType);
					ArrayList<MusicUrlBean> songs=new ArrayList<MusicUrlBean>();
					// Columns 1 to 4 are read as singer, name, path and type, the same order
					// insertToCategoryList is given them in UpdateToDB.
					if (cur.moveToFirst()){
						do{
							MusicUrlBean mb=new MusicUrlBean();
							mb.singer=cur.getString(1);
							mb.name=cur.getString(2);
							mb.path=cur.getString(3);
							mb.type=cur.getString(4);
							songs.add(mb);
						}while(cur.moveToNext());
					}
					cur.close();
				db.close();
				// An empty cache for this category falls back to a network search, whose result
				// then replaces the cache.
				if(songs.size()<1){
					songs = new SearchList().dosearch(type,key);
					// UpdateToDB stores the list it is given on its own thread. A failed search
					// gives null and leaves the cache as it was.
					UpdateToDB(context,CategoryType,songs);
				}
				if(songs==null){
					songs=new ArrayList<MusicUrlBean>();
				}
				Message msg2=new Message();
				msg2.arg1=2;
				msg2.obj=songs;
				handler.sendMessage(msg2);
			}
		}.start();
	}
	//更新到数据库
	public void UpdateToDB(final Context context,final String CategoryType,final ArrayList<MusicUrlBean> songs){
		if(songs==null){
			return;
		}
		new Thread(){
			public void run(){
				// "hh" is the 12-hour clock with no AM/PM marker, so 13:20 and 01:20 both store
				// the hour as "01".
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd hh");//设置日期格式
				Date d2 = new Date();
				MusicDB db=new MusicDB(context);
					db.open();
					// The old rows for the category are removed first, so the cache holds only the
					// latest result.
					db.deleteCategoryList(CategoryType);
					for (int i=0;i<songs.size();i++){
						MusicUrlBean mb=songs.get(i);
						db.insertToCategoryList(mb.singer,mb.name,mb.path,mb.type,CategoryType, df.format(d2));
					}
				db.close();
			}
		}.start();
	}
	
    public void getSongFromNet(final Context context,final String key,final String type){
    	new Thread() {
			public void run() {
				Message msg1=new Message();
				msg1.arg1=1;
				handler.sendMessage(msg1);
				
				// Refresh always goes to the network, ignoring the cache, and rewrites the cache
				// for type unless the search fails.
				ArrayList<MusicUrlBean> songs = new SearchList().dosearch(type,key);
				UpdateToDB(context,type,songs);
				if(songs==null){
					songs=new ArrayList<MusicUrlBean>();
				}
				Message msg2=new Message();
				msg2.arg1=2;
				msg2.obj=songs;
				handler.sendMessage(msg2);
			}
		}.start();
	}
	
    class myAdapter extends BaseAdapter{
    	LayoutInflater inflater; 
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder=null;
			// Rows are recycled: a new row is inflated only when convertView is null. Otherwise
			// its TextViews come from the Holder kept in the tag.
			inflater=LayoutInflater.from(SearchActivity.this);
			if (convertView==null){
				convertView=inflater.inflate(R.layout.search_row, null);
				holder = new Holder();
				holder.songName=(TextView)convertView.findViewById(R.id.searchRow_songName_TextView);
				holder.singerName=(TextView)convertView.findViewById(R.id.searchRow_singerName_TextView);
				convertView.setTag(holder);
			} else {
				holder=(Holder)convertView.getTag();
			}
			MusicUrlBean mb=list.get(position);
			holder.songName.setText(mb.name);
			holder.singerName.setText(mb.singer);
			return convertView;
		}
    }
    
    class Holder{
    	TextView songName;
    	TextView singerName;
    }
    
    
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.refresh, menu);

		return super.onCreateOptionsMenu(menu);
	}
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.refresh_item:
			getSongFromNet(this,key,type);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
    
    /**
	 * Called by the system when the device configuration changes while your
	 * activity is running. Note that this will only be called if you have
	 * selected configurations you would like to handle with the
	 * android:configChanges attribute in your manifest. If any configuration
	 * change occurs that is not selected to be reported by that attribute, then
	 * instead of reporting it the system will stop and restart the activity (to
	 * have it launched with the new configuration).
	 * 
	 * At the time that this function has been called, your Resources object
	 * will have been updated to return resource values matching the new
	 * configuration.
	 * 
	 * @param newConfig
	 *            The new device configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
    
}
