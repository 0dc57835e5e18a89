/*
 * Shows a pushed message in a WebView: the pushId from the launching Intent is appended as a query
 * parameter to the server's pushMessage page, and a loading view is hidden once a page finishes
 * loading.
 */
package com.bravitor.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravitor.data.BaseData;
import com.bravitor.main.R;

public class NotificationActivity extends Activity{

	private int pushId;
	private WebView webview;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);
		// A missing extra gives 0, so the URL ends in "?pushId=0"; pushId 42 yields
		// "...pushMessage.action?pushId=42".
		pushId=getIntent().getIntExtra("pushId", 0);
		Log.v("hhhh", "pushId-"+pushId);
		webview=(WebView)findViewById(R.id.webView1);
		WebSettings set=webview.getSettings();
		set.setJavaScriptEnabled(true);
		set.setAppCacheEnabled(true);
		set.setCacheMode(WebSettings.LOAD_DEFAULT);
		webview.loadUrl(BaseData.getUrl("/personCenter/pushMessage.action")+"?pushId="+pushId);
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				// Fires for every finished page, including later navigations inside the view.
				findViewById(R.id.loadingView).setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
		findViewById(R.id.header).findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
}
