/*
 * Shows a server-hosted page in a WebView with JavaScript and the app cache turned on, passing the
 * token from the launching intent as a query parameter. A loading view covers the page until a
 * load finishes, and the header's back button closes the screen.
 */
package com.bravitor.main.personalcenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravitor.data.BaseData;
import com.bravitor.main.R;

/**
 * 客户端服务
 */
public class PersonalGuestSerivceActivity extends Activity{
	private WebView webview;
	private String token;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_guestserivce);
		token=getIntent().getStringExtra("token");
		webview = (WebView) findViewById(R.id.concatc_webview);
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);// 设置WebView属性,运行执行js脚本
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// The token is appended as is, so a missing extra produces "token=null" in the URL.
		webview.loadUrl(BaseData.getUrl("/personCenter/guestSerivce.action")+"?token="+token);
		webview.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs again each time a later page finishes; hiding an already hidden view
				// changes nothing.
				findViewById(R.id.loadingView).setVisibility(View.GONE);
				super.onPageFinished(view, url);			
			}
		});

		findViewById(R.id.header).findViewById(R.id.head_back).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		
	}
	
}
