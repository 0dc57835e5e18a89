/*
 * Stand-in for the maker's org.canson library, which no registry serves: a pager that shows one
 * page of its PagerAdapter at a time, filling the view. setCurrentItem destroys the shown page and
 * instantiates the new one through the adapter; a vertical swipe of a fifth of the height moves
 * to the next (up) or previous (down) page.
 */
package org.canson.view.verticalviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class VerticalViewPager extends ViewGroup {
	private PagerAdapter adapter;
	private int current;
	private Object page;
	private float downY;
	private final int slop;

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setAdapter(PagerAdapter adapter) {
		this.adapter = adapter;
		page = null;
		show(0);
	}

	public void setCurrentItem(int item) {
		show(item);
	}

	private void show(int item) {
		if (adapter == null || item < 0 || item >= adapter.getCount() || (item == current && page != null))
			return;
		adapter.startUpdate(this);
		if (page != null)
			adapter.destroyItem(this, current, page);
		current = item;
		page = adapter.instantiateItem(this, item);
		adapter.setPrimaryItem(this, item, page);
		adapter.finishUpdate(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).layout(0, 0, r - l, b - t);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			downY = ev.getY();
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - downY) > slop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			downY = ev.getY();
		else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dy = ev.getY() - downY;
			if (Math.abs(dy) > getHeight() / 5f)
				show(dy < 0 ? current + 1 : current - 1);
		}
		return true;
	}
}
