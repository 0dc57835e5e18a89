/*
 * Shows an "about" page in a WebView. The page is loaded from the server path aboutUs.action, with
 * the intent's token added as a query parameter. Once a page has finished loading, the loading
 * view is hidden. The header back button closes the screen.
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
 * 关于
 *
 */
public class PersonalAboutActivity extends Activity {
    private String token;
    private WebView webview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_about);
        token = getIntent().getStringExtra("token");
        webview = (WebView)findViewById(R.id.about_webview);
        WebSettings websettings = webview.getSettings();
        websettings.setJavaScriptEnabled(true);
        websettings.setAppCacheEnabled(true);
        // LOAD_DEFAULT lets the WebView use its cache when cached content is still valid, and
        // otherwise fetch from the network.
        websettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The token is joined to the URL by plain string concatenation; if the intent had no token
        // extra, the query reads token=null.
        webview.loadUrl(BaseData.getUrl("/personCenter/aboutUs.action")+"?token="+token);
        // onPageFinished runs for each completed load, including later navigation inside the page;
        // hiding the loading view again then changes nothing.
        webview.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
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
