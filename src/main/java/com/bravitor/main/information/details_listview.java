package com.bravitor.main.information;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bravitor.data.BaseData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.canson.view.listview.QLXListView;

/**
 * Comment list of DetailsActivity. Its header is a web view showing the post itself; the rows are
 * the comments in list, which DetailsActivity fills through GetList().
 */
public class details_listview extends QLXListView {
	/**
	 * Resolved when the view is inflated, so the serverUrl property must be set before that to
	 * take effect.
	 */
	String urlString = BaseData.getUrl("/bbs/details.action");
	WebView webView;
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	Details_adaptr adaptr;
	/**
	 * true while the post is shown in large text.
	 */
	boolean bigText = false;
	public details_listview(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPullLoadEnable(true);
		setPullRefreshEnable(false);
		webView = new WebView(context);
		// Added before setAdapter, because older ListView versions reject headers added after an
		// adapter is set.
		addHeaderView(webView);
		// The adapter shows the same list object that GetList() hands out.
		adaptr = new Details_adaptr(list, context);
		setAdapter(adaptr);
	}

	/** Loads the post bbsId into the header; DetailsActivity hides its loading view when it is done. */
	public void setWebView(String token, String bbsId) {
		WebSettings websettings = webView.getSettings();
		websettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// onPageFinished can fire more than once, e.g. on redirects, so message 100 may
				// arrive several times.
				DetailsActivity.mhandler.sendEmptyMessage(100);
			}
		});
		// token and bbsId are appended as is, without URL encoding.
		webView.loadUrl(urlString + "?token=" + token + "&bbsId=" + bbsId);
	}

	/** Switches the post between normal and large text. */
	public void setWebViewSize() {
		bigText = !bigText;
		// 150 is one and a half times the default zoom of 100 percent.
		webView.getSettings().setTextZoom(bigText ? 150 : 100);
	}

	public List<Map<String, String>> GetList() {
		return list;
	}

	public Details_adaptr getAdaptr() {
		return adaptr;
	}
}
