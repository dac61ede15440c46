package cc.etouch.music.free.Chicago;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.talvonix.music.net.MusicUrlBean;

/**
 * Shows the address of one song passed in through intent extras. It offers playback and a market
 * search for the paid package.
 */
public class SearchMusicAddress extends Activity {
	private  String OfficalVersionPName="cc.etouch.music.main";

	private String key_name="";
	private String key_auther="";
	private String key_url="";
	private String key_type="";
	private ArrayList<MusicUrlBean> list=new ArrayList<MusicUrlBean>();
	private TextView T_musicAddress;
	private TextView T_title;
	private Button B_testListen;
	private Button B_buy;
	private LinearLayout L_progress;
	private String availableAddress="";
	private String availableType="";
	private long availableSize=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_music_address);
		
		key_name=getIntent().getStringExtra("name");
		key_auther=getIntent().getStringExtra("auther");	
		key_url=getIntent().getStringExtra("url");
		key_type=getIntent().getStringExtra("type");
		Init();
		
		// The paid package name is derived by deleting every ".free" from this package's name, for
		// example "cc.etouch.music.free.Chicago" becomes "cc.etouch.music.Chicago". This overrides
		// the field's default value.
		OfficalVersionPName=getPackageName().replace(".free", "");
		
		getMusicAddress(key_name+"$$"+key_auther);
	}
	public void Init(){
		T_musicAddress=(TextView) findViewById(R.id.SearchMusicAddress_musicAddress_TextView);
		T_title=(TextView) findViewById(R.id.SearchMusicAddress_musicTitle_TextView);
		T_title.setText(key_name+"  "+key_auther);
		B_testListen=(Button) findViewById(R.id.SearchMusicAddress_testListen_Button);
		B_buy=(Button) findViewById(R.id.SearchMusicAddress_buy_Button);
		L_progress=(LinearLayout) findViewById(R.id.SearchMusicAddress_progress_LinearLayout);
		L_progress.setVisibility(View.GONE);
		L_progress.setOnClickListener(onClick());
		B_testListen.setOnClickListener(onClick());
		B_buy.setOnClickListener(onClick());
	}
	public View.OnClickListener onClick(){
		return new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				//立即测听
				case R.id.SearchMusicAddress_testListen_Button:
					Intent it;
					Uri uri;
						it= new Intent(Intent.ACTION_VIEW);
				        uri=Uri.parse(availableAddress);
				        // Setting the type to audio/mpeg asks the system for an audio player
				        // whatever the URL's extension.
				        it.setDataAndType(uri, "audio/mpeg");
				        startActivity(it);
					break;
				//立即购买
				case R.id.SearchMusicAddress_buy_Button:
					uri=Uri.parse("market://search?q=pname:"+OfficalVersionPName);
					it=new Intent(Intent.ACTION_VIEW,uri);  
					// The market: scheme needs a store app to handle it. Without one,
					// startActivity throws, the exception is caught, and the tap does nothing.
					try{
						startActivity(it);  
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
				default:break;
				}
			}
		};
	}
	
	public void getMusicAddress(final String key){
		new Thread(){
			public void run(){
				Message msg1=new Message();
				msg1.arg1=1;
				handler.sendMessage(msg1);
				
				//获取歌曲信息
				availableSize=1;
				// No lookup is made: the address and type are the "url" and "type" extras passed
				// in.
				availableAddress=key_url;
				availableType=key_type;
				
				Message msg2=new Message();
				msg2.arg1=2;
				handler.sendMessage(msg2);
			}
		}.start();
	}
	
	Handler handler=new Handler(){
		public void handleMessage(Message msg){
			switch (msg.arg1) {
			case 1:
				Animation animation4 = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF,0.0f,
						Animation.RELATIVE_TO_SELF,0.0f,
						Animation.RELATIVE_TO_SELF,1.0f,
						Animation.RELATIVE_TO_SELF,0.0f);
				animation4.setDuration(500);
				L_progress.startAnimation(animation4);
				L_progress.setVisibility(View.VISIBLE);
				break;
			case 2:
				// An empty address shows "Not Found" and disables both buttons, so neither play
				// nor buy can be tapped.
				if (!availableAddress.equals("")){
					T_musicAddress.setText(availableAddress);
				}else {
					T_musicAddress.setText("Not Found");
					B_buy.setClickable(false);
					B_testListen.setClickable(false);
					B_buy.setEnabled(false);
					B_testListen.setEnabled(false);
				}
				Animation animation5= new TranslateAnimation(
						Animation.RELATIVE_TO_SELF,0.0f,
						Animation.RELATIVE_TO_SELF,0.0f,
						Animation.RELATIVE_TO_SELF,0.0f,
						Animation.RELATIVE_TO_SELF,1.0f);
				animation5.setDuration(500);
				L_progress.startAnimation(animation5);
				L_progress.setVisibility(View.GONE);
				break;
			}
		}};
		
		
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
