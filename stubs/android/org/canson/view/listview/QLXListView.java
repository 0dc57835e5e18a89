/*
 * Stand-in for the maker's org.canson library, which no registry serves: a ListView with one
 * pull-down refresh header (always the first header, position 0) and a load-more footer.
 * Dragging the list down at its top past a threshold calls onRefresh while refresh is enabled;
 * clicking the footer, or scrolling to the end of the list, calls onLoadMore while loading more is
 * enabled and not already running. Header and footer are added as not selectable, so their
 * clicks never reach the app's item click listener.
 */
package org.canson.view.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class QLXListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private LinearLayout headerContent;
	private TextView headerHint;
	private TextView headerTime;
	private TextView footerText;
	private int threshold;
	private float lastY = -1;
	private boolean pullRefresh;
	private boolean refreshing;
	private boolean pullLoad;
	private boolean noMore;
	private boolean loading;

	public QLXListView(Context context) {
		super(context);
		init(context);
	}

	public QLXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		threshold = (int) (60 * density);
		int pad = (int) (10 * density);

		LinearLayout header = new LinearLayout(context);
		headerContent = new LinearLayout(context);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.CENTER);
		headerHint = new TextView(context);
		headerHint.setText("下拉刷新");
		headerTime = new TextView(context);
		headerContent.addView(headerHint);
		headerContent.addView(headerTime);
		header.addView(headerContent, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);

		LinearLayout footer = new LinearLayout(context);
		footerText = new TextView(context);
		footerText.setGravity(Gravity.CENTER);
		footerText.setPadding(pad, pad, pad, pad);
		footerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footer.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
		updateFooter();

		setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1)
					startLoadMore();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		setPullLoadEnable(enable, false);
	}

	/** noMore: the list is finished, the footer says so and loads nothing. */
	public void setPullLoadEnable(boolean enable, boolean noMore) {
		pullLoad = enable;
		this.noMore = noMore;
		if (!enable)
			loading = false;
		updateFooter();
	}

	public void setHideUpdateTimeTextView(boolean hide) {
		headerTime.setVisibility(hide ? View.GONE : View.VISIBLE);
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			headerHint.setText("下拉刷新");
			headerTime.setText("最后更新：" + new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date()));
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			updateFooter();
		}
	}

	private void startLoadMore() {
		if (!pullLoad || noMore || loading)
			return;
		loading = true;
		updateFooter();
		if (listener != null)
			listener.onLoadMore();
	}

	private void updateFooter() {
		if (noMore)
			footerText.setText("没有更多了");
		else if (pullLoad)
			footerText.setText(loading ? "正在加载..." : "加载更多");
		footerText.setVisibility(noMore || pullLoad ? View.VISIBLE : View.GONE);
	}

	private int headerHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
		lp.height = Math.max(height, 0);
		headerContent.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY < 0)
				lastY = ev.getRawY();
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0 && (headerHeight() > 0 || dy > 0)) {
				setHeaderHeight(headerHeight() + (int) (dy / 2));
				headerHint.setText(headerHeight() > threshold ? "松开刷新" : "下拉刷新");
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (!refreshing && headerHeight() > 0) {
				if (pullRefresh && headerHeight() > threshold && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					refreshing = true;
					headerHint.setText("正在刷新...");
					setHeaderHeight(threshold);
					if (listener != null)
						listener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
