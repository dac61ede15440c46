/*
 * Builds the main screen: a tab host without a title bar, with four tabs that each host a separate
 * activity for album search, the news list, downloads and more apps. Each tab is a TabSpec with a
 * tag, a label, a selector icon and an intent for its activity. The tabs appear in the order they
 * are added. Before the tabs are built, it stores the package name in the shared Data.packageName
 * field.
 */
package cc.etouch.music.free.Chicago;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import cc.etouch.music.comon.Data;

public class MainActivity extends TabActivity
{
	private TabHost mytabhost;
	private String Tag_search = "search";
	private String Tag_Information = "categorylist";
	private String Tag_download = "download";
	private String Tag_more = "more";
	private String Title_search = "Albums";
	private String Title_Information = "Profile";
	private String Title_download = "Download";

	private String Title_more = "More";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// requestWindowFeature has to be called before any content is set, so it comes first in
		// onCreate.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The package name is stored before the tab activities are created, so it is set before
		// they start.
		Data.packageName = this.getPackageName();
		mytabhost = getTabHost();

		TabSpec spec_search = mytabhost
				.newTabSpec(Tag_search)
				.setIndicator(Title_search,
						getResources().getDrawable(R.drawable.selector_tab_disc))
				.setContent(new Intent(this, SearchActivity.class));
		TabSpec spec_information = mytabhost
				.newTabSpec(Tag_Information)
				.setIndicator(Title_Information,
						getResources().getDrawable(R.drawable.selector_tab_profile))
				.setContent(new Intent(this, InformationlistActivity.class));
		TabSpec spec_download = mytabhost.newTabSpec(Tag_download)
				.setIndicator(Title_download,
						getResources().getDrawable(R.drawable.selector_tab_down))
				.setContent(new Intent(this, DownLoadActivity.class));
		TabSpec spec_more = mytabhost.newTabSpec(Tag_more)
				.setIndicator(Title_more,
						getResources().getDrawable(R.drawable.selector_tab_more))
				.setContent(new Intent(this, MoreActivity.class));
		// The first tab added, search, is the one shown when the screen opens.
		mytabhost.addTab(spec_search);
		mytabhost.addTab(spec_information);
		mytabhost.addTab(spec_download);
		mytabhost.addTab(spec_more);

	}
}
