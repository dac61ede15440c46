/*
 * Shows one news item passed in through its start intent. The title and content go into two text
 * views. The picture URL is wrapped in a small HTML page, with the script from the pic_view_js
 * resource, and shown in a WebView. The img tag calls DrawImage on load, so JavaScript is switched
 * on before the page is loaded.
 */
package cc.etouch.music.free.Chicago;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

public class InformationlistItem extends Activity
{
	private String title = ""; // 资讯标题
	private String content = ""; // 资讯内容
	private String picUrl = ""; // 资讯封面图片地址
	private TextView T_title; // 资讯标题
	private TextView T_content; // 资讯内容
	private WebView web; // 封面图片

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.informationlistitem);
		this.Init();
	}

	public void Init()
	{
		Intent in = this.getIntent();
		// These keys match the extras put by InformationlistActivity, and a missing extra comes
		// back as null.
		title = in.getStringExtra("title");
		content = in.getStringExtra("content");
		picUrl = in.getStringExtra("picUrl");

		T_title = (TextView) this
				.findViewById(R.id.information_title_TextView);
		T_content = (TextView) this
				.findViewById(R.id.information_content_TextView);
		web = (WebView) this.findViewById(R.id.information_web);

		T_title.setText(title);
		T_content.setText(content);
		String js = getResources().getString(R.string.pic_view_js);
		StringBuffer wb_information = new StringBuffer();
		wb_information
				.append("<html><head></head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />");
		wb_information.append(js);
		wb_information.append("</head>");
		wb_information.append("<body>");

		wb_information
				.append("<div  id=\"wb\" align=\"center\"><img onload=\"javascript:DrawImage(this);\" src=\""
						+ TextUtils.htmlEncode(String.valueOf(picUrl)) + "\"><br></div>");
		wb_information.append("</body></html>");
		String data = wb_information.toString();
		web.getSettings().setJavaScriptEnabled(true);
		// The built string is loaded directly as UTF-8 HTML, so only the image named in src is
		// fetched.
		web.loadDataWithBaseURL("", data, "text/html", "utf-8", "wap.io");
	}

	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.arg1)
			{
			}

		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

}
